package com.calvotro.payment.model

/**
 * PIN block formats (ISO 9564) that a key load request names.
 */
enum class DataFormat(val code: Byte) { FORMAT_0(0) }
