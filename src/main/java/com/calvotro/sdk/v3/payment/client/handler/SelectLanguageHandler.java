/*
 * Defines a Binder callback reporting a selected language as a String, with a receiving stub, a
 * sending proxy and asInterface to pick one. The proxy writes the token and then the string; the
 * stub checks the token and reads the string back. If the remote transact returns false, the proxy
 * hands the call to a static DEFAULT_IMPL, if one is set.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SelectLanguageHandler extends IInterface {
  void onLanguageSelected(String language) throws RemoteException;
  
  public static abstract class SelectLanguageHandlerStub extends Binder implements SelectLanguageHandler {

    
    public SelectLanguageHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.ISelectLanguageHandler");
    }
    
    /**
     * Returns null for a null binder, the local object for a same-process binder registered under
     * this descriptor, and otherwise a proxy around the binder.
     */
    public static SelectLanguageHandler asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectLanguageHandler");
      return (iInterface != null && iInterface instanceof SelectLanguageHandler) ? (SelectLanguageHandler)iInterface : new SelectLanguageHandlerProxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1598968902 writes the descriptor string, unknown codes go to Binder's default
      // handling, and code 1 reaches the read below.
      if (code != 1) {
        if (code != 1598968902)
          return super.onTransact(code, data, reply, flags); 
        reply.writeString("com.calvotro.sdk.v3.payment.client.handler.ISelectLanguageHandler");
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectLanguageHandler");
      // No presence flag is needed because Parcel strings carry their own null marker, so a null
      // written by the proxy arrives here as null.
      onLanguageSelected(data.readString());
      return true;
    }
    
    public static SelectLanguageHandler getDefaultImpl() {
      return SelectLanguageHandlerProxy.DEFAULT_IMPL;
    }
    
    static final class SelectLanguageHandlerProxy implements SelectLanguageHandler {
      /**
       * Static and shared by every proxy; it takes the call only when transact reports failure.
       */
      public static SelectLanguageHandler DEFAULT_IMPL;
      
      private IBinder remote;
      
      SelectLanguageHandlerProxy(IBinder remote) {
        this.remote = remote;
      }
      
      @Override
      public final IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public final void onLanguageSelected(String language) throws RemoteException {
        // The pooled parcel is recycled in finally whichever way the method exits.
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.calvotro.sdk.v3.payment.client.handler.ISelectLanguageHandler");
          parcel.writeString(language);
          // Flag 1 (IBinder.FLAG_ONEWAY) with a null reply makes this a one-way call that does not
          // wait for the receiver. A false return routes the same language string to the default
          // implementation when it is non-null.
          boolean bool = this.remote.transact(1, parcel, null, 1);
          if (!bool && SelectLanguageHandlerStub.getDefaultImpl() != null) {
            SelectLanguageHandlerStub.getDefaultImpl().onLanguageSelected(language);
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
