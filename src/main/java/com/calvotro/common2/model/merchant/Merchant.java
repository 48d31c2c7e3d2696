/*
 * Holds a merchant record as a JSONObject and turns its keys into typed values only when they are
 * asked for. The MerchantField constants each decode one key, and loadField stores each result in
 * a cache slot indexed by the constant's ordinal, so a field is decoded at most once until a
 * setter clears its slot. Setters write straight into the same JSONObject, note the changed key in
 * changeLog, and reset that slot. validate reads fields through the same cache and enforces
 * required fields and length limits. Parcel transfer writes the JSON, then bundle, then changeLog,
 * and CREATOR reads them back in that order.
 */
package com.calvotro.common2.model.merchant;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.v3.JsonParcelHelper;
import com.calvotro.sdk.v3.Validator;
import com.calvotro.sdk.v3.base.Address;
import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.sdk.v3.base.Tender;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.Shift;
import com.calvotro.sdk.v3.inventory.Item;
import com.calvotro.sdk.v3.inventory.ModifierGroup;
import com.calvotro.sdk.v3.inventory.Tag;
import com.calvotro.sdk.v3.inventory.TaxRate;
import com.calvotro.sdk.v3.merchant.MerchantPlan;
import com.calvotro.sdk.v3.merchant.MerchantProperties;
import com.calvotro.sdk.v3.merchant.TipSuggestion;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.order.OrderType;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.printer.Printer;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every typed getter and validate go through loadField, so they all see the live JSONObject as
 * modified by the setters.
 */
public final class Merchant implements android.os.Parcelable, JSONifiable, Validator {
    /**
     * The new Merchant keeps a reference to the given object rather than a copy, because the
     * constructor stores it as is.
     */
    private static final JSONifiable.Creator<Merchant> JSON_CREATOR = new JSONifiable.Creator<Merchant>() {
      public final Merchant create(JSONObject object) {
        return new Merchant(object); }
    };
    /**
     * Reads the three parts in exactly the order writeToParcel writes them; changing the order on
     * either side would hand the JSON bytes to readBundle.
     */
    public static final android.os.Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
      public final Merchant createFromParcel(Parcel parcel) {
        Merchant o = new Merchant(JsonParcelHelper.ObjectWrapper.CREATOR.createFromParcel(parcel).unwrap());
        // The bundle is read with the class loader of this creator class, while changeLog below
        // uses the default loader.
        o.bundle = parcel.readBundle(getClass().getClassLoader());
        o.changeLog = parcel.readBundle();
        return o; }
      public final Merchant[] newArray(int size) {
        return new Merchant[size]; }
    };

    /**
     * Each constant's name must equal its JSON key, because loadField tests has(field.name()), and
     * its ordinal is its slot in cache and loaded, so renaming a constant changes the key it
     * reads.
     */
    enum MerchantField {
      id {
          public final Object readValue(Merchant object) {
            // loadField calls readValue only after has() is true, so this test catches a key whose
            // value is JSON null and maps it to null.
            if(object.getJSONObject().isNull("id")) {
              return null;
            }
            return object.getJSONObject().optString("id"); }
        },
      name {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("name")) {
              return null;
            }
            return object.getJSONObject().optString("name"); }
        },
      owner {
          public final Object readValue(Merchant object) {
            // A value that is not a JSON object, such as a string, yields null here even though
            // the key is present.
            if(object.getJSONObject().optJSONObject("owner") != null) {
              return new Employee(object.getJSONObject().optJSONObject("owner"));
            }
            return null; }
        },
      address {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().optJSONObject("address") != null) {
              return new Address(object.getJSONObject().optJSONObject("address"));
            }
            return null; }
        },
      phoneNumber {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("phoneNumber")) {
              return null;
            }
            return object.getJSONObject().optString("phoneNumber"); }
        },
      website {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("website")) {
              return null;
            }
            return object.getJSONObject().optString("website"); }
        },
      createdTime {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("createdTime")) {
              return null;
            }
            // optLong turns a numeric string into a long and gives 0 for a value that cannot be
            // read as a number; the result is returned boxed as a Long.
            return object.getJSONObject().optLong("createdTime"); }
        },
      merchantPlan {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().optJSONObject("merchantPlan") != null) {
              return new MerchantPlan(object.getJSONObject().optJSONObject("merchantPlan"));
            }
            return null; }
        },
      properties {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().optJSONObject("properties") != null) {
              return new MerchantProperties(object.getJSONObject().optJSONObject("properties"));
            }
            return null; }
        },
      gateway {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().optJSONObject("gateway") != null) {
              return new Gateway(object.getJSONObject().optJSONObject("gateway"));
            }
            return null; }
        },
      /**
       * Expects the value to be an object holding an "elements" array; for example
       * {"elements":[{..},5,{..}]} yields a two-item list, because entries that are not objects
       * are skipped.
       */
      tipSuggestions {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("tipSuggestions")) {
              return null;
            }
            ArrayList<TipSuggestion> objectList = new ArrayList<TipSuggestion>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("tipSuggestions").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new TipSuggestion(jsonObject));
              }
            }
            // The list is wrapped as unmodifiable, so callers cannot change the cached list in
            // place.
            return Collections.unmodifiableList(objectList); }
        },
      employees {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("employees")) {
              return null;
            }
            ArrayList<Employee> objectList = new ArrayList<Employee>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("employees").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Employee(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      items {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("items")) {
              return null;
            }
            ArrayList<Item> objectList = new ArrayList<Item>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("items").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Item(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      tags {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("tags")) {
              return null;
            }
            ArrayList<Tag> objectList = new ArrayList<Tag>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("tags").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Tag(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      tenders {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("tenders")) {
              return null;
            }
            ArrayList<Tender> objectList = new ArrayList<Tender>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("tenders").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Tender(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      shifts {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("shifts")) {
              return null;
            }
            ArrayList<Shift> objectList = new ArrayList<Shift>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("shifts").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Shift(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      orders {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("orders")) {
              return null;
            }
            ArrayList<Order> objectList = new ArrayList<Order>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("orders").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Order(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      payments {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("payments")) {
              return null;
            }
            ArrayList<Payment> objectList = new ArrayList<Payment>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("payments").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Payment(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      taxRates {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("taxRates")) {
              return null;
            }
            ArrayList<TaxRate> objectList = new ArrayList<TaxRate>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("taxRates").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new TaxRate(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      printers {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("printers")) {
              return null;
            }
            ArrayList<Printer> objectList = new ArrayList<Printer>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("printers").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new Printer(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      modifierGroups {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("modifierGroups")) {
              return null;
            }
            ArrayList<ModifierGroup> objectList = new ArrayList<ModifierGroup>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("modifierGroups").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new ModifierGroup(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      orderTypes {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().isNull("orderTypes")) {
              return null;
            }
            ArrayList<OrderType> objectList = new ArrayList<OrderType>();
            JSONArray jsonArray = object.getJSONObject().optJSONObject("orderTypes").optJSONArray("elements");
            for(int i=0;i < jsonArray.length();i++) {
              JSONObject jsonObject = jsonArray.optJSONObject(i);
              if(jsonObject != null) {
                objectList.add(new OrderType(jsonObject));
              }
            }
            return Collections.unmodifiableList(objectList); }
        },
      /**
       * Read the same way as owner and address: only a nested JSON object produces a value.
       */
      reseller {
          public final Object readValue(Merchant object) {
            if(object.getJSONObject().optJSONObject("reseller") != null) {
              return new Reference(object.getJSONObject().optJSONObject("reseller"));
            }
            return null; }
        };
      /**
       * Called only from loadField, and only when the key exists, so each implementation handles
       * present values and explicit JSON null.
       */
      public abstract Object readValue(Merchant merchant);
    }

    /**
     * Created lazily by getJSONObject and changed in place by the setters, so all getters read
     * this one object.
     */
    private JSONObject json = null;
    /**
     * Set only by CREATOR and written back out by writeToParcel; nothing else in the class reads
     * it.
     */
    private Bundle bundle = null;
    /**
     * Collects the keys passed through setters; the values are always null, so only the key marks
     * a field as changed.
     */
    private Bundle changeLog = null;
    /**
     * Allocated together with loaded on the first loadField call, one slot per MerchantField
     * ordinal.
     */
    private Object[] cache = null;
    // Per field: 0 = not read yet, 1 = absent from the JSON, 2 = value cached
    private byte[] loaded = null;

    /**
     * Leaves its result in cache[index] for the caller to read. For json {"name":"X"}, the first
     * call for name stores "X" and marks it 2, and a later call does nothing until a setter resets
     * the slot.
     */
    private void loadField(int index) {
      if(cache == null) {
        final int length = MerchantField.values().length;
        cache = new Object[length];
        loaded = new byte[length];
      }
      if(loaded[index] == 0) {
        MerchantField field = MerchantField.values()[index];
        // has() is also true for an explicit JSON null, so that case is marked 2 with a null
        // value, while a missing key is marked 1; both leave the getter returning null.
        if(getJSONObject().has(field.name())) {
          cache[index] = field.readValue(this);
          loaded[index] = 2;
        }
        else {
          loaded[index] = 1;
        }
    } }

    /**
     * Returns null when the key is missing, is JSON null, or is not an object; otherwise it
     * returns the same cached instance on each call.
     */
    public final MerchantProperties getProperties() {
      final int index = MerchantField.properties.ordinal();
      loadField(index);
      return (MerchantProperties) cache[index]; 
    }

    public final Gateway getGateway() {
      final int index = MerchantField.gateway.ordinal();
      loadField(index);
      return (Gateway) cache[index]; 
    }
    
    /**
     * The JSONObject is created on first use by getJSONObject.
     */
    public Merchant() {
    }

    /**
     * Later setters modify the caller's JSONObject directly, because the reference is kept rather
     * than copied.
     */
    public Merchant(JSONObject json) {
      this.json = json;
    }

    /**
     * Never returns null, so the getters and setters can use it without a check.
     */
    public final JSONObject getJSONObject() {
      if(json == null) {
        json = new JSONObject();
      }
      return json; 
    }

    /**
     * The checks run in this order, and the first one that fails throws IllegalArgumentException;
     * reading each field also fills its cache slot as a side effect.
     */
    public final void validate() {
      {
        final int index = MerchantField.id.ordinal();
        loadField(index);
        final String thisObject = (String) cache[index];
        // The limit is inclusive: an id of 13 characters passes and one of 14 fails; a missing id
        // is allowed.
        if(thisObject != null && thisObject.length() > 13) {
          throw new IllegalArgumentException("Maximum string length exceeded for 'id'"); }
      }
      {
        final int index = MerchantField.name.ordinal();
        loadField(index);
        final String thisObject = (String) cache[index];
        // Fails when name is missing or JSON null; a 127-character name passes and one of 128
        // fails.
        if(thisObject == null) {
          throw new IllegalArgumentException("'name' is required to be non-null"); }
        if(thisObject != null && thisObject.length() > 127) {
          throw new IllegalArgumentException("Maximum string length exceeded for 'name'"); }
      }
      {
        final int index = MerchantField.owner.ordinal();
        loadField(index);
        final Employee thisObject = (Employee) cache[index];
        // Passes only when owner is present as a JSON object, since other value types also decode
        // to null.
        if(thisObject == null) {
          throw new IllegalArgumentException("'owner' is required to be non-null");
        }
      }
      {
        final int index = MerchantField.phoneNumber.ordinal();
        loadField(index);
        final String thisObject = (String) cache[index];
        // At most 21 characters; a missing number passes.
        if(thisObject != null && thisObject.length() > 21) {
          throw new IllegalArgumentException("Maximum string length exceeded for 'phoneNumber'"); }
      }
      {
        final int index = MerchantField.website.ordinal();
        loadField(index);
        final String thisObject = (String) cache[index];
        // At most 255 characters; a missing website passes.
        if(thisObject != null && thisObject.length() > 255) {
          throw new IllegalArgumentException("Maximum string length exceeded for 'website'"); }
      }
    }

    /**
     * The argument must be non-null, because its JSONObject is read at once; that JSONObject is
     * put by reference, so later changes to the argument show in this merchant's JSON.
     */
    public final Merchant setProperties(MerchantProperties object) {
      if(changeLog == null) {
        changeLog = new Bundle();
      }
      // Marks the key before the write, so the change log gets the key even if put then throws.
      changeLog.putString("properties", null);
      try {
        getJSONObject().put("properties", object.getJSONObject());
      }
      catch (JSONException e) {
        // JSONException is checked, so it is rethrown wrapped as an unchecked
        // IllegalArgumentException.
        throw new IllegalArgumentException(e);
      }
      MerchantField field = MerchantField.properties;
      // Resetting the slot to 0 makes the next getProperties decode the new value; if cache was
      // never allocated, there is nothing stale to clear.
      if(cache != null) {
        int i = field.ordinal();
        cache[i] = null;
        loaded[i] = 0;
      }
      return this;
    }

    /**
     * Follows the same steps as setProperties for the "gateway" key, including the non-null
     * requirement on the argument.
     */
    public final Merchant setGateway(Gateway object) {
      if(changeLog == null) {
        changeLog = new Bundle();
      }
      changeLog.putString("gateway", null);
      try {
        getJSONObject().put("gateway", object.getJSONObject());
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
      // Without this reset, getGateway would keep returning the Gateway decoded from the old
      // value.
      MerchantField field = MerchantField.gateway;
      if(cache != null) {
        int i = field.ordinal();
        cache[i] = null;
        loaded[i] = 0;
      }
      return this;
    }

    /**
     * Prints the JSON text together with both bundles.
     */
    public final String toString() {
      String thisStr = getJSONObject().toString();
      if(bundle != null) {
        // Called only for its side effect and the result is dropped; on an Android Bundle read
        // from a parcel, isEmpty makes it unpack its contents so the printed form shows them.
        bundle.isEmpty(); }
      if(changeLog != null) {
        changeLog.isEmpty(); }
      return "Clover{json='" + thisStr + "'" + ", bundle=" + bundle
        + ", changeLog=" + changeLog + "}";
    }

    public final int describeContents() {
      // No file descriptors are written, so there are no content flags to report.
      return 0;
    }

    /**
     * The flags argument is ignored and 0 is passed on; the write order here must stay in step
     * with the reads in CREATOR.
     */
    public final void writeToParcel(android.os.Parcel dest, int flags) {
      JsonParcelHelper.wrap(getJSONObject()).writeToParcel(dest, 0);
      dest.writeBundle(bundle);
      dest.writeBundle(changeLog);
    }

  }
