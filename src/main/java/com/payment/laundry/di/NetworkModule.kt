/*
 * Hilt singleton module that assembles the HTTP stack: a header interceptor built from Preferences
 * and a logging interceptor feed one shared OkHttpClient, which backs four Retrofit instances on
 * different base URLs, each turned into an ApiService. The unqualified Retrofit and ApiService are
 * the default pair; the other three are told apart by @Named qualifiers that consumers must
 * request by name. All four share one ApiService interface, so the same endpoint declarations
 * resolve against whichever host the injected instance was built with.
 */
package com.payment.laundry.di

import com.payment.laundry.network.ApiService
import com.payment.laundry.network.HeaderInterceptor
import com.payment.laundry.utils.Preferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideHeaderInterceptor(preferences: Preferences): HeaderInterceptor {
        return HeaderInterceptor(preferences)
    }

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // Level NONE lets traffic pass through without logging anything; raising it would
            // print requests and responses.
            level = HttpLoggingInterceptor.Level.NONE
        }
    }


    @Provides
    @Singleton
    fun provideOkHttpClient(headerInterceptor: HeaderInterceptor, loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
        // OkHttp runs application interceptors in the order added, so headers are attached before
        // the logging interceptor sees the request.
        return OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("laundry.backend.url", "https://203.0.113.10/laundry_app/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }


    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    @Provides
    @Singleton
    @Named("retrofit_payment")
    fun provideRetrofitPayment(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl("https://fts-uat.cardconnect.com/cardconnect/rest/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * This qualifier pairs the ApiService with the payment Retrofit; injecting an unqualified
     * ApiService yields the default-host instance instead.
     */
    @Provides
    @Singleton
    @Named("api_service_payment")
    fun provideApiServicePayment(@Named("retrofit_payment") retrofit: Retrofit):  ApiService {
        return retrofit.create( ApiService::class.java)
    }

    /**
     * Sandbox and live hosts are separate singletons, so choosing an environment means injecting
     * the matching named service.
     */
    @Provides
    @Singleton
    @Named("retrofit_braterix_sandbox")
    fun provideRetrofitBraterixSandbox(okHttpClient:OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("laundry.braterix.sandbox.url", "https://braterix.sandbox-payments-api.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }


    @Provides
    @Singleton
    @Named("api_service_braterix_sandbox")
    fun provideApiServiceBraterixSandbox(@Named("retrofit_braterix_sandbox") retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }


    @Provides
    @Singleton
    @Named("retrofit_braterix_live")
    fun provideRetrofitBraterixLive(okHttpClient:OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("laundry.braterix.live.url", "https://braterix.live-payments-api.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    @Provides
    @Singleton
    @Named("api_service_braterix_live")
    fun provideApiServiceBraterixLive(@Named("retrofit_braterix_live") retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }
}
