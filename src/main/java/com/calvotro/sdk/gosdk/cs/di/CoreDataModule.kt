package com.calvotro.sdk.gosdk.cs.di

import dagger.Module

/**
 * The SDK's own data modules: HTTP clients and services of the gateway, and its preferences.
 */
@Module(includes = [NetworkModule::class, ServiceModule::class, DataUtilityModule::class])
abstract class CoreDataModule
