package com.calvotro.payment.binding

import android.util.Log
import com.calvotro.payment.api.error.DeviceConnectionException
import com.calvotro.payment.factory.AvailabilityChecker
import com.calvotro.payment.factory.EntitlementFlowFactory
import com.calvotro.payment.factory.RefreshSynchronizer
import com.calvotro.payment.factory.TransactionFlowSource
import com.calvotro.payment.factory.UpdateStatusUseCase
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.sdk.converter.PaymentConverter
import com.calvotro.sdk.v3.payment.client.listener.BluetoothDeviceHandle
import com.calvotro.sdk.v3.payment.client.listener.ScanForDevicesListener
import com.calvotro.sdk.v3.payment.client.listener.SessionCallback
import com.calvotro.sdk.v3.payment.client.service.BluetoothDeviceService
import com.calvotro.sdk.v3.payment.client.handler.DisposableHandler
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.Severity
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.rx2.await

class BleDeviceServiceBinder @Inject constructor(
    private val transport: AvailabilityChecker,
    private val scanner: RefreshSynchronizer,
    private val statusSource: EntitlementFlowFactory,
    private val paymentApi: TransactionFlowSource,
    private val deviceSource: UpdateStatusUseCase
) : BluetoothDeviceService.BluetoothDeviceServiceStub() {

    private val scope = CoroutineScope(Dispatchers.IO)

    private var connectJob: Job? = null

    /** The scan job of each registered listener, until unregisterListener cancels it. */
    private val scanJobs = ConcurrentHashMap<ScanForDevicesListener, Job>()

    /**
     * JobCancelHandle and ProcessCancelHandle behave the same; disposing either cancels the
     * wrapped job.
     */
    private class JobCancelHandle(private val job: Job) : DisposableHandler.DisposableHandlerStub() {
        override fun onDisposed() {
            job.cancel()
        }
    }

    private class ProcessCancelHandle(private val job: Job) : DisposableHandler.DisposableHandlerStub() {
        override fun onDisposed() {
            job.cancel()
        }
    }

    /**
     * Scans for devices and reports each one found to the listener.
     */
    override fun registerListener(listener: ScanForDevicesListener) {
        // This scan runs until the flow ends, unregisterListener cancels it or dispose() cancels
        // scope. The catch sees only upstream errors; a throw inside collect, including a failed
        // cast, ends the job without onFailed. It starts once stored, so that a listener that
        // unregisters on its first result finds its job.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            EntitlementFlowFactory
                .entitlementFlow(statusSource, 600_000L, 0)
                .catch { t ->
                    listener.onFailed(ScanError().setMessage(t.message).setSeverity(ErrorSeverity.ERROR))
                }
                .collect { info ->
                    listener.onDeviceFound(PaymentConverter.toRecord(info as ConnectionInfo))
                }
        }
        scanJobs[listener] = job
        job.start()
    }

    /**
     * Stops the scan that registerListener started for this listener.
     */
    override fun unregisterListener(listener: ScanForDevicesListener) {
        scanJobs.remove(listener)?.cancel()
    }

    /**
     * Runs the C600 process and reports its steps to the handle.
     */
    override fun openSession(handle: BluetoothDeviceHandle): DisposableHandler {
        // The returned handle cancels only this job; dispose() cancels it along with the rest of
        // scope.
        val job = scope.launch {
            deviceSource
                .observeStatus(DeviceModel.C600)
                .catch { t ->
                    handle.onFailed(PaymentConverter.toDisplayMessage(t.message, Severity.ERROR))
                }
                .collect { model ->
                    when (model.step) {
                        // Steps not listed here are dropped without a callback.
                        ProcessUpdate.ProcessStep.CONNECTING_DEVICE -> handle.onConnectingDevice()
                        ProcessUpdate.ProcessStep.STARTING_PROCESS -> handle.onStartingProcess()
                        ProcessUpdate.ProcessStep.DISCONNECTING_DEVICE -> handle.onDisconnectingDevice()
                        ProcessUpdate.ProcessStep.PROCESS_UPDATE -> handle.onProcessUpdate(null, model.percent.toLong(), null)
                        ProcessUpdate.ProcessStep.PROCESS_COMPLETED -> handle.onProcessCompleted()
                        ProcessUpdate.ProcessStep.CHECKING_FOR_UPDATE -> handle.onCheckingForUpdate()
                        ProcessUpdate.ProcessStep.NO_UPDATE -> handle.onNoUpdate()
                        else -> {}
                    }
                }
        }
        return JobCancelHandle(job)
    }

    /**
     * Runs the C600_SB process when the availability check passes and reports its steps to the handle.
     */
    override fun getSession(handle: BluetoothDeviceHandle): DisposableHandler {
        val job = scope.launch {
            // await suspends until the availability check resolves. A false result leaves the flow
            // empty: the handle gets no callback, but onCompletion still refreshes devices.
            flow { emit(transport.checkAvailable().await()) }
                // only a true result goes on to the process
                .filter { it }
                .flatMapConcat { deviceSource.observeStatus(DeviceModel.C600_SB) }
                // refresh devices unless the device connection failed, then pass any error on
                .onCompletion { error ->
                    if (error !is DeviceConnectionException) {
                        // Runs on normal completion and on every other error. If the refresh
                        // itself fails, that error reaches the catch below and is reported through
                        // onFailed.
                        scanner.toCompletable().await()
                    }
                    if (error != null) {
                        // This rethrow lets the refresh finish before the catch below reports the
                        // original error to the handle.
                        throw error
                    }
                }
                .catch { t ->
                    handle.onFailed(PaymentConverter.toDisplayMessage(t.message, Severity.ERROR))
                }
                .collect { model ->
                    when (model.step) {
                        ProcessUpdate.ProcessStep.CHECKING_FOR_UPDATE -> handle.onCheckingForUpdate()
                        ProcessUpdate.ProcessStep.CONNECTING_DEVICE -> handle.onConnectingDevice()
                        ProcessUpdate.ProcessStep.STARTING_PROCESS -> handle.onStartingProcess()
                        ProcessUpdate.ProcessStep.DISCONNECTING_DEVICE -> handle.onDisconnectingDevice()
                        ProcessUpdate.ProcessStep.PROCESS_UPDATE -> handle.onProcessUpdate(null, model.percent.toLong(), null)
                        ProcessUpdate.ProcessStep.PROCESS_COMPLETED -> handle.onProcessCompleted()
                        ProcessUpdate.ProcessStep.NO_UPDATE -> handle.onNoUpdate()
                        else -> {}
                    }
                }
        }
        return ProcessCancelHandle(job)
    }

    /**
     * Connects to the given device and reports its status changes to the callback.
     */
    override fun startSession(
        device: DeviceInfo2,
        callback: SessionCallback
    ): DisposableHandler {
        // This runs outside scope, so dispose() never stops it; only the returned handle does.
        val job = CoroutineScope(Dispatchers.IO).launch {
            paymentApi
                .observeTransaction(PaymentConverter.fromRecord(device))
                .catch { t ->
                    callback.onFailed(ScanError().setMessage(t.message).setSeverity(ErrorSeverity.ERROR))
                }
                .collect { info ->
                    callback.onDeviceStatusChanged(PaymentConverter.toRecord(info as ConnectionInfo))
                }
        }

        connectJob = job
        // Each handle captures its own job, so it cancels only the session it was returned for.
        return object : DisposableHandler.DisposableHandlerStub() {
            override fun onDisposed() {
                job.cancel()
            }
        }
    }

    /**
     * Cancels every job launched in scope, including scans that have no handle of their own. Calls
     * made after this launch jobs that are already cancelled, except startSession, which uses its
     * own scope.
     */
    fun dispose() {
        Log.d("BleDeviceServiceBinder", "dispose")
        scope.cancel()
    }
}
