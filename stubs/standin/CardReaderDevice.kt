// Stand-in for the com.calvotro BLE card reader (a device): the far end of CloverBleManager's GATT
// link. It holds the services and characteristics that CloverBleManager looks up (GattUuids: the
// update service with its RPC and secure-board control characteristics, device information,
// battery), advertises the update service under its name, answers the control frames of
// CommandFrame (secure board on/off, bootloader, stop) and the RPC packets
// ([function id LE][size LE][content]). The function id is a PaymentMessage type: under
// AMADIS_KERNEL_RPC the content is a reader command (core.singleton.CommandType, result codes of
// emv.transaction.command.CloverCommand in tag DFCC01: status and features, key management (KeyOperation), card
// presence and the card read, which returns the card data it was given); CLOVER_MULTIPART_RPC_IN
// carries a longer message in chunks; the secure board's own functions answer its provisioning,
// build version, time nonce and time blob, and takes a firmware image in bootloader mode. An unknown function is refused (DENIED marker under id 0).
// A test wires it to Robolectric's Bluetooth shadows (services, callback, scan result).
package standin

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.calvotro.bluetooth.device.protocol.CommandFrame
import com.calvotro.bluetooth.device.protocol.GattUuids
import com.calvotro.bluetooth.device.protocol.ProtocolConstants
import com.calvotro.cardflow.device.board.command.KeyOperation
import com.calvotro.core.singleton.CommandType
import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.payment.tip.rpc.message.PaymentMessage.Type
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class CardReaderDevice(
    val address: String = "C0:FF:EE:00:06:01",
    val name: String = "Clover Go 654321",
    serialNumber: String = "RP450-0001",
    firmwareVersion: String = "2.3.1",
    hardwareVersion: String = "C600",
    softwareVersion: String = "1.8.0 build",
    batteryLevel: Int = 80,
) {
    /** The card the next card read returns: EMV tag-length-values, as a test or the start command gives it. */
    @Volatile var cardData: ByteArray? = null
    /** Key blocks injected through CLOVER_KEY_MANAGEMENT's RKI response, in order; a clear empties it. */
    val injectedKeys = mutableListOf<ByteArray>()
    /** The key code and merchant id stored with the keys. */
    var keyCode: String? = null
        private set
    private var keyMerchantId: String? = null
    @Volatile var secureBoardOn = false
        private set
    var bootloader = false
        private set
    /** The secure board's provisioning: 0 not provisioned, 1 manufactured, 2 provisioned. */
    var provisionState = 2
    var buildVersion = 4712

    private fun characteristic(uuid: UUID, properties: Int, value: ByteArray? = null) =
        BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
            if (properties and PROPERTY_NOTIFY != 0) {
                addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            }
            value?.let { setValue(it) }
        }

    // CloverBleManager reads RPC replies from writeCharUuid, writes RPC packets to progressCharUuid,
    // writes control frames to notifyCharUuid and reads their replies from controlCharUuid.
    val rpcOut = characteristic(GattUuids.writeCharUuid, PROPERTY_NOTIFY)
    val rpcIn = characteristic(GattUuids.progressCharUuid, PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE)
    val controlIn = characteristic(GattUuids.notifyCharUuid, PROPERTY_WRITE)
    val controlOut = characteristic(GattUuids.controlCharUuid, PROPERTY_NOTIFY)

    val services: List<BluetoothGattService> = listOf(
        BluetoothGattService(GattUuids.updateServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            listOf(rpcOut, rpcIn, controlIn, controlOut).forEach { addCharacteristic(it) }
        },
        BluetoothGattService(GattUuids.deviceInfoServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            // The manager reads the serial number from the first, the firmware version from the
            // second, the hardware version from the third and the software version from the fourth.
            addCharacteristic(characteristic(GattUuids.manufacturerNameUuid, PROPERTY_READ, serialNumber.toByteArray()))
            addCharacteristic(characteristic(GattUuids.modelNumberUuid, PROPERTY_READ, firmwareVersion.toByteArray()))
            addCharacteristic(characteristic(GattUuids.serialNumberUuid, PROPERTY_READ, hardwareVersion.toByteArray()))
            addCharacteristic(characteristic(GattUuids.firmwareRevisionUuid, PROPERTY_READ, softwareVersion.toByteArray()))
        },
        BluetoothGattService(GattUuids.batteryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(characteristic(GattUuids.batteryLevelUuid, PROPERTY_READ or PROPERTY_NOTIFY, byteArrayOf(batteryLevel.toByte())))
        },
    )

    /** Advertising data: flags, the update service's 128-bit UUID and the complete local name. */
    fun advertisement(): ByteArray {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(GattUuids.updateServiceUuid.leastSignificantBits)
            .putLong(GattUuids.updateServiceUuid.mostSignificantBits).array()
        val nameBytes = name.toByteArray()
        return byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
    }

    private var packet: ByteArrayOutputStream? = null
    private var expected = 0

    /**
     * One write from the phone. Returns the notifications the reader sends back, in order, each
     * on the characteristic it goes out on.
     */
    @Synchronized
    fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray): List<Pair<BluetoothGattCharacteristic, ByteArray>> =
        when (characteristic.uuid) {
            controlIn.uuid -> control(value)?.let { listOf(controlOut to it) } ?: emptyList()
            rpcIn.uuid -> rpc(value)?.let { reply -> reply.asList().chunked(NOTIFY_SIZE).map { rpcOut to it.toByteArray() } } ?: emptyList()
            else -> emptyList()
        }

    private fun control(value: ByteArray): ByteArray? {
        val frame = CommandFrame.parse(value) ?: return null
        val on = frame.payload?.let { String(it) == "1" } ?: false
        return when (frame.command) {
            CommandFrame.Command.SB_CONN -> { secureBoardOn = on; frame.payload }
            CommandFrame.Command.BOOTLOADER_MODE -> { bootloader = on; if (!on) applyFirmware(); frame.payload }
            CommandFrame.Command.STOP -> frame.payload
            CommandFrame.Command.DFU_MODE -> null
        }
    }

    /** Gathers one packet across writes; returns the reply packet once it is whole. */
    private fun rpc(value: ByteArray): ByteArray? {
        val buffer = packet ?: ByteArrayOutputStream().also {
            if (value.size < 8) return null
            packet = it
            expected = ByteBuffer.wrap(value, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int + 8
        }
        buffer.write(value)
        if (buffer.size() < expected) return null
        packet = null
        val bytes = buffer.toByteArray()
        val function = ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.LITTLE_ENDIAN).int
        // An unknown function is refused under function id 0 with the DENIED marker.
        val content = function(function, bytes.copyOfRange(8, expected))
        val reply = content ?: ProtocolConstants.getAckPrefix()
        return ByteBuffer.allocate(8 + reply.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(if (content == null) 0 else function).putInt(reply.size).put(reply).array()
    }

    private var multipart = ByteArrayOutputStream()

    /** Multipart chunks received, each as it came ([function id LE][total size LE][chunk]). */
    val multipartChunks = mutableListOf<ByteArray>()
    /** The last time blob the reader verified and set its clock from. */
    var timeBlob: ByteArray? = null
        private set

    /** One RPC function (PaymentMessage.Type code); the reply content. */
    private fun function(id: Int, content: ByteArray): ByteArray? = when (id) {
        Type.AMADIS_KERNEL_RPC.code.toInt() -> command(content)
        Type.CLOVER_MULTIPART_RPC_IN.code.toInt() -> {
            multipartChunks.add(content)
            val header = ByteBuffer.wrap(content, 0, 8).order(ByteOrder.LITTLE_ENDIAN)
            val target = header.int
            val total = header.int
            multipart.write(content, 8, content.size - 8)
            val result = if (multipart.size() < total) ByteArray(0)
                else (function(target, multipart.toByteArray()) ?: ByteArray(0)).also { multipart = ByteArrayOutputStream() }
            ByteBuffer.allocate(8 + result.size).order(ByteOrder.LITTLE_ENDIAN).putInt(target).putInt(result.size).put(result).array()
        }
        // A fresh nonce for the next time blob.
        Type.GENERATE_TIME_UPDATE_NONCE.code.toInt() -> ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }
        // The blob must be a signed time; this reader takes any non-empty one: result 1 (set), else 3.
        Type.VERIFY_TBLOB_AND_SET_TIME.code.toInt() -> {
            if (content.isNotEmpty()) timeBlob = content
            ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(if (content.isNotEmpty()) 1 else 3).array()
        }
        Type.CLOVER_SB_FIRMWARE_UPDATE.code.toInt() -> flash(content)
        Type.CLOVER_CHECK_PROVISION_STATUS.code.toInt() -> byteArrayOf(provisionState.toByte())
        Type.CLOVER_GET_BUILD_VERSION.code.toInt() -> ByteBuffer.allocate(4).putInt(buildVersion).array()
        else -> null
    }

    /** The firmware being flashed in bootloader mode, and how many bytes its flash commands announced. */
    private var flashing: ByteArrayOutputStream? = null
    private var flashExpected = 0
    /** The last firmware image flashed whole; leaving the bootloader runs it (its build=N line is the new build version). */
    var flashedImage: ByteArray? = null
        private set

    /** In bootloader mode: a flash command ([magic][2][size], LE) announces a slice, data follows; both acknowledged. */
    private fun flash(content: ByteArray): ByteArray? {
        if (!bootloader) return null
        val header = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN)
        if (content.size == 16 && header.getInt(0) == FLASH_MAGIC && header.getInt(4) == 2) {
            flashing = flashing ?: ByteArrayOutputStream()
            flashExpected += header.getInt(8)
        } else {
            val image = flashing ?: return null
            if (image.size() + content.size > flashExpected) return null
            image.write(content)
        }
        return "ACK".toByteArray()
    }

    private fun applyFirmware() {
        val image = flashing?.takeIf { it.size() == flashExpected }?.toByteArray()
        flashing = null
        flashExpected = 0
        if (image == null) return
        flashedImage = image
        Regex("build=(\\d+)").find(String(image, Charsets.ISO_8859_1))?.let { buildVersion = it.groupValues[1].toInt() }
    }

    /** A reader command: [command 2][TLV payload]; the reply is TLV, the result code first. */
    private fun command(request: ByteArray): ByteArray {
        if (!secureBoardOn) return tlv(STATUS, byteArrayOf(CloverCommand.FAILED.code))
        val type = CommandType.values().firstOrNull {
            request.size >= 2 && it.firstByte == request[0] && it.secondByte == request[1]
        } ?: return tlv(STATUS, byteArrayOf(CloverCommand.NOT_SUPPORTED.code))
        val payload = request.copyOfRange(2, request.size)
        val ok = tlv(STATUS, byteArrayOf(CloverCommand.OK.code))
        return when (type) {
            CommandType.CLOVER_GET_STATUS_AND_FEATURES ->
                ok + tlv(0xDFCC4E, byteArrayOf(if (injectedKeys.isEmpty()) 0 else 6)) + tlv(0xDFCC2C, byteArrayOf(0))
            CommandType.CLOVER_KEY_MANAGEMENT -> keyOperation(Tlv.parse(payload), ok)
            CommandType.CLOVER_CARD_PRESENT_STATUS -> ok + tlv(0xDFCC17, byteArrayOf(if (cardData != null) 1 else 0))
            CommandType.CLOVER_FETCH_CARD_DATA -> cardData?.let { ok + it } ?: tlv(STATUS, byteArrayOf(CloverCommand.TIMEOUT.code))
            // The data objects asked for (DE: their tags), from the card, the selection and the terminal's configuration.
            CommandType.PAY_GET_DATA -> {
                val asked = Tlv.parse(payload).findByTag(0xDE)?.value ?: ByteArray(0)
                val known = kernelData()
                ok + tags(asked).mapNotNull { known[it]?.encoded }.fold(ByteArray(0)) { a, b -> a + b }
            }
            CommandType.PAY_SET_DATA -> { objects(payload).forEach { terminalData[it.tag] = it }; ok }
            CommandType.KERNEL_CONFIG_INJECT -> {
                // Each configuration's first object holds terminal data objects.
                objects(payload).firstOrNull()?.let { objects(it.value).forEach { t -> terminalData[t.tag] = t } }
                ok
            }
            CommandType.PAY_START_TXN -> { step = KernelStep.DETECT; selectedAid = null; ok + exit(0x11) + emv(0xC7, byteArrayOf(0x05)) }
            CommandType.PAY_RESUME_TXN -> resume(ok)
            CommandType.PAY_COMPLETE_TXN -> {
                // Without the issuer's answer (ARC 00 00) the card asks to go online, handing its data;
                // with it, ARC "00" approves and anything else declines.
                val arc = Tlv.parse(payload).findByTag(0x8A)?.value
                if (arc == null || arc.all { it == 0.toByte() }) {
                    step = KernelStep.DONE
                    ok + emv(0xD0, byteArrayOf(0x05)) + emv(0xD2, byteArrayOf(0)) + emv(0xC7, byteArrayOf(0x01)) + onlineData()
                } else {
                    step = KernelStep.IDLE
                    ok + emv(0xD0, byteArrayOf(if (String(arc) == "00") 0x03 else 0x04)) + emv(0xD2, byteArrayOf(0))
                }
            }
            CommandType.PAY_CLOSE_TXN -> { step = KernelStep.IDLE; ok }
            CommandType.CLOVER_REMOVE_CARD -> { cardData = null; ok }
            else -> ok
        }
    }

    /** Where the kernel's contact transaction stands: each resume goes on to the next exit condition. */
    private enum class KernelStep { IDLE, DETECT, SELECT, FINAL_SELECT, DATA, CVM, GEN_AC, DONE }
    private var step = KernelStep.IDLE
    private var selectedAid: ByteArray? = null

    /**
     * A resume: the kernel stops at its next exit condition (EcIndicator code, outcome N_A) and
     * asks to go online on completion. Without a card it stays at pre-processing.
     */
    private fun resume(ok: ByteArray): ByteArray {
        val card = cardData?.let { Tlv.parse(it) }
        return when (step) {
            KernelStep.IDLE -> ok + emv(0xD0, byteArrayOf(0x07)) + emv(0xD2, byteArrayOf(0))
            // Without a card the kernel stays where it is, at the pre-processing result.
            KernelStep.DETECT -> if (card == null) ok + exit(0x11) else {
                step = KernelStep.SELECT
                // One candidate for each application the card holds (4F, with its label 50).
                val apps = card.descendants.filter { it.tag == 0x4F }.mapIndexed { i, aid ->
                    val record = emv(0x4F, aid.value) + (card.findByTag(0x50)?.let { emv(0x50, it.value) } ?: ByteArray(0))
                    emv(0xE7, emv(0x61, record) + emv(0x9F06, aid.value) + emv(0xDA, byteArrayOf((i + 1).toByte())))
                }
                ok + exit(0x01) + emv(0xC7, byteArrayOf(0x01)) + apps.fold(ByteArray(0)) { a, b -> a + b }
            }
            KernelStep.SELECT -> { step = KernelStep.FINAL_SELECT; selectedAid = card?.findByTag(0x4F)?.value; ok + exit(0x02) }
            KernelStep.FINAL_SELECT -> { step = KernelStep.DATA; ok + exit(0x03) }
            KernelStep.DATA -> { step = KernelStep.CVM; ok + exit(0x05) }
            KernelStep.CVM -> { step = KernelStep.GEN_AC; ok + exit(0x06) }
            KernelStep.GEN_AC, KernelStep.DONE -> {
                step = KernelStep.DONE
                ok + emv(0xD0, byteArrayOf(0x05)) + emv(0xD2, byteArrayOf(0)) + emv(0xC7, byteArrayOf(0x01)) + (cardData ?: ByteArray(0))
            }
        }
    }

    /** Terminal data objects: from the kernel configuration and SET_DATA. */
    private val terminalData = mutableMapOf<Int, Tlv>()

    /** The data objects one after another in these bytes. */
    private fun objects(bytes: ByteArray): List<Tlv> = if (bytes.isEmpty()) emptyList() else Tlv.parse(bytes).let { if (it.tag == 0) it.children else listOf(it) }

    /** Every data object the kernel knows, by tag: the terminal's, the card's and the selected DF name (84). */
    private fun kernelData(): Map<Int, Tlv> = terminalData + (cardData?.let { Tlv.parse(it).descendants.associateBy { t -> t.tag } } ?: emptyMap()) +
        (selectedAid?.let { mapOf(0x84 to Tlv(0x84, it)) } ?: emptyMap())

    /** The tags of a data object list, one after another (a tag's first byte xxx11111 takes more bytes, while bit 8 is set). */
    private fun tags(list: ByteArray): List<Int> {
        val tags = mutableListOf<Int>()
        var i = 0
        while (i < list.size) {
            var tag = list[i].toInt() and 0xFF
            if (tag and 0x1F == 0x1F) do { i++; tag = (tag shl 8) or (list[i].toInt() and 0xFF) } while (list[i].toInt() and 0x80 != 0)
            tags.add(tag); i++
        }
        return tags
    }

    private var transactions = 0

    /**
     * What the card hands for going online: its data objects, the POS entry mode (9F39: 05, chip),
     * and the secure data block (DFCC32) of records [tag 2][length 2][value]: the masked track 2
     * (DF21: the card's 57 with the PAN's middle digits as F), the track 2 under SRED (DF37: this
     * reader sends its text, as its gateway stand-in reads it) and the KSN (DF35: key set, this
     * reader's serial digits and the transaction counter).
     */
    private fun onlineData(): ByteArray {
        val card = cardData ?: return ByteArray(0)
        val track2 = Tlv.parse(card).findByTag(0x57)?.value?.joinToString("") { "%02X".format(it) }?.trimEnd('F') ?: ""
        val pan = track2.substringBefore('D')
        val masked = pan.take(6) + "F".repeat(maxOf(0, pan.length - 10)) + pan.takeLast(4) + track2.removePrefix(pan)
        val ksn = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0x98.toByte(), 0x76, 0x54, 0x32, 0x10, 0xE0.toByte(), 0, (++transactions).toByte())
        fun record(tag: Int, value: ByteArray) = byteArrayOf((tag shr 8).toByte(), tag.toByte(), (value.size shr 8).toByte(), value.size.toByte()) + value
        val sred = record(0xDF21, fromHex(if (masked.length % 2 == 0) masked else masked + "F")) + record(0xDF37, track2.toByteArray()) + record(0xDF35, ksn)
        return card + emv(0x9F39, byteArrayOf(0x05)) + emv(0xDFCC32, sred)
    }

    private fun fromHex(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /** An exit condition: outcome N_A (D0) at the given EcIndicator (D2). */
    private fun exit(indicator: Int) = emv(0xD0, byteArrayOf(0)) + emv(0xD2, byteArrayOf(indicator.toByte()))

    private fun emv(tag: Int, value: ByteArray): ByteArray = Tlv(tag, value).encoded

    /**
     * A key operation (KeyOperation code in DFCC19): the key status (DFCC48 while keys are in),
     * the key code and merchant id (DFCC4D, DFCC2E: stored when given, else read back), clearing
     * the keys, and the RKI response, whose key block (DFCC21) is kept and acknowledged with its
     * nonce, the 4 bytes ahead of the 256-byte data signature, and 3 zero bytes.
     */
    private fun keyOperation(request: Tlv, ok: ByteArray): ByteArray {
        val invalid = tlv(STATUS, byteArrayOf(CloverCommand.INVALID_DATA.code))
        val code = request.findByTag(0xDFCC4D)?.value
        return when (request.findByTag(0xDFCC19)?.value?.firstOrNull()) {
            KeyOperation.CLOVER_KEY_OP_STATUS.code -> if (injectedKeys.isEmpty()) ok else ok + tlv(0xDFCC48, byteArrayOf(1))
            KeyOperation.CLOVER_KEY_OP_RKI_KEY_CODE.code -> if (code == null) {
                ok + tlv(0xDFCC4D, (keyCode ?: "").toByteArray()) + tlv(0xDFCC2E, (keyMerchantId ?: "").toByteArray())
            } else {
                keyCode = String(code); keyMerchantId = request.findByTag(0xDFCC2E)?.value?.let { String(it) }; ok
            }
            KeyOperation.CLOVER_KEY_OP_CLEAR_RKI.code -> { injectedKeys.clear(); keyCode = null; keyMerchantId = null; ok }
            KeyOperation.CLOVER_KEY_OP_RKI_RESPONSE.code -> {
                val block = request.findByTag(0xDFCC21)?.value ?: return invalid
                if (block.size < 260) return invalid
                injectedKeys.add(block)
                ok + tlv(0xDFCC21, block.copyOfRange(block.size - 260, block.size - 256) + ByteArray(3))
            }
            null -> invalid
            else -> ok
        }
    }

    private fun tlv(tag: Int, value: ByteArray): ByteArray {
        val length = when {
            value.size < 0x80 -> byteArrayOf(value.size.toByte())
            value.size < 0x100 -> byteArrayOf(0x81.toByte(), value.size.toByte())
            else -> byteArrayOf(0x82.toByte(), (value.size shr 8).toByte(), value.size.toByte())
        }
        return byteArrayOf((tag shr 16).toByte(), (tag shr 8).toByte(), tag.toByte()) + length + value
    }

    companion object {
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val STATUS = 0xDFCC01
        const val FLASH_MAGIC = 0xC1056E52.toInt()
        const val NOTIFY_SIZE = 244
    }
}
