/*
 * Keeps Merchant objects in the shared MemoryCache, one entry per merchant id under the key
 * "Merchant_" plus that id; a missing or differently typed entry reads back as null.
 */
package com.calvotro.payment.data.cache

import com.calvotro.payment.model.Merchant
import com.calvotro.payment.data.cache3.MemoryCache
import javax.inject.Inject

class MerchantCache @Inject constructor() {

    companion object {
        @JvmStatic
        fun getMerchant(merchantId: String) = MemoryCache["Merchant_$merchantId"] as? Merchant

        @JvmStatic
        fun saveMerchant(merchantId: String, merchant: Merchant) = MemoryCache.put("Merchant_$merchantId", merchant)
    }
}
