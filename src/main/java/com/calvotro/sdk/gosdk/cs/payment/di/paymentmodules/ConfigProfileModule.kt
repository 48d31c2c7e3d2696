/*
 * Provides fixed device, transaction and Bluetooth configuration objects as singletons for the
 * payment kernel. Only the build flavor depends on the environment: production or cert
 * environments report USER and all others report ENG. The transaction and Bluetooth settings are
 * constants held in anonymous objects, so changing a value means editing this module.
 */
package com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules

import com.calvotro.bluetooth.device.BluetoothDeviceState
import com.calvotro.payment.model.DataFormat
import com.calvotro.payment.model.ConnectionInfo.BuildFlavor
import com.calvotro.payment.model.ConnectionInfo.ConnectionType
import com.calvotro.payment.api.session.DataSource
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil
import com.calvotro.terminal.TransactionConfig
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Configuration Profile Module
 */
@Module
class ConfigProfileModule {
    
    /**
     * Provides the [DeviceInfo2] that describes the supported device and the build flavor.
     *
     * @return the [DeviceInfo2]
     */
    @Provides @Singleton
    fun provideConfigurationProfile(util: CSEnvironmentUtil): DeviceInfo2 =
        object: DeviceInfo2 {
            // The supported connection type is fixed to BLE whatever the environment.
            override fun getSupportedDevice(): ConnectionType = ConnectionType.BLE
            
            // Evaluated on each call rather than at creation, so it reflects the environment
            // util's current value every time it is asked.
            override fun getBuildFlavor(): BuildFlavor = if (util.isProdOrCertEnv) BuildFlavor.USER else BuildFlavor.ENG
        }
    
    /**
     * Provides the [TransactionConfig] that configures the tranaction related operations.
     *
     * @return the [TransactionConfig]
     */
    @Provides @Singleton
    fun provideKernelConfigProfile(): TransactionConfig =
        object: TransactionConfig {
            // Waits 30 seconds for card removal.
            override val removeCardTimeoutInSecs: Int = 30
            override val isSbLogsDisabled: Boolean = false
            override val isApduTraceEnabled: Boolean = false
            override val isInteracL3TestingEnabled: Boolean = false
            override val overrideTxCurrencyCode: Int = 0
            override val cardEmulationHandler: DataSource? = null
            override val overridePinBlockType: DataFormat? = null
        }
    
    
    /**
     * Provides the [BluetoothDeviceState] that configures the bluetooth related operations.
     *
     * @return the [BluetoothDeviceState]
     */
    @Provides @Singleton
    fun provideBluetoothConfigProfile(): BluetoothDeviceState =
        object: BluetoothDeviceState {
          fun getUsbTimeOutInSeconds(): Int { return 60 }
            override fun isKeepSBOn(): Boolean { return false }
            fun isLateInsertScanEnabled(): Boolean { return false }
        }

}
