package com.calvotro.payment.model;

/**
 * What a session knows about the connected reader: how it is connected, its build flavor, and
 * the secure board's identity and states as read from it (kernel type, device and provisioning
 * state, build version, payment key type, CPU id).
 */
public class ConnectionInfo {

    public enum ConnectionType { BLE }

    public enum BuildFlavor { USER, ENG }

    public enum KernelType { A, C, UNKNOWN }

    public enum DeviceState {
        TAMPER_DETECTED, UNINITIALIZED, ARMED, ROLLBACK_DETECTED, SENSORS_ENABLED_AND_LOCKED, UNKNOWN
    }

    /** The provisioning (signing) state of the secure board's keys. */
    public enum ProvisionState { NOT_PROVISIONED, MANUFACTURED, PROVISIONED, UNKNOWN }

    private ConnectionType connectionType;
    private boolean connected;
    private String sbId;
    private KernelType kernelType;
    private DeviceState deviceState;
    private ProvisionState provisionState;
    private String buildVersion;
    private String paymentKeyType;
    private String cpuId;
    private String modelNumber;
    private int flags;
    private java.util.List<ItemSplit> softwareVersions;

    public ConnectionInfo(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public ConnectionType getConnectionType() { return connectionType; }
    public void setConnectionType(ConnectionType connectionType) { this.connectionType = connectionType; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
    /** The secure board's id. */
    public String getSbId() { return sbId; }
    public void setSbId(String sbId) { this.sbId = sbId; }
    public KernelType getKernelType() { return kernelType; }
    public void setKernelType(KernelType kernelType) { this.kernelType = kernelType; }
    public DeviceState getDeviceState() { return deviceState; }
    public void setDeviceState(DeviceState deviceState) { this.deviceState = deviceState; }
    public ProvisionState getProvisionState() { return provisionState; }
    public void setProvisionState(ProvisionState provisionState) { this.provisionState = provisionState; }
    /** The signing state is the provisioning state. */
    public ProvisionState getSigningState() { return provisionState; }
    public void setSigningState(ProvisionState signingState) { this.provisionState = signingState; }
    /** The secure board's build version. */
    public String getBuildVersion() { return buildVersion; }
    public void setBuildVersion(String buildVersion) { this.buildVersion = buildVersion; }
    public String getPaymentKeyType() { return paymentKeyType; }
    public void setPaymentKeyType(String paymentKeyType) { this.paymentKeyType = paymentKeyType; }
    public String getCpuId() { return cpuId; }
    public void setCpuId(String cpuId) { this.cpuId = cpuId; }
    public String getModelNumber() { return modelNumber; }
    public String getModel() { return modelNumber; }
    public void setModelNumber(String modelNumber) { this.modelNumber = modelNumber; }
    /** The secure board's flags (PaymentConstants.CardInterface bits). */
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    /** The secure board's serial: its id. */
    public String getBoardSn() { return sbId; }
    public java.util.List<ItemSplit> getSoftwareVersions() { return softwareVersions; }
    public void setSoftwareVersions(java.util.List<ItemSplit> softwareVersions) { this.softwareVersions = softwareVersions; }
}
