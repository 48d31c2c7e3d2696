/*
 * Delivers the result of a configuration request across a Binder boundary: code 1 carries the list
 * of DeviceInfo2 readers, and code 2 an optional TransactionError. ConfigurationHandleStub is the
 * receiving side; it checks the descriptor token and decodes each code into a call on the
 * implemented method. Its private proxy is the sending side; it parcels the arguments in the same
 * order and blocks until the receiver replies.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.TransactionError;
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2;

import java.util.List;

/**
 * Receives the reader devices a configuration request returns, or the error that stopped it.
 */
public interface ConfigurationHandle extends IInterface {
  void onSuccess(List<DeviceInfo2> devices) throws RemoteException;

  void onFailed(TransactionError error) throws RemoteException;

  /**
   * Receiving side: the transaction codes number the methods above in order, from 1.
   */
  public static abstract class ConfigurationHandleStub extends Binder implements ConfigurationHandle {
    /**
     * Must match the token the peer writes and checks; any change breaks callers built with the
     * old string.
     */
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.IConfigurationHandle";

    public ConfigurationHandleStub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out; a binder of this process gives its local object, any other a proxy
     * that parcels each call.
     */
    public static ConfigurationHandle asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      return local instanceof ConfigurationHandle ? (ConfigurationHandle) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1: {
        data.enforceInterface(DESCRIPTOR);
        // A list the sender passed as null arrives as null and an empty one as an empty list; each
        // element is rebuilt through DeviceInfo2.CREATOR.
        List<DeviceInfo2> devices = data.createTypedArrayList(DeviceInfo2.CREATOR);
        onSuccess(devices);
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface(DESCRIPTOR);
        // A flag of 0 means null; otherwise a TransactionError follows.
        TransactionError error = data.readInt() != 0 ? TransactionError.CREATOR.createFromParcel(data) : null;
        onFailed(error);
        reply.writeNoException();
        return true;
      }
      default:
        // Unrecognized codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class Proxy implements ConfigurationHandle {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        // Returns the remote binder, so the receiver stays reachable when this handle is passed
        // on.
        return remote;
      }

      @Override
      public void onSuccess(List<DeviceInfo2> devices) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes a length-prefixed typed list, which the stub's createTypedArrayList must read
          // back with the same element type.
          data.writeTypedList(devices);
          remote.transact(1, data, reply, 0);
          // Rethrows any exception the receiver reported in its reply.
          reply.readException();
        } finally {
          // Runs even if transact throws; the parcels must not be reused after this point.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onFailed(TransactionError error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (error != null) {
            data.writeInt(1);
            error.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
