/*
 * Supplies PaymentEventDispatcher objects through Dagger's Factory interface. create keeps three
 * providers, for payment sync, payment operations and the payment gateway, and get draws one value
 * from each to construct a new dispatcher. This factory alone among its neighbours needs no
 * session-lifecycle provider.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.PaymentSync;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.model2.PaymentGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettlementFactory implements Factory {
    private final Provider<PaymentSync> paymentSyncProvider;

    private final Provider<PaymentOperations> paymentOperationsProvider;

    private final Provider<PaymentGateway> paymentGatewayProvider;

    /**
     * Stores the providers unchanged; none is called until get.
     */
    private SettlementFactory(Provider<PaymentSync> paymentSyncProvider, Provider<PaymentOperations> paymentOperationsProvider, Provider<PaymentGateway> paymentGatewayProvider) {
        this.paymentSyncProvider = paymentSyncProvider;
        this.paymentOperationsProvider = paymentOperationsProvider;
        this.paymentGatewayProvider = paymentGatewayProvider;
    }

    public static SettlementFactory create(Provider<PaymentSync> paymentSyncProvider, Provider<PaymentOperations> paymentOperationsProvider, Provider<PaymentGateway> paymentGatewayProvider) {
        return new SettlementFactory(paymentSyncProvider, paymentOperationsProvider, paymentGatewayProvider);
    }

    @Override
    public final Object get() {
        // Providers are called left to right in sync, operations, gateway order, and a new
        // dispatcher is built on every call.
        return new PaymentEventDispatcher(this.paymentSyncProvider.get(), this.paymentOperationsProvider.get(), this.paymentGatewayProvider.get());
    }
}
