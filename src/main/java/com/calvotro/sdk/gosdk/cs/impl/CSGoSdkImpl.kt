/*
 * Implements the SDK entry point. It reads cards, scans for readers, connects and disconnects
 * them, and cancels a running read, handing the reader and payment work to injected managers. Each
 * operation is a coroutine started through executeAsync on one IO-dispatched scope. That scope
 * tracks live jobs and routes CSCloverError failures to callbacks. Reader statuses and read-card
 * events go out through two replaying shared flows that observers subscribe to. The connected
 * reader is saved in preferences on connect and erased on disconnect, and it is reconnected once
 * the internal state becomes Ready during construction.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.CSGoSdk
import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration
import com.calvotro.sdk.gosdk.cs.ICardReaderManager
import com.calvotro.sdk.gosdk.cs.PaymentManager
import com.calvotro.sdk.gosdk.cs.HasInflightChargeCardReaderRequestError
import com.calvotro.sdk.gosdk.cs.model.CSSdkState
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.usecase.TokenizeCard
import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import com.calvotro.sdk.gosdk.model.CSCloverError
import com.calvotro.sdk.gosdk.model.CSCloverTransactionError
import com.calvotro.sdk.gosdk.model.TransactionErrorCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import timber.log.Timber
import java.util.ArrayList
import java.util.Collections
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class CSGoSdkImpl @Inject constructor(
    private val dispatchers: CSCoroutineDispatchers,
    internal val configuration: CSGoSdkConfiguration,
    internal val cardReaderManager: ICardReaderManager,
    internal val paymentManager: PaymentManager,
    private val preferenceUtil: CSPreferenceUtil,
    internal val tokenizeCard: TokenizeCard,
) : CSGoSdk, CSGoSdkCallbackVariantsImpl(dispatchers) {

    /**
     * The context holds no SupervisorJob, so the scope gets a plain Job: a launched job that fails
     * with anything other than CSCloverError cancels the scope and every later launch in it.
     */
    private val sdkScope = CoroutineScope(context = dispatchers.io)
    /**
     * Holds the job of the latest readCard call, so cancelTransaction can cancel it and wait for
     * it to end.
     */
    internal var readCardJob: Job? = null

    /**
     * True from the start of a read until the read fails, is cancelled or loses its collector; a
     * readCard call while it is true fails at once.
     */
    internal val chargeCardReaderIsInflight = MutableStateFlow(false)
    internal val isCancellable = MutableStateFlow(false)

    private val sdkState = MutableStateFlow<CSSdkState>(CSSdkState.NotReady())

    /**
     * With a replay of 1, each new subscriber gets the latest status at once; the extra buffer of
     * 1000 lets emit and tryEmit go ahead without suspending while slow subscribers lag by fewer
     * than that many items.
     */
    internal val cardReaderStatusState: MutableSharedFlow<CardReaderStatus> =
        MutableSharedFlow(replay = 1, extraBufferCapacity = 1000)

    /**
     * Uses the same buffering; cancelTransaction reads its replay cache, which holds at most the
     * last read event.
     */
    internal val readCardStatusState: MutableSharedFlow<ReadCardState> =
        MutableSharedFlow(replay = 1, extraBufferCapacity = 1000)

    /**
     * Synchronized because jobs are added on the calling thread but removed by completion handlers
     * on IO threads.
     */
    private val jobs: MutableList<Job> = Collections.synchronizedList(ArrayList())

    init {
        // Start the sdk processing pipeline
        sdkState.value = CSSdkState.Initializing
        // A StateFlow keeps only its newest value, so this collector may never see Initializing;
        // connectReader launches its own job, so the collector only triggers the reconnect.
        executeAsync(
            action = {
                sdkState.collectLatest { state ->
                    // Reconnect the last known reader once the sdk is ready
                    if (state is CSSdkState.Ready) {
                        // Null when nothing was stored, so a first run skips the reconnect.
                        getLastConnectedReader()?.let { connectReader(it) }
                    }
                }
            }
        )
        sdkState.value = CSSdkState.Ready
    }

    override fun readCard(): Flow<ReadCardState> = callbackFlow {
        // Each event is published on its own job. onComplete runs only if the action did not
        // throw, so an event that failed to reach the collector is also kept out of
        // readCardStatusState. The replay cache is cleared before the new event is put in.
        val emitState: (ReadCardState) -> Unit = { event ->
            Timber.v("Emitting read card state event: $event")
            executeAsync(
                onComplete = {
                    readCardStatusState.resetReplayCache()
                    readCardStatusState.tryEmit(event)
                },
                action = {
                    // The tokenized card or an error ends the read, and its flow. A progress event
                    // after it (the card's removal) is dropped and not published: thrown, the closed
                    // flow's error would cancel sdkScope, and every read after it.
                    if (event !is ReadCardState.OnReadCardProgress) EmitAndCloseAction(this).invoke(event)
                    else try { send(event) } catch (e: ClosedSendChannelException) { throw CancellationException("The read has ended") }
                })
        }
        // Used only for the early rejection below, where no read job exists yet.
        val emitAndClose: (ReadCardState) -> Unit = { event ->
            trySend(event)
            close()
        }
        // Example: two overlapping readCard calls; the first sets the flag, the second gets
        // HasInflightChargeCardReaderRequestError and a closed flow, and the first read goes on.
        if (chargeCardReaderIsInflight.value) {
            emitAndClose(ReadCardState.OnReadCardError(HasInflightChargeCardReaderRequestError))
            return@callbackFlow
        }
        chargeCardReaderIsInflight.value = true

        // Only a CSCloverError reaches onError; the flag is cleared before the error event is
        // emitted, so a new read may start as soon as the error is seen.
        val job = executeAsync(
            onError = { error ->
                chargeCardReaderIsInflight.value = false
                emitState(ReadCardState.OnReadCardError(error))
            },
            action = { readCardAction(emitState, null) }
        )
        readCardJob = job
        // This runs when the collector cancels or the flow closes, so the inflight flag is cleared
        // on every exit path. A read that ended has cleared it already; a collector that leaves
        // before the end also cancels the read job.
        awaitClose {
            if (chargeCardReaderIsInflight.value) job.cancel()
            chargeCardReaderIsInflight.value = false
        }
    }

    /**
     * Turns the reader manager's Rx stream into a Flow whose upstream runs on the IO dispatcher;
     * each reader found is emitted as it arrives.
     */
    override fun scanForReaders(): Flow<ReaderInfo> {
        return cardReaderManager
            .scanForReaders()
            .asFlow()
            .flowOn(dispatchers.io)
    }

    /**
     * asSharedFlow gives callers a read-only view, so only this class can emit statuses.
     */
    override fun observeCardReaderStatus(): SharedFlow<CardReaderStatus> {
        return cardReaderStatusState.asSharedFlow()
    }

    override fun observeReadCardState(): SharedFlow<ReadCardState> {
        return readCardStatusState.asSharedFlow()
    }


    override fun connect(readerInfo: ReaderInfo) {
        connectReader(readerInfo)
    }

    /**
     * The reader is stored before connecting, so a later construction targets it even if this
     * attempt fails. The currently connected reader is only logged, and that stream must complete
     * before connect starts. Both streams log and swallow their own errors.
     */
    internal fun connectReader(readerInfo: ReaderInfo) {
        executeAsync(
            onError = { error -> Timber.e("connect error: %s", error) },
            action = {
                storeReaderInfo(readerInfo)
                cardReaderManager.getConnectedReader()
                    .asFlow()
                    .catch { e -> Timber.w(e, "Unable to get connected reader") }
                    .collect { Timber.d("Connected reader: %s", it) }

                cardReaderManager.connect(readerInfo)
                    .asFlow()
                    .catch { e -> Timber.e(e, "Unable to connect to %s", readerInfo) }
                    .collect { cardReaderStatusState.emit(it) }
            })
    }

    /**
     * Stored reader info is cleared first, so the next construction does not reconnect; each
     * status from the manager is wrapped in Disconnected before it is published.
     */
    override fun disconnect(readerInfo: ReaderInfo) {
        executeAsync(
            onError = { error -> Timber.e("disconnect error: %s", error) },
            action = {
                clearReaderInfo()
                cardReaderManager
                    .disconnect(readerInfo)
                    .asFlow()
                    .flowOn(dispatchers.io)
                    .collect { status ->
                        Timber.d("disconnect %s", readerInfo)
                        cardReaderStatusState.emit(CardReaderStatus.Disconnected(status))
                    }
            })
    }

    /**
     * Acts only when a read is in flight and isCancellable is true; otherwise it only logs.
     */
    override fun cancelTransaction() {
        if (chargeCardReaderIsInflight.value) {
            Timber.i("cancelTransaction: ${readCardStatusState.replayCache.lastOrNull()}")
            if (isCancellable.value) {
                executeAsync(
                    onError = { error -> Timber.e("cancelTransaction error: %s", error) },
                    action = {
                        // Wait until a read card state is available
                        readCardStatusState.first { true }
                        chargeCardReaderIsInflight.value = false

                        paymentManager.cancelReaderTransaction()
                        Timber.d("core-payments cancel complete")
                        // Find the latest state that is not a CANCELLED error
                        readCardStatusState.replayCache.lastOrNull {
                            // With a replay of 1, only the latest event is tested. Example: a
                            // cached OnReadCardProgress matches, so the read job is cancelled and
                            // awaited. A cached OnReadCardError carrying a CANCELLED
                            // CSCloverTransactionError gives null, and the job is left to end on
                            // its own.
                            it !is ReadCardState.OnReadCardError
                            || it.error !is CSCloverTransactionError
                            || it.error.code != TransactionErrorCode.CANCELLED
                        }?.let {
                            Timber.d("No CANCELLED emitted yet, so cancelling the job to force it")
                            readCardJob?.cancelAndJoin()
                        }
                    }
                )
            } else {
                Timber.w("Unable to cancel transaction, card already presented")
            }
        } else {
            Timber.d("No transaction in progress")
        }
    }

    /**
     * Null fields are saved as empty strings; getLastConnectedReader treats empty and missing
     * alike.
     */
    private fun storeReaderInfo(readerInfo: ReaderInfo) {
        preferenceUtil.saveString(READER_TYPE_PREFKEY, readerInfo.readerType.toString())
        preferenceUtil.saveString(SERIAL_NUMBER_PREFKEY, readerInfo.serialNo ?: "")
        preferenceUtil.saveString(BLUETOOTH_ID_PREFKEY, readerInfo.bluetoothIdentifier ?: "")
        preferenceUtil.saveString(BLUETOOTH_NAME_PREFKEY, readerInfo.bluetoothName ?: "")
    }

    /**
     * Removes the same four keys storeReaderInfo writes, so getLastConnectedReader returns null
     * afterwards.
     */
    private fun clearReaderInfo() {
        preferenceUtil.remove(READER_TYPE_PREFKEY)
        preferenceUtil.remove(SERIAL_NUMBER_PREFKEY)
        preferenceUtil.remove(BLUETOOTH_ID_PREFKEY)
        preferenceUtil.remove(BLUETOOTH_NAME_PREFKEY)
    }

    internal fun getLastConnectedReader(): ReaderInfo? {
        val readerTypeStr = preferenceUtil.getStringValue(READER_TYPE_PREFKEY) ?: ""
        val serialNumber = preferenceUtil.getStringValue(SERIAL_NUMBER_PREFKEY)
        val bluetoothIdentifier = preferenceUtil.getStringValue(BLUETOOTH_ID_PREFKEY)
        val bluetoothName = preferenceUtil.getStringValue(BLUETOOTH_NAME_PREFKEY)

        // Returns null only when all four values are empty or missing; one non-empty value is
        // enough to rebuild a reader.
        if (readerTypeStr.isEmpty()
            && serialNumber.isNullOrEmpty()
            && bluetoothIdentifier.isNullOrEmpty()
            && bluetoothName.isNullOrEmpty()) {
            return null
        }

        // The stored type text is parsed with valueOf, so it must match a ReaderType constant name
        // exactly.
        val readerType = ReaderInfo.ReaderType.valueOf(readerTypeStr)

        return ReaderInfo.createReaderInfo(readerType, false, serialNumber, bluetoothIdentifier, bluetoothName)
    }

    /**
     * Only CSCloverError is caught and passed to onError. onSuccess and then onComplete run only
     * after the action returns. Any other exception, CancellationException included, ends the job
     * without any callback.
     */
    private fun <T> executeAsync(
        onSuccess: (T) -> Unit = {},
        onError: (CSCloverError) -> Unit = {},
        onComplete: () -> Unit = {},
        action: suspend () -> T,
    ): Job {
        val job = sdkScope.launch {
            try {
                val t = action()
                onSuccess(t)
                onComplete()
            } catch (e: CSCloverError) {
                onError(e)
            }
        }
        // The job is added before the handler is attached; if it has already finished, the handler
        // runs at once and removes it, so a finished job does not stay in the list.
        jobs.add(job)
        job.invokeOnCompletion {
            jobs.remove(job)
        }
        return job
    }

    /**
     * Example: first6 "411111" and last4 "1234" give "411111XXXXXX1234"; the six X stay fixed
     * whatever the input lengths.
     */
    internal fun buildMaskedCardNumber(first6: String, last4: String): String {
        return String.format("%sXXXXXX%s", first6, last4);
    }

    /**
     * Preference keys for the stored reader; after a key changes, a reader saved under the old key
     * is no longer found, so no reconnect happens.
     */
    companion object {
        const val READER_TYPE_PREFKEY = "READER_TYPE_PREFKEY"
        const val SERIAL_NUMBER_PREFKEY = "SERIAL_NUMBER_PREFKEY"
        const val BLUETOOTH_ID_PREFKEY = "BLUETOOTH_ID_PREFKEY"
        const val BLUETOOTH_NAME_PREFKEY = "BLUETOOTH_NAME_PREFKEY"
    }
}
