/*
 * Sets the goSdk field of a CSGoSdkCreator that is built elsewhere. injectMembers gets a CSGoSdk
 * from the stored provider on each call and passes it to the static injectGoSdk, which assigns it
 * directly.
 */
package com.calvotro.sdk.gosdk.cs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CSGoSdkCreator_MembersInjector implements MembersInjector<CSGoSdkCreator> {
    private final Provider<CSGoSdk> goSdkProvider;

    public CSGoSdkCreator_MembersInjector(Provider<CSGoSdk> goSdkProvider) {
        this.goSdkProvider = goSdkProvider;
    }

    public static MembersInjector<CSGoSdkCreator> create(Provider<CSGoSdk> provider) {
        return new CSGoSdkCreator_MembersInjector(provider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(CSGoSdkCreator creator) {
        // A repeated call overwrites goSdk with whatever the provider returns at that time.
        injectGoSdk(creator, this.goSdkProvider.get());
    }

    public static void injectGoSdk(CSGoSdkCreator creator, CSGoSdk goSdk) {
        creator.goSdk = goSdk;
    }
}
