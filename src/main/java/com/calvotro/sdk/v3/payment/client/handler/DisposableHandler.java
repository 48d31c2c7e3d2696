/*
 * Defines a single-event Binder callback, onDisposed, with an abstract stub that registers its
 * descriptor when built. The stub turns transaction code 1 into that call after checking the
 * interface token.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DisposableHandler extends IInterface {
  void onDisposed() throws RemoteException;
  
  public static abstract class DisposableHandlerStub extends Binder implements DisposableHandler {

    
    public DisposableHandlerStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.IDisposable");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1598968902 is answered by writing the descriptor string into reply, and codes other
      // than 1 and that one go to Binder's default handling.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 1:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IDisposable");
          onDisposed();
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.IDisposable");
      return true;
    }
  }
}
