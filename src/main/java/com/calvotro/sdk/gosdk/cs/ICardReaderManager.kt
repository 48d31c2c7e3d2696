/*
 * Declares the reader-management operations the payment code depends on: finding readers,
 * connecting and disconnecting them, reporting the connected one and setting up Bluetooth. Most
 * results are RxJava Observables, so callers subscribe to receive readers or status changes.
 */
package com.calvotro.sdk.gosdk.cs

import android.os.RemoteException

import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.v3.payment.client.service.BluetoothDeviceService

import io.reactivex.Observable

interface ICardReaderManager {

  fun scanForReaders(): Observable<ReaderInfo>

  fun scanPairedReaders(): Observable<ReaderInfo>

  fun scanLastConnectedReader(macAddress: String): Observable<ReaderInfo>

  fun connect(readerInfo: ReaderInfo): Observable<CardReaderStatus>

  fun initBluetoothService(): Observable<BluetoothDeviceService>

  fun getConnectedReader(): Observable<ReaderInfo>

  fun disconnect(readerInfo: ReaderInfo): Observable<ReaderInfo>

  fun disconnectAll(): Observable<ReaderInfo>

  fun isAnyReaderPaired(): Boolean

  @Throws(RemoteException::class)
  fun isRKINeeded(): Boolean

  @Throws(RemoteException::class)
  fun clear()

    fun forgetDevice(readerInfo: ReaderInfo)
}
