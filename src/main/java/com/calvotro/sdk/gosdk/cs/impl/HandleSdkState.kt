/*
 * Once the SDK reports Ready and reconnecting is configured, starts the Bluetooth service and
 * reconnects to the last connected reader.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.CSSdkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

internal suspend fun CSGoSdkImpl.handleSdkState(sdkState: CSSdkState) {
    if (sdkState is CSSdkState.Ready && configuration.reconnectLastConnectedReader) {
        // Returns before Bluetooth setup when no last reader is stored.
        val lastConnectedReaderInfo = this.getLastConnectedReader() ?: return
        // Setup runs on the io scheduler, and connectReader is called on the main thread for each
        // emission.
        cardReaderManager.initBluetoothService()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                connectReader(lastConnectedReaderInfo)
            }
            .doOnError {
                Timber.e(it, "Failed connecting to last connected reader")
            }
            .subscribe({ }, { })
    }
}
