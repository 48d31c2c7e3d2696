/*
 * Answers one device-info request made through the manager's Single, ending it with either a
 * device or an error.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.v3.payment.client.listener.ConfigurationHandle
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.model.TransactionError

import io.reactivex.SingleEmitter

import timber.log.Timber

/**
 * reader.getDeviceInfo callback
 *
 *
 * It stores the first reported device info on the manager for later use and emits it.
 */
class GetDeviceInfoCallback
constructor(private val manager: CSCloverReaderManagerImpl, private val emitter: SingleEmitter<DeviceInfo2>) :
    ConfigurationHandle.ConfigurationHandleStub() {

    // first() throws on an empty list before teaLeaf or the emitter is touched.
    override fun onSuccess(readerInfoList: List<DeviceInfo2>) {
        Timber.d("getDeviceInfo : onSuccess")
        // Stored even when the subscriber has already disposed.
        manager.teaLeaf = readerInfoList.first()
        if (!emitter.isDisposed) {
            emitter.onSuccess(readerInfoList.first())
        }
    }

    override fun onFailed(error: TransactionError) {
        Timber.d("getDeviceInfo : onFailed : " + error.message)
        if (!emitter.isDisposed)
            // Only the error message survives in the plain Exception.
            emitter.onError(Exception(error.message))
    }

}
