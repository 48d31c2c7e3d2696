/*
 * Sets the one injected field of a CSCardReaderManagerImpl that already exists. injectMembers
 * takes a value from the stored provider and passes it to the static
 * injectCloverReaderManagerImpl. CSCardReaderManagerImpl_Factory.get also calls that static method
 * right after construction, so both paths write the field in the same way.
 */
package com.calvotro.sdk.gosdk.cs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CSCardReaderManagerImpl_MembersInjector implements MembersInjector<CSCardReaderManagerImpl> {
    private final Provider<CSCloverReaderManagerImpl> cloverReaderManagerImplProvider;

    public CSCardReaderManagerImpl_MembersInjector(Provider<CSCloverReaderManagerImpl> cloverReaderManagerImplProvider) {
        this.cloverReaderManagerImplProvider = cloverReaderManagerImplProvider;
    }

    public static MembersInjector<CSCardReaderManagerImpl> create(Provider<CSCloverReaderManagerImpl> provider) {
        return new CSCardReaderManagerImpl_MembersInjector(provider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(CSCardReaderManagerImpl impl) {
        injectCloverReaderManagerImpl(impl, this.cloverReaderManagerImplProvider.get());
    }

    /**
     * This is a plain field store with no null check, so it overwrites any earlier value and
     * requires the field to be reachable from this package.
     */
    public static void injectCloverReaderManagerImpl(CSCardReaderManagerImpl impl, CSCloverReaderManagerImpl cloverReaderManagerImpl) {
        impl.cloverReaderManagerImpl = cloverReaderManagerImpl;
    }
}
