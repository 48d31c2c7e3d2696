/*
 * Supplies the Dagger bindings for the payment SDK's shared plumbing: a private SharedPreferences
 * file, the named merchant, reseller and employee id strings, and one singleton Retrofit built
 * from a copy of the injected OkHttpClient, the injected ObjectMapper, a custom call adapter
 * factory and the environment's base URL. The URL binding is read back from that Retrofit
 * instance, and the storage directory name is built from the employee and merchant id bindings, so
 * changing either id moves the storage. Providers and consumers are matched through the qualifier
 * strings in the companion object.
 */
package com.calvotro.sdk.gosdk.cs.payment.di

import android.content.Context
import android.content.SharedPreferences
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil
import com.fasterxml.jackson.databind.ObjectMapper
import dagger.Module
import dagger.Provides
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.URL
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import timber.log.Timber

/**
 * This is [Module] that provides the default utility dependencies
 */
@Module
internal class UtilityModule {
    
    /**
     * Singleton, so every injection point shares one preferences file opened in private mode.
     */
    @Provides @Singleton
    fun provideSharedPreference(context: Context): SharedPreferences
        = context.getSharedPreferences("CORE_PAYMENT", Context.MODE_PRIVATE)
    
    /**
     * Provides the default merchant id
     */
    @Provides
    @Named(MERCHANT_ID) fun provideMerchantID(): String = "current"
    
    /**
     * Provides the default (empty) reseller id
     */
    @Provides
    @Named(RESELLER_ID) fun provideResellerID(): String = ""
    
    /**
     * Provides the default employee id
     */
    @Provides
    @Named(EMPLOYEE_ID) fun provideEmployeeId(): String = "current"
    
    /**
     * Provides the [OkHttpClient] used by the core [Retrofit] instance
     */
    @Provides @Singleton
    @Named(CORE_HTTP_CLIENT)
    fun provideOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient
        = okHttpClient.newBuilder()
        .build()
    
    /**
     * Provides the core instance of [Retrofit]
     */
    @Provides @Singleton
    fun providesCoreRetrofit(@Named(CORE_HTTP_CLIENT) okHttpClient: OkHttpClient,
                             mapper: ObjectMapper,
                             defaultCallAdapterFactory: CallAdapter.Factory,
                             environmentUtil: CSEnvironmentUtil): Retrofit {
        /* The trailing "/" is required.  Else we will have the following error:
         * IllegalArgumentException: baseUrl must end in /: <XYZ>
         */
        val url = "${environmentUtil.cloverBaseUrl}/"
        // Logs the resolved base URL at info level, with the appended slash already included.
        Timber.i("providesCoreRetrofit url: $url")

        // Only one call adapter factory is added here, so return types it declines fall to
        // Retrofit's built-in adapters; no Rx adapter factory is registered in this builder.
        return Retrofit.Builder()
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .baseUrl(url)
            .addCallAdapterFactory(defaultCallAdapterFactory)
            .client(okHttpClient)
            .build()
    }
    
    /**
     * Provides the default [CallAdapter.Factory]: for return types other than the Rx types and
     * [retrofit2.Call] the call is executed synchronously and the response body is returned,
     * an unsuccessful response throws [HttpException]
     */
    @Provides @Singleton
    @JvmName("provideDefaultCallFactory\$cs_go_sdk_release")
    internal fun provideDefaultCallFactory(): CallAdapter.Factory {
        // Retrofit calls get once per service method, with that method's declared return type.
        return object: CallAdapter.Factory() {
            override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
                val rawType = getRawType(returnType)
                // Returning null tells Retrofit this factory cannot handle the type; the check is
                // an identity match on the raw type, so a method declared as Single<Merchant> is
                // declined while one declared as plain Merchant is adapted here.
                if (rawType === Observable::class.java
                        || rawType === Completable::class.java
                        || rawType === Single::class.java
                        || rawType === Maybe::class.java
                        || rawType === retrofit2.Call::class.java) {
                    return null
                }
                // responseType returns the declared return type, so the converter deserializes the
                // body straight into it, e.g. a method declared to return Merchant gets a Merchant
                // parsed from the JSON.
                return object: CallAdapter<Any, Any> {
                    override fun adapt(call: retrofit2.Call<Any>): Any? {
                        try {
                            // execute blocks the calling thread until the response arrives, so
                            // these service methods run synchronously wherever they are invoked;
                            // on Android the main thread rejects network calls.
                            val response: retrofit2.Response<*> = call.execute()
                            // isSuccessful means a 2xx status; the body can still be null, for
                            // example on a 204 response.
                            if (response.isSuccessful) return response.body()
                            else throw HttpException(response)
                        } catch (err: HttpException) {
                            // Rethrown unchanged so callers can read the status code and error
                            // body from the HttpException.
                            throw err
                        } catch (err: IOException) {
                            // Network and I/O failures surface as a new IOException whose cause is
                            // the original exception.
                            throw IOException(err)
                        }
                    }
                    
                    override fun responseType(): Type {
                        return returnType
                    }
                }
            }
        }
    }
    
    /**
     * Singleton, so the prod flag is read from the environment once and then kept for the life of
     * the component.
     */
    @Provides @Named(IS_PROD) @Singleton
    fun provideIsProd(environmentUtil: CSEnvironmentUtil): Boolean = environmentUtil.isProdOrCertEnv
    
    /**
     * Provides URL Base based on [Retrofit] instance
     * @param [retrofit] The current instance of [Retrofit]
     */
    @Provides @Singleton
    fun provideBaseURL(retrofit: Retrofit): URL = retrofit.baseUrl().toUrl()
    
    /**
     * getDir creates the directory if it is absent; with the default ids above the name is built
     * as "current_current".
     */
    @Provides @Singleton
    fun provideStorage(context: Context,
                                @Named(EMPLOYEE_ID) employeeId: String,
                                @Named(MERCHANT_ID) merchantId: String): File =
        context.getDir("${employeeId}_$merchantId", Context.MODE_PRIVATE).also {
            if (!it.exists()) it.mkdir()
        }
    
    /**
     * The binding is a nullable String, so injection sites must declare String? to receive it.
     */
    @Provides @Named(STORAGE_DIR_SUFFIX)
    fun provideStorageDirSuffix(): String? = null
    
    companion object {
        const val IS_PROD = "isProd"
        
        const val ACCESS_TOKEN_INTERCEPTOR = "AccessTokenInterceptor"
        
        const val CORE_HTTP_CLIENT = "CorePaymentHttpClient"
        
        const val MERCHANT_ID = "MerchantId"
        
        const val RESELLER_ID = "ResellerId"
        
        const val EMPLOYEE_ID = "EmployeeId"
        
        const val STORAGE_DIR_SUFFIX = "StorageDirSuffix"
    }
}
