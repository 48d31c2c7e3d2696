package com.tortebex.easylink.device;

/**
 * A reader that can be connected: how it is reached, its name and its address, which identifies it.
 */
public class DeviceInfo {
    public enum CommType { BLUETOOTH }

    private final CommType commType;
    private final String deviceName;
    private final String identifier;

    public DeviceInfo(CommType commType, String deviceName, String identifier) {
        this.commType = commType;
        this.deviceName = deviceName;
        this.identifier = identifier;
    }

    public CommType getCommType() {
        return commType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIdentifier() {
        return identifier;
    }
}
