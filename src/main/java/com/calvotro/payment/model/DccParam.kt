/*
 * Value holder pairing DCCInfo with string params and a RegionalProcessor.
 */
package com.calvotro.payment.model

import com.calvotro.sdk.v3.payments.DCCInfo

data class DccParam(val dccInfo: DCCInfo,
                    val params: Map<String, String>,
                    val regionalProcessor: RegionalProcessor)
