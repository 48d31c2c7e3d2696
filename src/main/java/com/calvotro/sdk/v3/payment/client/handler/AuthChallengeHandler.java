/*
 * Defines a Binder callback with two no-argument events, success and failure, and an abstract stub
 * that a receiving process extends to handle them. The stub registers itself under its descriptor
 * string when it is built, and its onTransact maps incoming transaction codes to the two methods.
 */
package com.calvotro.sdk.v3.payment.client.handler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AuthChallengeHandler extends IInterface {
  void onAuthFailure() throws RemoteException;
  
  void onAuthSuccess() throws RemoteException;
  
  public static abstract class AuthChallengeHandlerStub extends Binder implements AuthChallengeHandler {
    
    public AuthChallengeHandlerStub() {
      // Registering the descriptor lets queryLocalInterface on this binder return this object
      // itself when the caller is in the same process.
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.handler.IAuthChallengeHandler");
    }

    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1 runs onAuthSuccess and code 2 runs onAuthFailure, each after checking the interface
      // token and then writing a no-exception header to reply. Code 1598968902 is answered with
      // the descriptor string, and other codes go to Binder's default handling.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 2:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IAuthChallengeHandler");
          onAuthFailure();
          reply.writeNoException();
          return true;
        case 1:
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.handler.IAuthChallengeHandler");
          onAuthSuccess();
          reply.writeNoException();
          return true;
        case 1598968902:
          break;
      } 
      reply.writeString("com.calvotro.sdk.v3.payment.client.handler.IAuthChallengeHandler");
      return true;
    }
  }
}
