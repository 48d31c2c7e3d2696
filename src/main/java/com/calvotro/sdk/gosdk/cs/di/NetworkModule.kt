/*
 * Builds the network stack: an unqualified OkHttpClient with header and logging interceptors, TLS
 * trusted by the platform store, connection specs and an optional pin, and the Retrofit that uses
 * it with the unqualified base URL string. Two named clients share the same specs and logging but
 * skip pinning: certificateOkHttpClient, which accepts only the apigeeHost name, and
 * cloverOkHttpClient, which adds no header interceptor. Singleton providers run once per graph, so
 * the pin reflects the certificate hash saved when the pinner is first injected.
 */
package com.calvotro.sdk.gosdk.cs.di

import android.content.Context
import android.content.SharedPreferences
import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor
import com.calvotro.sdk.gosdk.cs.net.JsonLogger
import com.calvotro.sdk.gosdk.cs.net.NetworkErrorStrings
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import dagger.Module
import dagger.Provides
import java.security.KeyStore
import javax.inject.Named
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * HTTP clients of the gateway (ping and tokenizing) and of the cloud, and the gateway Retrofit.
 */
@Module
class NetworkModule {
    @Provides @Singleton
    fun provideNetworkErrorStrings(context: Context) = NetworkErrorStrings(context)

    /**
     * BASIC logs only the request and response lines, with no headers or bodies.
     */
    @Provides @Singleton
    fun providesLoggingInterceptor() = HttpLoggingInterceptor(JsonLogger()).apply { level = HttpLoggingInterceptor.Level.BASIC }

    /**
     * Unscoped binding of the concrete HeaderInterceptor to Interceptor; sharing depends on
     * HeaderInterceptor's own scope.
     */
    @Provides
    fun providesHeaderInterceptor(headerInterceptor: HeaderInterceptor): Interceptor = headerInterceptor

    /** The platform's trust store. */
    @Provides @Singleton
    fun provideTrustManagerFactory(context: Context, sharedPref: SharedPreferences, environmentUtil: CSEnvironmentUtil): TrustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }

    /**
     * Null key managers mean no client certificate is offered, and a null SecureRandom takes the
     * default; provideOkHttpClient must pass trust managers from this same factory.
     */
    @Provides @Singleton
    fun provideSSLSocketFactory(trustManagerFactory: TrustManagerFactory): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, trustManagerFactory.trustManagers, null) }.socketFactory

    /** Modern TLS for the https addresses; plain text only where an address is http. */
    @Provides @Singleton
    fun provideConnectionSpec(): List<ConnectionSpec> = listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT)

    @Provides @Singleton
    @Named("apigeeHost")
    fun provideApigeeHost(environmentUtil: CSEnvironmentUtil): String = environmentUtil.getApigeeHost()

    /**
     * The only unqualified String binding in this module, so providesRetrofit's baseURL parameter
     * receives this value.
     */
    @Provides @Singleton
    fun provideApigeeBaseURL(environmentUtil: CSEnvironmentUtil): String = environmentUtil.cardConnectBaseUrl

    @Provides @Singleton
    @Named("cloverBaseURL")
    fun provideCLoverBaseURL(environmentUtil: CSEnvironmentUtil): String = environmentUtil.cloverBaseUrl

    /** Pins the gateway host to the certificate hash saved for it, if one is saved. */
    @Provides @Singleton
    fun provideCertificatePinner(@Named("apigeeHost") apigeeHost: String, preferenceUtil: CSPreferenceUtil): CertificatePinner {
        // With no saved hash, DEFAULT adds no pins and the client relies on ordinary certificate
        // validation alone.
        val sha = preferenceUtil.getCertSha(apigeeHost) ?: return CertificatePinner.DEFAULT
        // OkHttp expects the text after sha256/ to be the base64 SHA-256 of the certificate's
        // public key, so the saved value must already be in that form.
        return CertificatePinner.Builder().add(apigeeHost, "sha256/$sha").build()
    }

    /**
     * Application interceptors run in the order added, so the logging interceptor sees each
     * request after the header interceptor has changed it; first() throws NoSuchElementException
     * if the factory offers no X509TrustManager.
     */
    @Provides @Singleton
    fun provideOkHttpClient(
        headerInterceptor: HeaderInterceptor,
        loggingInterceptor: HttpLoggingInterceptor,
        trustManagerFactory: TrustManagerFactory,
        sslSocketFactory: SSLSocketFactory,
        connectionSpecs: List<ConnectionSpec>,
        certificatePinner: CertificatePinner,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(headerInterceptor)
        .addInterceptor(loggingInterceptor)
        .sslSocketFactory(sslSocketFactory, trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first())
        .connectionSpecs(connectionSpecs)
        .certificatePinner(certificatePinner)
        .build()

    /** A client for fetching the gateway's certificate: no pinning, and only the gateway host is accepted. */
    @Provides
    @Named("certificateOkHttpClient")
    fun provideCertificateOkHttpClient(
        headerInterceptor: HeaderInterceptor,
        loggingInterceptor: HttpLoggingInterceptor,
        connectionSpecs: List<ConnectionSpec>,
        @Named("apigeeHost") apigeeHost: String,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(headerInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectionSpecs(connectionSpecs)
        .hostnameVerifier { hostname, session ->
            hostname == apigeeHost && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        .build()

    /**
     * Unscoped, so each injection builds a new client with its own connection pool; it has no
     * header interceptor, pinner or custom socket factory.
     */
    @Provides
    @Named("cloverOkHttpClient")
    fun provideCloverOkHttpClient(connectionSpecs: List<ConnectionSpec>, loggingInterceptor: HttpLoggingInterceptor): OkHttpClient =
        OkHttpClient.Builder().connectionSpecs(connectionSpecs).addInterceptor(loggingInterceptor).build()

    @Provides @Singleton
    fun provideGsonConverterFactory(): GsonConverterFactory = GsonConverterFactory.create()

    /**
     * Retrofit throws IllegalArgumentException unless the base URL ends with a slash;
     * ServiceModule derives its tokenizing service from this instance with newBuilder.
     */
    @Provides @Singleton
    fun providesRetrofit(okHttpClient: OkHttpClient, converterFactory: GsonConverterFactory, baseURL: String): Retrofit =
        Retrofit.Builder().baseUrl(baseURL).client(okHttpClient).addConverterFactory(converterFactory).build()
}
