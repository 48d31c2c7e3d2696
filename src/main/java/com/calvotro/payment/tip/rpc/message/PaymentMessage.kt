package com.calvotro.payment.tip.rpc.message

/**
 * A message of the reader's RPC service, as the session hands it to CloverBleManager and gets it
 * back: a 3-byte header [version][type][status], then the payload. The type code is the RPC
 * function id it travels under; codes stay clear of the reader commands' second bytes (0x01 to
 * 0x0E), which go out raw as AMADIS_KERNEL_RPC. A multipart type's payload is sent in chunks
 * through CLOVER_MULTIPART_RPC_IN; CLOVER_MULTIPART_RPC_OUT fetches the rest of a long reply.
 */
class PaymentMessage(val type: Type, val status: Status, payload: ByteArray?) {
    val payload: ByteArray = payload ?: ByteArray(0)

    constructor(type: Type, payload: ByteArray?) : this(type, Status.SUCCESS, payload)

    fun toBytes(): ByteArray = byteArrayOf(VERSION, type.code, status.code) + payload

    enum class Status(val code: Byte) { SUCCESS(0), FAILED(1) }

    enum class Type(code: Int, val isMultipart: Boolean = false) {
        AMADIS_KERNEL_RPC(0x40),
        CANCEL(0x41),
        CLOVER_GET_BUILD_VERSION(0x42),
        CLOVER_GET_PAYMENT_KEY_TYPE(0x43),
        CLOVER_GET_KERNEL_TYPE(0x44),
        CLOVER_CHECK_DEVICE_STATUS(0x45),
        CLOVER_CHECK_PROVISION_STATUS(0x46),
        CLOVER_FACTORY_GET_CPUID(0x47),
        CLOVER_READ_CERT_CHAIN(0x48),
        GENERATE_TIME_UPDATE_NONCE(0x49),
        VERIFY_TBLOB_AND_SET_TIME(0x4A, true),
        CLOVER_SB_FIRMWARE_UPDATE(0x4B),
        CLOVER_MULTIPART_RPC_IN(0x4D),
        CLOVER_MULTIPART_RPC_OUT(0x4E);

        val code: Byte = code.toByte()

        companion object {
            fun fromCode(code: Byte): Type? = values().firstOrNull { it.code == code }
        }
    }

    companion object {
        const val VERSION: Byte = 1

        /** Throws IllegalArgumentException for no bytes, fewer than 3 or an unknown type. */
        fun parse(bytes: ByteArray?): PaymentMessage {
            require(bytes != null && bytes.size >= 3) { "Message too short" }
            val type = requireNotNull(Type.fromCode(bytes[1])) { "Unknown message type ${bytes[1]}" }
            val status = Status.values().firstOrNull { it.code == bytes[2] } ?: Status.FAILED
            return PaymentMessage(type, status, bytes.copyOfRange(3, bytes.size))
        }
    }
}
