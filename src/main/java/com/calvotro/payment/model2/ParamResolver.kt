/*
 * Suspending lookup that maps a string parameter map to a RegionalProcessor.
 */
package com.calvotro.payment.model2

import com.calvotro.payment.model.RegionalProcessor

interface ParamResolver {
    suspend fun resolveRegionalProcessor(params: Map<String, String>): RegionalProcessor
}
