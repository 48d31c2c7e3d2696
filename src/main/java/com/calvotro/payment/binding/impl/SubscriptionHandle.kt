package com.calvotro.payment.binding.impl

import com.calvotro.sdk.v3.payment.client.handler.DisposableHandler
import io.reactivex.disposables.Disposable

/**
 * A [DisposableHandler] that wraps an RxJava [Disposable].
 * Disposing the handler disposes the wrapped subscription.
 */
internal class SubscriptionHandle(private val disposable: Disposable) :
    DisposableHandler.DisposableHandlerStub() {

    /**
     * Called when the client disposes the handler; this cancels the wrapped Rx subscription.
     */
    override fun onDisposed() {
        disposable.dispose()
    }
}
