package com.calvotro.sdk.gosdk.cs.payment.di

import com.calvotro.sdk.gosdk.cs.di.CoreDataModule
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.CorePaymentsModule
import dagger.Module

/**
 * This is [Module] that provides the set of data related [Module]s.
 */
@Module(includes = [CoreDataModule::class,CorePaymentsModule::class])
abstract class PaymentDataModule {}
