/*
 * Wraps an employee record as a JSON object with no typed accessors: EmployeeField declares no
 * constants, so the data is reached only through getJSONObject. The GenericClient in client is the
 * sole state and backs JSON access, parceling and JSON building alike. validate performs no
 * checks.
 */
package com.calvotro.sdk.v3.employees;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.ExtractionStrategyEnum;
import com.calvotro.sdk.GenericClient;
import com.calvotro.sdk.GenericParcelable;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.extractors.ExtractionStrategy;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;

import org.json.JSONObject;

/**
 * A merchant's Employee record, kept as received.
 */
public class Employee extends GenericParcelable implements JSONifiable, Validator {

  enum EmployeeField implements ExtractionStrategyEnum {

    /**
     * The lone semicolon ends an empty constant list; a new constant must pass an
     * ExtractionStrategy to the constructor below.
     */
    ;

    private final ExtractionStrategy strategy;

    EmployeeField(ExtractionStrategy strategy) {
      this.strategy = strategy;
    }

    @Override
    public final ExtractionStrategy getExtractionStrategy() {
      return strategy;
    }
  }

  /**
   * Built in the field initializer, so the JSON constructor finds it ready.
   */
  private final GenericClient<Employee> client = new GenericClient<Employee>(this);

  /**
   * Shares the accessors' client with GenericParcelable.
   */
  @Override
  protected GenericClient getGenericClient() {
    return client;
  }

  public Employee() {
  }

  /**
   * The given object becomes the backing state as is.
   */
  public Employee(JSONObject payload) {
    // this() runs first, so the client exists before the payload is attached.
    this();
    client.setJsonObject(payload);
  }

  @Override
  public JSONObject getJSONObject() {
    return client.getJSONObject();
  }


  /**
   * Performs no checks and never throws.
   */
  @Override
  public void validate() {
  }

  public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>() {
    @Override
    public Employee createFromParcel(Parcel in) {
      // Same read order as GenericParcelable writes: the JSON payload, the bundle, the change log.
      Employee temp = new Employee(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(in).unwrap());
      // The payload bundle uses the Creator's class loader and the change log none; they are read
      // in this order.
      temp.client.setBundle(in.readBundle(getClass().getClassLoader()));
      temp.client.setChangeLog(in.readBundle());
      return temp;
    }

    // newArray(4) returns four null slots.
    @Override
    public Employee[] newArray(int size) {
      return new Employee[size];
    }
  };

  /**
   * Builds an Employee from a JSONObject and reports Employee as the built class.
   */
  public static final JSONifiable.Creator<Employee> JSON_CREATOR = new JSONifiable.Creator<Employee>() {
    @Override
    public Employee create(JSONObject in) {
      return new Employee(in);
    }

    @Override
    public Class<Employee> getCreatedClass() {
      return Employee.class;
    }
  };
}
