/*
 * Builds TipProcessor objects for Dagger's Factory interface. create saves four providers, for
 * payment operations, payment sync, session lifecycle and the payment gateway. get pulls one value
 * from each in that order and passes them straight to a new TipProcessor. Sharing between results
 * depends only on the providers.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.PaymentSync;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.model2.PaymentGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentItemFactory implements Factory {
    private final Provider<PaymentOperations> paymentOperationsProvider;

    private final Provider<PaymentSync> paymentSyncProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private final Provider<PaymentGateway> paymentGatewayProvider;

    /**
     * Only stores references; no provider is called until get.
     */
    private PaymentItemFactory(Provider<PaymentOperations> paymentOperationsProvider, Provider<PaymentSync> paymentSyncProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<PaymentGateway> paymentGatewayProvider) {
        this.paymentOperationsProvider = paymentOperationsProvider;
        this.paymentSyncProvider = paymentSyncProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
        this.paymentGatewayProvider = paymentGatewayProvider;
    }

    public static PaymentItemFactory create(Provider<PaymentOperations> paymentOperationsProvider, Provider<PaymentSync> paymentSyncProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<PaymentGateway> paymentGatewayProvider) {
        return new PaymentItemFactory(paymentOperationsProvider, paymentSyncProvider, sessionLifecycleProvider, paymentGatewayProvider);
    }

    @Override
    public final Object get() {
        // Providers are queried on every call, in field order, so a provider with side effects
        // runs once per TipProcessor built.
        PaymentOperations paymentOperations = this.paymentOperationsProvider.get();
        PaymentSync paymentSync = this.paymentSyncProvider.get();
        SessionLifecycle sessionLifecycle = this.sessionLifecycleProvider.get();
        PaymentGateway paymentGateway = this.paymentGatewayProvider.get();
        // A fresh TipProcessor is returned each time; nothing is cached here.
        return new TipProcessor(paymentOperations, paymentSync, sessionLifecycle, paymentGateway);
    }
}
