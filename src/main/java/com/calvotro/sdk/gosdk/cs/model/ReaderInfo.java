/*
 * Holds the state of one card reader as a mutable value that Android can pass between components
 * as a Parcelable. The two static factories fill in the identity fields, and setters update status
 * such as battery, pairing, reachability and firmware versions afterwards. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and CREATOR rebuilds instances
 * through that constructor. The reader type travels as its enum constant name, and null is
 * allowed.
 */
package com.calvotro.sdk.gosdk.cs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields the factories do not set keep Java defaults until a setter runs: false for flags, 0 for
 * battery and null for strings and readerType.
 */
public class ReaderInfo implements Parcelable {
    private String bluetoothIdentifier;
    private String bluetoothName;
    private int battery;
    private ReaderType readerType;
    private String serialNo;
    private boolean connected;
    private String spFirmwareVersion;
    private String bleFirmwareVersion;
    private boolean paired;
    private boolean reachable;
    private boolean resetRequired;
    private boolean dfuMode;

    /**
     * Sets only the type (always C600) and the two Bluetooth fields, so connected is false and
     * serialNo is null on the result.
     */
    public static ReaderInfo createTeaLeafReaderType(String bluetoothIdentifier,String bluetoothName){
        ReaderInfo readerInfo =  new ReaderInfo();
        readerInfo.readerType = ReaderType.C600;
        readerInfo.bluetoothIdentifier = bluetoothIdentifier;
        readerInfo.bluetoothName = bluetoothName;
        return readerInfo;
    }
    /**
     * Fills the five identity fields; battery stays 0, the four status flags stay false and both
     * firmware versions stay null.
     */
    public static ReaderInfo createReaderInfo(
            ReaderType readerType, boolean connected, String serialNo, String bluetoothIdentifier, String bluetoothName) {
        ReaderInfo readerInfo = new ReaderInfo();
        readerInfo.connected = connected;
        readerInfo.serialNo = serialNo;
        readerInfo.readerType = readerType;
        readerInfo.bluetoothIdentifier = bluetoothIdentifier;
        readerInfo.bluetoothName = bluetoothName;
        return readerInfo;
    }

    /**
     * Checks whether the reader is C600
     *
     * @return true if the reader is C600, false otherwise.
     */
    public boolean isC600() {
        // A null readerType compares unequal to C600, so this returns false for it.
        return ReaderType.C600 == readerType;
    }

    /**
     * Indicates whether this reader supports Bluetooth communication
     *
     * @return true if this reader supports Bluetooth communication
     */
    public boolean isBluetoothReader() {
        // Uses the same test as isC600, so it is true exactly when the type is C600 and false for
        // null.
        return ReaderType.C600 == readerType;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getBluetoothIdentifier() {
        return bluetoothIdentifier;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public boolean isResetRequired() {
        return resetRequired;
    }

    public void setResetRequired(boolean resetRequired) {
        this.resetRequired = resetRequired;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public boolean isDfuMode() {
        return dfuMode;
    }

    public void setDfuMode(boolean dfuMode) {
        this.dfuMode = dfuMode;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
    public String getBleFirmwareVersion() {
        return bleFirmwareVersion;
    }

    public void setBleFirmwareVersion(String bleFirmwareVersion) {
        this.bleFirmwareVersion = bleFirmwareVersion;
    }

    public String getSpFirmwareVersion() {
        return spFirmwareVersion;
    }

    public void setSpFirmwareVersion(String spFirmwareVersion) {
        this.spFirmwareVersion = spFirmwareVersion;
    }

    /**
     * Leaves every field at its default, and both static factories start from it.
     */
    public ReaderInfo() {
    }

    @Override
    public String toString() {
        // The leading newline puts each reader on its own line when several are printed one after
        // another.
        return "\nbluetoothIdentifier : " + bluetoothIdentifier +" || bluetoothName : "+ bluetoothName +" || battery : " + battery + " || readerType : " + readerType + " || serialNo : " + serialNo
                + " || isConnected : " + connected + " || isPaired : " + paired + " || isReachable : " + reachable + " || bleFirmwareVersion : " + bleFirmwareVersion + " || spFirmwareVersion : " + spFirmwareVersion;
    }


    /**
     * Reads in exactly the order writeToParcel writes; each boolean was written as one byte, and
     * any nonzero byte reads back as true.
     */
    public ReaderInfo(Parcel in) {
        connected = in.readByte() != 0;
        serialNo = in.readString();
        bluetoothIdentifier = in.readString();
        bluetoothName = in.readString();
        resetRequired = in.readByte() != 0;
        paired = in.readByte() != 0;
        reachable = in.readByte() != 0;
        dfuMode = in.readByte() != 0;
        battery = in.readInt();
        bleFirmwareVersion = in.readString();
        spFirmwareVersion = in.readString();
        String type = in.readString();
        // A name such as "C600" maps back through valueOf, which throws IllegalArgumentException
        // for a name that is not a current constant.
        readerType = type == null ? null : ReaderType.valueOf(type);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances, and newArray lets the platform
     * allocate typed arrays.
     */
    public static final Creator<ReaderInfo> CREATOR = new Creator<ReaderInfo>() {
        @Override
        public ReaderInfo createFromParcel(Parcel in) {
            return new ReaderInfo(in);
        }

        @Override
        public ReaderInfo[] newArray(int size) {
            return new ReaderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match ReaderInfo(Parcel): connected, serialNo, the two Bluetooth strings,
        // four flag bytes, battery, the two firmware versions, then the reader type.
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeString(serialNo);
        dest.writeString(bluetoothIdentifier);
        dest.writeString(bluetoothName);
        dest.writeByte((byte) (resetRequired ? 1 : 0));
        dest.writeByte((byte) (paired ? 1 : 0));
        dest.writeByte((byte) (reachable ? 1 : 0));
        dest.writeByte((byte) (dfuMode ? 1 : 0));
        dest.writeInt(battery);
        dest.writeString(bleFirmwareVersion);
        dest.writeString(spFirmwareVersion);
        // The type goes out by name(), so renaming a constant stops older parcels from being read;
        // null is written as a null string.
        dest.writeString(readerType == null ? null : readerType.name());
    }

    /**
     * Each constant carries a standard model name and a second model name, exposed by the two
     * getters.
     */
    public enum ReaderType {
        C600("CLOVER_C600", "CLOVER_SB_C600"),
        ;

        private final String modelName;
        private final String sbModelName;

        ReaderType(String modelName, String sbModelName) {
            this.modelName = modelName;
            this.sbModelName = sbModelName;
        }

        public final String getModelName() {
            return modelName;
        }

        public final String getSbModelName() {
            return sbModelName;
        }
    }
}
