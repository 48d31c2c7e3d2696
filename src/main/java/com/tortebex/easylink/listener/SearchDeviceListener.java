package com.tortebex.easylink.listener;

import com.tortebex.easylink.device.DeviceInfo;

/**
 * Told each device a search finds, and when the search ends.
 */
public interface SearchDeviceListener {
    void discoverOneDevice(DeviceInfo deviceInfo);

    void discoverComplete();
}
