/*
 * Dagger module that maps four repository implementations onto the interfaces other code injects,
 * each held as one shared instance per Singleton-scoped component.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us

import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.model2.TaxService
import com.calvotro.payment.data.repository.DccRepositoryImpl
import com.calvotro.payment.data.repository.MerchantRepoImpl
import com.calvotro.payment.data.repository.RegionalPaymentRuleRepoImpl
import com.calvotro.payment.data.repository.TerminalConfigRepoImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
interface USDataModule {
    /**
     * Dagger obtains MerchantRepoImpl from the graph and hands it to anyone requesting TaxService,
     * so MerchantRepoImpl must itself be injectable.
     */
    @Binds
    @Singleton
    fun bindMerchantRepo(repo: MerchantRepoImpl): TaxService

    @Binds
    @Singleton
    fun bindRegionalPaymentRuleRepo(repo: RegionalPaymentRuleRepoImpl): ParamResolver

    @Binds
    @Singleton
    fun bindTerminalConfigRepo(repo: TerminalConfigRepoImpl): SecureTimeApi

    /**
     * Dagger ignores the method name; requests for PaymentGateway receive the DccRepositoryImpl
     * instance.
     */
    @Binds
    @Singleton
    fun bindTransactionRepo(repo: DccRepositoryImpl): PaymentGateway
}
