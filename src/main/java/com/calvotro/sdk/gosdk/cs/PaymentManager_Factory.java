/*
 * Builds a PaymentManager from a CloverReaderPaymentImpl and an ICardReaderManager, both fetched
 * from providers on each get and passed straight to the constructor. The factory holds no state
 * other than the two providers, so whether managers share dependencies depends on how those
 * providers are scoped.
 */
package com.calvotro.sdk.gosdk.cs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentManager_Factory implements Factory<PaymentManager> {
    private final Provider<ICardReaderManager> cardReaderManagerProvider;
    private final Provider<CloverReaderPaymentImpl> cloverReaderPaymentImplProvider;

    /**
     * The payment provider comes first and the reader manager second, matching create and
     * newInstance; the order in which the fields are declared has no effect.
     */
    public PaymentManager_Factory(Provider<CloverReaderPaymentImpl> cloverReaderPaymentImplProvider, Provider<ICardReaderManager> cardReaderManagerProvider) {
        this.cloverReaderPaymentImplProvider = cloverReaderPaymentImplProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    @Override // javax.inject.Provider
    public PaymentManager get() {
        // When the payment object comes from CloverReaderPaymentImpl_Factory, it also receives its
        // own ICardReaderManager. That object is the same one passed here only if the binding is
        // scoped.
        return newInstance(this.cloverReaderPaymentImplProvider.get(), this.cardReaderManagerProvider.get());
    }

    public static PaymentManager_Factory create(Provider<CloverReaderPaymentImpl> cloverReaderPaymentImplProvider, Provider<ICardReaderManager> cardReaderManagerProvider) {
        return new PaymentManager_Factory(cloverReaderPaymentImplProvider, cardReaderManagerProvider);
    }

    public static PaymentManager newInstance(CloverReaderPaymentImpl cloverReaderPaymentImpl, ICardReaderManager cardReaderManager) {
        return new PaymentManager(cloverReaderPaymentImpl, cardReaderManager);
    }
}
