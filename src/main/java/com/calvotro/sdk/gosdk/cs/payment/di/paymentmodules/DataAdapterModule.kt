/*
 * Binds CSDefaultAdapter as both PaymentService and EntitlementChecker, and EndPointAdapterImpl as
 * EndPointAdapter, for the payment data layer. The bindings carry no scope, so whether one
 * instance is shared depends on the implementation classes.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules

import com.calvotro.payment.data.settings.EndPointAdapter
import com.calvotro.payment.data.settings.EntitlementChecker
import com.calvotro.payment.data.settings.PaymentService
import com.calvotro.sdk.gosdk.cs.payment.CSDefaultAdapter
import com.calvotro.sdk.gosdk.cs.payment.EndPointAdapterImpl
import dagger.Binds
import dagger.Module

/**
 * The include brings in the "TerminalParams" map, which is empty by default.
 */
@Module(includes = [PaymentAdapterUtilityModule::class])
internal interface DataAdapterModule {
    
    /**
     * Provides the [PaymentService] interface implementation
     */
    @Binds
    fun bindAdapter(defaultAdapter: CSDefaultAdapter): PaymentService
    
    /**
     * Provides the [MerchantAdapter] interface implementation
     */
    @Binds
    fun bindMerchantAdapter(defaultAdapter: CSDefaultAdapter): EntitlementChecker
    
    
    @Binds
    fun bindEndPointAdapter(endPointAdapter: EndPointAdapterImpl): EndPointAdapter
}
