/*
 * Publishes one singleton SecureBoardSession under the "BleCardReaderDeviceManager" qualifier and
 * binds it as both FlowPaymentSession and SessionLifecycle, so both interfaces reach the same
 * object.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules

import com.calvotro.bluetooth.device.connection.SecureBoardSession
import com.calvotro.payment.api.session.FlowPaymentSession
import com.calvotro.payment.api.session.SessionLifecycle
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton

@Module
interface BleDeviceModule {

    @Binds @Singleton
    fun bindBleDeviceManager(
            @Named("BleCardReaderDeviceManager")
            deviceManager: SecureBoardSession): FlowPaymentSession

    @Binds @Singleton
    fun bindCardReaderDeviceManager(
            @Named("BleCardReaderDeviceManager")
            deviceManager: SecureBoardSession): SessionLifecycle

    companion object {

        /**
         * Passes an unqualified SecureBoardSession binding from elsewhere in the graph through
         * under the qualifier; without that binding the graph does not compile.
         */
        @Provides
        @Singleton
        @Named("BleCardReaderDeviceManager")
        fun provideBleCardReaderDeviceManagerImpl(
                deviceManager: SecureBoardSession): SecureBoardSession = deviceManager
    }
}
