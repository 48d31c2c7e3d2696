/*
 * Builds EventProcessor objects for Dagger's Factory interface from a payment-operations provider
 * and a session-lifecycle provider. create only stores them, and each get call queries both and
 * constructs a new EventProcessor. It takes the same inputs as RefundFactory, which builds
 * PaymentRetriever instead.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportFactory implements Factory {
    private final Provider<PaymentOperations> paymentOperationsProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private ReportFactory(Provider<PaymentOperations> paymentOperationsProvider, Provider<SessionLifecycle> sessionLifecycleProvider) {
        this.paymentOperationsProvider = paymentOperationsProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
    }

    public static ReportFactory create(Provider<PaymentOperations> paymentOperationsProvider, Provider<SessionLifecycle> sessionLifecycleProvider) {
        return new ReportFactory(paymentOperationsProvider, sessionLifecycleProvider);
    }

    @Override
    public final Object get() {
        // The locals fix the query order: operations before session lifecycle, once per call.
        PaymentOperations paymentOperations = this.paymentOperationsProvider.get();
        SessionLifecycle sessionLifecycle = this.sessionLifecycleProvider.get();
        return new EventProcessor(paymentOperations, sessionLifecycle);
    }
}
