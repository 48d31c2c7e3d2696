// Stand-in for the com.calvotro BLE card reader (a device): the far end of CloverBleManager's GATT
// link. It holds the services and characteristics that CloverBleManager looks up (GattUuids: the
// update service with its RPC and secure-board control characteristics, device information,
// battery), advertises the update service under its name, answers the control frames of
// CommandFrame (secure board on/off, bootloader, stop) and the RPC packets
// ([function id LE][size LE][content]) whose content is a reader command (core.singleton.CommandType,
// result codes of emv.transaction.command.CloverCommand in tag DFCC01): status and features,
// key management, card presence and the card read, which returns the card data it was given.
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
import com.calvotro.core.singleton.CommandType
import com.calvotro.emv.transaction.command.CloverCommand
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
    /** Key blocks received through CLOVER_KEY_MANAGEMENT, in order. */
    val injectedKeys = mutableListOf<ByteArray>()
    var secureBoardOn = false
        private set
    var bootloader = false
        private set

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
            CommandFrame.Command.BOOTLOADER_MODE -> { bootloader = on; frame.payload }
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
        val content = command(bytes.copyOfRange(8, expected))
        return ByteBuffer.allocate(8 + content.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(function).putInt(content.size).put(content).array()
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
                ok + tlv(0xDFCC4E, byteArrayOf(if (injectedKeys.isEmpty()) 0 else 1)) + tlv(0xDFCC2C, byteArrayOf(0))
            CommandType.CLOVER_KEY_MANAGEMENT ->
                if (payload.isEmpty()) tlv(STATUS, byteArrayOf(CloverCommand.INVALID_DATA.code))
                else { injectedKeys.add(payload); ok }
            CommandType.CLOVER_CARD_PRESENT_STATUS -> ok + tlv(0xDFCC17, byteArrayOf(if (cardData != null) 1 else 0))
            CommandType.CLOVER_FETCH_CARD_DATA, CommandType.PAY_GET_DATA ->
                cardData?.let { ok + it } ?: tlv(STATUS, byteArrayOf(CloverCommand.TIMEOUT.code))
            CommandType.CLOVER_REMOVE_CARD -> { cardData = null; ok }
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
        const val NOTIFY_SIZE = 244
    }
}
