/*
 * Dagger module binding two binder implementations to PaymentCallbacks and PaymentBinding; with no
 * scope here, sharing depends on the implementation classes' own scopes.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us

import com.calvotro.payment.binding.PaymentBinding
import com.calvotro.payment.binding.PaymentCallbacks
import com.calvotro.payment.binding.impl.TransactionServiceBinderImpl
import com.calvotro.payment.binding.impl.UsConfigurationBinder
import dagger.Binds
import dagger.Module

@Module
interface USServiceBinderModule {
    @Binds
    fun provideTransactionServiceBinder(binder: TransactionServiceBinderImpl): PaymentCallbacks

    @Binds
    fun provideConfigurationServiceBinder(binder: UsConfigurationBinder): PaymentBinding
}
