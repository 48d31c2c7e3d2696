/*
 * Runs secure keypad entry of a PIN, card number, CVV or expiry date on a secure board over a
 * blocking command transport, and exposes each entry as an RxJava stream of events. streamUpdates
 * wraps emitSecureEntry in an Observable. emitSecureEntry makes sure the board status is cached,
 * checks the stored BIN result and the PIN key, and sends a start command built by
 * buildSecureEntryResult. It then polls the board in a loop and turns each reply into keypress,
 * complete, canceled or bypass events, or into an exception. sendCommand is the single place where
 * board replies are decoded into SecureEntryResponse. Final responses are also posted to the event
 * bus, where getResponses and CancelFunction's callers meet them. Three pieces of state are shared
 * across calls: the cached board (filled once by ensureStatus), boardState (set by a card number
 * entry and read by later PIN and CVV entries), and the layout table filled in init.
 */
package com.calvotro.cardflow

import android.content.Context
import com.calvotro.terminal.TransactionConfig
import com.calvotro.emv.kernel.transaction.dispatch.CommandRequest
import com.calvotro.core.singleton.CommandTransport
import com.calvotro.core.singleton.CommandType
import com.calvotro.emv.transaction.manual.ManualEntry
import com.calvotro.emv.kernel.api.service.SecureEntry
import com.calvotro.emv.kernel.transaction.pin.PinEntryResult
import com.calvotro.cardflow.secure.board.entry.SecureEntryResponse
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.terminal.checkout.events.GlobalBinEvent
import com.calvotro.payment.message.BaseConverter
import com.calvotro.common.logging.Logger2
import com.calvotro.core.CardType2
import com.calvotro.core.emv.data.ConfigKeys
import com.calvotro.core.card.CardUtils
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.emv.tlv.TlvList
import com.calvotro.core.tlv.Tlv
import com.calvotro.payment.engine.EventBus
import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.api.error.ComponentFailureException
import com.calvotro.payment.api.error.ConnectionException
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.error.ResultException
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.model.BaseEvent
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.DataFormat
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.GlobalBinProcessingInfo
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.SecEntryType
import com.calvotro.payment.model.SecEntryTypeInfo
import com.calvotro.payment.api.model.SecureBoard
import com.calvotro.payment.api.model.SecureBoardFeature
import com.calvotro.payment.api.model.SecureBoardFeatures
import com.calvotro.payment.model.SecureEntryCanceledEvent
import com.calvotro.payment.model.SecureEntryCompleteEvent
import com.calvotro.payment.model.SecureEntryKeypressEvent
import com.calvotro.payment.api.model.SecureEntryResultEvent
import com.calvotro.payment.model.StoreResult
import com.calvotro.payment.model.VerificationResult
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.Single

import java.nio.ByteBuffer
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.text.Charsets

/**
 * Implements both SecureEntry and PaymentSync on top of one EventBus. Bypass confirmations arrive
 * through syncSession and entry results leave through getResponses, so both directions share the
 * same bus.
 */
class SecureEntryManager @Inject constructor(
    private val callbacks: EventBus,
    private val settings: TransactionConfig,
    private val transport: CommandTransport,
    context: Context
) : SecureEntry, PaymentSync {

    /**
     * Always returns four zero bytes. It is used as the offset value when the layout table has no
     * MAXOFFSET entry for the device model.
     */
    private object ZeroBlockFactory {
        fun createZeroBlock(length: Short): ByteArray {
            return ByteBuffer.allocate(4)
                .putInt(0).array()
        }
    }

    /**
     * Lazily cached board status and feature set. Only ensureStatus assigns it. Once set it is
     * reused by every later call, and closeSession does not clear it.
     */
    private var secureBoard: SecureBoard? = null

    /**
     * BIN lookup result from the last card number entry that ended OK with BIN range checks on.
     * Later PIN and CVV entries read it to skip the entry, check for a PIN key or clear the bypass
     * flag. It stays null until such an entry has completed.
     */
    private var boardState: StoreResult? = null

    /**
     * Keys have the form "<device model>.<entry type>" with an optional suffix, and values are hex
     * layout strings. buildSecureEntryResult looks up entries using session.device.model. A model
     * with no entry gives null, so no layout tag is sent.
     */
    private val tagValues: HashMap<String, String> = HashMap()

    /**
     * Turns the DccSelection made after a bypass into the stream's outcome. CANCEL with CCV
     * becomes an error. CANCEL with PIN posts a CANCEL_PRESSED response. Any other status with PIN
     * posts a SEC_ENTRY_BYPASS response. All remaining combinations just return an empty stream.
     */
    private class CancelFunction internal constructor(
        private val request: SecEntryTypeInfo,
        private val handler: SecureEntryManager
    ) : (DccSelection) -> ObservableSource<BaseEvent> {
        override fun invoke(selection: DccSelection): ObservableSource<BaseEvent> {
            if (selection.status == DccSelection.Status.CANCEL) {
                if (this.request.secEntryType == SecEntryType.CCV) {
                    Logger2.debug(this.handler, "Secure entry of type CVV was canceled")
                    // For CVV, a cancel after a bypass fails the whole merged stream, so the
                    // subscriber of streamUpdates receives onError rather than a canceled event.
                    return Observable.error<BaseEvent>(
                        ComponentFailureException(
                            SecEntryType.CCV,
                            CardStatusCode.xB0_CVV_ENTRY_CANCELED
                        )
                    )
                } else if (this.request.secEntryType == SecEntryType.PIN) {
                    Logger2.debug(this.handler, "Secure entry of type PIN was canceled")
                    // For PIN, the cancel is reported only through the bus as a response, and the
                    // stream itself ends normally.
                    val response = SecureEntryResponse()
                    response.status = SecureEntryResponse.Status.CANCEL_PRESSED
                    this.handler.callbacks.post(response)
                }
            } else if (this.request.secEntryType == SecEntryType.PIN) {
                // Only PIN reaches this branch. A non-cancel selection for CCV falls through to
                // the empty result with nothing posted.
                Logger2.debug(this.handler, "Secure entry of type PIN/CVV was bypassed")
                val response = SecureEntryResponse()
                response.status = SecureEntryResponse.Status.SEC_ENTRY_BYPASS
                this.handler.callbacks.post(response)
            }
            // An empty inner stream adds no events. Once the bypass event has also been emitted,
            // the merge in PinBypassFunction can complete.
            return Observable.empty()
        }
    }

    /**
     * streamUpdates applies this to every event through flatMap. Every event except
     * SECURE_ENTRY_BYPASS passes through unchanged. A bypass event additionally waits for one
     * DccSelection from the bus before its inner stream ends.
     */
    private class PinBypassFunction internal constructor(
        private val handler: SecureEntryManager,
        private val request: SecEntryTypeInfo
    ) : (BaseEvent) -> ObservableSource<BaseEvent> {
        override fun invoke(event: BaseEvent): ObservableSource<BaseEvent> {
            if (event.type === EventType.SECURE_ENTRY_BYPASS) {
                // take(1) keeps only the first selection seen after this subscription. If none
                // arrives within 30 seconds, the timeout replaces the stream with a
                // ProcessingException built from the timeout status code and message.
                val dccSelection: Observable<DccSelection> = this.handler.callbacks.observe()
                    .ofType(DccSelection::class.java)
                    .take(1L)
                    .timeout(30L, TimeUnit.SECONDS, Observable.error<DccSelection>(
                        ProcessingException(
                            CardStatusCode.x99_TIMEOUT.code,
                            CardStatusCode.x99_TIMEOUT.message
                        )
                    ))
                val cancel = CancelFunction(this.request, this.handler)
                val map: Observable<BaseEvent> = dccSelection.flatMap { cancel.invoke(it) }
                val bypassEvent: Observable<BaseEvent> = Observable.just(event)
                // The merge forwards the bypass event downstream right away while the selection
                // wait is still running. The merged stream completes only after both sources
                // complete, so the entry stream stays open until a selection arrives or the wait
                // times out.
                return Observable.merge(map, bypassEvent)
            }
            return Observable.just(event)
        }
    }

    /**
     * Fills the layout table for two device model prefixes. Each prefix has a card number layout,
     * three PIN layouts (plain, RANDOM and RANDOM_WITH_OFFSET) and the two RANDOM_MAXOFFSET
     * values. The strings are only converted by hexToBytes and sent as they are.
     */
    init {
        val cardType: CardType2 = CardType2.UNKNOWN
        this.tagValues.put(
            StringBuilder("C405.")
                .append(SecEntryType.PIN)
                .toString(),
            "001C01CC00EC0252010201CC01CA025201E001CC02AC0252001C027C00EC03000102027C01CA030001E0027C02AC0300001C032A00EC03B00102032A01CA03B001E0032A02AC03B0010203DC01CA045C001004B400E0057C010004B401D0057C0240002002B0007001F004B402C0057C"
        )
        this.tagValues.put(
            StringBuilder("C405.")
                .append(SecEntryType.CARD_NUMBER)
                .toString(),
            "0000024200F002EC00F0024201E002EC01E0024202D002EC000002EC00F0039600F002EC01E0039601E002EC02D003960000039600F0044000F0039601E0044001E0039602D0044000F0044001E004EA00000000006000600000044000F004EA0020050A015805800178050A02B00580"
        )
        // The template puts the entry type's string form directly before the suffix, with no
        // separator. buildSecureEntryResult builds its lookup key the same way, so the two must
        // stay in step.
        this.tagValues.put(
            StringBuilder("C405.${SecEntryType.PIN}RANDOM").toString(),
            "001C013800B201B400C20138015001B40160013801EC01B4001C01C400B2024000C201C401500240016001C401EC0240001C025000B202CC00C20250015002CC0160025001EC02CC00C202DC01500360001004C800E00590010004C801D005900240002002B0007001F004C802C00590"
        )
        // Each MAXOFFSET entry has eight hex digits, which hexToBytes turns into four bytes. These
        // are sent as the two offset tags only when the random PIN pad is on and a layout was
        // found.
        this.tagValues.put(
            StringBuilder("C405.${SecEntryType.PIN}RANDOM_MAXOFFSET_X").toString(),
            "000000C8"
        )
        this.tagValues.put(
            StringBuilder("C405.${SecEntryType.PIN}RANDOM_MAXOFFSET_Y").toString(),
            "000000B4"
        )
        this.tagValues.put(
            StringBuilder("C405.${SecEntryType.PIN}RANDOM_WITH_OFFSET").toString(),
            "001C016E00B201EA00C2016E015001EA0160016E01EC01EA001C01FA00B2027600C201FA01500276016001FA01EC0276001C028600B2030200C20286015003020160028601EC030200C2031201500396001004C800E00590010004C801D005900240002002B0007001F004C802C00590"
        )
        // This second prefix carries the same set of keys as the first one, each with its own
        // values.
        this.tagValues.put(
            StringBuilder("C305.${SecEntryType.PIN}").toString(),
            "001500780111010D012600780222010D023700780334010D00150122011101B701260122022201B702370122033401B7001501CC01110261012601CC02220261023701CC03340261012602760222030B0367007804E9010D0367012204E901B7036701CC04E902610367027604E9030B"
        )
        this.tagValues.put(
            StringBuilder("C305.").append(SecEntryType.CARD_NUMBER).toString(),
            "02950015035C00AB035C0015042300AB0423001504EB00AB029500AB035C0141035C00AB04230141042300AB04EB014102950141035C01D6035C0141042301D60423014104EB01D6035C01D60423026B0000000000400040029501D6035C026B02B502A003B5030003D502A004D60300"
        )
        this.tagValues.put(
            "C305.${SecEntryType.PIN}RANDOM",
            "0015007800CE00CB00E10078019A00CB01AD0078026500CB001500DE00CE013000E100DE019A013001AD00DE026501300015014300CE019500E10143019A019501AD01430265019500E101A8019A01FD0367007804E9010D0367012204E901B7036701CC04E902610367027604E9030B"
        )
        this.tagValues.put(
            StringBuilder("C305.${SecEntryType.PIN}RANDOM_MAXOFFSET_X").toString(),
            "000000C8"
        )
        this.tagValues.put(
            StringBuilder("C305.${SecEntryType.PIN}RANDOM_MAXOFFSET_Y").toString(),
            "000000B4"
        )
        this.tagValues.put(
            StringBuilder("C305.${SecEntryType.PIN}RANDOM_WITH_OFFSET").toString(),
            "0015008300CE00D600E10083019A00D601AD0083026500D6001500E900CE013B00E100E9019A013B01AD00E90265013B0015014E00CE01A000E1014E019A01A001AD014E026501A000E101B3019A02080367008304E901160367012B04E901BD036701D204E902640367027904E9030B"
        )
    }

    /**
     * Observable.create runs emitSecureEntry on the subscribing thread, so every blocking
     * transport call happens there. Each subscription starts a fresh entry on the board. An
     * exception thrown inside the create block is delivered to the subscriber as onError.
     */
    override fun streamUpdates(session: SessionContext, terminal: TerminalProcessor, request: SecEntryTypeInfo): Observable<BaseEvent> {
        val observable = Observable.create<BaseEvent> { emitter ->
            emitSecureEntry(this, session, request, terminal, emitter)
        }
        val pinBypass = PinBypassFunction(this, request)
        return observable
            .flatMap { pinBypass.invoke(it) }
    }

    @Throws(Exception::class)
    private fun emitSecureEntry(
        manager: SecureEntryManager,
        session: SessionContext,
        request: SecEntryTypeInfo,
        terminal: TerminalProcessor,
        emitter: ObservableEmitter<BaseEvent>
    ) {
        // Loads the board status first, so secureBoard is non-null for the PIN key check below and
        // for the layout injection check in buildSecureEntryResult.
        manager.ensureStatus(session)
        // If the subscriber has already disposed, nothing is sent to the board and the stream
        // emits nothing.
        if (!emitter.isDisposed) {
            val entryType: SecEntryType = request.secEntryType
            // Built up front because its pinBlockFormat is the key format checked against the
            // board's key status.
            val keyLoadRequest: KeyLoadRequest = terminal.buildTerminalState(request.terminalParams)
            // This check applies only when BIN checks are on, a stored BIN result requires a PIN,
            // and this entry is a PIN. A missing key fails the stream with
            // SecurityViolationException before any start command is sent.
            if (request.allowBinRangeChecks) {
                val st = manager.boardState
                if (st != null && st.pinRequired && entryType === SecEntryType.PIN) {
                    val sb = manager.secureBoard
                    if (sb != null) {
                        if (!sb.keyStatus.hasKey(keyLoadRequest.pinBlockFormat)) {
                            Logger2.warn(manager, "Secure board exception, reason: PIN_KEY_MISSING")
                            throw SecurityViolationException(SecurityViolationException.ViolationReason.PIN_KEY_MISSING)
                        }
                    }
                }
            }
            // A stored BIN result can make the entry needless. CCV with cvvNotRequired, or PIN
            // with pinRequired false, completes at once with no events and no board command. For
            // example, if a card number entry stored pinRequired = false, a later PIN request ends
            // immediately.
            if (request.allowBinRangeChecks) {
                if (manager.boardState != null) {
                    if (entryType === SecEntryType.CCV) {
                        val st = manager.boardState
                        if (st != null && st.cvvNotRequired) {
                            emitter.onComplete()
                            return
                        }
                    }
                    if (entryType === SecEntryType.PIN) {
                        val st = manager.boardState
                        if (st != null && !st.pinRequired) {
                            emitter.onComplete()
                            return
                        }
                    }
                }
            }
            // Sends the start command and emits its result event. A non-OK start throws
            // ConnectionException, so polling never begins.
            emitter.onNext(manager.buildSecureEntryResult(session, request))
            // Each iteration sends one poll and blocks in sendCommand until the reply arrives,
            // with no pause between polls. The loop ends only through a return after a final
            // status or through a thrown exception.
            while (true) {
                val payload: Tlv = Tlv.newComposite()
                // PIN entry uses the PIN poll command and every other entry type uses the manual
                // poll command. In both cases the payload is an empty composite.
                val cmd = CommandRequest(
                    if (entryType === SecEntryType.PIN) CommandType.CLOVER_PIN_ENTRY_POLL else CommandType.CLOVER_MANUAL_POLL,
                    payload
                )
                val response: SecureEntryResponse = manager.sendCommand(session, cmd)
                when (response.status) {
                    // An echo reports the keypad text typed so far and whether input is complete,
                    // then polling continues.
                    SecureEntryResponse.Status.ECHO -> {
                        emitter.onNext(
                            SecureEntryKeypressEvent(
                                response.keypadText,
                                response.isInputComplete
                            )
                        )
                    }
                    SecureEntryResponse.Status.OK -> {
                        // The first six characters of the entered number are sent as the BIN, and
                        // the lookup result replaces boardState for later entries. For example,
                        // text "1234567890123456" gives the BIN "123456". Text shorter than six
                        // characters makes substring throw, which ends the stream with onError.
                        if (entryType === SecEntryType.CARD_NUMBER && request.allowBinRangeChecks) {
                            val cardNumber = response.keypadText
                            val bin = cardNumber.substring(0, 6)
                            val cardInfo = terminal.processCommand(bin, request)
                            manager.boardState = cardInfo
                            // The entry is rejected only when the lookup asks for validation and
                            // the board reported FAIL for this number.
                            if (cardInfo!!.validateCardNumber && response.verificationResult == VerificationResult.FAIL) {
                                Logger2.warn(
                                    manager,
                                    "Secure entry exception: Invalid Card Number"
                                )
                                throw ResultException(CardStatusCode.xB5_INVALID_CARD_NUMBER)
                            }
                        }
                        // The response is posted before the complete event, so getResponses
                        // subscribers receive it no later than the stream finishes.
                        manager.callbacks.post(response)
                        emitter.onNext(SecureEntryCompleteEvent(entryType, response.verificationResult))
                        emitter.onComplete()
                        return
                    }
                    // isAvocadoSupported returns false, so this status currently always emits a
                    // bypass event and ends. PinBypassFunction then waits for the selection. The
                    // other branch would flip aidScreen, restart the entry and keep polling.
                    SecureEntryResponse.Status.SEC_ENTRY_BYPASS -> {
                        if (manager.isAvocadoSupported(request)) {
                            request.aidScreen = !request.aidScreen
                            emitter.onNext(manager.buildSecureEntryResult(session, request))
                        } else {
                            emitter.onNext(BaseEvent(EventType.SECURE_ENTRY_BYPASS))
                            emitter.onComplete()
                            return
                        }
                    }
                    // With a stored BIN result, a bypass needs isAvocadoSupported, allowBypass and
                    // a CVV that is still required. Without a stored result, only the first two
                    // are needed. Because isAvocadoSupported is false, bypass stays false and the
                    // cancel is reported.
                    SecureEntryResponse.Status.CANCEL_PRESSED -> {
                        var bypass = false
                        if (request.allowBinRangeChecks && manager.boardState != null) {
                            if (manager.isAvocadoSupported(request) && request.allowBypass) {
                                val state = manager.boardState
                                val cvvNotRequired = state != null && state.cvvNotRequired
                                if (!cvvNotRequired) {
                                    bypass = true
                                }
                            }
                        } else if (manager.isAvocadoSupported(request) && request.allowBypass) {
                            bypass = true
                        }
                        if (bypass) {
                            emitter.onNext(BaseEvent(EventType.SECURE_ENTRY_BYPASS))
                            emitter.onComplete()
                            return
                        }
                        // The cancel response is posted to the bus first, then the stream reports
                        // a canceled event and completes.
                        manager.callbacks.post(response)
                        emitter.onNext(SecureEntryCanceledEvent(entryType))
                        emitter.onComplete()
                        return
                    }
                    // TIMEOUT and CARD_REMOVED map to their own status codes. Every other status,
                    // including UNKNOWN from a reply without a valid status tag, fails with the
                    // not-defined code.
                    SecureEntryResponse.Status.TIMEOUT -> {
                        Logger2.warn(manager, "Secure entry exception: timeout")
                        throw ResultException(CardStatusCode.x99_TIMEOUT)
                    }
                    SecureEntryResponse.Status.CARD_REMOVED -> {
                        Logger2.warn(manager, "Secure entry exception: Card Removed")
                        throw ResultException(CardStatusCode.x9F_CARD_REMOVED)
                    }
                    else -> {
                        Logger2.warn(manager, "Secure entry exception: Undefined Error")
                        throw ResultException(CardStatusCode.xFF_NOT_DEFINED)
                    }
                }
            }
        }
    }

    /**
     * Chooses a keypad layout and flags, sends the start command for the entry type, and turns an
     * OK reply into a SecureEntryResultEvent. emitSecureEntry calls it before polling and again in
     * the bypass branch that flips aidScreen.
     */
    private fun buildSecureEntryResult(session: SessionContext, request: SecEntryTypeInfo): BaseEvent {
        ensureStatus(session)
        val secureBoard = this.secureBoard
        val defaultValue: Pair<ManualEntry.DataType, String?>
        // Starts from the request's allowBypass setting. For PIN it may be cleared below based on
        // the stored BIN result, and the final value is both sent to the board and returned in the
        // event.
        var byPass: Boolean = request.allowBypass
        // Layout injection needs the config value to be exactly "1" and the board to report the
        // feature. A missing or different config value means no injection. The non-null assertion
        // relies on ensureStatus having filled the cache just above.
        if ("1" == request.terminalParams[ConfigKeys.ConfigKey.NUM_PAD_LAYOUT_INJECTION_ENABLED.name] && secureBoard!!.features.isSupported(
                SecureBoardFeature.NUM_PAD_LAYOUT_INJECTION
            )
        ) {
            Logger2.debug(
                this,
                "NumPad Injection Supported with sec entry type: %s",
                request.secEntryType.name
            )
            // The layout is looked up by device model and entry type. CCV and EXPIRY_DATE use the
            // CARD_NUMBER key, so all three share one layout.
            defaultValue = when (request.secEntryType) {
                SecEntryType.CARD_NUMBER -> Pair(
                    ManualEntry.DataType.CARD_NUMBER,
                    this.tagValues["${session.device.model}."
                            + SecEntryType.CARD_NUMBER]
                )
                SecEntryType.CCV -> Pair(
                    ManualEntry.DataType.CCV,
                    this.tagValues["${session.device.model}."
                            + SecEntryType.CARD_NUMBER]
                )
                SecEntryType.EXPIRY_DATE -> Pair(
                    ManualEntry.DataType.EXPIRY_DATE,
                    this.tagValues["${session.device.model}."
                            + SecEntryType.CARD_NUMBER]
                )
                else -> {
                    //PIN
                    if ("1" == request.terminalParams[ConfigKeys.ConfigKey.RND_PINPAD_ENABLED.name]) {
                        Logger2.debug(
                            this, "Random KeyPad Enabled with app label: %s",
                            request.appLabel
                        )
                        if (request.appLabel != null) {
                            Pair(
                                ManualEntry.DataType.PIN,
                                this.tagValues["${session.device.model}."
                                        + SecEntryType.PIN + "RANDOM_WITH_OFFSET"]
                            )
                        } else {
                            Pair(
                                ManualEntry.DataType.PIN,
                                this.tagValues["${session.device.model}."
                                        + SecEntryType.PIN + "RANDOM"]
                            )
                        }
                    } else {
                        Pair(
                            ManualEntry.DataType.PIN,
                            this.tagValues["${session.device.model}."
                                    + SecEntryType.PIN]
                        )
                    }
                }
            }
        } else {
            Logger2.debug(this, "NumPad Injection not Supported")

            // Without injection, the layout is an empty string. hexToBytes turns it into an empty
            // array, so neither start command carries a layout tag.
            val dataType = if (request.secEntryType === SecEntryType.CARD_NUMBER)
                ManualEntry.DataType.CARD_NUMBER
            else if (request.secEntryType === SecEntryType.EXPIRY_DATE)
                ManualEntry.DataType.EXPIRY_DATE
            else if (request.secEntryType === SecEntryType.CCV)
                ManualEntry.DataType.CCV
            else
                ManualEntry.DataType.PIN
            defaultValue = Pair(dataType, "")
        }
        // hexToBytes returns null for a missing layout or one whose length is not a multiple of
        // four. Both cases are treated like an empty layout, and the layout tag is left out.
        val data: ByteArray? = hexToBytes(defaultValue.second)

        Logger2.debug(this, "set Secure Entry event for various entry type")
        val cmd: CommandRequest
        if (defaultValue.first === ManualEntry.DataType.PIN) {
            // With a stored BIN result, bypass survives only while the CVV is still required. For
            // example, allowBypass = true with cvvNotRequired = true gives byPass = false.
            if (request.allowBinRangeChecks && this.boardState != null) {
                byPass = if (byPass) !this.boardState!!.cvvNotRequired else false
            }
            // The PIN start payload carries four one-byte flags, each 1 or 0: chip removal
            // scanning, random pad (config "1" and not aidScreen), the adjusted bypass flag, and
            // isAvocadoSupported.
            val payload = Tlv.newComposite().addChild(
                Tlv(
                    14666758,
                    byteArrayOf(if ((request.scanChipRemoval)) 1.toByte() else 0.toByte())
                )
            ).addChild(
                Tlv(
                    14666757,
                    byteArrayOf(if ("1" == request.terminalParams[ConfigKeys.ConfigKey.RND_PINPAD_ENABLED.name] && !request.aidScreen) 1.toByte() else 0.toByte())
                )
            )
                .addChild(
                    Tlv(
                        14666773,
                        byteArrayOf(if (byPass) 1.toByte() else 0.toByte())
                    )
                ).addChild(
                    Tlv(
                        14666767,
                        byteArrayOf(if (this.isAvocadoSupported(request)) 1.toByte() else 0.toByte())
                    )
                )

            if (data != null && data.isNotEmpty()) payload.addChild(Tlv(14666863, data))

            // Offsets are sent only when the random pad is on and a non-empty layout was found. A
            // model with no MAXOFFSET entry gets four zero bytes for each axis.
            if ("1" == request.terminalParams[ConfigKeys.ConfigKey.RND_PINPAD_ENABLED.name] && data != null && data.isNotEmpty()) {
                var byteArray = hexToBytes(this.tagValues["${session.device.model}."
                        + SecEntryType.PIN + "RANDOM_MAXOFFSET_X"])
                if (byteArray == null) {
                    byteArray = ZeroBlockFactory.createZeroBlock(0)
                }
                payload.addChild(
                    Tlv(
                        14666759,
                        byteArray
                    )
                )
                byteArray = hexToBytes(this.tagValues["${session.device.model}."
                        + SecEntryType.PIN + "RANDOM_MAXOFFSET_Y"])
                if (byteArray == null) {
                    byteArray = ZeroBlockFactory.createZeroBlock(0)
                }
                payload.addChild(
                    Tlv(
                        14666760,
                        byteArray
                    )
                )
            }
            cmd = CommandRequest(CommandType.CLOVER_PIN_ENTRY_START, payload)
        } else {
            // The manual start payload carries the entry's data type code and the bypass flag.
            // Random pad flags and offsets are never sent for non-PIN entries.
            val payload = Tlv.newComposite()
                .addChild(
                    Tlv(
                        14666754,
                        byteArrayOf(defaultValue.first.code)
                    )
                )
                .addChild(
                    Tlv(
                        14666773,
                        byteArrayOf(if (byPass) 1.toByte() else 0.toByte())
                    )
                )
            // When the layout is empty or missing, the layout tag is left out of the manual start
            // command.
            if (data != null && data.isNotEmpty()) payload.addChild(Tlv(14666863, data))
            cmd = CommandRequest(
                CommandType.CLOVER_MANUAL_POLL_START,
                payload
            )
        }
        // Only the reply's status is checked here. The offsets are read from the same reply if it
        // carries the offset tags.
        val response: SecureEntryResponse = this.sendCommand(session, cmd)
        if (response.status === SecureEntryResponse.Status.OK) {
            Logger2.debug(
                this,
                "UI supports Avocado: %s",
                false
            )
            // The random-pad flag is computed the same way as the flag sent in the PIN payload.
            // The offsets come from the reply, and byPass is the adjusted value.
            return SecureEntryResultEvent(
                request.secEntryType,
                "1" == request.terminalParams[ConfigKeys.ConfigKey.RND_PINPAD_ENABLED.name] && !request.aidScreen,
                response.offsetX,
                response.offsetY,
                byPass,
                false,
                request.aidScreen,
                request.appLabel
            )
        }

        Logger2.warn(this, "Secure Entry Failed")
        // Any non-OK start status ends up as a ConnectionException on the stream returned by
        // streamUpdates.
        throw ConnectionException("Secure Entry Failed")
    }

    /**
     * Returns false for every request and logs the same fixed value each time.
     */
    private fun isAvocadoSupported(request: SecEntryTypeInfo): Boolean {
        Logger2.debug(
            this,
            "UI supports Avocado: %s",
            false
        )
        // The random keypad setting is read here but never enables the flow.
        if (request.secEntryType == SecEntryType.PIN) {
            "1" == request.terminalParams[ConfigKeys.ConfigKey.RND_PINPAD_ENABLED.name]
        }
        return false
    }

    /**
     * Deferred until subscription and blocking on the transport. The random argument is not passed
     * on, and the request always uses includeTracks = false. Exceptions reach the Single's
     * onError.
     */
    override fun fetchLegacyCryptoTags(
        session: SessionContext,
        request: KeyLoadRequest,
        random: Boolean
    ): Single<PinEntryResult> {
        return Single.fromCallable {
            fetchLegacyCryptoTags(
                this,
                session,
                request,
                false
            ).toPinEntryResult()
        }
    }

    /**
     * Emits one PinEntryResult for each SecureEntryResponse posted to the bus. That covers OK and
     * cancel results from the poll loop and the responses CancelFunction posts after a bypass.
     */
    override fun getResponses(): Observable<PinEntryResult> {
        return this.callbacks.observe().ofType<SecureEntryResponse>(SecureEntryResponse::class.java).map { it.toPinEntryResult() }
    }

    /**
     * Sends one encoded command and decodes the reply's top-level TLV children into a fresh
     * response. When the status tag is missing or its value is not exactly one byte, the status is
     * UNKNOWN and all other tags are ignored.
     */
    private fun sendCommand(session: SessionContext, cmd: CommandRequest): SecureEntryResponse {
        val response: ByteArray = transport.send(session, cmd.encode()).payload

        val root: Tlv = Tlv.parse(response)

        val res = SecureEntryResponse()

        val statusTag: Tlv? = root.findByTag(14666753)
        if ((statusTag == null || statusTag.valueLength != 1)) {
            res.status = SecureEntryResponse.Status.UNKNOWN
        } else {
            res.status = CloverCommand.fromCode(statusTag.value[0])

            for (tlv in root.children) {
                when (tlv.tag) {
                    14666755 -> {
                        // The keypad text is decoded as UTF-8 and replaces any earlier value in
                        // this response.
                        val text = String(tlv.value, Charsets.UTF_8)
                        res.keypadText = text
                    }

                    14666756 -> {
                        // Any non-zero first byte marks the input as complete.
                        res.isInputComplete = tlv.value[0] != 0.toByte()
                    }

                    14666759 -> {
                        val data: ByteArray = tlv.value

                        // The offset value is converted by BaseConverter and then narrowed to Int.
                        // A reply without this tag leaves the field at its default.
                        res.offsetX = BaseConverter.fromBytes(data, 16).toInt()
                    }

                    14666760 -> {
                        val data: ByteArray = tlv.value

                        res.offsetY = BaseConverter.fromBytes(data, 16).toInt()
                    }

                    // The whole TLV is kept, not just its value. This is the reply part that the
                    // legacy crypto request reads back.
                    14666802 -> {
                        res.legacyCryptoBlock = tlv
                    }

                    // Only a first byte of exactly 1 counts as PASS, and every other value is
                    // FAIL.
                    14666859 -> {
                        if (tlv.value[0].toInt() == 1) {
                            res.verificationResult = VerificationResult.PASS
                        } else {
                            res.verificationResult = VerificationResult.FAIL
                        }
                    }

                    14667011 -> {
                        val data: ByteArray = tlv.value
                        val ignored = String(data, Charsets.UTF_8)
                    }
                }
            }
        }

        return res
    }

    /**
     * Deferred until subscription. The info argument's content is not read, and the only effect is
     * a GlobalBinEvent posted on the bus.
     */
    override fun syncConfig(info: GlobalBinProcessingInfo): Completable {
        return Completable.fromAction { handleGlobalBinInfo(this, info) }
    }

    /**
     * Deferred until subscription. It returns the cached board, or sends the status request on the
     * first call.
     */
    override fun getStatus(session: SessionContext): Single<SecureBoard> {
        return Single.fromCallable { fetchStatus(this, session) }
    }

    /**
     * Synchronized on the instance, so concurrent first callers send a single status request and
     * then share the cached result. A non-OK status caches the fallback board built from 58
     * instead, and the request is not retried later. Features are updated only when the reply
     * carries the features tag.
     */
    @Synchronized
    private fun ensureStatus(session: SessionContext): SecureBoard {
        if (secureBoard == null) {
            val get = CommandRequest(
                CommandType.CLOVER_GET_STATUS_AND_FEATURES,
                Tlv.newComposite()
                    .addChild(
                        Tlv(
                            14666795,
                            SecureBoardFeatures.requestBytes()
                        )
                    )
            )
            val root: Tlv = Tlv.parse(transport.send(session, get.encode()).payload)
            val status: Tlv = root.findByTag(14666753)!!
            if (CloverCommand.fromCode(status.value[0]) == CloverCommand.OK) {
                secureBoard = SecureBoard(root.findByTag(14666830)!!.value[0])

                val sft = root.findByTag(14666796)
                if (sft != null) {
                    secureBoard!!.features.update(sft.value)
                }
            } else {
                Logger2.debug(this, "SB error while fetching provision Status and Sb features")
                secureBoard = SecureBoard(58)
            }
        }
        return secureBoard!!
    }

    /**
     * Posts the selection to the bus, which is where PinBypassFunction's single-selection wait
     * picks it up. A selection posted when no bypass is pending has no effect on any entry stream.
     */
    override fun syncSession(selection: DccSelection): Completable {
        return Completable.fromAction { forwardEvent(this, selection) }
    }

    /**
     * Closes the transport session only. The cached board and boardState are kept and carry over
     * to the next session.
     */
    override fun closeSession(session: SessionContext): Completable {
        return Completable.fromAction { resetSession(this, session) }
    }

    companion object {

        /**
         * Reads the hex in groups of four digits and writes each group as a big-endian 16-bit
         * value. For example, "12AB" becomes the bytes 0x12, 0xAB, and "FFFF" becomes 65535, which
         * wraps to -1 as a Short, giving FF FF. A length that is not a multiple of four returns
         * null, and a non-hex digit makes toInt throw NumberFormatException.
         */
        private fun hexToBytes(hex: String?): ByteArray? {
            if ((hex == null || hex.length % 4 != 0)) {
                return null
            } else {
                var byte: ByteArray? = null
                val buf = ByteBuffer.allocate(hex.length / 2)
                var length = hex.length
                var i = 0
                while (i < length) {
                    val x = hex.substring(i, i + 4).toInt(16)
                    buf.putShort(x.toShort())
                    i += 4
                }
                byte = buf.array()
                return byte
            }
        }

        /**
         * Builds the legacy crypto request from five records taken from the key load request and
         * settings, wraps the encoded list in one composite tag, and returns the reply as decoded
         * by sendCommand.
         */
        @Throws(Exception::class)
        private fun fetchLegacyCryptoTags(
            manager: SecureEntryManager,
            session: SessionContext,
            request: KeyLoadRequest,
            includeTracks: Boolean
        ): SecureEntryResponse {
            Logger2.debug(manager, "get legacy crypto tags for secure entry")
            // A non-null override in the transaction settings replaces the format given in the
            // request.
            val pinBlockFormat: DataFormat = if ((manager.settings.overridePinBlockType == null)) {
                request.pinBlockFormat
            } else {
                manager.settings.overridePinBlockType!!
            }

            val records: TlvList = TlvList()
            records.addRecord(
                CardUtils(
                    AidUtils.SRED_ENC_TYPE.bytes,
                    byteArrayOf(request.encryptionType.code)
                )
            )

            records.addRecord(
                CardUtils(
                    AidUtils.ONLINE_PIN_FORMAT.bytes,
                    byteArrayOf(pinBlockFormat.code)
                )
            )

            records.addRecord(
                CardUtils(
                    AidUtils.SRED_ENC_FORMAT.bytes,
                    byteArrayOf(request.encryptionFormat.value)
                )
            )

            records.addRecord(
                CardUtils(
                    AidUtils.TX_OPERATION_MODE.bytes,
                    byteArrayOf(request.operationMode.toByte())
                )
            )

            records.addRecord(
                CardUtils(
                    AidUtils.INCLUDE_TRACK1_AND_TRACK2_SRED.bytes,
                    byteArrayOf(if (includeTracks) 1.toByte() else 0.toByte())
                )
            )

            val cmd = CommandRequest(
                CommandType.CLOVER_GET_LEGACY_CRYPTO,

                Tlv.newComposite().addChild(
                    Tlv(14666802, records.encode(2))
                )
            )
            return manager.sendCommand(session, cmd)
        }

        @JvmStatic
        private fun handleGlobalBinInfo(manager: SecureEntryManager, info: GlobalBinProcessingInfo) {
            Logger2.debug(manager, "processed GlobalBinProcessingInfo")
            manager.callbacks.post(GlobalBinEvent())
        }

        @Throws(Exception::class)
        @JvmStatic
        private fun fetchStatus(manager: SecureEntryManager, session: SessionContext): SecureBoard {
            return manager.ensureStatus(session)
        }

        @JvmStatic
        private fun forwardEvent(manager: SecureEntryManager, selection: DccSelection) {
            manager.callbacks.post(selection)
        }

        /**
         * Closing goes straight to the transport for this session, and no other state is touched.
         */
        @JvmStatic
        private fun resetSession(manager: SecureEntryManager, session: SessionContext) {
            manager.transport.close(session)
        }
    }
}
