/*
 * Manages one Bluetooth card reader through RxJava streams: scanning, connecting, firmware checks,
 * secure board time, key configuration, disconnecting and unpairing. Services come from coroutine
 * flows turned into observables. configurationService is set by the init subscription, and
 * bluetoothService is set by scan or initBluetoothService, which must run before connect. The
 * connect path goes from the session listener into setupReader: BLE firmware, then secure board
 * firmware, then the forced board check, then device info, then SetupReaderStep. teaLeaf and
 * readerStatus are shared with the callbacks and steps, and getConnectedCloverReader reads both.
 */
package com.calvotro.sdk.gosdk.cs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.RemoteException
import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.factory.AvailabilityChecker
import com.calvotro.payment.factory.RefreshSynchronizer
import com.calvotro.payment.factory.TransactionWatcher
import com.calvotro.payment.factory.UpdateStatusUseCase
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.api.session.FlowPaymentSession
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReaderError
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.usecase.IsSecureBoardTimeUpdateRequired
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime
import com.calvotro.sdk.gosdk.cs.util.ConverterUtil
import com.calvotro.sdk.v3.payment.client.handler.DisposableHandler
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.service.BluetoothDeviceService
import com.calvotro.sdk.v3.payment.client.service.ConfigurationService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.rx2.asObservable
import timber.log.Timber

class CSCloverReaderManagerImpl @Inject constructor(
    private val corePaymentsServices: CorePaymentsServices,
    internal val cardReaderDeviceManager: FlowPaymentSession,
    internal val cardReaderConfigManager: TransactionCoroutines,
    internal val context: Context
) {

    // Services
    private lateinit var bluetoothService: BluetoothDeviceService
    /**
     * Replaced on each emission of the init subscription; isRKINeeded, configureRKI and
     * getDeviceInfo read it and fail if it was never set.
     */
    private lateinit var configurationService: ConfigurationService

    /**
     * Last device info stored by GetDeviceInfoCallback; disconnect sets its connected flag to
     * false and clear sets it to null.
     */
    internal var teaLeaf: DeviceInfo2? = null
    /**
     * Set only when the reader passed to forgetReader is connected; otherwise it keeps its earlier
     * value.
     */
    internal var forgetReader: ReaderInfo? = null

    /**
     * Set to Ready by SetupReaderStep and reset to null by disconnect; getConnectedCloverReader
     * treats null as no reader.
     */
    internal var readerStatus: CardReaderStatus.Ready? = null

    /**
     * Session handle from startSession, replaced on each connect subscription; disconnect and
     * clear call onDisposed on it.
     */
    private var activateDeviceDisposable: DisposableHandler? = null
    private var configurationServiceDisposable: Disposable?
    private var bluetoothServiceDisposable: Disposable? = null

    @Inject lateinit var connect: AvailabilityChecker
    /**
     * The field disconnect (a RefreshSynchronizer, used as disconnect.toCompletable()) is distinct
     * from the method disconnect(), and the field connect is distinct from connect(readerInfo).
     * These fields are field-injected after construction, so init must not use them.
     */
    @Inject lateinit var disconnect: RefreshSynchronizer
    @Inject lateinit var saveSBLastUpdatedTime: SaveSBLastUpdatedTime
    @Inject lateinit var shouldUpdateSbTime: IsSecureBoardTimeUpdateRequired
    @Inject lateinit var setSecureBoardTime: TransactionWatcher
    @Inject lateinit var updateBleFirmware: UpdateStatusUseCase

    /**
     * Subscribes once at construction, and clear disposes this subscription.
     */
    init {
        configurationServiceDisposable = corePaymentsServices.configurationService().asObservable().subscribe{
            configurationService = it
        }
    }

    /**
     * Returns an observable that emits the connected card reader, if there is one, and then completes.
     * When no ready reader is connected it completes without emitting.
     * @see ReaderInfo
     */
    fun getConnectedCloverReader(): Observable<ReaderInfo> {
        // Both fields are read when a subscriber subscribes, not when the method is called. The
        // connected flag must be exactly true, so a null flag counts as not connected.
        return Observable.create { observer: ObservableEmitter<ReaderInfo> ->
            val localReaderStatus = readerStatus
            val teaLeaf = teaLeaf

            if (localReaderStatus == null || teaLeaf == null || teaLeaf.connected != true) {
                if (!observer.isDisposed) {
                    observer.onComplete()
                }
            } else {
                val readerInfo = ConverterUtil.mapReaderInfo(teaLeaf)
                if (!observer.isDisposed) {
                    observer.onNext(readerInfo)
                    observer.onComplete()
                }
            }
        }
    }

    /**
     * The field is assigned only once the caller subscribes, and again on each later emission.
     */
    fun initBluetoothService(): Observable<BluetoothDeviceService> {
        return corePaymentsServices.bluetoothService().asObservable()
            .doOnNext {
                bluetoothService = it
            }
    }

    fun scan(): Observable<ReaderInfo> {
        // Each service the flow emits replaces bluetoothService and starts its own scan through
        // flatMap; readers found by the listener are pushed to the subscriber.
        return corePaymentsServices.bluetoothService().asObservable().flatMap {
            bluetoothService = it
            Observable.create { observer: ObservableEmitter<ReaderInfo> ->
                Timber.d("Scanning for orvant card reader")
                val scanListener = ScanDevicesCallback(observer)
                // The field may hold a later scan's service by the time this one ends.
                val service = bluetoothService
                service.registerListener(scanListener)
                // The emitter runs this on dispose and on error or completion, removing the
                // listener from the same service it was registered on.
                observer.setCancellable { service.unregisterListener(scanListener) }
            }
        }
    }

    /**
     * Emits Connecting first, then every status from ConnectStatusListener. A Connected status is
     * re-emitted ahead of the whole setupReader stream, for example Connecting, Connected,
     * CheckingForUpdate, then Ready. The session starts only on subscription and needs
     * bluetoothService already set.
     */
    fun connect(readerInfo: ReaderInfo): Observable<CardReaderStatus> {
        return Observable.create<CardReaderStatus> { observer: ObservableEmitter<CardReaderStatus> ->
            activateDeviceDisposable = bluetoothService.startSession(
                ConverterUtil.mapDeviceInfo(readerInfo),
                ConnectStatusListener(this, observer)
            )
        }.flatMap {
            if (it is CardReaderStatus.Connected) {
                setupReader(it.readerInfo)
                    .doOnComplete { Timber.d("Setup Complete") }
                    .startWith(Observable.just(it))
            } else {
                Observable.just(it)
            }
        }.startWith(
            Observable.just(CardReaderStatus.Connecting)
        )
    }

    /**
     * The Boolean result of unpairing is dropped; the Bluetooth identifier is used as the bonded
     * device address.
     */
    fun forgetReader(readerInfo: ReaderInfo) {
        if (readerInfo.isConnected) {
            forgetReader = readerInfo
        }
        forgetReader(readerInfo.bluetoothIdentifier)
    }

    /**
     * Runs on subscription: it clears readerStatus and, if a device is stored, ends the session,
     * marks the device disconnected and emits its reader info. teaLeaf itself is kept. With no
     * stored device it emits a reader built by createTeaLeafReaderType.
     */
    fun disconnect(): Observable<ReaderInfo> {
        return Observable.fromCallable {
            val device = teaLeaf
            readerStatus = null

            if (device != null) {
                activateDeviceDisposable?.onDisposed()
                device.connected = false
                ConverterUtil.mapReaderInfo(device)
            } else {
                ReaderInfo.createTeaLeafReaderType("", "")
            }
        }
    }

    /**
     * Each stage runs only on Ready, and any other status is passed straight through; upstream
     * work is subscribed on the io scheduler.
     */
    private fun setupReader(readerInfo: ReaderInfo): Observable<CardReaderStatus> {
        return checkAndUpdateReaders(readerInfo)
            .flatMap {
                // Only a ready reader goes on to the secure board check
                if (it is CardReaderStatus.Ready) {
                    forceUpdateSB565(readerInfo)
                } else {
                    Observable.just(it)
                }
            }
            .flatMap { intermediateStatus ->
                if (intermediateStatus is CardReaderStatus.Ready) {
                    // getDeviceInfo also stores the device in teaLeaf, which SetupReaderStep reads
                    // back for its final Ready status.
                    getDeviceInfo().flatMapObservable(
                        SetupReaderStep(
                            this,
                            readerInfo,
                            intermediateStatus
                        )
                    )
                } else {
                    Observable.just(intermediateStatus)
                }
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * After checkAvailable succeeds, it watches the session state for values that pass
     * ForceUpdateSb565Filter and resolves them. If the state stream completes with none passing,
     * PaymentException goes to the error handler below. Errors bypass ForceUpdateStatusMapper,
     * because the handler sits before it.
     */
    private fun forceUpdateSB565(readerInfo: ReaderInfo): Observable<CardReaderStatus> {
        Timber.i("Checking if SB v565 and forcing update if true")

        return connect.checkAvailable()
            // Monitoring update progress
            .flatMapObservable {
                cardReaderDeviceManager.observeState()
                    .asObservable()
                    .filter(ForceUpdateSb565Filter)
                    .switchIfEmpty(Observable.error(PaymentException()))
                    .flatMap(ForceUpdateSb565Resolver(this))
            }
            // Disconnecting, if no update or finished
            .flatMap {
                when (it.step) {
                    // No update required, or process completed
                    ProcessUpdate.ProcessStep.NO_UPDATE,
                    ProcessUpdate.ProcessStep.PROCESS_COMPLETED -> disconnect.toCompletable().andThen(
                        Observable.just(it)
                    )
                    else -> Observable.just(it)
                }
            }
            // Error
            .onErrorResumeNext { error: Throwable ->
                Timber.e(error, "Error while checking/updating SB firmware")
                // The field synchronizer runs before disconnect() clears readerStatus, and a
                // failure of disconnect() is dropped so that the original error surfaces. Unlike
                // the firmware methods, every error fails the stream here, with ProcessException
                // mapped to a ReaderError.
                disconnect.toCompletable()
                    .andThen(
                        disconnect().ignoreElements().onErrorComplete()
                    )
                    .andThen(
                        Observable.error(
                            if (error is ProcessUpdate.ProcessException)
                                mapFirmwareErrorEvent(error) else error
                        )
                    )
            }

            .flatMap(ForceUpdateStatusMapper(readerInfo))
            // Nothing emitted: the reader is ready
            .switchIfEmpty(
                Observable.just(CardReaderStatus.Ready(readerInfo))
            )
    }

    /**
     * The Single defers CheckDeviceStatusMapper until subscription; the mapper receives the same
     * device both as its constructor argument and as its input.
     */
    internal fun checkDeviceStatus(deviceInfo: DeviceInfo2): Completable {
        return Single.just(deviceInfo).flatMapCompletable {
            CheckDeviceStatusMapper(deviceInfo, this).invoke(it)
        }
    }

    /**
     * Only a true answer reaches SetSBTimeStep, and false is logged and dropped. The Completable
     * completes once the flow and any step it started have completed.
     */
    internal fun setSBTime(readerInfo: ReaderInfo): Completable {
        return shouldUpdateSbTime.invoke(readerInfo.bluetoothIdentifier).asObservable()
            .filter(ShouldUpdateLogger)
            .flatMapCompletable(SetSBTimeStep(readerInfo, this))
    }

    private fun updateBLEFirmware(): Observable<ProcessUpdate.ProgressInfo> {
        Timber.d("updateBLEFirmware")
        // A ProcessException disconnects and then fails with a mapped ReaderError. Any other error
        // becomes a single NO_UPDATE, so checkAndUpdateReaders goes on to the secure board update.
        return updateBleFirmware.observeStatus(DeviceModel.C600).asObservable().onErrorResumeNext {
                error: Throwable ->
            Timber.e(error, "Error while checking/updating BLE firmware")
            return@onErrorResumeNext if (error is ProcessUpdate.ProcessException) {
                disconnect().ignoreElements().onErrorComplete()
                    .andThen(
                        Observable.error(
                            mapFirmwareErrorEvent(error)
                        )
                    )
            } else {
                Observable.just(
                    ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.NO_UPDATE)
                )
            }
        }
    }

    /**
     * Same error rule as updateBLEFirmware, but for the secure board model and only after
     * checkAvailable succeeds; NO_UPDATE and PROCESS_COMPLETED also run the field synchronizer
     * before being passed on.
     */
    private fun updateSBFirmware(): Observable<ProcessUpdate.ProgressInfo> {
        Timber.d("updateSBFirmware")
        return connect.checkAvailable()
            // Monitoring update progress
            .flatMapObservable {
                updateBleFirmware.observeStatus(DeviceModel.C600_SB).asObservable()
            }
            // Disconnecting, if no update or finished
            .flatMap {
                when (it.step) {
                    // No update required, or process completed
                    ProcessUpdate.ProcessStep.NO_UPDATE,
                    ProcessUpdate.ProcessStep.PROCESS_COMPLETED -> disconnect.toCompletable().andThen(
                        Observable.just(it)
                    )
                    else -> Observable.just(it)
                }
            }
            // Error
            .onErrorResumeNext { error: Throwable ->
                Timber.e(error, "Error while checking/updating SB firmware")
                return@onErrorResumeNext if (error is ProcessUpdate.ProcessException) {
                    disconnect.toCompletable()
                        .andThen(
                            disconnect().ignoreElements().onErrorComplete()
                        )
                        .andThen(
                            Observable.error(
                                mapFirmwareErrorEvent(error)
                            )
                        )
                } else {
                    Observable.just(
                        ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.NO_UPDATE)
                    )
                }
            }
    }

    /**
     * Only LOW_BATTERY keeps its own type, and every other code becomes FIRMWARE_UPDATE_FAILED;
     * the exception message is carried over in both cases.
     */
    private fun mapFirmwareErrorEvent(error: ProcessUpdate.ProcessException): ReaderError {
        return when (error.errorCode) {
            ProcessUpdate.ProcessErrorCode.LOW_BATTERY -> ReaderError(
                ReaderError.ErrorType.LOW_BATTERY, error.message
            )
            else -> ReaderError(
                ReaderError.ErrorType.FIRMWARE_UPDATE_FAILED, error.message
            )
        }
    }

    /**
     * The BLE update goes first. PROCESS_COMPLETED and in-progress steps are tagged C600 and skip
     * the secure board update, while only NO_UPDATE starts updateSBFirmware, whose events are
     * paired by CheckAndUpdateReadersPair. For example, BLE STARTING_PROCESS gives (C600,
     * STARTING_PROCESS). Every pair then goes to CheckAndUpdateReadersMapper.
     */
    private fun checkAndUpdateReaders(readerInfo: ReaderInfo):
        Observable<CardReaderStatus> {
        Timber.d("checkAndUpdateReaders")
        return updateBLEFirmware()
            .flatMap {
                when (it.step) {
                    ProcessUpdate.ProcessStep.PROCESS_COMPLETED -> Observable.just(DeviceModel.C600 to it)
                    ProcessUpdate.ProcessStep.NO_UPDATE -> updateSBFirmware().map(CheckAndUpdateReadersPair)
                    else -> Observable.just(DeviceModel.C600 to it)
                }
            }
            .flatMap(
                CheckAndUpdateReadersMapper(readerInfo, this)
            )
    }

    /**
     * The 60-second timeout counts from subscription until the first match, so with no matching
     * reader within a minute the stream fails after logging. take(1) then disposes the scan, which
     * unregisters its listener, and connects to that reader.
     */
    internal fun scanAndConnect(readerInfo: ReaderInfo): Observable<CardReaderStatus> {
        return scan()
            .filter(BluetoothNameMatcher(readerInfo))
            .timeout(60, TimeUnit.SECONDS)
            .doOnError(ConnectErrorLogger)
            .take(1)
            .flatMap { connect(it) }
    }

    /**
     * isRKINeeded runs on subscription. When it returns true, the stream emits RkiInProgress,
     * waits for configureRKI and re-emits the given status; when false, it re-emits the status
     * directly. Any error, including a failure to read configurationService, runs disconnect()
     * first and then fails with the same error.
     */
    internal fun configureReader(cardReaderStatus: CardReaderStatus): Observable<CardReaderStatus> {
        return Observable.fromCallable<Boolean> {
            isRKINeeded()
        }
            .flatMap {
                if (it) {
                    configureRKI().andThen(
                        Observable.just(cardReaderStatus)
                    )
                        .startWith(Observable.just(CardReaderStatus.RkiInProgress))
                } else {
                    Observable.just(cardReaderStatus)
                }
            }
            .onErrorResumeNext { error: Throwable ->
                disconnect().ignoreElements().onErrorComplete()
                    .andThen(
                        Observable.error(
                            error
                        )
                    )
            }
    }

    /**
     * The Completable ends only through RkiConfigCallback, which receives the emitter; each
     * subscription registers a new listener.
     */
    private fun configureRKI(): Completable {
        return Completable.create { emitter ->
            Timber.d("configureRKI")
            configurationService.registerConfigListener(RkiConfigCallback(emitter))
        }
    }

    /**
     * Each subscription issues one getConfiguration request.
     */
    private fun getDeviceInfo(): Single<DeviceInfo2> {
        return Single.create { emitter: SingleEmitter<DeviceInfo2> ->
            Timber.d("getDeviceInfo")
            configurationService.getConfiguration(GetDeviceInfoCallback(this, emitter))
        }
    }

    /**
     * Returns false when there is no adapter, Bluetooth is off, or no bonded device has exactly
     * this address, so case must match. Otherwise it returns the result of the reflective
     * removeBond call.
     */
    private fun forgetReader(address: String): Boolean {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        if (btAdapter == null || !btAdapter.isEnabled()) {
            return false
        }
        var bluetoothDevice: BluetoothDevice? = null

        for (bd in btAdapter.bondedDevices) {
            if (bd.address != address) continue
            bluetoothDevice = bd
            break
        }
        if (bluetoothDevice != null) {
            try {
                // A null or non-Boolean result throws here, and like any reflection failure it is
                // caught and gives false.
                return bluetoothDevice.removeBond()!! as Boolean
            } catch (_: Exception) {
                return false
            }
        } else return false
    }

    /**
     * Returns the configuration service's isAvailable flag unchanged.
     */
    @Throws(RemoteException::class)
    fun isRKINeeded(): Boolean {
        val available = configurationService.isAvailable
        Timber.d("isRKINeeded : $available")
        return available
    }

    /**
     * readerStatus is left as is, yet getConnectedCloverReader then reports no reader because
     * teaLeaf is null; configurationService keeps its last value but no longer updates.
     */
    @Throws(RemoteException::class)
    fun clear() {
        Timber.d("clear")
        teaLeaf = null
        activateDeviceDisposable?.onDisposed()
        bluetoothServiceDisposable?.dispose()
        configurationServiceDisposable?.dispose()
    }
}

/**
 * Looks up removeBond by name through reflection and returns its untyped result; a missing method
 * throws, which forgetReader catches.
 */
fun BluetoothDevice.removeBond() = javaClass.getMethod("removeBond").invoke(this)
