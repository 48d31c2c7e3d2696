/*
 * Produces ChargeUseCase objects for Dagger's Factory interface. create stores five providers, for
 * transaction coroutines, tax, secure time, session lifecycle and parameter resolution. get
 * queries each in that order and passes the values to a new ChargeUseCase. ChargeFactory accepts
 * the identical provider list but builds PaymentChecker, so which factory is wired in decides the
 * resulting class.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.api.session.TransactionCoroutines;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.TaxService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoidFactory implements Factory {
    private final Provider<TransactionCoroutines> transactionCoroutinesProvider;

    private final Provider<TaxService> taxServiceProvider;

    private final Provider<SecureTimeApi> secureTimeApiProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private final Provider<ParamResolver> paramResolverProvider;

    /**
     * Only records the providers; a provider that cannot produce a value fails later, inside get.
     */
    private VoidFactory(Provider<TransactionCoroutines> transactionCoroutinesProvider, Provider<TaxService> taxServiceProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<ParamResolver> paramResolverProvider) {
        this.transactionCoroutinesProvider = transactionCoroutinesProvider;
        this.taxServiceProvider = taxServiceProvider;
        this.secureTimeApiProvider = secureTimeApiProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
        this.paramResolverProvider = paramResolverProvider;
    }

    public static VoidFactory create(Provider<TransactionCoroutines> transactionCoroutinesProvider, Provider<TaxService> taxServiceProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<ParamResolver> paramResolverProvider) {
        return new VoidFactory(transactionCoroutinesProvider, taxServiceProvider, secureTimeApiProvider, sessionLifecycleProvider, paramResolverProvider);
    }

    @Override
    public final Object get() {
        // Every get call asks each provider again, so each ChargeUseCase receives whatever the
        // providers return at that moment, queried in field order.
        TransactionCoroutines transactionCoroutines = this.transactionCoroutinesProvider.get();
        TaxService taxService = this.taxServiceProvider.get();
        SecureTimeApi secureTimeApi = this.secureTimeApiProvider.get();
        SessionLifecycle sessionLifecycle = this.sessionLifecycleProvider.get();
        ParamResolver paramResolver = this.paramResolverProvider.get();
        // A fresh ChargeUseCase is returned per call; the arguments keep the create parameter
        // order.
        return new ChargeUseCase(transactionCoroutines, taxService, secureTimeApi, sessionLifecycle, paramResolver);
    }
}
