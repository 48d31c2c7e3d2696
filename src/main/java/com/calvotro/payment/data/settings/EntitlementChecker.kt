/*
 * Exposes a device-level PIN-disabled flag and decides whether a cashback request is allowed for
 * the given supported tenders.
 */
package com.calvotro.payment.data.settings

import com.calvotro.payment.model.CashbackRequest
import com.calvotro.payment.model.Merchant

interface EntitlementChecker {
    val isPinDisabledForDevice: Boolean

    fun isEntitlementAllowed(
        supportedTenders: List<Merchant.SupportedTender>,
        request: CashbackRequest
    ): Boolean
}
