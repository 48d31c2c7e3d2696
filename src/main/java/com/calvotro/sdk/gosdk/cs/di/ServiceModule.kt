package com.calvotro.sdk.gosdk.cs.di

import com.calvotro.sdk.gosdk.cs.net.CardSecureService
import com.calvotro.sdk.gosdk.cs.net.CoreService
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * The gateway's services, on the gateway Retrofit (NetworkModule.providesRetrofit).
 */
@Module
class ServiceModule {
    @Provides @Singleton
    fun providesCoreService(retrofit: Retrofit): CoreService = retrofit.create(CoreService::class.java)

    /** Tokenizing always goes to the environment's gateway address. */
    @Provides @Singleton
    fun providesCardSecureService(retrofit: Retrofit, environmentUtil: CSEnvironmentUtil): CardSecureService =
        retrofit.newBuilder().baseUrl(environmentUtil.cardConnectBaseUrl).build().create(CardSecureService::class.java)
}
