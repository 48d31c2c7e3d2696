/*
 * Turns raw bytes into a command and an optional payload by matching each command's fixed ASCII
 * prefix, and rebuilds wire bytes as prefix plus payload.
 */
package com.calvotro.bluetooth.device.protocol

class CommandFrame(val command: Command, val payload: ByteArray?) {
    companion object FrameParser {
        fun parse(bytes: ByteArray): CommandFrame? =
            Command.findByPrefix(bytes)?.let { cmd ->
                val payload = if (bytes.size > cmd.prefix.size) {
                    bytes.copyOfRange(cmd.prefix.size, bytes.size)
                } else null
                CommandFrame(cmd, payload)
            }
    }

    fun toWireBytes(): ByteArray =
        payload?.let { command.prefix + it } ?: command.prefix

    enum class Command(value: String) {
        SB_CONN("pin 25 "),
        BOOTLOADER_MODE("pin 3 "),
        STOP("pin 4 "),
        DFU_MODE("enterdfu");

        val prefix: ByteArray = value.toByteArray()

        companion object CommandLookup {
            fun findByPrefix(bytes: ByteArray): Command? {
                // The first match in declaration order wins, and none of the four prefixes starts
                // another, so order does not change the result.
                for (cmd in values()) {
                    val pre = cmd.prefix
                    if (bytes.size >= pre.size && pre.contentEquals(bytes.copyOfRange(0, pre.size))) {
                        return cmd
                    }
                }
                return null
            }
        }
    }
}
