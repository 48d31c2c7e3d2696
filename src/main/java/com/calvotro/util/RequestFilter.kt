/*
 * Exposes one stateless check, callable statically from Java, taking a context, tag and string
 * parameter map.
 */
package com.calvotro.util

import android.content.Context

/**
 * 过滤器
 */
object RequestFilter {
    /**
     * 请求拦截处理，当前不拦截任何请求，始终返回 false
     */
    @JvmStatic
    fun intercept(context: Context, tag: String, paramsBundle: Map<String, String>): Boolean {
        return false
    }
}
