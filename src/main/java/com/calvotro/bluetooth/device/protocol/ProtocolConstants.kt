/*
 * Holds two five-byte markers and two four-byte prefixes, which differ only in their second byte.
 */
package com.calvotro.bluetooth.device.protocol

class ProtocolConstants {
    companion object {
        private val startMarker = byteArrayOf(0xEF.toByte(), 0xBE.toByte(), 0xAD.toByte(), 0xDE.toByte(), 0x00)
        private val endMarker   = byteArrayOf(0xDD.toByte(), 0xCC.toByte(), 0xBB.toByte(), 0xAA.toByte(), 0x00)
        private val ackPrefix   = byteArrayOf(0x00, 0xFD.toByte(), 0x00, 0x00)
        private val nakPrefix   = byteArrayOf(0x00, 0xFC.toByte(), 0x00, 0x00)

        /**
         * Each getter returns the same array instance every time, so a caller that writes into the
         * returned array changes it for all later callers.
         */
        fun getStartMarker(): ByteArray = startMarker
        fun getEndMarker(): ByteArray = endMarker
        fun getAckPrefix(): ByteArray = ackPrefix
        fun getNakPrefix(): ByteArray = nakPrefix
    }
}
