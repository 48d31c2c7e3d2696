/*
 * Builds the singleton ObjectMapper and creates the two Retrofit service interfaces.
 * PaymentServiceApi comes from a derived Retrofit whose converters are replaced by a Jackson
 * converter on this mapper, while MerchantApi uses the core Retrofit from UtilityModule directly.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules

import com.calvotro.payment.data.network.api.MerchantApi
import com.calvotro.payment.data.network.api.PaymentServiceApi
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * This is [Module] that provides the default implementations for data related
 * components
 */
@Module
class DataModule {
    /**
     * Provides [Retrofit] instance used to query the Terminal Config Service
     */
    @Provides @Singleton @Named("KotlinObjectMapperRetrofit")
    fun provideKotlinObjectMapperRetrofit(objectMapper: ObjectMapper,
                                          retrofit: Retrofit): Retrofit {
        // newBuilder copies the core setup, including base URL, client and call adapter; clearing
        // the copied converters matters because Retrofit uses the first converter that accepts a
        // type.
        return retrofit.newBuilder().apply { converterFactories().clear() }.addConverterFactory(JacksonConverterFactory.create(objectMapper)).build()
    }
    
    @Singleton
    @Provides
    fun provideObjectMapper(): ObjectMapper {
       // With indentation off, unknown JSON properties ignored rather than failing, and org.json
       // types and Kotlin classes supported, a response with an extra field still parses.
       return ObjectMapper()
            //SerializationFeature
                .configure(SerializationFeature.INDENT_OUTPUT, false)
                //DeserializationFeature
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                // Support standard org.json objects
                .registerModule(JsonOrgModule()).registerKotlinModule()
    }
    
    /**
     * Provides the [PaymentServiceApi], Terminal Configuration Service Interface
     */
    @Provides @Singleton @JvmSuppressWildcards
    fun provideTerminalConfigService(@Named("KotlinObjectMapperRetrofit") retrofit: Retrofit): PaymentServiceApi =
            retrofit.create(PaymentServiceApi::class.java)!!
    
    /**
     * The unqualified Retrofit is the core instance, whose Jackson converter also uses this
     * module's mapper.
     */
    @Provides @Singleton @JvmSuppressWildcards
    fun provideMerchantService(retrofit: Retrofit): MerchantApi =
        retrofit.create(MerchantApi::class.java)!!
}
