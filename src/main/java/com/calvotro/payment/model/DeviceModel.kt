/*
 * Device models, each paired with its model name string.
 */
package com.calvotro.payment.model

enum class DeviceModel(val modelName: String) {
    C600("CLOVER_C600"),
    C600_SB("CLOVER_SB_C600")
}
