package com.calvotro.sdk.gosdk.cs.impl

import timber.log.Timber

/**
 * Action to close the readCard flow by cancelling the running read card job.
 */
private class ReadCardCloseAction(
    private val impl: CSGoSdkImpl
): () -> Unit {
    override fun invoke() {
        Timber.d("readCard: close")
        // Safe to call when no read is running; the null job is skipped.
        impl.readCardJob?.cancel()
    }
}
