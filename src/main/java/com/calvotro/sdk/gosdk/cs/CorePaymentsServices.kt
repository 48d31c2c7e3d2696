package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.binding.BleDeviceServiceBinder
import com.calvotro.payment.binding.impl.TransactionServiceBinderImpl
import com.calvotro.payment.binding.impl.UsConfigurationBinder
import com.calvotro.sdk.v3.payment.client.service.BluetoothDeviceService
import com.calvotro.sdk.v3.payment.client.service.ConfigurationService
import com.calvotro.sdk.v3.payment.client.service.TransactionService
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The payment engine's three services, in process: each stream hands out the service binder when it is
 * collected. The transaction service is one binder, as a bound service's is, so that its reads run one
 * after another on the reader.
 */
class CorePaymentsServices @Inject constructor(
    private val transactionServiceBinder: Provider<TransactionServiceBinderImpl>,
    private val configurationServiceBinder: Provider<UsConfigurationBinder>,
    private val bluetoothDeviceServiceBinder: Provider<BleDeviceServiceBinder>,
) {
    private val transaction by lazy { transactionServiceBinder.get() }

    fun transactionService(): Flow<TransactionService> = flow { emit(transaction) }

    fun configurationService(): Flow<ConfigurationService> = flow { emit(configurationServiceBinder.get().apply { createDisposables() }) }

    fun bluetoothService(): Flow<BluetoothDeviceService> = flow { emit(bluetoothDeviceServiceBinder.get()) }
}
