/*
 * Builds CloverReaderPaymentImpl through its constructor alone: get takes a CorePaymentsServices
 * and an ICardReaderManager from their providers and passes both in, with no field injection
 * afterwards. The static create and newInstance let other wiring code build the factory or the
 * object without an existing factory instance.
 */
package com.calvotro.sdk.gosdk.cs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloverReaderPaymentImpl_Factory implements Factory<CloverReaderPaymentImpl> {
    private final Provider<CorePaymentsServices> corePaymentsServicesProvider;
    private final Provider<ICardReaderManager> cardReaderManagerProvider;

    public CloverReaderPaymentImpl_Factory(Provider<CorePaymentsServices> corePaymentsServicesProvider, Provider<ICardReaderManager> cardReaderManagerProvider) {
        this.corePaymentsServicesProvider = corePaymentsServicesProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    @Override // javax.inject.Provider
    public CloverReaderPaymentImpl get() {
        // The providers are queried in argument order, CorePaymentsServices first. The
        // ICardReaderManager object is whatever the binding behind that provider returns.
        return newInstance(this.corePaymentsServicesProvider.get(), this.cardReaderManagerProvider.get());
    }

    public static CloverReaderPaymentImpl_Factory create(Provider<CorePaymentsServices> corePaymentsServicesProvider, Provider<ICardReaderManager> cardReaderManagerProvider) {
        return new CloverReaderPaymentImpl_Factory(corePaymentsServicesProvider, cardReaderManagerProvider);
    }

    public static CloverReaderPaymentImpl newInstance(CorePaymentsServices corePaymentsServices, ICardReaderManager cardReaderManager) {
        return new CloverReaderPaymentImpl(corePaymentsServices, cardReaderManager);
    }
}
