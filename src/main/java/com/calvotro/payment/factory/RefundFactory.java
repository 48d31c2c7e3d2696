/*
 * Creates PaymentRetriever objects for Dagger's Factory interface. It holds a payment-operations
 * provider and a session-lifecycle provider, and each get call queries both and builds a new
 * PaymentRetriever. ReportFactory takes the same two providers but builds EventProcessor.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RefundFactory implements Factory {
    private final Provider<PaymentOperations> paymentOperationsProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private RefundFactory(Provider<PaymentOperations> paymentOperationsProvider, Provider<SessionLifecycle> sessionLifecycleProvider) {
        this.paymentOperationsProvider = paymentOperationsProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
    }

    public static RefundFactory create(Provider<PaymentOperations> paymentOperationsProvider, Provider<SessionLifecycle> sessionLifecycleProvider) {
        return new RefundFactory(paymentOperationsProvider, sessionLifecycleProvider);
    }

    @Override
    public final Object get() {
        // Both providers are called on every get, operations first, and nothing is cached.
        return new PaymentRetriever(this.paymentOperationsProvider.get(), this.sessionLifecycleProvider.get());
    }
}
