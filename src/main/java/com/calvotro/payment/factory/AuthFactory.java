/*
 * Supplies RefundUseCase objects through Dagger's Factory interface. create stores four providers
 * without calling them, and each get call pulls one value from every provider and passes them to a
 * new RefundUseCase. The factory holds no other state, so whether results share dependencies
 * depends only on what the providers return.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.SessionLifecycle;
import com.calvotro.payment.api.session.TransactionCoroutines;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.TaxService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthFactory implements Factory {
    private final Provider<TransactionCoroutines> transactionCoroutinesProvider;

    private final Provider<SecureTimeApi> secureTimeApiProvider;

    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private final Provider<TaxService> taxServiceProvider;

    /**
     * Private so instances come only through create; the providers are kept as given and first
     * used in get.
     */
    private AuthFactory(Provider<TransactionCoroutines> transactionCoroutinesProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<TaxService> taxServiceProvider) {
        this.transactionCoroutinesProvider = transactionCoroutinesProvider;
        this.secureTimeApiProvider = secureTimeApiProvider;
        this.sessionLifecycleProvider = sessionLifecycleProvider;
        this.taxServiceProvider = taxServiceProvider;
    }

    public static AuthFactory create(Provider<TransactionCoroutines> transactionCoroutinesProvider, Provider<SecureTimeApi> secureTimeApiProvider, Provider<SessionLifecycle> sessionLifecycleProvider, Provider<TaxService> taxServiceProvider) {
        return new AuthFactory(transactionCoroutinesProvider, secureTimeApiProvider, sessionLifecycleProvider, taxServiceProvider);
    }

    @Override
    public final Object get() {
        // Providers are called left to right in the RefundUseCase constructor's argument order,
        // and a fresh RefundUseCase is built on every call.
        return new RefundUseCase(this.transactionCoroutinesProvider.get(), this.secureTimeApiProvider.get(), this.sessionLifecycleProvider.get(), this.taxServiceProvider.get());
    }
}
