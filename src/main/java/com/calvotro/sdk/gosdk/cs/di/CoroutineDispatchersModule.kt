/*
 * Supplies one dispatcher set per graph: network and io share Dispatchers.IO, computation uses
 * Default, and main uses Main.
 */
package com.calvotro.sdk.gosdk.cs.di

import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers

@Module
class CoroutineDispatchersModule {
    @Provides @Singleton
    fun coroutineDispatchers(): CSCoroutineDispatchers =
        CSCoroutineDispatchers(network = Dispatchers.IO, io = Dispatchers.IO, computation = Dispatchers.Default, main = Dispatchers.Main)
}
