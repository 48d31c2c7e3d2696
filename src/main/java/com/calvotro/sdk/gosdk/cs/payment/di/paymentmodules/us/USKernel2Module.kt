/*
 * Wires card-reading and payment-flow classes into Dagger under the interfaces the rest of the
 * code requests. One SecureEntryManager, re-exposed through a named provider, backs both
 * PaymentSync and SecureEntry, so both resolve to the same singleton.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us

import com.calvotro.cardflow.CardPaymentService
import com.calvotro.cardflow.KeyInjector
import com.calvotro.cardflow.SecureEntryManager
import com.calvotro.payment.flow.PaymentFlowProcessor
import com.calvotro.emv.transaction.CtlsService
import com.calvotro.emv.kernel.api.service.SecureEntry
import com.calvotro.payment.api.PaymentSync
import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.TransactionCoroutines
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.JvmStatic

@Module
interface USKernel2Module {
    companion object {
        @Provides
        @Named("SecureEntryManagerImpl")
        @Singleton
        @JvmStatic
        fun provideSecureEntryManagerImplementation(manager: SecureEntryManager): SecureEntryManager = manager
    }

    @Binds
    @Singleton
    fun bindKernel2Api(service: CardPaymentService): CtlsService

    /**
     * Uses the qualified instance, so PaymentSync and SecureEntry share the one SecureEntryManager
     * object.
     */
    @Binds
    @Singleton
    fun bindSecureEntryManager(@Named("SecureEntryManagerImpl") manager: SecureEntryManager): PaymentSync

    @Binds
    @Singleton
    fun bindSecureEntry(@Named("SecureEntryManagerImpl") manager: SecureEntryManager): SecureEntry

    @Binds
    @Singleton
    fun bindCardReaderConfigManager(processor: KeyInjector): TransactionCoroutines

    @Binds
    @Singleton
    fun bindCardReaderTransactionManager(processor: PaymentFlowProcessor): PaymentOperations
}
