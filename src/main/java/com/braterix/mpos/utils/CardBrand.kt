/*
 * Card brands that getCardTypeFromAid can return, UNKNOWN included.
 */
package com.braterix.mpos.utils

enum class CardBrand {
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER,
    UNKNOWN
}
