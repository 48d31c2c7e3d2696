/*
 * Groups the four coroutine dispatchers the code uses, one each for network, IO, computation and
 * main-thread work.
 */
package com.calvotro.sdk.gosdk.cs.util

import kotlinx.coroutines.CoroutineDispatcher

data class CSCoroutineDispatchers(
    val network: CoroutineDispatcher,
    val io: CoroutineDispatcher,
    val computation: CoroutineDispatcher,
    val main: CoroutineDispatcher,
)
