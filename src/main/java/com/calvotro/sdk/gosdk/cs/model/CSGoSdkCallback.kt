package com.calvotro.sdk.gosdk.cs.model

/**
 * The callback form of the SDK's streams: each value goes to onNext, a failure to onError.
 */
abstract class CSGoSdkCallback<T> {
    abstract fun onNext(result: T)
    abstract fun onError(e: Throwable)
}
