/*
 * Defines a Binder callback that reports a selected EmvApplicationInfo and supplies a receiving
 * stub, a sending proxy and asInterface to choose between them. Sender and receiver agree on one
 * layout: interface token, an int presence flag, then the object if the flag is nonzero. The
 * proxy's static DEFAULT_IMPL, exposed through getDefaultImpl, is a fallback used when the remote
 * side returns false from transact.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo;

public interface SelectApplicationHandler extends IInterface {
  void onApplicationSelected(EmvApplicationInfo applicationInfo) throws RemoteException;
  
  public static abstract class SelectApplicationHandlerStub extends Binder implements SelectApplicationHandler {

    
    public SelectApplicationHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.ISelectApplicationHandler");
    }
    
    /**
     * A null binder gives null. A same-process binder registered under this descriptor is returned
     * as is, so the handler runs directly; any other binder is wrapped in a new proxy.
     */
    public static SelectApplicationHandler asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectApplicationHandler");
      return (iInterface != null && iInterface instanceof SelectApplicationHandler) ? (SelectApplicationHandler)iInterface : new SelectApplicationHandlerProxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      EmvApplicationInfo emvApplicationInfo;
      // Only code 1 is decoded here. Code 1598968902 is answered with the descriptor string, and
      // the rest go to Binder's default onTransact.
      if (code != 1) {
        if (code != 1598968902)
          return super.onTransact(code, data, reply, flags); 
        reply.writeString("com.calvotro.sdk.v3.payment.client.handler.ISelectApplicationHandler");
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectApplicationHandler");
      // The flag mirrors what the proxy writes: 0 for a null argument, 1 when the object's own
      // writeToParcel output follows.
      if (data.readInt() != 0) {
        emvApplicationInfo = EmvApplicationInfo.CREATOR.createFromParcel(data);
      } else {
        emvApplicationInfo = null;
      } 
      onApplicationSelected(emvApplicationInfo);
      return true;
    }
    
    public static SelectApplicationHandler getDefaultImpl() {
      return SelectApplicationHandlerProxy.DEFAULT_IMPL;
    }
    
    static final class SelectApplicationHandlerProxy implements SelectApplicationHandler {
      /**
       * Shared across all proxies because it is static. It is consulted only after a transact that
       * returned false.
       */
      public static SelectApplicationHandler DEFAULT_IMPL;
      
      /**
       * Held for the proxy's lifetime; every call is sent through it.
       */
      private IBinder remote;
      
      SelectApplicationHandlerProxy(IBinder remote) {
        this.remote = remote;
      }
      
      @Override
      public final IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public final void onApplicationSelected(EmvApplicationInfo applicationInfo) throws RemoteException {
        // Recycling in finally returns the pooled parcel on every exit path, including a
        // RemoteException from transact.
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.calvotro.sdk.v3.payment.client.handler.ISelectApplicationHandler");
          if (applicationInfo != null) {
            parcel.writeInt(1);
            applicationInfo.writeToParcel(parcel, 0);
          } else {
            parcel.writeInt(0);
          } 
          // Sent as a one-way call (flag 1, IBinder.FLAG_ONEWAY) with no reply parcel, so the
          // proxy neither waits for nor reads a result. When transact returns false and a default
          // implementation exists, the call is repeated on it locally with the same argument.
          boolean bool = this.remote.transact(1, parcel, null, 1);
          if (!bool && SelectApplicationHandlerStub.getDefaultImpl() != null) {
            SelectApplicationHandlerStub.getDefaultImpl().onApplicationSelected(applicationInfo);
            return;
          } 
          return;
        } finally {
          parcel.recycle();
        } 
      }
    }
  }
}
