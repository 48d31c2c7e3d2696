/*
 * Defines a Binder callback with one event, an alert acknowledgement, and an abstract stub that
 * registers its descriptor and dispatches transaction code 1 to onAlertAcknowledged.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GenericAlertHandler extends IInterface {
  void onAlertAcknowledged() throws RemoteException;
  
  public static abstract class GenericAlertHandlerStub extends Binder implements GenericAlertHandler {

    
    public GenericAlertHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.IGenericAlertHandler");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // For code 1 the no-exception header is written only after onAlertAcknowledged returns. Code
      // 1598968902 writes the descriptor string, and other codes fall to Binder's default
      // handling.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 1:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IGenericAlertHandler");
          onAlertAcknowledged();
          reply.writeNoException();
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.IGenericAlertHandler");
      return true;
    }
  }
}
