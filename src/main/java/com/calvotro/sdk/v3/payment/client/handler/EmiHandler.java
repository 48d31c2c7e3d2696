/*
 * Defines a Binder callback that reports either a chosen PaymentEmiInfo or a cancel, with an
 * abstract stub that unpacks incoming transactions into those two calls.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payments.PaymentEmiInfo;

public interface EmiHandler extends IInterface {
  void onEmiInfoSelected(PaymentEmiInfo emiInfo) throws RemoteException;
  
  void onCancel() throws RemoteException;
  
  public static abstract class EmiHandlerStub extends Binder implements EmiHandler {

    
    public EmiHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.EMIHandler");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      PaymentEmiInfo paymentEmiInfo;
      // Code 2 cancels and code 1 delivers a selection, each after the interface token is checked.
      // Code 1598968902 returns the descriptor string, and other codes go to Binder's default
      // onTransact.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 2:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.EMIHandler");
          onCancel();
          return true;
        case 1:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.EMIHandler");
          // A leading int of 0 means no object was written, so onEmiInfoSelected gets null. A
          // nonzero int means a PaymentEmiInfo follows and is read through its CREATOR.
          paymentEmiInfo = null;
          if (data.readInt() != 0)
            paymentEmiInfo = PaymentEmiInfo.CREATOR.createFromParcel(data); 
          onEmiInfoSelected(paymentEmiInfo);
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.EMIHandler");
      return true;
    }
  }
}
