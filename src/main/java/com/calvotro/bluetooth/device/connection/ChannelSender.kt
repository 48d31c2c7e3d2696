/*
 * Each call launches a coroutine that sends one value, logging and dropping it if the channel is
 * closed for send.
 */
package com.calvotro.bluetooth.device.connection

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

val replyBytes = byteArrayOf(65, 67, 75)

/**
 * Sends value into the channel asynchronously.
 */
fun <T> ProducerScope<T>.sendAsync(value: T, callback: () -> Unit = {}) {
    launch {
        if (channel.isClosedForSend) {
            Log.e("tryEmit", "Channel is closed for send: $value")
        } else {
            send(value)
            // The callback runs only after the send has completed, so it never fires for a dropped
            // value.
            callback.invoke()
        }
    }
}
