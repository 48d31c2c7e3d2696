/*
 * Creates the Datadog backend and registers it with LoggingManager under the shared lock, starting
 * it at once if initialize already ran; otherwise initialize starts it later.
 */
package com.braterix.mpos.logging

import kotlin.concurrent.withLock

internal object LoggingBootstrap {
    fun initializeBackend() {
        val backend = DatadogBackend()

        LoggingManager.lock.withLock {
            LoggingManager.backend = backend

            val init = LoggingManager.initParams ?: return@withLock
            val app = LoggingManager.applicationRef.get() ?: return@withLock
            runCatching {
                backend.initialize(app, init, LoggingManager.globalAttributes.get())
            }
        }
    }
}
