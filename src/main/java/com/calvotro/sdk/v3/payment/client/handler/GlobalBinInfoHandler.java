/*
 * Defines a Binder callback that delivers three optional values in one call, a PurchaseCardL2, a
 * PurchaseCardBillingInfo and an AdditionalCharge. An abstract stub decodes them from a single
 * transaction and passes them together to onGlobalBinInfo, so a handler sees all three at once
 * rather than in separate events.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payments.AdditionalCharge;
import com.calvotro.sdk.v3.payments.PurchaseCardBillingInfo;
import com.calvotro.sdk.v3.payments.PurchaseCardL2;

public interface GlobalBinInfoHandler extends IInterface {
  void onGlobalBinInfo(PurchaseCardL2 purchaseCardL2, PurchaseCardBillingInfo billingInfo, AdditionalCharge additionalCharge) throws RemoteException;
  
  public static abstract class GlobalBinInfoHandlerStub extends Binder implements GlobalBinInfoHandler {

    
    public GlobalBinInfoHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.IGlobalBinInfoHandler");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      PurchaseCardBillingInfo purchaseCardBillingInfo;
      AdditionalCharge additionalCharge;
      PurchaseCardL2 purchaseCardL2;
      // Code 1 carries the three values, 1598968902 is answered with the descriptor string, and
      // any other code goes to Binder's default onTransact.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 1:
          // The objects are read in a fixed order, L2 then billing info then additional charge,
          // each preceded by its own int presence flag, so the sender must write them in that same
          // order. For example, flags 1, 0, 1 yield an L2 object, a null billing info and an
          // AdditionalCharge. A mismatch in order would make each CREATOR read another object's
          // bytes.
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IGlobalBinInfoHandler");
          if (data.readInt() != 0) {
            purchaseCardL2 = PurchaseCardL2.CREATOR.createFromParcel(data);
          } else {
            purchaseCardL2 = null;
          } 
          if (data.readInt() != 0) {
            purchaseCardBillingInfo = PurchaseCardBillingInfo.CREATOR.createFromParcel(data);
          } else {
            purchaseCardBillingInfo = null;
          } 
          if (data.readInt() != 0) {
            additionalCharge = AdditionalCharge.CREATOR.createFromParcel(data);
          } else {
            additionalCharge = null;
          } 
          onGlobalBinInfo(purchaseCardL2, purchaseCardBillingInfo, additionalCharge);
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.IGlobalBinInfoHandler");
      return true;
    }
  }
}
