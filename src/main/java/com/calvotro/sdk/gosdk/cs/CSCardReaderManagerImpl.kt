/*
 * Discovers, connects and disconnects Bluetooth card readers by merging live scan results with
 * readers already bonded in the system Bluetooth adapter. Scans emit the bonded readers whose
 * names start with "Clover" or "Tealeaf" first, then scan results, filtered against a map keyed by
 * Bluetooth identifier. Connecting, disconnecting, forgetting, the RKI check and clearing are
 * passed straight to the injected manager, which must be injected before any method runs. Reading
 * bonded readers throws when Bluetooth is missing or turned off.
 */
package com.calvotro.sdk.gosdk.cs

import android.bluetooth.BluetoothAdapter
import android.os.RemoteException
import com.calvotro.bluetooth.device.security.FirmwareUtils
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.v3.payment.client.service.BluetoothDeviceService
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class CSCardReaderManagerImpl @Inject constructor() : ICardReaderManager {

    @Inject
    lateinit var cloverReaderManagerImpl: CSCloverReaderManagerImpl

    /**
     * Example: bonded reader A is emitted first and stored in the map; a scan then finds A
     * (dropped) and new reader B (emitted and stored), so a second sighting of B is also dropped.
     */
    override fun scanForReaders(): Observable<ReaderInfo> {
        return Single.fromCallable {
            // A new map per subscription keeps identifiers seen by one scan out of any other scan.
            LinkedHashMap<String, ReaderInfo>()
        }.flatMapObservable { pairedReaderMap ->
            //Start scanning, and combine with paired devices
            cloverReaderManagerImpl.scan()
                .filter { !pairedReaderMap.containsKey(it.bluetoothIdentifier) }
                //Combine with paired devices
                .startWith(Observable.fromIterable(pairedReaders))
                .map {
                    // Create an hashtable of discovered devices
                    pairedReaderMap[it.bluetoothIdentifier] = it
                    it
                }
        }
    }

    /**
     * The map is filled only by emitted items, so a scan result passes only when its identifier
     * matches a bonded reader. Example: A is emitted as unreachable, a scan of A is re-emitted and
     * replaces A's map entry, and an unbonded reader C is dropped.
     */
    override fun scanPairedReaders(): Observable<ReaderInfo> {
        return Single.fromCallable {
            LinkedHashMap<String, ReaderInfo>()
        }.flatMapObservable { pairedReaderMap ->
            //Start scanning, and combine with paired devices
            cloverReaderManagerImpl.scan()
                .filter {  pairedReaderMap.containsKey(it.bluetoothIdentifier) }
                //Combine with paired devices
                .startWith(Observable.fromIterable(pairedReaders))
                .map {
                    // Create an hashtable of discovered devices
                    pairedReaderMap[it.bluetoothIdentifier] = it
                    it
                }
        }
    }

    override fun scanLastConnectedReader(macAddress: String): Observable<ReaderInfo> {
        Timber.d("Scan Last Connected Reader")

        return  cloverReaderManagerImpl.scan()
            .filter {
                // Matches either the stored address itself or the address
                // FirmwareUtils.incrementAddress derives from it.
                it.bluetoothIdentifier == macAddress || // exact address match
                    (FirmwareUtils.incrementAddress(macAddress) == it.bluetoothIdentifier)  // derived address match
            }
    }

    override fun connect(readerInfo: ReaderInfo): Observable<CardReaderStatus> {
        return Single.fromCallable {
            readerInfo
        }.flatMapObservable {
            // Wrapping in Single.fromCallable defers the delegate call until subscription.
            cloverReaderManagerImpl.connect(readerInfo)
        }
    }


    override fun disconnect(readerInfo: ReaderInfo): Observable<ReaderInfo> {
        Timber.d("Disconnect Reader :${readerInfo.bluetoothName}")
        return Single.fromCallable {
            readerInfo
        }.flatMapObservable {
            // readerInfo is used only in the log; this makes the same call as disconnectAll.
            cloverReaderManagerImpl.disconnect()
        }
    }

    override fun disconnectAll(): Observable<ReaderInfo> {
        Timber.d("Disconnect All Readers")

        return cloverReaderManagerImpl.disconnect()
    }

    override fun forgetDevice(readerInfo: ReaderInfo) {
        cloverReaderManagerImpl.forgetReader(readerInfo)
    }

    override fun getConnectedReader(): Observable<ReaderInfo> {
        return cloverReaderManagerImpl.getConnectedCloverReader()
    }

    override fun isAnyReaderPaired(): Boolean {
        // Throws instead of returning false when Bluetooth is missing or off, because the getter
        // throws.
        return pairedReaders.isNotEmpty()
    }

    @Throws(RemoteException::class)
    override fun isRKINeeded(): Boolean {
        return cloverReaderManagerImpl.isRKINeeded()
    }

    @Throws(RemoteException::class)
    override fun clear() {
        cloverReaderManagerImpl.clear()
    }

    override fun initBluetoothService(): Observable<BluetoothDeviceService> {
        return cloverReaderManagerImpl.initBluetoothService()
    }

    private val pairedReaders: List<ReaderInfo>
        @Throws(Exception::class)
        get() {
            // getDefaultAdapter returns null on devices without Bluetooth.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: throw Exception("Bluetooth is not supported")
            val pairedDevices: MutableList<ReaderInfo> = ArrayList()
            if (bluetoothAdapter.isEnabled) {
                val bondedDevices = bluetoothAdapter.bondedDevices

                bondedDevices?.forEach {device ->
                    val name: String = device.name ?: ""
                    when {
                        // A device with a null name becomes an empty string here and never
                        // matches, so it is skipped.
                        name.startsWith("Clover") || name.startsWith("Tealeaf") -> {
                            // Create a reader entry for the bonded device
                            val readerInfo = ReaderInfo.createTeaLeafReaderType(device.address, device.name)
                            // Bonded entries start out unreachable and paired, since the adapter's
                            // bonded list does not show whether the reader is nearby.
                            readerInfo.isReachable = false
                            readerInfo.isPaired = true
                            pairedDevices.add(readerInfo)
                        }
                    }
                }
            } else {
                throw Exception("Bluetooth is not turned on")
            }
            return pairedDevices
        }
}
