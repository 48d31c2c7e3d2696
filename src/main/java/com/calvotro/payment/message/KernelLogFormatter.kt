/*
 * Turns a kernel message into log text: a header line with the board id, a direction arrow and the
 * hex bytes, followed for requests and responses by a TLV dump of the body. The header and the
 * dump go to the logger as two entries under the kernel logger class, and their concatenation is
 * returned. Callback kinds log a warning and return only that warning text.
 */
package com.calvotro.payment.message

import com.calvotro.common.logging.Logger2
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.transaction.TlvPrinter
import com.calvotro.core.singleton.CommandType
import com.calvotro.emv.transaction.kernel.singleton.KernelLogger
import com.calvotro.emv.transaction.kernel.singleton.KernelMessage
import com.calvotro.payment.api.session.SessionContext

/**
 * A helper class to log kernel commands using kernel data.
 */
object KernelLogFormatter {
    /**
     * Format the kernel message to readable format which can be logged.
     * @param kernelMessage the kernel message to format
     * @param sessionContext session context
     * @return A formatted string for logging.
     */
    @JvmStatic
    fun formatKernelMessage(kernelMessage: KernelMessage, sessionContext: SessionContext?): String {
        // Falls back to "unknown" when the context, its header or the board id is null.
        val boardId = sessionContext?.header?.sbId?.toString() ?: "unknown"

        val decodedMessage = kernelMessage.data
        val hexMessage = AidUtils.toHex(kernelMessage.data)

        val outputMessage = when (kernelMessage.kind) {
            KernelMessage.Kind.REQUEST -> {
                val firstByte = decodedMessage[0]
                val secondByte = decodedMessage[1]
                // The first two bytes select the command; when no CommandType matches, cmd is null
                // and the header shows "null".
                val cmd = CommandType.values().firstOrNull { it.firstByte == firstByte && it.secondByte == secondByte }
                "\nBoardId %s REQ %s --> %s \n".format(boardId, cmd.toString(), hexMessage)
            }
            KernelMessage.Kind.RESPONSE ->
                "\nBoardId %s RSP    <-- %s\n".format(boardId, hexMessage)
            KernelMessage.Kind.CALLBACK_REQUEST ->
                "\nBoardId %s CB_REQ <-- %s\n".format(boardId, hexMessage)
            KernelMessage.Kind.CALLBACK_RESPONSE ->
                "\nBoardId %s CB_RSP --> %s\n".format(boardId, hexMessage)
        }

        Logger2.info(KernelLogger::class.java, outputMessage)

        if (kernelMessage.kind == KernelMessage.Kind.REQUEST || kernelMessage.kind == KernelMessage.Kind.RESPONSE) {
            var dataToParse = kernelMessage.data

            // A request body begins with the two command bytes, so a 10-byte request has only
            // bytes 2 through 9 parsed as TLV.
            if (kernelMessage.kind === KernelMessage.Kind.REQUEST) {
                // we also want to skip the command byte pair in the message
                dataToParse = dataToParse.copyOfRange(2, dataToParse.size)
            }

            val parsed = Tlv.parse(dataToParse)

            val tlvPrinter = TlvPrinter()
            val tlvFormattedMessage = tlvPrinter.format(parsed)

            Logger2.info(KernelLogger::class.java, "\n$tlvFormattedMessage")
            // The returned text is header plus dump, while the logger received them separately.
            return outputMessage + tlvFormattedMessage
        } else {
            Logger2.warn(KernelLogger::class.java, "WARNING!!! Kernel callbacks are not supported!")
            return "WARNING!!! Kernel callbacks are not supported!"
        }
    }
}
