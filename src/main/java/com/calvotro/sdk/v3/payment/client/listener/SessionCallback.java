/*
 * Carries reader-session status between processes as a Binder interface with two calls: a change
 * of the connected device and the failure that ends the session. Code holding an IBinder gets a
 * SessionCallback from StatusListener.asInterface. In another process that is a Proxy, which
 * writes each argument into a Parcel and sends it under a numbered code. StatusListener.onTransact
 * on the receiving side decodes that code and passes the argument to the subclass. Both sides must
 * agree on the descriptor, the codes and the argument layout.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2;
import com.calvotro.sdk.v3.payment.client.model.ScanError;

/**
 * Reports the status of a reader session: each change of the connected device, or the failure
 * that ends the session.
 */
public interface SessionCallback extends IInterface {
  void onDeviceStatusChanged(DeviceInfo2 deviceInfo) throws RemoteException;

  void onFailed(ScanError error) throws RemoteException;

  /**
   * Receiving side: the transaction codes number the methods above in order, from 1.
   */
  public static abstract class StatusListener extends Binder implements SessionCallback {
    /**
     * Written first into every request and checked by enforceInterface. It is also the key under
     * which attachInterface registers this object, so queryLocalInterface can find it.
     */
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.ISessionCallback";

    public StatusListener() {
      // Registering lets asInterface in the same process return this object directly, so calls
      // skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out; a binder of this process gives its local object, any other a proxy
     * that parcels each call.
     */
    public static SessionCallback asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      return local instanceof SessionCallback ? (SessionCallback) local : new Proxy(binder);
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
        // The int before the object is a presence marker: 0 means the sender passed null, which is
        // handed on as null without reading further. For example, onDeviceStatusChanged(null)
        // arrives as the token followed by 0.
        DeviceInfo2 deviceInfo = data.readInt() != 0 ? DeviceInfo2.CREATOR.createFromParcel(data) : null;
        onDeviceStatusChanged(deviceInfo);
        // Reached only if the callback returned normally; it marks the reply as carrying no
        // exception, which the proxy's readException checks.
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface(DESCRIPTOR);
        ScanError error = data.readInt() != 0 ? ScanError.CREATOR.createFromParcel(data) : null;
        onFailed(error);
        reply.writeNoException();
        return true;
      }
      default:
        // Binder handles the other framework codes and returns false for unknown ones.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Sends each call to a binder in another process and holds no state but that binder.
     */
    private static final class Proxy implements SessionCallback {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        // Returning the remote binder means that passing this proxy on through a parcel sends the
        // original object, not a wrapper.
        return remote;
      }

      @Override
      public void onDeviceStatusChanged(DeviceInfo2 deviceInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (deviceInfo != null) {
            data.writeInt(1);
            deviceInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Code 1 must match case 1 in onTransact. Flags 0 make the call block until the receiver
          // returns.
          remote.transact(1, data, reply, 0);
          // Rethrows here an exception that the receiving side recorded in the reply.
          reply.readException();
        } finally {
          // Both parcels go back to the pool even when transact or readException throws, and must
          // not be used afterwards.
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
