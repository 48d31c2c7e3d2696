/*
 * Currencies the models accept; USD is the only constant.
 */
package com.braterix.mpos.models

enum class Currency {
    USD
}
