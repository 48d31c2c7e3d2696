/*
 * Reports the reader connection type the device supports and its build flavor.
 */
package com.calvotro.payment.data;

import com.calvotro.payment.model.ConnectionInfo;

public interface DeviceInfo2 {

    ConnectionInfo.ConnectionType getSupportedDevice();
    ConnectionInfo.BuildFlavor getBuildFlavor();
}
