/*
 * Holds up to ten entries process-wide, evicting the least recently used first.
 */
package com.calvotro.payment.data.cache3

import android.util.LruCache

object MemoryCache {
    private val cache = LruCache<String, Any>(10)

    @JvmStatic
    fun put(key: String, data: Any) = cache.put(key, data)

    @JvmStatic
    operator fun get(key: String): Any? = cache[key]
}
