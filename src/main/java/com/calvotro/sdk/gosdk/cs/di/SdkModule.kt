/*
 * Binds the SDK interface to its implementation, shares one CacheStorage per graph, and exposes
 * the configuration's environment details for injection.
 */
package com.calvotro.sdk.gosdk.cs.di

import com.calvotro.sdk.gosdk.cs.CSGoSdk
import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration
import com.calvotro.sdk.gosdk.cs.impl.CSGoSdkImpl
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails
import com.calvotro.sdk.gosdk.cs.util.CacheStorage
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class SdkModule {
    @Provides
    fun provideCSGoSdk(goSdkImpl: CSGoSdkImpl): CSGoSdk = goSdkImpl

    @Provides @Singleton
    fun provideCacheStorage(): CacheStorage = CacheStorage()

    /**
     * Unscoped, so each injection reads the property again from the bound configuration.
     */
    @Provides
    fun providesEnvironmentDetails(goSdkConfiguration: CSGoSdkConfiguration): EnvironmentDetails =
        goSdkConfiguration.environmentDetails
}
