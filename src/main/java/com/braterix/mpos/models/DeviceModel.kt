/*
 * Reader device models; the enum declares just one constant.
 */
package com.braterix.mpos.models

enum class DeviceModel {
    PAX_D135
}
