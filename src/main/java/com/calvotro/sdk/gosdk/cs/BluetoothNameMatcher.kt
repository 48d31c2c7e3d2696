/*
 * Matches scanned readers whose Bluetooth name contains the last six characters of the target
 * reader's name.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo

internal class BluetoothNameMatcher(private val readerInfo: ReaderInfo) : (ReaderInfo) -> Boolean {
    override operator fun invoke(it: ReaderInfo): Boolean {
        return it.bluetoothName.contains(readerInfo.bluetoothName.takeLast(6))
    }
}
