package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules

import dagger.Module
import dagger.Provides
import javax.inject.Named

/**
 * Module that provides the terminal parameters used by the payment adapters
 */
@Module
class PaymentAdapterUtilityModule {
    
    /**
     * Empty by default, so consumers must handle any key being absent.
     */
    @Provides @Named("TerminalParams")
    fun provideTerminalParams(): Map<String, String> {
        return emptyMap()
    }

}
