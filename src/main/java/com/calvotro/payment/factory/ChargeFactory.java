/*
 * Builds PaymentChecker objects on demand for Dagger's Factory interface. create only records five
 * providers. get asks each of them for a value and passes the five values, in the same order, to a
 * new PaymentChecker. VoidFactory takes the same five provider types in the same order but builds
 * ChargeUseCase, so the factory picked, not its inputs, decides the class produced.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.api.session.TransactionCoroutines;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.TaxService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChargeFactory implements Factory {
    private final Provider<TransactionCoroutines> transactionCoroutinesProvider;

    private final Provider<TaxService> taxServiceProvider;

    private final Provider<SecureTimeApi> secureTimeApiProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private final Provider<ParamResolver> paramResolverProvider;

    /**
     * Nothing is called here, so a provider that fails to produce its value fails later, inside
     * get, not at construction.
     */
    private ChargeFactory(Provider<TransactionCoroutines> transactionCoroutinesProvider, Provider<TaxService> taxServiceProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<ParamResolver> paramResolverProvider) {
        this.transactionCoroutinesProvider = transactionCoroutinesProvider;
        this.taxServiceProvider = taxServiceProvider;
        this.secureTimeApiProvider = secureTimeApiProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
        this.paramResolverProvider = paramResolverProvider;
    }

    public static ChargeFactory create(Provider<TransactionCoroutines> transactionCoroutinesProvider, Provider<TaxService> taxServiceProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<ParamResolver> paramResolverProvider) {
        return new ChargeFactory(transactionCoroutinesProvider, taxServiceProvider, secureTimeApiProvider, sessionLifecycleProvider, paramResolverProvider);
    }

    @Override
    public final Object get() {
        // Every get call queries each provider again, so each PaymentChecker receives whatever the
        // providers return at that moment. The locals fix the call order: transactionCoroutines,
        // then taxService, secureTimeApi, sessionLifecycle and paramResolver.
        TransactionCoroutines transactionCoroutines = this.transactionCoroutinesProvider.get();
        TaxService taxService = this.taxServiceProvider.get();
        SecureTimeApi secureTimeApi = this.secureTimeApiProvider.get();
        SessionLifecycle sessionLifecycle = this.sessionLifecycleProvider.get();
        ParamResolver paramResolver = this.paramResolverProvider.get();
        // Arguments are passed in the same order as the create parameters; reordering either side
        // silently mismatches only if two parameter types coincide, which none here do.
        return new PaymentChecker(transactionCoroutines, taxService, secureTimeApi, sessionLifecycle, paramResolver);
    }
}
