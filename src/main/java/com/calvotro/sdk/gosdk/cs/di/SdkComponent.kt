/*
 * Singleton-scoped root graph built from three modules; @Singleton providers in them live as long
 * as one component, so two create calls yield two independent sets of those objects.
 */
package com.calvotro.sdk.gosdk.cs.di

import android.content.Context
import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration
import com.calvotro.sdk.gosdk.cs.CSGoSdkCreator
import com.calvotro.sdk.gosdk.cs.payment.di.PaymentDataModule
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

/**
 * The reader SDK's object graph (DaggerSdkComponent): the context and configuration are bound as given.
 */
@Singleton
@Component(modules = [SdkModule::class, CoroutineDispatchersModule::class, PaymentDataModule::class])
interface SdkComponent {
    fun inject(cSGoSdkCreator: CSGoSdkCreator)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context, @BindsInstance configuration: CSGoSdkConfiguration): SdkComponent
    }
}
