/*
 * Builds CorePaymentsServices by passing it the three binder providers themselves rather than
 * values taken from them. This leaves it to CorePaymentsServices to decide when, and how often,
 * each binder is fetched. The constructor and create take the providers in this order: transaction
 * binder, configuration binder, Bluetooth device binder, which matches the CorePaymentsServices
 * constructor.
 */
package com.calvotro.sdk.gosdk.cs;

import com.calvotro.payment.binding.BleDeviceServiceBinder;
import com.calvotro.payment.binding.impl.TransactionServiceBinderImpl;
import com.calvotro.payment.binding.impl.UsConfigurationBinder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CorePaymentsServices_Factory implements Factory<CorePaymentsServices> {
    /**
     * The field names describe roles; their types are BleDeviceServiceBinder,
     * UsConfigurationBinder and TransactionServiceBinderImpl respectively.
     */
    private final Provider<BleDeviceServiceBinder> bluetoothDeviceServiceBinderProvider;
    private final Provider<UsConfigurationBinder> configurationServiceBinderProvider;
    private final Provider<TransactionServiceBinderImpl> transactionServiceBinderProvider;

    public CorePaymentsServices_Factory(Provider<TransactionServiceBinderImpl> transactionServiceBinderProvider, Provider<UsConfigurationBinder> configurationServiceBinderProvider, Provider<BleDeviceServiceBinder> bluetoothDeviceServiceBinderProvider) {
        this.transactionServiceBinderProvider = transactionServiceBinderProvider;
        this.configurationServiceBinderProvider = configurationServiceBinderProvider;
        this.bluetoothDeviceServiceBinderProvider = bluetoothDeviceServiceBinderProvider;
    }

    @Override // javax.inject.Provider
    public CorePaymentsServices get() {
        // Unlike the other factories here, get calls get on none of its providers, so a binder
        // provider cannot fail during this call. Whether any binder is resolved eagerly depends on
        // CorePaymentsServices.
        return newInstance(this.transactionServiceBinderProvider, this.configurationServiceBinderProvider, this.bluetoothDeviceServiceBinderProvider);
    }

    public static CorePaymentsServices_Factory create(Provider<TransactionServiceBinderImpl> transactionServiceBinderProvider, Provider<UsConfigurationBinder> configurationServiceBinderProvider, Provider<BleDeviceServiceBinder> bluetoothDeviceServiceBinderProvider) {
        return new CorePaymentsServices_Factory(transactionServiceBinderProvider, configurationServiceBinderProvider, bluetoothDeviceServiceBinderProvider);
    }

    /**
     * Because this method takes providers, callers outside Dagger must wrap binders in Provider
     * objects rather than pass ready binders.
     */
    public static CorePaymentsServices newInstance(Provider<TransactionServiceBinderImpl> transactionServiceBinderProvider, Provider<UsConfigurationBinder> configurationServiceBinderProvider, Provider<BleDeviceServiceBinder> bluetoothDeviceServiceBinderProvider) {
        return new CorePaymentsServices(transactionServiceBinderProvider, configurationServiceBinderProvider, bluetoothDeviceServiceBinderProvider);
    }
}
