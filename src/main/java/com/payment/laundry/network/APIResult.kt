package com.payment.laundry.network

/**
 * The outcome of a network call as the screens observe it: the data on success, or the exception
 * whose message is shown to the user.
 */
sealed class APIResult<out T> {
    data class Success<out T>(val data: T) : APIResult<T>()
    data class Error(val exception: Throwable) : APIResult<Nothing>()
}
