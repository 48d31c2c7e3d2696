/*
 * Runs a card reader's payment transaction for one session: it encodes TLV command requests, sends
 * them through CommandDispatcher and turns the replies into TransactionResult2 or raw Tlv values.
 * Each public operation builds its request inside Single.fromCallable, so nothing is built or sent
 * until the caller subscribes, and an exception while building becomes an error of the returned
 * stream. Multi-step transaction calls go through startFlow, which sends a start or resume command
 * and then keeps sending empty resumes until the reader reports an awaited event or
 * EC_NOT_PRESENT. Only processOutcome sends PAY_START_TXN; the other flow methods send
 * PAY_RESUME_TXN or PAY_COMPLETE_TXN. The shared state is the injected config, which several
 * builders read, the txnType byte read by processOptions, and the map that abort writes.
 */
package com.calvotro.cardflow

import com.calvotro.core.tlv.Tlv
import com.calvotro.terminal.TransactionConfig
import com.calvotro.emv.transaction.AuthResponseCode
import com.calvotro.emv.kernel.transaction.AuthState
import com.calvotro.emv.transaction.CtlsSelectRequest
import com.calvotro.emv.transaction.CtlsService
import com.calvotro.emv.transaction.PinProcessResult
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.emv.kernel.transaction.dispatch.CommandDispatcher
import com.calvotro.emv.kernel.transaction.dispatch.CommandRequest
import com.calvotro.emv.kernel.transaction.dispatch.CommandResponse
import com.calvotro.core.singleton.CommandType
import com.calvotro.emv.transaction.response.ApplicationTemplate
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.card.transaction.PaymentService
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Hashtable
import javax.inject.Inject

// TLV tags used by the commands built here
private object Tag {
    const val PAY_RESULT_OBJ_LIST = 194
    const val AID_PRIORITY = 218
    const val PAY_TXN_TYPE = 219
    const val TAG_PAYMENT_DATA_OBJ_LIST = 222
    const val PAYMENT_DATA_OBJECT = 230
    const val TAG_AUTHORISATION_RESPONSE_CODE = 138
    /**
     * Both processOptions and buildCompleteRequest send this tag, each with a single status byte.
     */
    const val PAY_AUTH_STATUS = 57154
    const val PAY_POST_AUTH_DATA = 65360
    const val CLOVER_COMMAND_CODE = 14666753
    const val CLOVER_CARD_PRESENT_STATUS = 14666775
    const val CLOVER_CTLS_TIMEOUT = 14666776
}

class CardPaymentService @Inject constructor(private val config: TransactionConfig) : CtlsService {

    /**
     * Keyed by the hash of the session header; abort stores false for that key when its
     * Completable is subscribed.
     */
    private val pendingTransactions = Hashtable<Int, Boolean>()

    /**
     * Sent as the one-byte PAY_AUTH_STATUS value by processOptions; it starts at 0.
     */
    private var txnType: Byte = 0

    override fun selectAids(
        sessionContext: SessionContext,
        aids: Array<Int>
    ): Single<Tlv> {
        // The reply's payload is parsed as a Tlv, and only the first reply is taken; if the
        // dispatcher completes without replying, firstOrError fails the Single.
        return Single.fromCallable {
            buildGetDataRequest(aids)
        }.flatMap {
            CommandDispatcher.send(sessionContext, it.encode())
                .map { Tlv.parse(it.payload) }
                .firstOrError()
        }
    }

    /**
     * Concatenates the byte form of every requested tag into one value under
     * TAG_PAYMENT_DATA_OBJ_LIST; an empty array gives a zero-length value.
     */
    private fun buildGetDataRequest(aids: Array<Int>): CommandRequest {
        val tlvValues: MutableList<ByteArray> = ArrayList()
        for (aid in aids) {
            tlvValues.add(Tlv.toBytes(aid))
        }

        // Sizes are summed first so the buffer is allocated once. For example, if the tags convert
        // to 2 and 3 bytes, the buffer holds 5 bytes and the second array is copied at offset 2.
        var length = 0
        for (array in tlvValues) {
            length += array.size
        }

        val clvInput = ByteArray(length)

        var pos = 0
        for (array in tlvValues) {
            System.arraycopy(array, 0, clvInput, pos, array.size)
            pos += array.size
        }

        val data = Tlv(Tag.TAG_PAYMENT_DATA_OBJ_LIST, clvInput )
        return CommandRequest(CommandType.PAY_GET_DATA, data)
    }

    override fun setData(
        sessionContext: SessionContext,
        data: Tlv?
    ): Completable {
        // Completes when the dispatcher's stream completes, and any replies are dropped; a null
        // data is passed on as the request body unchanged.
        return Single.fromCallable {
            buildSetDataRequest(data)
        }.flatMapObservable{
            CommandDispatcher.send(sessionContext, it.encode())
        }.ignoreElements()
    }

    private fun buildSetDataRequest(data: Tlv?): CommandRequest {
        return CommandRequest(CommandType.PAY_SET_DATA, data)
    }

    override fun startTransactionWithAids(
        sessionContext: SessionContext,
        i: Int,
        aids: List<ApplicationTemplate>,
        transactionContext: Tlv?,
        vararg indicator: EcIndicator
    ): Single<TransactionResult2> {

        return Single.fromCallable {
            buildProcessRequest(transactionContext, i, aids)
        }
            .flatMap {
                // Stops when the status is EC_NOT_PRESENT or one of the given indicators; with no
                // indicators it resumes until EC_NOT_PRESENT.
                startFlowStatic(sessionContext, it, *indicator)
            }
    }

    private fun buildProcessRequest(
        transactionContext: Tlv?,
        i: Int,
        aids: List<ApplicationTemplate>?
    ): Tlv {
        // Children go in a fixed order: the caller's context first, then the transaction type,
        // then the AID list.
        return Tlv.newComposite().apply {
            transactionContext?.let {
                addChild(it)
            }

            // A type of 0 is left out, and larger values keep only their low byte, so 300 is sent
            // as 44.
            if (i != 0) this.addChild(
                Tlv(
                    Tag.PAY_TXN_TYPE, byteArrayOf(i.toByte())
                )
            )

            // Each template adds one AID_PRIORITY child that holds its sequence as a byte; a null
            // or empty list adds no PAYMENT_DATA_OBJECT.
            if (aids != null && aids.isNotEmpty()) {
                val supportedAidsRequest =
                    Tlv(Tag.PAYMENT_DATA_OBJECT)
                for (aid in aids) {
                    supportedAidsRequest.addChild(
                        Tlv(
                            Tag.AID_PRIORITY, byteArrayOf(aid.sequence.toByte())
                        )
                    )
                }

                this.addChild(supportedAidsRequest)
            }
        }
    }

    override fun processPin(
        sessionContext: SessionContext,
        pinProcessResult: PinProcessResult?
    ): Single<TransactionResult2> {

        return Single.fromCallable {
            buildPinResultRequest(pinProcessResult)
        }.flatMap {
            // After the PIN result, the flow waits for either the CVM-performed event or another
            // PIN request.
            startFlowStatic(sessionContext, it, EcIndicator.EC_CNT_EVENT_CVM_PERFORMED, EcIndicator.EC_CNT_EVENT_GET_PIN)
        }
    }

    private fun buildPinResultRequest(pinProcessResult: PinProcessResult?): Tlv {
        return Tlv.newComposite().apply {
            // PROCESS_PIN_NA gives an empty composite. Any other value, null included, adds a
            // two-byte result whose first byte is 0. For example, PROCESS_PIN_CANCELLED gives
            // {0x00, 0x01}, and an unlisted value or null falls back to 4.
            if (pinProcessResult != PinProcessResult.PROCESS_PIN_NA) {
                var result = 4
                when (pinProcessResult) {
                    PinProcessResult.PROCESS_PIN_SUCCESS -> result = 0
                    PinProcessResult.PROCESS_PIN_CANCELLED -> result = 1
                    PinProcessResult.PROCESS_PIN_PIN_BYPASS -> result = 2
                    PinProcessResult.PROCESS_PIN_TIMEOUT -> result = 3
                    else -> {}
                }
                addChild(Tlv(Tag.PAY_RESULT_OBJ_LIST, byteArrayOf(0x0, result.toByte())))
            }

        }
    }

    override fun processOptions(
        sessionContext: SessionContext,
        options: PaymentService.Options
    ): Single<TransactionResult2> {
        // The auth status is sent only when the options are enabled. Otherwise the resume
        // carries no data.
        val data = if (options.enabled) Tlv.newComposite().also{
                it.addChild(Tlv(Tag.PAY_AUTH_STATUS, byteArrayOf(txnType)))
            } else null

        // The first resume waits for the first-GEN-AC event. Whatever it returns, a second flow
        // then resumes with no data until the reader reports EC_NOT_PRESENT.
        val updateTxn = startFlow(sessionContext, data, false, EcIndicator.EC_CNT_EVENT_GET_FIRST_GEN_AC)
        return updateTxn
                .flatMap { startFlowStatic(sessionContext, null, EcIndicator.EC_NOT_PRESENT) }
    }

    override fun abort(
        sessionContext: SessionContext
    ): Completable {

        // This runs when abort is called, not when the returned Completable is subscribed, and
        // only when a handler is configured.
        config.cardEmulationHandler?.let { CommandDispatcher.resetEmulation(it) }


        return Completable.fromCallable { pendingTransactions[sessionContext.header.hashCode()] = false }
    }

    override fun processOutcome(
        sessionContext: SessionContext,
        request: CtlsSelectRequest?
    ): Single<TransactionResult2> {
        // A null request starts the transaction with no select data.
        val p = request ?: return startFlow(sessionContext, null, true, EcIndicator.EC_CTLSS_EVENT_GET_PRE_PROCESSING_RESULT)

        // The config values are written onto the caller's request object before it is encoded, so
        // the caller sees them changed.
        p.bypassDisplay = config.isSbLogsDisabled
        p.resetFlag = config.isInteracL3TestingEnabled

        val overrideTxCurrencyCode = config.overrideTxCurrencyCode
        // A value of 0 means no override, and the request keeps its own value.
        if (overrideTxCurrencyCode != 0) {
            p.transactionCount = overrideTxCurrencyCode
        }

        return startFlow(sessionContext, p.toTlv(), true, EcIndicator.EC_CTLSS_EVENT_GET_PRE_PROCESSING_RESULT)
    }

    override fun readCard(
        sessionContext: SessionContext
    ): Single<TransactionResult2> {
        // An empty composite is sent rather than null. The flow returns on any of these
        // candidate-list, phone, card-removal, collision or final-select events, or on
        // EC_NOT_PRESENT.
        return startFlow(sessionContext,
                Tlv.newComposite(),
                false,
                EcIndicator.EC_CNT_EVENT_GET_CANDIDATE_LIST,
                EcIndicator.EC_CTLSS_EVENT_GET_CANDIDATE_LIST,
                EcIndicator.EC_CTLSS_EVENT_SEE_PHONE,
                EcIndicator.EC_CTLSS_EVENT_REMOVE_CARD,
                EcIndicator.EC_CTLSS_EVENT_COLLISION_DETECTED,
                EcIndicator.EC_CTLSS_EVENT_GET_FINAL_SELECT_FCI)
    }

    override fun processTransaction(
        sessionContext: SessionContext,
        authResponseCode: AuthResponseCode?,
        failedResponse: Boolean
    ): Single<TransactionResult2> {
        return Single.fromCallable {
            // Without a code, the reader gets the unset one: ARC 00 00, no status.
            buildCompleteRequest(authResponseCode ?: AuthResponseCode(), failedResponse)
        }.flatMap {
            // Only the first reply counts, and it is parsed into a TransactionResult2 without any
            // resume loop.
            dispatchRequest(sessionContext, it)
        }
    }

    private fun buildCompleteRequest(
        authResponseCode: AuthResponseCode,
        failedResponse: Boolean
    ): CommandRequest {

        val commandData = Tlv.newComposite()
        val issuerScriptList = Tlv.newComposite()

        // The ARC is always the first child and is sent even when it is unset.
        val arc = Tlv(
                Tag.TAG_AUTHORISATION_RESPONSE_CODE, authResponseCode.arc
        )
        commandData.addChild(arc)

        // AuthState.NOT_SET leaves out the status byte; any other state sends its code().
        if (authResponseCode.state !== AuthState.NOT_SET) {
            val authStatus = Tlv(
                    Tag.PAY_AUTH_STATUS,
                    byteArrayOf(authResponseCode.state.code())
            )
            commandData.addChild(authStatus)
        }

        // Children of the response status are split: the four issuer tags listed below go into the
        // issuer list, and every other tag is copied straight into the command data in its
        // original order.
        for (tag in authResponseCode.status.children) {
            when (tag.tag) {
                145,    //Issuer Authentication Data
                113,    //Issuer Script Template 1
                114,    //Issuer Script Template 2
                137 -> { //Authorization Code
                    issuerScriptList.addChild(tag)
                }
                else -> {
                    commandData.addChild(tag)
                }
            }
        }

        // The issuer list is added only when it has entries. It is always wrapped in
        // PAY_POST_AUTH_DATA, and when failedResponse is false the same list is also added
        // directly at the top level.
        if (issuerScriptList.childCount > 0) {
            commandData.addChild(
                    Tlv(Tag.PAY_POST_AUTH_DATA).addChild(
                            issuerScriptList
                    )
            )
            if (!failedResponse) {
                commandData.addChild(issuerScriptList)
            }
        }

        return CommandRequest(CommandType.PAY_COMPLETE_TXN, commandData)
    }

    override fun startTransaction(
        sessionContext: SessionContext,
        i: Int,
        transactionContext: Tlv?
    ): Single<TransactionResult2> {

        return Single.fromCallable {
            // This works like buildProcessRequest without the AID list, but it is sent as
            // PAY_RESUME_TXN and is answered by the first reply only.
            buildResumeRequest(transactionContext, i)
        }.flatMap {
            dispatchRequest(sessionContext, it)
        }
    }

    private fun buildResumeRequest(transactionContext: Tlv?, i: Int): CommandRequest {
        val commandData = Tlv.newComposite().apply {
            transactionContext?.let {
                addChild(transactionContext)
            }

            if (i != 0) {
                val txnType = Tlv(
                    Tag.PAY_TXN_TYPE, byteArrayOf(i.toByte())
                )
                addChild(txnType)
            }
        }
        return CommandRequest(CommandType.PAY_RESUME_TXN, commandData)
    }

    override fun reportRemoveCard(
        sessionContext: SessionContext
    ): Completable {
        return Single.fromCallable {
            // The timeout is read from config while the request is built, so a config change takes
            // effect on the next subscription.
            buildRemoveCardRequest(this)
        }.flatMapCompletable {
            CommandDispatcher.send(sessionContext, it.encode())
                    .ignoreElements()
        }
    }

    private fun buildRemoveCardRequest(cardPaymentService: CardPaymentService): CommandRequest {
        // Only the low byte of the seconds value is sent; for example, 200 becomes the signed byte
        // -56, which is 0xC8 on the wire.
        val txnValue = byteArrayOf(cardPaymentService.config.removeCardTimeoutInSecs.toByte())
        val data = Tlv(Tag.CLOVER_CTLS_TIMEOUT, txnValue)
        return CommandRequest(CommandType.CLOVER_REMOVE_CARD, data)
    }

    override fun getStatus(
        sessionContext: SessionContext
    ): Single<Boolean> {
        return Single.fromCallable {
            buildCardPresentRequest()
        }.flatMap {
            CommandDispatcher.send(sessionContext, it.encode())
                    .firstOrError()
                    .map {
                        val tlv = Tlv.parse(it.payload)
                        // The first byte of the command-code tag selects the CloverCommand.
                        val cmd = CloverCommand.fromCode(tlv.findByTag(Tag.CLOVER_COMMAND_CODE).value[0])
                        val cardPresent = tlv.findByTag(Tag.CLOVER_CARD_PRESENT_STATUS)
                        var result = false
                        // The result is true only when the reader answers OK and the status
                        // value's first byte is exactly 1; a missing or empty status tag, or a
                        // value such as 2, gives false.
                        if (cmd === CloverCommand.OK && cardPresent != null && cardPresent.value.isNotEmpty()) {
                            result = cardPresent.value[0].toInt() == 1
                        }
                        result
                    }
        }
    }

    private fun buildCardPresentRequest(): CommandRequest {
        return CommandRequest(CommandType.CLOVER_CARD_PRESENT_STATUS, Tlv.newComposite())
    }

    override fun resetTerminal(
        sessionContext: SessionContext
    ): Completable {
        return Single.fromCallable {
            // Sends PAY_CLOSE_TXN with an empty composite; the Completable finishes when the
            // dispatcher's stream does, and all replies are ignored.
            buildCloseTxnRequest()
        }.flatMapObservable {
            CommandDispatcher.send(sessionContext, it.encode())
        }.ignoreElements()
    }

    private fun buildCloseTxnRequest(): CommandRequest {
        val data = Tlv.newComposite()
        return CommandRequest(CommandType.PAY_CLOSE_TXN, data)
    }


    override fun clearSession(
        sessionContext: SessionContext
    ): Completable {
        // Delegated entirely to the dispatcher; no state held here is touched.
        return CommandDispatcher.clearSession(sessionContext)
    }

    // The interface's other names for the card-present query and the remove-card prompt.
    override fun isReady(sessionContext: SessionContext): Single<Boolean> = getStatus(sessionContext)

    override fun shutdown(sessionContext: SessionContext): Completable = reportRemoveCard(sessionContext)

    override fun processTransaction(
        sessionContext: SessionContext
    ): Single<Tlv> {
        return Single.fromCallable {
            buildFetchCardDataRequest()
        }.flatMap {
            // Unlike the other overload, this one returns the parsed payload of the first reply as
            // raw Tlv instead of wrapping it in a TransactionResult2.
            CommandDispatcher.send(sessionContext, it.encode())
                    .map { Tlv.parse(it.payload) }
                    .firstOrError()
        }
    }

    private fun buildFetchCardDataRequest(): CommandRequest {
        return CommandRequest(CommandType.CLOVER_FETCH_CARD_DATA, Tlv.newComposite())
    }

    // Sends the request, then keeps resuming the transaction until EC_NOT_PRESENT or one of the given events arrives.
    private fun startFlow(sessionContext: SessionContext, data: Tlv?, tapAgain: Boolean, vararg indicator: EcIndicator): Single<TransactionResult2> {
        return Single.fromCallable {
            // tapAgain is true only on the first request from processOutcome, so every later loop
            // step is a resume.
            buildStartRequest(tapAgain, data)
        }
            .flatMap{
                dispatchRequest(sessionContext, it)
            }.flatMap {
                // The loop is recursive: each step builds a new Single, and its only data is the
                // caller's on the first request, with null on each resume after that.
                if (it.status === EcIndicator.EC_NOT_PRESENT) {
                    Single.just(it)
                } else if (listOf(*indicator).contains(it.status)) {
                    Single.just(it)
                } else {
                    startFlowStatic(sessionContext, null, *indicator)
                }
            }
    }

    private fun buildStartRequest(tapAgain: Boolean, data: Tlv?): CommandRequest {
        // tapAgain selects PAY_START_TXN; otherwise the same data goes out as PAY_RESUME_TXN.
        if (tapAgain) {
            return CommandRequest(CommandType.PAY_START_TXN, data)
        }
        return CommandRequest(CommandType.PAY_RESUME_TXN, data)
    }

    private fun startFlowStatic(sessionContext: SessionContext, data: Tlv?, vararg indicator: EcIndicator): Single<TransactionResult2> {
        // Always resumes rather than starts, so it is used for continuing steps and for the loop
        // inside startFlow.
        return startFlow(sessionContext, data, false, *indicator)
    }

    private fun dispatchRequest(sessionContext: SessionContext, request: CommandRequest): Single<TransactionResult2> {
        // Takes the first reply only and fails if the dispatcher completes without one.
        return CommandDispatcher.send(sessionContext, request.encode())
            .map {
                toResult(it)
            }.firstOrError()
    }

    private fun toResult(response: CommandResponse): TransactionResult2 {
        return TransactionResult2(
            Tlv.parse(response.payload)
        )
    }

}
