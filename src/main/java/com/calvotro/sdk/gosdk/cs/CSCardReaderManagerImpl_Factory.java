/*
 * Builds CSCardReaderManagerImpl objects in two steps: get calls the no-argument constructor, then
 * passes the new object to CSCardReaderManagerImpl_MembersInjector to set its
 * cloverReaderManagerImpl field from the stored provider. Because the field is set only after
 * construction, the CSCardReaderManagerImpl constructor cannot use it.
 */
package com.calvotro.sdk.gosdk.cs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CSCardReaderManagerImpl_Factory implements Factory<CSCardReaderManagerImpl> {
    private final Provider<CSCloverReaderManagerImpl> cloverReaderManagerImplProvider;

    public CSCardReaderManagerImpl_Factory(Provider<CSCloverReaderManagerImpl> cloverReaderManagerImplProvider) {
        this.cloverReaderManagerImplProvider = cloverReaderManagerImplProvider;
    }

    @Override // javax.inject.Provider
    public CSCardReaderManagerImpl get() {
        // The provider is queried on every call, so whether two managers share one
        // CSCloverReaderManagerImpl depends on how that provider is scoped, not on this factory.
        CSCardReaderManagerImpl impl = newInstance();
        CSCardReaderManagerImpl_MembersInjector.injectCloverReaderManagerImpl(impl, this.cloverReaderManagerImplProvider.get());
        return impl;
    }

    public static CSCardReaderManagerImpl_Factory create(Provider<CSCloverReaderManagerImpl> provider) {
        return new CSCardReaderManagerImpl_Factory(provider);
    }

    public static CSCardReaderManagerImpl newInstance() {
        return new CSCardReaderManagerImpl();
    }
}
