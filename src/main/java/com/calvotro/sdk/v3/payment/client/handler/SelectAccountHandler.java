/*
 * Defines a Binder callback reporting a chosen AccountType and provides both ends of the channel:
 * an abstract stub that receives the call and a proxy that sends it. asInterface picks between
 * them. The proxy packs the argument behind a presence flag, and the stub's onTransact reads it
 * back in that same layout. A static DEFAULT_IMPL on the proxy, read through getDefaultImpl, takes
 * the call when the remote transaction reports it was not handled.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.AccountType;

public interface SelectAccountHandler extends IInterface {
  void onAccountSelected(AccountType accountType) throws RemoteException;
  
  public static abstract class SelectAccountHandlerStub extends Binder implements SelectAccountHandler {

    
    public SelectAccountHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.ISelectAccountHandler");
    }
    
    /**
     * Returns null for a null binder. If the binder is in this process and registered under this
     * descriptor, the local object is returned and calls skip parceling; otherwise a proxy wraps
     * the binder.
     */
    public static SelectAccountHandler asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectAccountHandler");
      return (iInterface != null && iInterface instanceof SelectAccountHandler) ? (SelectAccountHandler)iInterface : new SelectAccountHandlerProxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      AccountType accountType;
      // Code 1598968902 writes the descriptor string, codes other than it and 1 go to Binder's
      // default handling, and code 1 falls through to the decoding below.
      if (code != 1) {
        if (code != 1598968902)
          return super.onTransact(code, data, reply, flags); 
        reply.writeString("com.calvotro.sdk.v3.payment.client.handler.ISelectAccountHandler");
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectAccountHandler");
      // A 0 flag gives onAccountSelected a null; any other value means an AccountType follows.
      if (data.readInt() != 0) {
        accountType = AccountType.CREATOR.createFromParcel(data);
      } else {
        accountType = null;
      } 
      onAccountSelected(accountType);
      return true;
    }
    
    public static SelectAccountHandler getDefaultImpl() {
      return SelectAccountHandlerProxy.DEFAULT_IMPL;
    }
    
    static final class SelectAccountHandlerProxy implements SelectAccountHandler {
      /**
       * Static, so one value is shared by every proxy of this interface. When it is non-null it
       * receives calls whose transact returned false.
       */
      public static SelectAccountHandler DEFAULT_IMPL;
      
      /**
       * The binder this proxy forwards to. asBinder returns it so the proxy can itself be sent
       * across processes.
       */
      private IBinder remote;
      
      SelectAccountHandlerProxy(IBinder remote) {
        this.remote = remote;
      }
      
      @Override
      public final IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public final void onAccountSelected(AccountType accountType) throws RemoteException {
        // The parcel comes from Parcel's pool and is recycled in finally, so it is released even
        // if writing or transact throws.
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.calvotro.sdk.v3.payment.client.handler.ISelectAccountHandler");
          if (accountType != null) {
            parcel.writeInt(1);
            accountType.writeToParcel(parcel, 0);
          } else {
            parcel.writeInt(0);
          } 
          // Flag 1 is IBinder.FLAG_ONEWAY and reply is null, so the call returns without waiting
          // for the receiver to run. A false result from transact sends the same accountType to
          // the default implementation if one is set.
          boolean bool = this.remote.transact(1, parcel, null, 1);
          if (!bool && SelectAccountHandlerStub.getDefaultImpl() != null) {
            SelectAccountHandlerStub.getDefaultImpl().onAccountSelected(accountType);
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
