/*
 * Passes the outcome of a reader configuration step across a Binder boundary as one of two
 * synchronous calls: code 1 for success, and code 2 for failure with an optional ScanError.
 * Callback is the receiving side and turns incoming codes back into method calls, while its
 * private proxy parcels each call for a binder in another process.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.ScanError;

/**
 * Told whether the reader's configuration (key injection) succeeded.
 */
public interface ConfigListener extends IInterface {
  void onSuccess() throws RemoteException;

  void onFailed(ScanError error) throws RemoteException;

  /**
   * Receiving side: the transaction codes number the methods above in order, from 1.
   */
  public static abstract class Callback extends Binder implements ConfigListener {
    /**
     * Both sides must carry this exact token; a mismatch makes enforceInterface reject the call.
     */
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.IConfigListener";

    public Callback() {
      // Lets asInterface return this object directly to callers in the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out; a binder of this process gives its local object, any other a proxy
     * that parcels each call.
     */
    public static ConfigListener asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      return local instanceof ConfigListener ? (ConfigListener) local : new Proxy(binder);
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
        onSuccess();
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface(DESCRIPTOR);
        // A flag of 0 stands for a null error; any other value means a ScanError was parceled
        // after it.
        ScanError error = data.readInt() != 0 ? ScanError.CREATOR.createFromParcel(data) : null;
        onFailed(error);
        reply.writeNoException();
        return true;
      }
      default:
        // Codes other than 1 and 2 fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class Proxy implements ConfigListener {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onSuccess() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A two-way call that returns only after the receiver's onSuccess has finished and
          // replied.
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          // The parcels are recycled in every case, including when the call throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onFailed(ScanError error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Mirrors the flag the stub checks, so a null error crosses as null.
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
