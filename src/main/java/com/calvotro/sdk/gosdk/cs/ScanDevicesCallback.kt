/*
 * Forwards scan results into an RxJava stream, one mapped reader per found device. A scan failure
 * ends the stream with an Exception carrying only the message, and events arriving after disposal
 * are dropped.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.util.ConverterUtil
import com.calvotro.sdk.v3.payment.client.listener.ScanForDevicesListener
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.model.ScanError

import io.reactivex.ObservableEmitter

class ScanDevicesCallback constructor(private val emitter: ObservableEmitter<ReaderInfo>) :
    ScanForDevicesListener.ScanForDevicesListenerStub() {

    override fun onDeviceFound(deviceInfo: DeviceInfo2) {
        if (!emitter.isDisposed) {
            emitter.onNext(ConverterUtil.mapReaderInfo(deviceInfo, true))
        }
    }

    override fun onFailed(error: ScanError) {
        if (!emitter.isDisposed) {
            emitter.onError(Exception(error.message))
        }
    }
}
