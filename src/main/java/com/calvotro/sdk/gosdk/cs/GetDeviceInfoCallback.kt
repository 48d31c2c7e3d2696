package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.v3.payment.client.listener.e
import com.calvotro.sdk.v3.payment.client.model.h
import com.calvotro.sdk.v3.payment.client.model.j

import io.reactivex.SingleEmitter

import timber.log.Timber

/**
 * reader.getDeviceInfo callback
 *
 *
 * It stores the first reported device info on the manager for later use and emits it.
 */
class GetDeviceInfoCallback
constructor(private val manager: CSCloverReaderManagerImpl, private val emitter: SingleEmitter<j>) :
    e.a() {

    override fun onSuccess(readerInfoList: List<j>) {
        Timber.d("getDeviceInfo : onSuccess")
        // Only the first entry is kept; an empty list makes first() throw here.
        manager.teaLeaf = readerInfoList.first()
        if (!emitter.isDisposed) {
            emitter.onSuccess(readerInfoList.first())
        }
    }

    override fun onFailed(error: h) {
        Timber.d("getDeviceInfo : onFailed : " + error.a())
        // Errors are only emitted while subscribed, so a late failure is not reported as
        // undeliverable.
        if (!emitter.isDisposed)
            emitter.onError(Exception(error.a()))
    }

}
