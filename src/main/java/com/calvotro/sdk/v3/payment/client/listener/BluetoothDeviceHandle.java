/*
 * Carries progress callbacks for a process run on a reader across a Binder boundary, as
 * synchronous calls. The stub is the receiving side: its constructor registers it under a
 * descriptor so that asInterface can hand back the same object within one process, and onTransact
 * unpacks each incoming code into a call on the implemented method. The nested proxy is the
 * sending side: each of its methods writes the descriptor token and the arguments into a parcel,
 * sends it with the matching code, and rethrows any exception the receiver reported. Nothing ties
 * the proxy's codes and argument order to onTransact's except that both must agree.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.TransactionError;

/**
 * Follows a process run on a reader (an update or a setup): each of its steps, its progress, and
 * its end or failure.
 */
public interface BluetoothDeviceHandle extends IInterface {
  void onFailed(TransactionError error) throws RemoteException;

  void onConnectingDevice() throws RemoteException;

  void onStartingProcess() throws RemoteException;

  void onDisconnectingDevice() throws RemoteException;

  void onProcessUpdate(String message, long progress, String detail) throws RemoteException;

  void onProcessCompleted() throws RemoteException;

  void onCheckingForUpdate() throws RemoteException;

  void onNoUpdate() throws RemoteException;

  /**
   * Receiving side: the transaction codes number the methods above in order, from 1.
   */
  public static abstract class BluetoothDeviceHandleStub extends Binder implements BluetoothDeviceHandle {
    /**
     * Every call writes this token first and the receiver checks it, so the proxy and the stub
     * must use this exact string; changing it breaks any peer built with the old one.
     */
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.IBluetoothDeviceHandle";

    public BluetoothDeviceHandleStub() {
      // Registering here is what lets queryLocalInterface in asInterface find this object, so
      // callers in the same process skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out; a binder of this process gives its local object, any other a proxy
     * that parcels each call.
     */
    public static BluetoothDeviceHandle asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      // A local object of another type, or no local object at all, yields a proxy over the binder.
      return local instanceof BluetoothDeviceHandle ? (BluetoothDeviceHandle) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
      // Answers the platform's interface query with the descriptor, without checking any interface
      // token.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1: {
        // Throws SecurityException when the incoming token is not this descriptor, so calls meant
        // for another interface never reach the methods.
        data.enforceInterface(DESCRIPTOR);
        // The leading int is a null flag: 0 means the sender passed null, and any other value
        // means a TransactionError follows in the parcel.
        TransactionError error = data.readInt() != 0 ? TransactionError.CREATOR.createFromParcel(data) : null;
        onFailed(error);
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface(DESCRIPTOR);
        onConnectingDevice();
        reply.writeNoException();
        return true;
      }
      case 3: {
        data.enforceInterface(DESCRIPTOR);
        onStartingProcess();
        reply.writeNoException();
        return true;
      }
      case 4: {
        data.enforceInterface(DESCRIPTOR);
        onDisconnectingDevice();
        reply.writeNoException();
        return true;
      }
      case 5: {
        data.enforceInterface(DESCRIPTOR);
        // Reads must follow the proxy's write order exactly (string, long, string); swapping any
        // of them would misread every later field.
        String message = data.readString();
        long progress = data.readLong();
        String detail = data.readString();
        // The reply is written only after the method returns, so the sending thread stays blocked
        // for as long as this callback runs.
        onProcessUpdate(message, progress, detail);
        reply.writeNoException();
        return true;
      }
      case 6: {
        data.enforceInterface(DESCRIPTOR);
        onProcessCompleted();
        reply.writeNoException();
        return true;
      }
      case 7: {
        data.enforceInterface(DESCRIPTOR);
        onCheckingForUpdate();
        reply.writeNoException();
        return true;
      }
      case 8: {
        data.enforceInterface(DESCRIPTOR);
        onNoUpdate();
        reply.writeNoException();
        return true;
      }
      default:
        // Codes outside 1 to 8 are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Sending side, used when the binder belongs to another process; it holds no state except the
     * remote binder.
     */
    private static final class Proxy implements BluetoothDeviceHandle {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        // Returns the remote binder rather than this proxy, so passing the handle on still reaches
        // the same receiver.
        return remote;
      }

      @Override
      public void onFailed(TransactionError error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes the null flag the stub reads back, so a null error arrives as null instead of
          // failing.
          if (error != null) {
            data.writeInt(1);
            error.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Flags 0 make this a two-way call: it blocks until the receiver's onTransact has
          // written its reply.
          remote.transact(1, data, reply, 0);
          // Rethrows on this side any exception the receiver wrote into the reply.
          reply.readException();
        } finally {
          // Both parcels go back to the pool even when transact or readException throws, so they
          // must not be used after this point.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onConnectingDevice() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onStartingProcess() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onDisconnectingDevice() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(4, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onProcessUpdate(String message, long progress, String detail) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(message);
          data.writeLong(progress);
          data.writeString(detail);
          // Progress is sent as a long with whatever range the caller chooses; a null message or
          // detail string arrives as null.
          remote.transact(5, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onProcessCompleted() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onCheckingForUpdate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(7, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onNoUpdate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(8, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
