/*
 * Drives key loading and configuration on a secure board over two channels: TLV commands sent
 * through the injected CommandTransport, and PaymentMessage frames passed through
 * SessionContext.encryptPayload. Remote key injection runs in stages. resumeTransaction decides,
 * from the board's stored key code and installed-key status, whether new keys are needed.
 * updateParams asks the board for a key request and unpacks it into a RefundPayload. sendMessage
 * clears the old keys, delivers the server's key block, checks the board's nonce acknowledgement
 * and stores the new key code and merchant ID. applyOptions pushes whitelists, kernel
 * configuration, CAPKs and TA certificates, skipping parts whose board hashes already match.
 * fetchSessionState collects device, provisioning, version and identity data into session.header,
 * while loadResult and checkPermission exchange a nonce and a time blob with the board; every TLV
 * command passes through sendCommand, which throws CommandException on a non-OK status.
 */
package com.calvotro.cardflow

import android.os.Build
import com.calvotro.emv.kernel.transaction.dispatch.CommandRequest
import com.calvotro.core.singleton.CommandTransport
import com.calvotro.core.singleton.CommandType
import com.calvotro.cardflow.device.board.command.KeyOperation
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.emv.transaction.command.CommandException
import com.calvotro.payment.message.RkiResponseParser
import com.calvotro.payment.message.RkiResponseParser.RkiKeyBlockField
import com.calvotro.common.logging.Logger2
import com.calvotro.core.emv.util.ByteEncoder
import com.calvotro.core.tlv.Tlv
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.api.error.ErrorCode
import com.calvotro.payment.api.error.ErrorCodeException
import com.calvotro.payment.model.ConfigHashes
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.ItemSplit
import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.api.model.KeyCodeSummary
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.KeyScheme
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.RkiCert
import com.calvotro.payment.model.RkiResponse
import com.calvotro.payment.model.SbDateTimeRequest
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model2.SecureTimeApi.TimeRequestResponse
import com.calvotro.payment.tip.TipConfig
import com.calvotro.payment.secure.protocol.message.PaymentConstants
import com.calvotro.payment.tip.rpc.message.PaymentMessage
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.util.Arrays
import java.util.UUID
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.runBlocking
import kotlin.text.Charsets

/**
 * Holds no state besides sender, which carries every TLV command built by sendCommand. The
 * PaymentMessage queries go through the session's encryptPayload instead, so both channels rely on
 * the same SessionContext being passed to each call.
 */
class KeyInjector @Inject constructor(
    private val sender: CommandTransport,
) : TransactionCoroutines {

    /**
     * Returns true when keys must be fetched from the server and false when the board's keys can
     * stay. The board must report PROVISIONED, or RKI_EXCEPTION is thrown. A force-RKI flag in
     * resumeState returns true before any key-management command is sent.
     */
    override suspend fun resumeTransaction(
        session: SessionContext,
        resumeState: Map<String, String>,
        order: Merchant,
        keyLoadPolicy: KeyLoadRequest,
    ): Boolean {

        if (getProvisionState(session) != ConnectionInfo.ProvisionState.PROVISIONED) {
            throw ErrorCodeException(
                ErrorCode.RKI_EXCEPTION,
                ErrorCode.RKI_EXCEPTION.name
            )
        }

        if (RkiResponseParser.isForceRki(resumeState)) {
            Logger2.info(this, "force rki is enabled")
            return true
        }

        // Reads back the key code and merchant ID that sendMessage stores under the same two tags.
        // Trailing zero bytes are trimmed before UTF-8 decoding, and an absent tag yields an empty
        // string.
        val response = sendKeyOperation(session, KeyOperation.CLOVER_KEY_OP_RKI_KEY_CODE.code, null)

        val sbKeyCode = response.findNth(14666829, 1)
            ?.value?.let { trimTrailingZeros(it) }
            ?.let { String(it, Charsets.UTF_8) }
            .orEmpty()

        val sbMerchantId = response.findNth(14666798, 1)
            ?.value?.let { trimTrailingZeros(it) }
            ?.let { String(it, Charsets.UTF_8) }
            .orEmpty()

        // The string KeyCodeSummary builds from the two stored values is what both branches below
        // compare with the gateway's key code.
        val expectedKeyCode = KeyCodeSummary(sbKeyCode, sbMerchantId).asString()
        // The status query carries TipConfig.Defaults.bytes as its only parameter. Keys count as
        // installed purely when the reply contains the tag checked below, whatever its value.
        val payload = Tlv.newComposite()
            .addChild(Tlv(14666823, TipConfig.Defaults.bytes))

        val statusResponse = sendKeyOperation(
            session,
            KeyOperation.CLOVER_KEY_OP_STATUS.code,
            payload
        )

        val keyInstalled = statusResponse.findNth(14666824, 1) != null
        Logger2.info(this, "RKI Keys already Installed : %s", keyInstalled)

        // DUKPT keys, or any BLE connection whatever the scheme, compare against the gateway's
        // sredCode, and the keys are kept only when they are installed and the codes are equal.
        // TRANSARMOR compares against debitKeyCode and fetches only when debit is allowed and the
        // keys are absent or differ, so with debit disallowed it returns false even when nothing
        // is installed. Any other scheme always fetches. For example, DUKPT with keys installed
        // and both codes equal to the same string returns false.
        when {
            keyLoadPolicy.keyType == KeyScheme.DUKPT ||
                session.header.connectionType == ConnectionInfo.ConnectionType.BLE -> {

                val gatewayKeyCode = order.gatewayInfo.sredCode.orEmpty()
                if (keyInstalled && expectedKeyCode == gatewayKeyCode) {
                    return false
                }
                Logger2.info(
                    this,
                    "Key code changed, so we need to fetch keys"
                )
                return true
            }

            keyLoadPolicy.keyType == KeyScheme.TRANSARMOR -> {
                val gatewayKeyCode = order.gatewayInfo.debitKeyCode

                if (RkiResponseParser.isDebitAllowed(resumeState) &&
                    (!keyInstalled || expectedKeyCode != gatewayKeyCode)
                ) {
                    Logger2.info(
                        this,
                        "Key code changed, so we need to fetch keys"
                    )
                    return true
                }
                return false
            }

            else -> {
                Logger2.warn(this, "Unknown Key type, so we need to fetch keys")
                return true
            }
        }
    }

    /**
     * Installs a server key block. Existing RKI keys are cleared first, then the certificate,
     * format version, key block and signature are packed by RkiResponseParser and sent. Because
     * the clear goes out first, any later exception here leaves the board with its previous RKI
     * keys already removed. This includes a null ipgCsKdhCert or fdKdhCa hitting the !!
     * assertions.
     */
    override suspend fun sendMessage(
        session: SessionContext,
        rkiResponse: RkiResponse,
        merchantId: String,
    ) {
        sendKeyOperation(session, KeyOperation.CLOVER_KEY_OP_CLEAR_RKI.code, null)

        val keyBlock = RkiResponseParser.toKeyBlockBytes(rkiResponse)
        val rkiCertEncoded = rkiResponse.ipgCsKdhCert!!
        val rkiFormatVersion = rkiResponse.rkiFormatVersion
        val signature = rkiResponse.fdKdhCa!!

        val parameters =
            RkiResponseParser.buildTlvRequest(rkiCertEncoded, rkiFormatVersion, keyBlock, signature)

        val response = sendKeyOperation(session, KeyOperation.CLOVER_KEY_OP_RKI_RESPONSE.code, parameters)
        val ack = response.findByTag(14666785)!!.value
            ?: run {
                Logger2.error(this, "missing secure board RKI ack")
                throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "missing secure board RKI ack as response is null")
            }
        // The acknowledgement must be exactly seven bytes. Only its first four are compared: they
        // are copied in received order, hex-encoded with AidUtils.toHex and must equal
        // rkiResponse.nonce as a string, so both sides need the same hex formatting.
        if (ack.size != 0x07) {
            Logger2.error(this, "invalid secure board RKI ack as response length does not match")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "invalid secure board RKI ack")
        }

        val actualKeyAck = ByteBuffer.wrap(ack).order(ByteOrder.LITTLE_ENDIAN)
            .run { ByteArray(4).also { get(it) } }
            .let(AidUtils::toHex)
        if (actualKeyAck != rkiResponse.nonce) {
            Logger2.error(this, "RKI_EXCEPTION: secure board rejected RKI")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "secure board rejected RKI")
        }

        // BLE connections persist the SRED key code and every other connection persists the debit
        // key code. resumeTransaction later reads these back under the same tags. When the chosen
        // code is null, no key-code command is sent at all.
        val keyCode = when (session.header.connectionType) {
            ConnectionInfo.ConnectionType.BLE -> rkiResponse.sredKeyCode
            else -> rkiResponse.debitKeyCode
        }
        if (keyCode != null) {
            Logger2.info(
                this,
                "save keycode = %s and merchantId = %s from rkiResponse",
                keyCode,
                merchantId
            )
            // Key code and merchant ID are written as String.toByteArray output, UTF-8 by default,
            // matching the UTF-8 decoding resumeTransaction applies after trimming trailing zeros.
            sendKeyOperation(
                session, KeyOperation.CLOVER_KEY_OP_RKI_KEY_CODE.code,
                Tlv.newComposite()
                    .addChild(Tlv(14666829, keyCode.toByteArray()))
                    .addChild(Tlv(14666798, merchantId.toByteArray()))
            )
        }
    }

    /**
     * Decides whether this key-injection path applies. When Build.DEVICE equals the one device
     * name checked here, only DUKPT key loads qualify. On every other device the SRED bit in
     * session.header.flags decides, and the key scheme is ignored.
     */
    override suspend fun startTransaction(session: SessionContext, keyLoad: KeyLoadRequest): Boolean {
        if (Build.DEVICE == "goldenacorn") {
            return keyLoad.keyType == KeyScheme.DUKPT
        } else {
            return (session.header.flags and PaymentConstants.CardInterface.SRED.value) != 0
        }
    }

    /**
     * Asks the board to generate a key request, passing isRKOnly as a bypass flag, and unpacks the
     * reply into the RefundPayload sent to the server. The request tag must be present, and its
     * value must be exactly as long as the sum of all RkiKeyBlockField byte lengths; otherwise
     * RKI_EXCEPTION is thrown. The serial-number tag is optional.
     */
    override suspend fun updateParams(
        session: SessionContext,
        response: Map<String, String>,
        isRKOnly: Boolean,
    ): RefundPayload {
        Logger2.info(this, "Generate rki request")

        val request = sendKeyOperation(
            session,
            KeyOperation.CLOVER_KEY_OP_RKI_REQUEST.code,
            RkiResponseParser.buildBypassFlagTlv(isRKOnly)
        )

        val payloadTag = request.findByTag(14666784)
            ?: run {
                Logger2.error(this, "failed to generate rki request")
                throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "failed to generate key request")
            }

        val builder = RequestBuilder()
        val serialNumberTlv = request.findByTag(14666855)
        if (serialNumberTlv != null) {
            builder.setTlv(serialNumberTlv)
        }

        val payloadBytes = payloadTag.value
        var expectedLen = 0
        // The expected length is the plain sum of field sizes. For example, fields of 16, 4 and 8
        // bytes would accept only a 28-byte payload.
        for (f in RkiKeyBlockField.values()) {
            expectedLen += f.byteLength
        }
        if (payloadBytes.size != expectedLen) {
            Logger2.error(this, "invalid key request generated")
            throw ErrorCodeException(ErrorCode.RKI_EXCEPTION, "invalid key request generated")
        }
        builder.setPayload(payloadBytes)
        // PED certificates are read from the session. Fewer than three strings makes all three
        // RkiCert fields null rather than partly filled; extra strings beyond the third are
        // ignored.
        builder.setStrings(RkiResponseParser.readPedCertificates(session))

        // certificate strings are only used when all three are present
        val certStrings = builder.strings?.takeIf { it.size >= 3 }

        val kbBytes = builder.payload!!

        // Split the key request into its fields
        val chunks = arrayOfNulls<ByteArray>(RkiKeyBlockField.values().size)
        // Fields are cut one after another in enum declaration order and stored by ordinal, so
        // reordering or resizing RkiKeyBlockField changes how every later field is read. The
        // length check above keeps the copies inside the payload.
        run {
            var pos = 0
            for (f in RkiKeyBlockField.values()) {
                val part = ByteArray(f.byteLength)
                System.arraycopy(kbBytes, pos, part, 0, f.byteLength)
                chunks[f.ordinal] = part
                pos += f.byteLength
            }
        }

        fun part(f: RkiKeyBlockField) = chunks[f.ordinal]!!

        val terminalIdBytes = part(RkiKeyBlockField.TERMINAL_ID)
        val nonceBytes = part(RkiKeyBlockField.NONCE)
        val timestampBytes = part(RkiKeyBlockField.UNIX_TIME)
        val rsaExp = part(RkiKeyBlockField.SB_ENC_PUB_KEY_EXPONENT)
        val rsaMod = part(RkiKeyBlockField.SB_ENC_PUB_KEY_MODULUS)
        val regionBytes = part(RkiKeyBlockField.REGION)
        val encDataBytes = part(RkiKeyBlockField.SIGNATURE)

        val serialTlv = builder.tlv
        // The serial number is decoded by ByteEncoder.decodeInt over the TLV's whole value. An
        // absent or zero-length serial TLV yields 0, which is still sent as the string "0".
        val sn = if (serialTlv != null && serialTlv.valueLength > 0) ByteEncoder.decodeInt(serialTlv.value, 0, serialTlv.valueLength) else 0

        Logger2.info(this, "Create rki request from fetched key")

        val settings = RkiCert(certStrings?.get(0), certStrings?.get(1), certStrings?.get(2))

        // The terminal ID bytes must form a UUID string in UTF-8, or UUID.fromString throws
        // IllegalArgumentException. The timestamp and exponent use ByteBuffer's default big-endian
        // order, so exponent bytes 00 01 00 01 become 65537; these fields need at least 8 and 4
        // bytes or a BufferUnderflowException follows. The region is trimmed of spaces and control
        // characters, and a protocol version of -1 becomes null.
        return RefundPayload(
            UUID.fromString(String(terminalIdBytes, Charsets.UTF_8)),
            AidUtils.toHex(nonceBytes),
            ByteBuffer.wrap(timestampBytes).long,
            ByteBuffer.wrap(rsaExp).int,
            rsaMod,
            encDataBytes,
            String(regionBytes, Charsets.UTF_8).trim { it <= ' ' },
            RkiResponseParser.parseProtocolVersion(response).let { if (it == -1) null else it },
            settings,
            sn.toString()
        )
    }

    /**
     * Hands the hex-decoded binaryBlob to the board for verification and time setting. The first
     * three reply bytes are skipped and at least eight must remain; a little-endian int from the
     * first four of them decides the outcome. A value of 1 (bytes 01 00 00 00) returns true, 2
     * means the board refused a time rollback, and any other value throws with the result in its
     * message. Failures throw plain Exception, not ErrorCodeException.
     */
    override suspend fun checkPermission(
        session: SessionContext,
        response: TimeRequestResponse,
    ): Boolean {

        val tBlobBytes = AidUtils.hexToBytes(response.binaryBlob)
        val message =
            PaymentMessage(PaymentMessage.Type.VERIFY_TBLOB_AND_SET_TIME, tBlobBytes)
        val messageBytes = message.toBytes()
        val reply = session.encryptPayload(messageBytes)
            .takeIf { it.size > 3 } ?: run {
            Logger2.error(this, "Setting time callback failed as response length is not valid")
            throw Exception("Setting time callback failed!!")
        }

        // A reply of the three prefix bytes plus seven more is still rejected, even though four
        // bytes would be enough for the int read below.
        val out = Arrays.copyOfRange(reply, 3, reply.size)
        if (out.size < 8) {
            Logger2.error(this, "Secure board response invalid")
            throw Exception("Secure board response invalid")
        }

        val result = ByteBuffer.wrap(out, 0, 8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .int

        return when (result) {
            1 -> {
                Logger2.info(this, "Secure board Setting time callback Success!!")
                true
            }

            2 -> {
                Logger2.error(this, "Secure board ignored time rollback")
                throw Exception("Secure board ignored time rollback")
            }

            else -> {
                Logger2.error(this, "Secure board rejected time response")
                throw Exception("Secure board rejected time response, result: $result")
            }
        }
    }

    /**
     * Requests a fresh nonce from the board, sending a single zero byte as payload. Everything
     * after the three-byte reply prefix is hex-encoded as the nonce and paired with
     * System.currentTimeMillis() and the board serial. The board serial must already be set in
     * session.header, or the !! throws NullPointerException.
     */
    override suspend fun loadResult(session: SessionContext): SbDateTimeRequest {
        val response = PaymentMessage(
            PaymentMessage.Type.GENERATE_TIME_UPDATE_NONCE,
            byteArrayOf(0x00)
        )
        val encResp = session.encryptPayload(response.toBytes())
            .takeIf { it.size > 3 } ?: run {
            Logger2.error(this, "Nonce callback failed as length received is not valid")
            throw Exception("Nonce callback failed!!")
        }
        val nonce = AidUtils.toHex(encResp.copyOfRange(3, encResp.size))
        val now = System.currentTimeMillis()
        return SbDateTimeRequest(nonce, now, session.header.boardSn!!)
    }

    /**
     * Pushes configuration in a fixed order: BIN whitelist, tag whitelist, secure terminal config,
     * kernel config, then TA keys and CAPKs. Board hashes are fetched once up front and used for
     * every skip decision, so a step injected here does not refresh them for later steps.
     * Whitelist failures are logged and swallowed. Errors from the secure terminal and kernel
     * steps propagate and stop the remaining steps.
     */
    override suspend fun applyOptions(
        session: SessionContext,
        kernelConfig: KernelConfig,
        taKeyConfig: Merchant.TAKey?,
    ) {
        val configHashes = fetchConfigHashes(session)

        try {
            val tlvs = Tlv.newComposite()
            // The BIN whitelist is sent only when the NO_BIN_WHITELIST header bit is clear and
            // both halves are non-empty. Otherwise the composite stays childless and the send
            // below is skipped.
            if ((session.header.flags and PaymentConstants.CardInterface.NO_BIN_WHITELIST.value) == 0 &&
                kernelConfig.binRange.primary.isNotEmpty() && kernelConfig.binRange.secondary.isNotEmpty()
            ) {
                tlvs.addChild(Tlv(14666803, ByteEncoder.decodeHex(kernelConfig.binRange.primary)))
                    .addChild(
                        Tlv(
                            14666804,
                            ByteEncoder.decodeHex(kernelConfig.binRange.secondary)
                        )
                    )
            }
            Logger2.info(
                this,
                "fetched bin Whitelist Config having length: %s",
                tlvs.childCount
            )

            if (tlvs.childCount > 0) {
                Logger2.info(this, "inject bin whitelist config")
                sendCommand(session, CommandType.CLOVER_CONFIG_INJECT, tlvs)
            }
        } catch (e: CommandException) {
            Logger2.error(this, "Failed to inject bin whitelist")
        }
        try {
            val tlvs = Tlv.newComposite()
            if (kernelConfig.tagsWhitelist.primary.isNotEmpty() && kernelConfig.tagsWhitelist.secondary.isNotEmpty()) {
                tlvs.addChild(
                    Tlv(
                        14666833,
                        ByteEncoder.decodeHex(kernelConfig.tagsWhitelist.primary)
                    )
                )
                    .addChild(
                        Tlv(
                            14666834,
                            ByteEncoder.decodeHex(kernelConfig.tagsWhitelist.secondary)
                        )
                    )
            }
            Logger2.info(
                this,
                "fetched tlv Whitelist Config having length: %s",
                tlvs.childCount
            )

            if (tlvs.childCount > 0) {
                Logger2.info(this, "inject tlv whitelist config")
                sendCommand(session, CommandType.CLOVER_CONFIG_INJECT, tlvs)
            }
        } catch (e: CommandException) {
            Logger2.error(this, "Failed to inject tlv bin whitelist")
        }

        // Unlike the two whitelist blocks, this one has no catch. A non-OK status from the board
        // therefore aborts applyOptions before the kernel config and TA keys are sent.
        run {
            val tlvs = Tlv.newComposite()

            if (!kernelConfig.secureTerminalConfig.primary.isNullOrEmpty() &&
                !kernelConfig.secureTerminalConfig.secondary.isNullOrEmpty()
            ) {
                tlvs.addChild(
                    Tlv(
                        14666799,
                        ByteEncoder.decodeHex(kernelConfig.secureTerminalConfig.primary)
                    )
                )
                    .addChild(
                        Tlv(
                            14666810,
                            ByteEncoder.decodeHex(kernelConfig.secureTerminalConfig.secondary)
                        )
                    )
            }

            Logger2.info(
                this,
                "fetched secure Terminal Config having length: %s",
                tlvs.childCount
            )

            if (tlvs.childCount > 0) {
                Logger2.info(this, "inject secure terminal config")
                sendCommand(session, CommandType.CLOVER_CONFIG_INJECT, tlvs)
            }
        }

        // Terminal, processing and entry-point primaries are decoded unconditionally, so each must
        // be non-null valid hex; their secondaries are optional. The tag database and the two DRL
        // groups are built only when their primary is non-null.
        run {
            Logger2.info(this, "injecting kernel Config")

            val terminalTlvs = Tlv.newComposite()
            val terminalPrimary = ByteEncoder.decodeHex(kernelConfig.terminal.primary)
            terminalTlvs.addChild(Tlv(14666817, terminalPrimary))
            if (kernelConfig.terminal.secondary != null) terminalTlvs.addChild(
                Tlv(
                    14666818,
                    ByteEncoder.decodeHex(kernelConfig.terminal.secondary)
                )
            )
            val processingTlvs = Tlv.newComposite()
            val processingPrimary = ByteEncoder.decodeHex(kernelConfig.processing.primary)
            processingTlvs.addChild(Tlv(14666819, processingPrimary))
            if (kernelConfig.processing.secondary != null) processingTlvs.addChild(
                Tlv(
                    14666820,
                    ByteEncoder.decodeHex(kernelConfig.processing.secondary)
                )
            )
            val entryPointTlvs = Tlv.newComposite()
            val entryPointPrimary = ByteEncoder.decodeHex(kernelConfig.entryPoint.primary)
            entryPointTlvs.addChild(Tlv(14666821, entryPointPrimary))
            if (kernelConfig.entryPoint.secondary != null) entryPointTlvs.addChild(
                Tlv(
                    14666822,
                    ByteEncoder.decodeHex(kernelConfig.entryPoint.secondary)
                )
            )

            val tagDatabaseTlvs = Tlv.newComposite()
            if (kernelConfig.tagDatabase.primary != null) {
                val tagDatabasePrimary = ByteEncoder.decodeHex(kernelConfig.tagDatabase.primary)
                tagDatabaseTlvs.addChild(Tlv(14666865, tagDatabasePrimary))
                if (kernelConfig.tagDatabase.secondary != null) tagDatabaseTlvs.addChild(
                    Tlv(
                        14666866,
                        ByteEncoder.decodeHex(kernelConfig.tagDatabase.secondary)
                    )
                )
            }

            val amexDrlTlvs = Tlv.newComposite()
            if (kernelConfig.amexDrl.primary != null) {
                val amexDrlPrimary = ByteEncoder.decodeHex(kernelConfig.amexDrl.primary)
                amexDrlTlvs.addChild(Tlv(14666849, amexDrlPrimary))
                if (kernelConfig.amexDrl.secondary != null) amexDrlTlvs.addChild(
                    Tlv(
                        14666850,
                        ByteEncoder.decodeHex(kernelConfig.amexDrl.secondary)
                    )
                )
            }

            val visaDrlTlvs = Tlv.newComposite()
            if (kernelConfig.visaDrl.primary != null) {
                val visaDrlPrimary = ByteEncoder.decodeHex(kernelConfig.visaDrl.primary)
                visaDrlTlvs.addChild(Tlv(14666851, visaDrlPrimary))
                if (kernelConfig.visaDrl.secondary != null) visaDrlTlvs.addChild(
                    Tlv(
                        14666852,
                        ByteEncoder.decodeHex(kernelConfig.visaDrl.secondary)
                    )
                )
            }

            // Each of the three core configs is re-injected only when bytes 1 through 20 of its
            // primary differ from the hash the board reports. The primary and its secondary
            // therefore travel together in one command or not at all.
            if (!configHashesMatch(
                    terminalPrimary,
                    configHashes.terminal
                )
            ) {
                sendCommand(session, CommandType.KERNEL_CONFIG_INJECT, terminalTlvs)
            }

            if (!configHashesMatch(
                    processingPrimary,
                    configHashes.processing
                )
            ) {
                sendCommand(session, CommandType.KERNEL_CONFIG_INJECT, processingTlvs)
            }

            if (!configHashesMatch(
                    entryPointPrimary,
                    configHashes.entryPoint
                )
            ) {
                sendCommand(session, CommandType.KERNEL_CONFIG_INJECT, entryPointTlvs)
            }

            // DRL sets have no hash check and are sent on every call whenever a primary is
            // configured. The tag database is sent for signature checking only when its primary is
            // non-empty, so an empty primary builds TLVs that are never sent.
            if (kernelConfig.amexDrl.primary != null) {
                sendCommand(session, CommandType.KERNEL_CONFIG_INJECT, amexDrlTlvs)
            }
            if (kernelConfig.visaDrl.primary != null) {
                sendCommand(session, CommandType.KERNEL_CONFIG_INJECT, visaDrlTlvs)
            }
            if (!kernelConfig.tagDatabase.primary.isNullOrEmpty()) {
                sendCommand(
                    session,
                    CommandType.CLOVER_CHECK_TAGDATABASE_SIGNATURE,
                    tagDatabaseTlvs
                )
            }

            Logger2.info(this, "injected kernel Config")
        }

        // TA key and CAPK injection is retried once, with hashes fetched again from the board, if
        // any exception occurs. A second failure propagates to the caller.
        try {
            injectTaKeys(session, kernelConfig, taKeyConfig, configHashes)
        } catch (e: Exception) {
            injectTaKeys(session, kernelConfig, taKeyConfig, fetchConfigHashes(session))
        }
    }

    /**
     * Collects CAPK and revoked-CAPK TLVs, installs at most one TA certificate, then sends the
     * CAPK set only when isCapkUpdateNeeded says so. A certificate is sent only when its RSA
     * modulus, normalised to the board's modulus length, differs from the modulus the board
     * reports. A null board modulus never matches. An unparsable certificate yields an empty
     * array, which matches only an empty board modulus.
     */
    private fun injectTaKeys(
        session: SessionContext,
        kernelConfig: KernelConfig,
        taKeyConfig: Merchant.TAKey?,
        configHashes: ConfigHashes,
    ) {
        Logger2.info(this, "injecting TA Keys")

        val tlvs = Tlv.newComposite()
        if (kernelConfig.capkConfig.primary != null) tlvs.addChild(
            Tlv(
                14666792,
                ByteEncoder.decodeHex(kernelConfig.capkConfig.primary)
            )
        )
        if (kernelConfig.capkConfig.secondary != null) tlvs.addChild(
            Tlv(
                14666793,
                ByteEncoder.decodeHex(kernelConfig.capkConfig.secondary)
            )
        )
        if (kernelConfig.revokedCapKeys.primary != null) tlvs.addChild(
            Tlv(
                14666800,
                ByteEncoder.decodeHex(kernelConfig.revokedCapKeys.primary)
            )
        )
        if (kernelConfig.revokedCapKeys.secondary != null) tlvs.addChild(
            Tlv(
                14666801,
                ByteEncoder.decodeHex(kernelConfig.revokedCapKeys.secondary)
            )
        )
        if (taKeyConfig != null) {
            // The labelled run lets the SH2 branch leave this block alone, skipping the regular
            // certificate while still reaching the CAPK step.
            run taKey@{
                val sechMod = configHashes.takEyModulusData
                val sechLen = sechMod?.size ?: 0
                // SH2 is tried only when both its ID and certificate are set and bit 0 of the
                // board's TA metadata is 1. If the SH2 modulus already equals the board's, control
                // falls through, and the regular certificate is compared and may be sent.
                if (taKeyConfig.idSH2 != null && taKeyConfig.certificateSH2 != null) {
                    if ((configHashes.taKeyMetadata and 0x01) == 1) {
                        val taModulus =
                            extractRsaModulus(taKeyConfig.certificateSH2!!.toByteArray(), sechLen)
                        if (!taModulus.contentEquals(sechMod)) {
                            Logger2.info(
                                this,
                                "inject TA key with SH2 certificate since SB support the same"
                            )
                            sendKeyOperation(
                                session, KeyOperation.CLOVER_KEY_OP_TA_CERT.code,
                                Tlv.newComposite()
                                    .addChild(Tlv(14666790, taKeyConfig.idSH2!!.toByteArray()))
                                    .addChild(Tlv(14666791, taKeyConfig.keyPrefix.toByteArray()))
                                    .addChild(
                                        Tlv(
                                            14666789,
                                            taKeyConfig.certificateSH2!!.toByteArray()
                                        )
                                    )
                            )
                            // the SH2 certificate replaces the regular one
                            return@taKey
                        }
                    }
                }
                // The regular path sends id, not idSH2, under the same ID tag, with the same key
                // prefix tag.
                val taModulus = extractRsaModulus(taKeyConfig.certificate.toByteArray(), sechLen)
                if (!taModulus.contentEquals(sechMod)) {
                    Logger2.info(this, "inject TA key with certificate")
                    sendKeyOperation(
                        session, KeyOperation.CLOVER_KEY_OP_TA_CERT.code,
                        Tlv.newComposite()
                            .addChild(Tlv(14666790, taKeyConfig.id.toByteArray()))
                            .addChild(Tlv(14666791, taKeyConfig.keyPrefix.toByteArray()))
                            .addChild(Tlv(14666789, taKeyConfig.certificate.toByteArray()))
                    )
                }
            }
        }
        // CAPKs go out after any TA certificate, and only when some CAPK TLV was collected and the
        // hash comparison calls for an update.
        if (isCapkUpdateNeeded(tlvs, kernelConfig, configHashes.capk)) {
            sendKeyOperation(session, KeyOperation.CLOVER_KEY_OP_CAPK.code, tlvs)
        }

        Logger2.info(this, "injected TA Keys")
    }

    /**
     * Mutable holder filled in updateParams. Its setters return the same instance for chaining,
     * and its properties are read-only outside it. Nothing is validated, so payload stays null
     * until setPayload is called.
     */
    class RequestBuilder {
        var payload: ByteArray? = null
            private set
        var tlv: Tlv? = null
            private set
        var strings: Array<String>? = null
            private set

        fun setPayload(payload: ByteArray): RequestBuilder {
            this.payload = payload
            return this
        }

        fun setTlv(tlv: Tlv?): RequestBuilder {
            this.tlv = tlv
            return this
        }

        fun setStrings(strings: Array<String>): RequestBuilder {
            this.strings = strings
            return this
        }
    }

    /**
     * Reads the board's configuration hashes and TA key data with one config-hash command. An
     * absent hash tag leaves a zero-filled array of 20 bytes, or 32 for the fourth hash. An absent
     * modulus tag leaves null. The flag word is read big-endian only from a value of at least four
     * bytes, so 00 00 00 01 gives 1 and a shorter value leaves 0.
     */
    private fun fetchConfigHashes(session: SessionContext): ConfigHashes {
        Logger2.info(this, "fetch ConfigHashes from SB")
        val response = sendCommand(session, CommandType.CLOVER_GET_CONFIG_HASH, null)

        var tPrimaryHash = ByteArray(20)
        var tSecondaryHash = ByteArray(20)
        var kPrimaryHash = ByteArray(20)
        var kSecondaryHash = ByteArray(32)
        var sechFlag = 0
        var sechMod: ByteArray? = null
        val tPrimaryHashTag = response.findNth(14666780, 1)
        if (tPrimaryHashTag != null) {
            tPrimaryHash = tPrimaryHashTag.value
        }
        val tSecondaryHashTag = response.findNth(14666781, 1)
        if (tSecondaryHashTag != null) {
            tSecondaryHash = tSecondaryHashTag.value
        }
        val kPrimaryHashTag = response.findNth(14666782, 1)
        if (kPrimaryHashTag != null) {
            kPrimaryHash = kPrimaryHashTag.value
        }
        val kSecondaryHashTag = response.findNth(14666794, 1)
        if (kSecondaryHashTag != null) {
            kSecondaryHash = kSecondaryHashTag.value
        }

        val taModulusTag = response.findNth(14666861, 1)
        if (taModulusTag != null) {
            sechMod = taModulusTag.value
        }

        val sechFlagTag = response.findNth(14666862, 1)
        if (sechFlagTag != null && sechFlagTag.value.size >= 4) {
            sechFlag = ByteBuffer.wrap(sechFlagTag.value).int
        }

        return ConfigHashes(
            tPrimaryHash,
            tSecondaryHash,
            kPrimaryHash,
            kSecondaryHash,
            sechFlag,
            sechMod
        )
    }

    /**
     * Compares the config's bytes at indexes 1 through 20 with the first 20 bytes of the board
     * hash. For example, config 7F A1 B2 ... matches hash A1 B2 ... when the following 18 bytes
     * also agree. A config of 20 bytes or fewer, or a hash shorter than 20 bytes, counts as a
     * mismatch, so that config gets injected.
     */
    private fun configHashesMatch(newConfig: ByteArray?, existingHash: ByteArray?): Boolean {
        if (newConfig == null || existingHash == null || newConfig.size <= 20 || existingHash.size < 20) {
            Logger2.info(this, "config hash is either empty or length does not match")
            return false
        }
        // the first byte of the config is not compared
        for (i in 1..20) {
            if (newConfig.get(i) != existingHash.get(i - 1)) {
                Logger2.info(this, "config hash in SB and server does not match")
                return false
            }
        }
        return true
    }

    /**
     * Parses an X.509 certificate and returns its RSA modulus bytes. BigInteger.toByteArray adds a
     * leading zero byte when the top bit is set, so a 257-byte result starting with 00 is trimmed
     * to 256 when the board modulus is 256 bytes; other lengths are returned unchanged. Any parse
     * or cast failure returns an empty array.
     */
    private fun extractRsaModulus(certContent: ByteArray, modulusLength: Int): ByteArray {
        return try {
            val cf = CertificateFactory.getInstance("X.509")
            val cert: Certificate = cf.generateCertificate(ByteArrayInputStream(certContent))
            val publicKey = (cert as X509Certificate).publicKey
            val modulusBytes = (publicKey as RSAPublicKey).modulus.toByteArray()

            // trim sign-bit byte if necessary
            if (modulusBytes.size == modulusLength + 1 && modulusBytes[0] == 0x00.toByte()) {
                val trimmed = ByteArray(modulusLength)
                System.arraycopy(
                    modulusBytes, 1, trimmed,
                    max(0, modulusLength - modulusBytes.size),
                    min(modulusLength, modulusBytes.size)
                )
                return trimmed
            }

            return modulusBytes
        } catch (e: Exception) {
            Logger2.error(this, e, "Failed to parse TA public key out of PEM certification")
            ByteArray(0)
        }
    }

    /**
     * Returns false when no CAPK TLVs were collected. Otherwise it compares the SHA-256 of the
     * decoded CAPK primary with the board's hash and asks for an update on any difference. With no
     * board hash or no primary it always asks for an update. If SHA-256 is unavailable, the empty
     * hash counts as a mismatch against any non-empty board hash.
     */
    private fun isCapkUpdateNeeded(
        capkTlvs: Tlv,
        kernelConfig: KernelConfig,
        secondaryCapkHash: ByteArray?,
    ): Boolean {
        if (capkTlvs.childCount == 0) return false
        if (secondaryCapkHash != null && kernelConfig.capkConfig.primary != null) {
            var hash: ByteArray = ByteArray(0)
            try {
                hash = MessageDigest.getInstance("SHA-256")
                    .digest(ByteEncoder.decodeHex(kernelConfig.capkConfig.primary))
            } catch (e: NoSuchAlgorithmException) {
                Logger2.error(this, "could not calculate sha-256 of CAPK", e.message)
            }
            return !secondaryCapkHash.contentEquals(hash)
        }
        return true
    }

    /**
     * Sends a software-versions command and builds one entry per child that carries a module-type
     * tag. The module type comes from its first byte and the component type from its first two
     * bytes read big-endian. Interface-device and L2-config modules, and the L2 middleware
     * component, are left out. A version such as "v2.1.0" becomes "2.1.0". Any exception, even
     * from one malformed entry, discards the whole list and returns an empty one.
     */
    private fun getL2VersionInfo(session: SessionContext): List<ItemSplit> {
        try {
            val parameters = Tlv.newComposite()
            val command = CommandRequest(
                CommandType.STACK_GET_SOFTWARE_VERSIONS,
                parameters
            )
            val response = sender.send(session, command.encode())
            val l2VersionInfoTlv = Tlv.parse(response.payload)
            val l2VersionList: MutableList<ItemSplit> = ArrayList()

            if (l2VersionInfoTlv != null && l2VersionInfoTlv.children != null && l2VersionInfoTlv.children!!.size > 0) {
                for (entry in l2VersionInfoTlv.children!!) {
                    val nameTlv = entry.findNth(0xC5, 1) // Module type
                    val versionTlv = entry.findNth(0xC4, 1) // Version string
                    val hashTlv = entry.findNth(0xDF3B, 1) // Hash
                    if (nameTlv != null) {
                        val moduleType =
                            ItemSplit.ModuleType.fromCode(nameTlv.value.get(0).toInt() and 0xFF)
                        val componentType = ItemSplit.ComponentType.fromCode(
                            ByteBuffer.wrap(nameTlv.value).short
                        )
                        // Skip interface device and L2 config modules
                        if (moduleType != ItemSplit.ModuleType.INTERFACE_DEVICE_MODULE && moduleType != ItemSplit.ModuleType.L2_CONFIG_MODULE) {
                            // Skip the L2 middleware component
                            if (componentType != ItemSplit.ComponentType.L2_MIDDLEWARE) {
                                // Parse the version string
                                val versionRaw =
                                    if (versionTlv != null) String(versionTlv.value, Charsets.UTF_8) else null
                                var version = if (versionRaw != null) sanitizeVersion(versionRaw) else null
                                if (version!!.startsWith("v")) {
                                    version = version.substring(1)
                                }

                                // Parse the hash string
                                val hash = if (hashTlv != null) AidUtils.toHex(hashTlv.value) else null

                                l2VersionList.add(
                                    ItemSplit(moduleType, componentType.displayName, version, hash)
                                )
                            }
                        }
                    }
                }
            }
            return l2VersionList
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to get L2 version info")
            // return an empty List
            return ArrayList()
        }
    }

    /**
     * Reads L1 library versions as a flat TLV sequence: the group-start tag opens a new entry, and
     * the name, version and hash tags fill the current one. Tags before the first group start are
     * ignored. For example, start, name, version, start, hash yields two entries, the second
     * holding only a hash. Any exception returns an empty list.
     */
    private fun getL1VersionInfo(session: SessionContext): List<ItemSplit> {
        try {
            val parameters = Tlv.newComposite();
            val command = CommandRequest(
                CommandType.CLOVER_GET_L1_LIBRARY_VERSION,
                parameters
            )
            val response = sender.send(session, command.encode())

            val deviceInfoTlvs = Tlv.parse(response.payload)
            val versionList: MutableList<ItemSplit> = ArrayList()

            if (deviceInfoTlvs != null && deviceInfoTlvs.children != null && deviceInfoTlvs.children!!.size > 0) {
                var currItemSplit: ItemSplit? = null
                for (child in deviceInfoTlvs.children!!) {
                    if (child == null || child.value == null) {
                        continue
                    }

                    // start a new version grouping.
                    if (14666836 == child.tag) {
                        if (currItemSplit != null) {
                            versionList.add(currItemSplit)
                        }

                        val moduleType = ItemSplit.ModuleType.fromCode((child.value!![0].toInt() and 0xFF))
                        currItemSplit = ItemSplit(moduleType)
                    }

                    if (currItemSplit != null) {
                        if (14666835 == child.tag) {
                            currItemSplit.name = String(child.value!!, Charsets.UTF_8)
                        }
                        if (14666837 == child.tag) {
                            currItemSplit.version =
                                sanitizeVersion(String(child.value!!, Charsets.UTF_8))
                        }
                        if (14666838 == child.tag) {
                            currItemSplit.hash = AidUtils.toHex(child.value!!)
                        }
                    }
                }
                if (currItemSplit != null) {
                    versionList.add(currItemSplit)
                }
            }
            return versionList
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to get L1 version info")
            return ArrayList()
        }
    }

    companion object {
        /**
         * Drops trailing zero bytes, so 41 42 00 00 becomes 41 42. Zero bytes inside the data are
         * kept, and all-zero or empty input becomes an empty array.
         */
        fun trimTrailingZeros(input: ByteArray): ByteArray {
            var end = input.size - 1
            while (end >= 0 && input[end].toInt() == 0) {
                end--
            }
            return input.copyOf(end + 1)
        }
    }

    private fun sanitizeVersion(rawVersion: String): String {
        // Cleans a version string step by step. It drops non-ASCII, then control characters, then
        // every remaining \p{C} character, which also covers CR, LF and tab. It then removes each
        // "[]" pair, keeps the text after the last "->" and trims. For example, "1.0.0 -> 1.0.1
        // []" becomes "1.0.1".
        var v = rawVersion
        // Remove all non-ASCII characters
        v = v.replace(Regex("[^\\x00-\\x7F]"), "")
        // Remove control characters (except CR, LF and tab)
        v = v.replace(Regex("[\\p{Cntrl}&&[^\r\n\t]]"), "")
        // Remove other invisible Unicode chars
        v = v.replace(Regex("\\p{C}"), "")
        // Remove empty brackets []
        v = v.replace(Regex("[\\x5B][\\x5D]"), "")
        // If version looks like "old -> new", take the last part
        v = v.split(Regex("->")).last()
        // Trim whitespace and control characters
        v = v.trim { it <= ' ' }
        return v
    }

    /**
     * Asks the board for its build number and returns the first four payload bytes as a big-endian
     * int in decimal, so 00 00 01 02 gives "258". runBlocking blocks the calling thread until
     * encryptPayload replies. Any failure, including a payload shorter than four bytes, returns an
     * empty string.
     */
    private fun getBuildVersion(session: SessionContext): String {
        try {
            val response = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_GET_BUILD_VERSION,
                        byteArrayOf(0x00.toByte())

                    ).toBytes()
                )
            }
            val message = PaymentMessage.parse(response)
            val decResponse = message.payload

            return ByteBuffer.wrap(decResponse)
                .order(ByteOrder.BIG_ENDIAN)
                .int.toString()
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to get SB build version")
            return ""
        }
    }

    /**
     * Returns the first payload byte as a signed decimal string, so 0x81 reads as "-127". An empty
     * payload or any other failure returns "0".
     */
    private fun getPaymentKeyType(session: SessionContext): String {
        try {
            val response = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_GET_PAYMENT_KEY_TYPE,
                        byteArrayOf(0x00.toByte())
                    ).toBytes()
                )
            }
            val message = PaymentMessage.parse(response)
            val decResponse = message.payload

            return ByteBuffer.wrap(decResponse).get().toString()
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to get payment key type")
            return "0";
        }
    }

    /**
     * Maps a payload of exactly the single ASCII byte A or C to the matching kernel type. Longer
     * payloads, other bytes, empty payloads and failures all give UNKNOWN.
     */
    private fun getKernelType(session: SessionContext): ConnectionInfo.KernelType {
        try {
            val response = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_GET_KERNEL_TYPE,
                        byteArrayOf(0x00.toByte())
                    ).toBytes()
                )
            }
            val message = PaymentMessage.parse(response)
            val decResponse = message.payload

            if (!decResponse.isEmpty()) {
                if (Arrays.equals("A".toByteArray(), decResponse)) {
                    Logger2.info(this, "KernelType is A")
                    return ConnectionInfo.KernelType.A
                } else if (Arrays.equals("C".toByteArray(), decResponse)) {
                    Logger2.info(this, "KernelType is C")
                    return ConnectionInfo.KernelType.C
                } else {
                    Logger2.info(this, "KernelType is UNKNOWN")
                    return ConnectionInfo.KernelType.UNKNOWN
                }
            } else {
                Logger2.info(this, "KernelType is UNKNOWN")
                return ConnectionInfo.KernelType.UNKNOWN
            }
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to get kernel type")
            return ConnectionInfo.KernelType.UNKNOWN
        }
    }

    /**
     * Runs the board queries one after another, each falling back to a default instead of
     * throwing. It then writes all results into session.header and returns that same object, with
     * L2 versions ahead of L1 versions in softwareVersions.
     */
    override suspend fun fetchSessionState(session: SessionContext): ConnectionInfo {

        val buildVersion: String = getBuildVersion(session)
        val kernelType = getKernelType(session)
        val paymentKeyType = getPaymentKeyType(session)
        val deviceState: ConnectionInfo.DeviceState = getDeviceState(session)
        val provisionState: ConnectionInfo.ProvisionState = getProvisionState(session)

        val versionList: MutableList<ItemSplit> = ArrayList()
        versionList.addAll(getL2VersionInfo(session))
        versionList.addAll(getL1VersionInfo(session))

        val cpuId = getCpuId(session)


        session.header.apply {
            this.deviceState = deviceState
            this.provisionState = provisionState
            this.buildVersion = buildVersion
            this.kernelType = kernelType
            this.softwareVersions = versionList
            this.paymentKeyType = paymentKeyType
            this.cpuId = cpuId
        }
        return session.header

    }

    /**
     * Reads the first payload byte as signed, so 0xFF is -1 for tamper, 0xFE is -2 for rollback
     * and 0xFD is -3 for locked sensors. A value of 0 maps to UNINITIALIZED and 1 to ARMED. Other
     * values, an empty payload and failures give UNKNOWN.
     */
    private fun getDeviceState(session: SessionContext): ConnectionInfo.DeviceState {
        try {
            val response = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_CHECK_DEVICE_STATUS,
                        byteArrayOf(0x01.toByte())

                    ).toBytes()
                )
            }
            val message = PaymentMessage.parse(response)
            val decResponse = message.payload

            if (decResponse.isNotEmpty()) {
                when (decResponse[0].toInt()) {
                    -1 -> {
                        Logger2.info(this, "DeviceState is TAMPER_DETECTED")
                        return ConnectionInfo.DeviceState.TAMPER_DETECTED
                    }
                    0 -> {
                        Logger2.info(this, "DeviceState is UNINITIALIZED")
                        return ConnectionInfo.DeviceState.UNINITIALIZED
                    }
                    1 -> {
                        Logger2.info(this, "DeviceState is ARMED")
                        return ConnectionInfo.DeviceState.ARMED
                    }
                    -2 -> {
                        Logger2.info(this, "DeviceState is ROLLBACK_DETECTED")
                        return ConnectionInfo.DeviceState.ROLLBACK_DETECTED
                    }
                    -3 -> {
                        Logger2.info(this, "DeviceState is SENSORS_ENABLED_AND_LOCKED")
                        return ConnectionInfo.DeviceState.SENSORS_ENABLED_AND_LOCKED
                    }
                    else -> {
                        Logger2.info(this, "DeviceState is UNKNOWN")
                        return ConnectionInfo.DeviceState.UNKNOWN
                    }
                }
            } else {
                return ConnectionInfo.DeviceState.UNKNOWN
            }
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to check device status")
            return ConnectionInfo.DeviceState.UNKNOWN
        }
    }


    /**
     * Maps a first payload byte of 0, 1 or 2 to NOT_PROVISIONED, MANUFACTURED or PROVISIONED.
     * Anything else, an empty payload or a failure gives UNKNOWN, which makes resumeTransaction
     * throw RKI_EXCEPTION.
     */
    private fun getProvisionState(session: SessionContext): ConnectionInfo.ProvisionState {
        try {
            val response = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_CHECK_PROVISION_STATUS,
                        byteArrayOf(0x01.toByte())

                    ).toBytes()
                )
            }
            val message = PaymentMessage.parse(response)
            val decResponse = message.payload

            return if (decResponse.isNotEmpty()) {
                when (decResponse[0]) {
                    0x00.toByte() -> {
                        Logger2.info(this, "provisionState is NOT_PROVISIONED")
                        ConnectionInfo.ProvisionState.NOT_PROVISIONED
                    }
                    0x01.toByte() -> {
                        Logger2.info(this, "provisionState is MANUFACTURED")
                        ConnectionInfo.ProvisionState.MANUFACTURED
                    }
                    0x02.toByte() -> {
                        Logger2.info(this, "provisionState is PROVISIONED")
                        ConnectionInfo.ProvisionState.PROVISIONED
                    }
                    else -> {
                        Logger2.info(this, "provisionState is UNKNOWN")
                        ConnectionInfo.ProvisionState.UNKNOWN
                    }
                }
            } else {
                Logger2.info(this, "provisionState is UNKNOWN")
                ConnectionInfo.ProvisionState.UNKNOWN
            }
        } catch (e: Exception) {
            Logger2.error(this, e, "exception while trying to check provision status")
            return ConnectionInfo.ProvisionState.UNKNOWN
        }
    }

    /**
     * Accepts only a 16-byte payload, returned as 32 hex characters. Any other length, or a
     * failure, returns an empty string.
     */
    private fun getCpuId(session: SessionContext): String {
        try {
            val response = runBlocking {
                session.encryptPayload(
                    PaymentMessage(
                        PaymentMessage.Type.CLOVER_FACTORY_GET_CPUID,
                        byteArrayOf(0x01.toByte())
                    ).toBytes()
                )
            }
            val message = PaymentMessage.parse(response)
            val decResponse = message.payload

            return if (decResponse.size == 16) AidUtils.toHex(decResponse) else {
                Logger2.info(this@KeyInjector, "empty cpuId")
                ""
            }
        } catch (e: Exception) {
            Logger2.error(this@KeyInjector, e, "exception while trying to get Cpu Id")
            return ""
        }
    }

    /**
     * Central path for every TLV command. It wraps the parameters in a composite, sends the
     * encoded request and parses the reply. A missing status tag raises NullPointerException. A
     * four-byte error-detail tag is logged in hex before the status is checked, and any status
     * other than OK throws CommandException carrying that status.
     */
    private fun sendCommand(session: SessionContext, code: CommandType, parameters: Tlv?): Tlv {
        val requestBlock = Tlv.newComposite()
        if (parameters != null) {
            requestBlock.addChild(parameters)
        }
        val command = CommandRequest(
            code, requestBlock
        )
        val response = sender.send(session, command.encode())
        // The reply is parsed as one TLV tree and the whole tree is returned on success, so
        // callers look up their result tags with findNth or findByTag on it.
        val items = Tlv.parse(response.payload)
        // the first byte of the status tag holds the result code
        val status = CloverCommand.fromCode(items.findByTag(14666753)!!.value[0])
        val errorDetail = items.findByTag(14666860)
        if (errorDetail != null && errorDetail.valueLength == 4) {
            val detailBytes = errorDetail.value
            Logger2.error(
                this, "Detailed RKI error detected [%02X%02X%02X%02X]",
                detailBytes[0], detailBytes[1], detailBytes[2], detailBytes[3]
            )
        }
        if (status != CloverCommand.OK) {
            throw CommandException(status)
        }
        return items
    }

    /**
     * Key-management calls put the one-byte operation code first and nest the caller's parameters
     * as a second child, all inside the key-management command. Their failures therefore surface
     * as CommandException from sendCommand.
     */
    private fun sendKeyOperation(session: SessionContext, command: Byte, parameters: Tlv?): Tlv {
        val params = Tlv.newComposite()
        params.addChild(Tlv(14666777, byteArrayOf(command)))
        if (parameters != null) params.addChild(parameters)
        return sendCommand(session, CommandType.CLOVER_KEY_MANAGEMENT, params)
    }
}
