/*
 * Defines a Binder callback that reports either an applied result carrying a DCCInfo or a decline,
 * plus an abstract stub that decodes incoming transactions into those two calls. Subclasses supply
 * the handling.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payments.DCCInfo;

public interface DccHandler extends IInterface {
  void onDccApplied(DCCInfo dccInfo) throws RemoteException;
  
  void onDccDeclined() throws RemoteException;
  
  public static abstract class DccHandlerStub extends Binder implements DccHandler {

    
    public DccHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.IApplyDccHandler");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      DCCInfo dccInfo;
      // Code 2 maps to onDccDeclined and code 1 to onDccApplied, 1598968902 writes the descriptor
      // string into reply, and any other code falls to Binder's default onTransact.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 2:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IApplyDccHandler");
          onDccDeclined();
          return true;
        case 1:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IApplyDccHandler");
          // The sender writes an int before the object. A 0 means nothing follows, so onDccApplied
          // receives null; any other value means a DCCInfo follows and is built through its
          // CREATOR.
          dccInfo = null;
          if (data.readInt() != 0)
            dccInfo = DCCInfo.CREATOR.createFromParcel(data); 
          onDccApplied(dccInfo);
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.IApplyDccHandler");
      return true;
    }
  }
}
