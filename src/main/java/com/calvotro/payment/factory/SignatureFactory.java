/*
 * Builds a new RefreshSynchronizer from the session-lifecycle provider each time get is called.
 */
package com.calvotro.payment.factory;

import com.calvotro.payment.api.session.SessionLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignatureFactory implements Factory {
    private final Provider<SessionLifecycle> sessionLifecycleProvider;

    private SignatureFactory(Provider<SessionLifecycle> sessionLifecycleProvider) {
        this.sessionLifecycleProvider = sessionLifecycleProvider;
    }

    public static SignatureFactory create(Provider<SessionLifecycle> sessionLifecycleProvider) {
        return new SignatureFactory(sessionLifecycleProvider);
    }

    @Override
    public final Object get() {
        // The provider is queried per call, so sharing of the SessionLifecycle depends on that
        // provider.
        return new RefreshSynchronizer(this.sessionLifecycleProvider.get());
    }
}
