/*
 * Keeps Parcelable values in an in-memory LRU cache with a per-entry expiry time. Every operation
 * locks on the cache object, so puts, reads and evictions from different threads do not
 * interleave. Expired entries are not swept in the background; they are removed only when a read
 * finds them stale.
 */
package com.calvotro.sdk.gosdk.cs.util

import android.os.Parcelable
import android.util.LruCache

import kotlin.Pair

import timber.log.Timber

class CacheStorage(size: Int = DEFAULT_MAX_CACHE_SIZE) {

    /**
     * Without a sizeOf override, LruCache counts each entry as one, so size caps the number of
     * entries and the least recently used entry is dropped past it.
     */
    private val lruCache: LruCache<String, Pair<Long, Parcelable>> = LruCache(size)

    fun <T : Parcelable> storeInCache(key: String, anyObject: T, ttlInMilliSeconds: Long) {
        synchronized(lruCache) {
            // A negative TTL stores Long.MAX_VALUE, meaning the entry never expires. A TTL of 0
            // sets expiry to now, so any later read finds it expired.
            val expirationTime = if (ttlInMilliSeconds < 0) {
                Long.MAX_VALUE
            } else {
                System.currentTimeMillis() + ttlInMilliSeconds
            }
            this.lruCache.put(key, Pair(expirationTime, anyObject))
        }
    }

    fun <T : Parcelable> retrieveFromCache(key: String): T? {
        synchronized(lruCache) {
            return lruCache.get(key)?.let {
                Timber.d("retrieving from cache $key, ${it.first} with current timestamp as ${System.currentTimeMillis()} : ${it.first == Long.MAX_VALUE || it.first > System.currentTimeMillis()}")
                // Expiry must be strictly later than now; a stale hit returns null and triggers
                // eviction below.
                if (it.first == Long.MAX_VALUE || it.first > System.currentTimeMillis()) {
                    it.second
                } else {
                    null
                }.also { returnValue ->
                    if (returnValue == null) {
                        evictFromCache(key)
                    }
                }
            } as T?
        }
    }

    /**
     * Removes every key that contains the argument as a substring, so evicting "user" also drops
     * "user_1" and "user_2".
     */
    fun evictFromCache(key: String) {
        synchronized(lruCache) {
            lruCache.snapshot().keys.filter { it.contains(key) }.forEach {
                Timber.d("Removing from cache $it")
                lruCache.remove(it)
            }
            Timber.d("Filtered snapshot result is ${lruCache.snapshot().keys}")
        }
    }

    fun evictAll() {
        synchronized(lruCache) {
            lruCache.evictAll()
            Timber.d("Evicting all cache")
        }
    }

    companion object {
        private const val DEFAULT_MAX_CACHE_SIZE = 10485760 //10 MB
    }

}
