package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.util.ConverterUtil
import com.calvotro.sdk.v3.payment.client.listener.h
import com.calvotro.sdk.v3.payment.client.model.e
import com.calvotro.sdk.v3.payment.client.model.j

import io.reactivex.ObservableEmitter

/**
 * Each found device is emitted; only a failure ends the stream, since nothing here completes it.
 */
class ScanDevicesCallback constructor(private val emitter: ObservableEmitter<ReaderInfo>) :
    h.a() {

    override fun onDeviceFound(deviceInfo: j) {
        if (!emitter.isDisposed) {
            emitter.onNext(ConverterUtil.mapReaderInfo(deviceInfo, true))
        }
    }

    override fun onFailed(error: e) {
        if (!emitter.isDisposed) {
            emitter.onError(Exception(error.b()))
        }
    }
}
