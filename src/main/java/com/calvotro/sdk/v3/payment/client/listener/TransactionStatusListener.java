/*
 * Reports the end of a transaction across processes through two Binder calls: an error carrying a
 * TransactionError, and an argument-less notice that cancellation has finished. Stub decodes codes
 * 1 and 2 on the receiving side and calls the subclass. Proxy encodes the same calls on the
 * sending side. Both sides must use the same descriptor string and numbering.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.TransactionError;

/**
 * Told when a transaction is cancelled, or of the error that ended it.
 */
public interface TransactionStatusListener extends IInterface {
  void onError(TransactionError error) throws RemoteException;

  void onCancelComplete() throws RemoteException;

  /**
   * Receiving side: the transaction codes number the methods above in order, from 1.
   */
  public static abstract class Stub extends Binder implements TransactionStatusListener {
    /**
     * Checked against the token of every incoming call.
     */
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.ITransactionStatusListener";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out; a binder of this process gives its local object, any other a proxy
     * that parcels each call.
     */
    public static TransactionStatusListener asInterface(IBinder binder) {
      if (binder == null)
        return null;
      // Non-null only for a binder in this process registered under this descriptor; any other
      // binder is wrapped in a Proxy.
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      return local instanceof TransactionStatusListener ? (TransactionStatusListener) local : new Proxy(binder);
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
        // A marker of 0 means the sender passed null. A 1 is followed by the error's own parcel
        // layout.
        TransactionError error = data.readInt() != 0 ? TransactionError.CREATOR.createFromParcel(data) : null;
        onError(error);
        reply.writeNoException();
        return true;
      }
      case 2: {
        // Code 2 carries only the interface token, but the check still runs so that a call meant
        // for another interface is rejected.
        data.enforceInterface(DESCRIPTOR);
        onCancelComplete();
        reply.writeNoException();
        return true;
      }
      default:
        // Binder handles the other framework codes and returns false for unknown ones.
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class Proxy implements TransactionStatusListener {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onError(TransactionError error) throws RemoteException {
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
          // Blocks until the receiver's onError returns; readException then rethrows whatever the
          // receiver reported.
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onCancelComplete() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Nothing follows the token, matching case 2, which reads no arguments.
          remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          // Both parcels are recycled even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
