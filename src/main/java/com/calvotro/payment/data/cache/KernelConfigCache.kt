/*
 * Keeps a single KernelConfig in the shared MemoryCache under one fixed key; a read returns null
 * when the entry is missing or holds another type.
 */
package com.calvotro.payment.data.cache

import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.data.cache3.MemoryCache
import javax.inject.Inject

class KernelConfigCache @Inject constructor() {

    companion object {
        @JvmStatic
        fun getKernelConfig() = MemoryCache["KernelConfig"] as? KernelConfig

        @JvmStatic
        fun saveKernelConfig(kernelConfig: KernelConfig) = MemoryCache.put("KernelConfig", kernelConfig)
    }
}
