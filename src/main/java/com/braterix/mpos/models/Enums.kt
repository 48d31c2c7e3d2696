/*
 * Look up enum constants by exact, case-sensitive name; a miss makes enumValueOf throw, which is
 * caught as null or false.
 */
package com.braterix.mpos.models

inline fun <reified T : Enum<T>> String.getEnum(): T? {
    return try {
        enumValueOf(this)
    } catch (e: IllegalArgumentException) {
        null
    }

}

inline fun <reified T : Enum<T>> String.isInEnum(): Boolean {
    return try {
        enumValueOf<T>(this)
        true
    } catch (e: IllegalArgumentException) {
        false
    }

}
