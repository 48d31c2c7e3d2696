/*
 * Helpers for handling firmware update images. They check a SHA-256 digest against an expected hex
 * string, write bytes to a temporary file, derive an incremented device address through the Nordic
 * DFU library, and cut data into fixed-size pieces. The methods share no state and can be called
 * in any order.
 */
package com.calvotro.bluetooth.device.security

import no.nordicsemi.android.dfu.internal.scanner.BootloaderScannerFactory
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.math.min

object FirmwareUtils {
    /**
     * Verify the update file using a SHA-256 checksum.
     *
     * @return true if verification passed; false otherwise.
     */
    @JvmStatic
    fun verifySha256(bytes: ByteArray?, expectedUpdateSha256: String): Boolean {
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.reset()
            val digest = md.digest(bytes)
            // The width is two hex digits per digest byte (64 for SHA-256), so leading zero bytes
            // are kept. The output is lowercase and the comparison is case-sensitive, so an
            // uppercase expected value fails.
            val digestHex = String.format("%0" + (digest.size shl 1) + "x", BigInteger(1, digest))
            return digestHex == expectedUpdateSha256
        } catch (exception: Exception) {
            // Any failure, such as a missing algorithm, counts as a failed check instead of
            // reaching the caller.
            return false
        }
    }

    @JvmStatic
    fun writeTempFile(prefix: String, suffix: String, bytes: ByteArray): File {
        val file = File.createTempFile(prefix, suffix)
        ByteArrayInputStream(bytes).use { input -> FileOutputStream(file).use { out -> input.copyTo(out) } }
        // The file is removed only when the JVM exits normally, not when the caller is done with
        // it.
        file.deleteOnExit()
        return file
    }

    @JvmStatic
    fun incrementAddress(address: String): String = BootloaderScannerFactory.getIncrementedAddress(address)

    @JvmStatic
    fun splitIntoChunks(data: ByteArray, chunkSize: Int): List<ByteArray> {
        val chunks = mutableListOf<ByteArray>()
        var currentByte = 0

        while (currentByte < data.size) {

            val startByte = currentByte
            // Example: 10 bytes with chunkSize 4 give chunks of 4, 4 and 2 bytes. Empty data gives
            // an empty list.
            currentByte += chunkSize

            val endByte = min(currentByte, data.size)

            chunks.add(data.copyOfRange(startByte, endByte))
        }

        return chunks
    }
}
