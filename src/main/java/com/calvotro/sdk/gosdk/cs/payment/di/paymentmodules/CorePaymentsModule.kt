package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules

import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us.USDataModule
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us.USKernel2Module
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us.USServiceBinderModule
import dagger.Module

/**
 * This is [Module] that provides the default implementations for a base Set of dependencies
 */
@Module(includes = [
    UtilityModule::class,
    ConfigProfileModule::class,
    DataAdapterModule::class,
    BleDeviceModule::class,

    USDataModule::class,
    DataModule::class,
    USKernel2Module::class,
    USServiceBinderModule::class
])
/**
 * Combines the common modules with the US-specific data, kernel and service binder modules; a type
 * bound in more than one of them fails Dagger's compile-time check.
 */
class CorePaymentsModule
