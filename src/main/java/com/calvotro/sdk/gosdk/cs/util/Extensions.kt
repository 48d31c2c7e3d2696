/*
 * String and list extensions that parse leniently, returning a fixed fallback instead of throwing
 * on bad input.
 */
package com.calvotro.sdk.gosdk.cs.util

import android.net.Uri

import timber.log.Timber

fun List<String>.containsCaseInsensitive(string: String?) = this.any { it.equals(string, true) }

/**
 * Case-sensitive match: only "1" or "true" give true, so "TRUE" or "yes" give false.
 */
fun String.toBoolean(): Boolean = this == "1" || this == "true"

/**
 * Null and non-numeric input both give 0, the same as a real "0".
 */
fun String?.toIntSafe(): Int {
    return this?.let {
        try {
            toString().toInt()
        } catch (e: NumberFormatException) {
            0
        }
    } ?: 0
}

fun String?.relativeUrlToHttpsUri(): Uri? {
    return this?.let {
        try {
            Uri.parse(it)
        } catch (e: Exception) {
            Timber.e(e, "Unable to parse this uri $it")
            null
        }
    }?.let { uri ->
        when {
            uri.isRelative -> {
                Uri.parse("https://" + uri.toString().removePrefix("//"))
            }
            uri.isAbsolute -> uri
            else -> null
        }
    }
}

/**
 * Unparsable text gives 0.0, the same as a real "0".
 */
fun String.toDoubleValue(): Double {
    return try {
        this.toDouble()
    } catch (e: NumberFormatException) {
        0.0
    }
}

fun String.toLongValue(): Long {
    return try {
        this.toLong()
    } catch (e: NumberFormatException) {
        0L
    }
}
