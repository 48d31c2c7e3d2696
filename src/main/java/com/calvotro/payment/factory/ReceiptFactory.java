/*
 * Builds a new AvailabilityChecker from the session-lifecycle provider on each get call.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptFactory implements Factory {
    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private ReceiptFactory(Provider<SessionLifecycle> sessionLifecycleProvider) {
        this.sessionLifecycleProvider = sessionLifecycleProvider;
    }

    public static ReceiptFactory create(Provider<SessionLifecycle> sessionLifecycleProvider) {
        return new ReceiptFactory(sessionLifecycleProvider);
    }

    @Override
    public final Object get() {
        // The provider is queried per call, so every AvailabilityChecker gets whatever
        // SessionLifecycle the provider returns then.
        return new AvailabilityChecker(this.sessionLifecycleProvider.get());
    }
}
