/*
 * Defines a Binder callback that reports either a cash-back amount or a cancel. An abstract stub
 * decodes incoming transactions into onCashBackSelected or onCancel.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SelectCashBackHandler extends IInterface {
  void onCancel() throws RemoteException;
  
  void onCashBackSelected(long amount) throws RemoteException;
  
  public static abstract class SelectCashBackHandlerStub extends Binder implements SelectCashBackHandler {

    
    public SelectCashBackHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.ISelectCashBackHandler");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 2 cancels, code 1 carries the amount, 1598968902 writes the descriptor string, and
      // any other code goes to Binder's default handling.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 2:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectCashBackHandler");
          onCancel();
          return true;
        case 1:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.ISelectCashBackHandler");
          // The amount is a single long with no presence flag, so the sender must write exactly
          // one long after the interface token; for example, a sent 500 reaches the handler as
          // 500.
          onCashBackSelected(data.readLong());
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.ISelectCashBackHandler");
      return true;
    }
  }
}
