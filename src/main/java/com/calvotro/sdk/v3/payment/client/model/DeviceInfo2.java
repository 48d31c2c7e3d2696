/*
 * Describes a device, covering identifiers, Bluetooth details, battery, connection, firmware and
 * signing state, and a list of version records, all stored in one GenericClient per instance.
 * Setters hand each value with its DeviceField constant to the client and return the client's
 * result typed as DeviceInfo2. Getters read back through client.cacheGet with the same constant.
 * The versionInfo field is a list of VersionInfo records, set with setArrayRecord and extracted
 * through VersionInfo.JSON_CREATOR. Objects are built empty, from a JSONObject, or from a Parcel.
 */
package com.calvotro.sdk.v3.payment.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.BasicExtractionStrategy;
import com.calvotro.sdk.extractors.EnumExtractionStrategy;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.extractors.RecordListExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import java.util.List;

import org.json.JSONObject;

public class DeviceInfo2 extends GenericParcelable implements JSONifiable, Validator {

  /**
   * Constant names mix styles: sbId, cpuId and versionInfo are camel case, while the rest use
   * underscores. The accessor names are camel case throughout, so each accessor has to be matched
   * to its constant by reading the body, for example setKernelType writes kernel_type.
   */
  enum DeviceField implements ExtractionStrategyEnum {
    sbId(BasicExtractionStrategy.instance(Integer.class)),
    cpuId(BasicExtractionStrategy.instance(String.class)),
    kernel_type(BasicExtractionStrategy.instance(String.class)),
    bluetooth_identifier(BasicExtractionStrategy.instance(String.class)),
    bluetooth_name(BasicExtractionStrategy.instance(String.class)),
    serial_no(BasicExtractionStrategy.instance(String.class)),
    battery_level(BasicExtractionStrategy.instance(Integer.class)),
    connected(BasicExtractionStrategy.instance(Boolean.class)),
    model_number(BasicExtractionStrategy.instance(String.class)),
    manufacturer_name(BasicExtractionStrategy.instance(String.class)),
    ble_firmware_version(BasicExtractionStrategy.instance(String.class)),
    secure_board_build_version(BasicExtractionStrategy.instance(String.class)),
    dfu_mode(BasicExtractionStrategy.instance(Boolean.class)),
    /**
     * device_state and signing_state are read back as DeviceState and SigningState enums, not as
     * strings.
     */
    device_state(EnumExtractionStrategy.instance(DeviceState.class)),
    signing_state(EnumExtractionStrategy.instance(SigningState.class)),
    /**
     * A list strategy: each element is built by VersionInfo.JSON_CREATOR, so changes to
     * VersionInfo's fields change what each element here holds.
     */
    versionInfo(RecordListExtractionStrategy.instance(VersionInfo.JSON_CREATOR)),
    payment_key_type(BasicExtractionStrategy.instance(String.class))
    ;

    private final ExtractionStrategy strategy;

    DeviceField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Created by the field initializer with this object as owner, before any constructor body, so
   * the JSONObject constructor can use it at once.
   */
  private final GenericClient<DeviceInfo2> client = new GenericClient<DeviceInfo2>(this);

  protected GenericClient getGenericClient() {
    return client;
  }

  public DeviceInfo2() {
  }

  /**
   * Delegates to this() and then gives the payload to the client; the getters below read from that
   * client.
   */
  public DeviceInfo2(JSONObject payload) {
    this();
    client.setJsonObject(payload);
  }

  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }

  public final DeviceInfo2 setSbId(Integer value) {
    return client.setOther(value, DeviceField.sbId);
  }

  public final DeviceInfo2 setCpuId(String value) {
    return client.setOther(value, DeviceField.cpuId);
  }

  public final DeviceInfo2 setKernelType(String value) {
    return client.setOther(value, DeviceField.kernel_type);
  }

  public final DeviceInfo2 setBluetoothIdentifier(String value) {
    return client.setOther(value, DeviceField.bluetooth_identifier);
  }

  public final DeviceInfo2 setBluetoothName(String value) {
    return client.setOther(value, DeviceField.bluetooth_name);
  }

  public final DeviceInfo2 setSerialNo(String value) {
    return client.setOther(value, DeviceField.serial_no);
  }

  public final DeviceInfo2 setBatteryLevel(Integer value) {
    return client.setOther(value, DeviceField.battery_level);
  }

  public final DeviceInfo2 setConnected(Boolean value) {
    return client.setOther(value, DeviceField.connected);
  }

  public final DeviceInfo2 setModelNumber(String value) {
    return client.setOther(value, DeviceField.model_number);
  }

  public final DeviceInfo2 setManufacturerName(String value) {
    return client.setOther(value, DeviceField.manufacturer_name);
  }

  public final DeviceInfo2 setBleFirmwareVersion(String value) {
    return client.setOther(value, DeviceField.ble_firmware_version);
  }

  public final DeviceInfo2 setSecureBoardBuildVersion(String value) {
    return client.setOther(value, DeviceField.secure_board_build_version);
  }

  public final DeviceInfo2 setDfuMode(Boolean value) {
    return client.setOther(value, DeviceField.dfu_mode);
  }

  public final DeviceInfo2 setDeviceState(DeviceState value) {
    return client.setOther(value, DeviceField.device_state);
  }

  public final DeviceInfo2 setSigningState(SigningState value) {
    return client.setOther(value, DeviceField.signing_state);
  }

  /**
   * Uses setArrayRecord because the field holds a list of records, matching the list strategy
   * declared on versionInfo.
   */
  public final DeviceInfo2 setVersionInfo(List<VersionInfo> value) {
    return client.setArrayRecord(value, DeviceField.versionInfo);
  }

  public final DeviceInfo2 setPaymentKeyType(String value) {
    return client.setOther(value, DeviceField.payment_key_type);
  }

  public void validate() {

  }

  /**
   * Each getter calls cacheGet with the same constant its setter writes, and its return type
   * matches the class given to that constant's strategy, for example String for kernel_type.
   */
  public final String getKernelType() {
    return client.cacheGet(DeviceField.kernel_type);
  }

  public final String getBluetoothIdentifier() {
    return client.cacheGet(DeviceField.bluetooth_identifier);
  }

  public final String getBluetoothName() {
    return client.cacheGet(DeviceField.bluetooth_name);
  }

  public final String getSerialNo() {
    return client.cacheGet(DeviceField.serial_no);
  }

  /**
   * Integer, matching battery_level's Integer strategy; sbId is the other Integer field.
   */
  public final Integer getBatteryLevel() {
    return client.cacheGet(DeviceField.battery_level);
  }

  public final Boolean getConnected() {
    return client.cacheGet(DeviceField.connected);
  }

  public final String getModelNumber() { return client.cacheGet(DeviceField.model_number); }

  public final String getManufacturerName() {
    return client.cacheGet(DeviceField.manufacturer_name);
  }

  public final String getBleFirmwareVersion() {
    return client.cacheGet(DeviceField.ble_firmware_version);
  }

  public final String getSecureBoardBuildVersion() {
    return client.cacheGet(DeviceField.secure_board_build_version);
  }

  public final Boolean getDfuMode() {
    return client.cacheGet(DeviceField.dfu_mode);
  }

  /**
   * Returns the DeviceState enum produced by the enum strategy on device_state.
   */
  public final DeviceState getDeviceState() {
    return client.cacheGet(DeviceField.device_state);
  }

  public final SigningState getSigningState() {
    return client.cacheGet(DeviceField.signing_state);
  }

  public final String getPaymentKeyType() {
    return client.cacheGet(DeviceField.payment_key_type);
  }

  public static final Parcelable.Creator<DeviceInfo2> CREATOR = new Parcelable.Creator<DeviceInfo2>() {
    @Override
    public DeviceInfo2 createFromParcel(Parcel in) {
      // Reads in a fixed sequence: wrapped JSON, then a Bundle with the Creator's class loader,
      // then the change-log Bundle, which must match the order the Parcel was written in.
      DeviceInfo2 temp = new DeviceInfo2(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      temp.getGenericClient().setBundle(in.readBundle(getClass().getClassLoader()));
      temp.getGenericClient().setChangeLog(in.readBundle());
      return temp;
    }

    @Override
    public DeviceInfo2[] newArray(int size) {
      return new DeviceInfo2[size];
    }
  };

  /**
   * Creates a DeviceInfo2 from a JSONObject for callers that take a JSONifiable.Creator.
   */
  public static final JSONifiable.Creator<DeviceInfo2> JSON_CREATOR = new JSONifiable.Creator<DeviceInfo2>() {
    @Override
    public DeviceInfo2 create(JSONObject in) {
      return new DeviceInfo2(in);
    }

    @Override
    public Class<DeviceInfo2> getCreatedClass() {
      return DeviceInfo2.class;
    }
  };
}
