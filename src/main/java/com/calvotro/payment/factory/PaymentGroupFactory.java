/*
 * Produces PaymentProcessor2 objects for Dagger's Factory interface from five providers: payment
 * operations, session lifecycle, secure time, parameter resolution and a payment gateway. create
 * stores the providers untouched, and each get call draws one value from every provider in field
 * order before constructing a new PaymentProcessor2 from them. No state beyond the five provider
 * references is kept, and nothing is cached between calls.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.PaymentGateway;
import com.calvotro.payment.model2.SecureTimeApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentGroupFactory implements Factory {
    private final Provider<PaymentOperations> paymentOperationsProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private final Provider<SecureTimeApi> secureTimeApiProvider;

    private final Provider<ParamResolver> paramResolverProvider;

    private final Provider<PaymentGateway> paymentGatewayProvider;

    /**
     * Private constructor; callers go through create, which forwards the providers in the same
     * order.
     */
    private PaymentGroupFactory(Provider<PaymentOperations> paymentOperationsProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<ParamResolver> paramResolverProvider, Provider<PaymentGateway> paymentGatewayProvider) {
        this.paymentOperationsProvider = paymentOperationsProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
        this.secureTimeApiProvider = secureTimeApiProvider;
        this.paramResolverProvider = paramResolverProvider;
        this.paymentGatewayProvider = paymentGatewayProvider;
    }

    public static PaymentGroupFactory create(Provider<PaymentOperations> paymentOperationsProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<ParamResolver> paramResolverProvider, Provider<PaymentGateway> paymentGatewayProvider) {
        return new PaymentGroupFactory(paymentOperationsProvider, sessionLifecycleProvider, secureTimeApiProvider, paramResolverProvider, paymentGatewayProvider);
    }

    @Override
    public final Object get() {
        // Each provider is queried afresh per get call, so two PaymentProcessor2 objects share a
        // dependency only if that provider hands back the same instance. The locals pin the query
        // order to paymentOperations, sessionLifecycle, secureTimeApi, paramResolver, then
        // paymentGateway.
        PaymentOperations paymentOperations = this.paymentOperationsProvider.get();
        SessionLifecycle sessionLifecycle = this.sessionLifecycleProvider.get();
        SecureTimeApi secureTimeApi = this.secureTimeApiProvider.get();
        ParamResolver paramResolver = this.paramResolverProvider.get();
        PaymentGateway paymentGateway = this.paymentGatewayProvider.get();
        // A new PaymentProcessor2 is created on every call; the argument order matches the create
        // parameters one for one.
        return new PaymentProcessor2(paymentOperations, sessionLifecycle, secureTimeApi, paramResolver, paymentGateway);
    }
}
