/*
 * Server side of a configuration service. onTransact maps code 1 to registerConfigListener, 2 to
 * getConfiguration and 3 to isAvailable, and answers 1598968902 with the descriptor string. The
 * listener and the handle arrive as binders and are wrapped by their own asInterface before the
 * call. Only codes 2 and 3 write a reply.
 */
package com.calvotro.sdk.v3.payment.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.handler.DisposableHandler;
import com.calvotro.sdk.v3.payment.client.listener.ConfigListener;
import com.calvotro.sdk.v3.payment.client.listener.ConfigurationHandle;

public interface ConfigurationService extends IInterface {
  //If you want to start monitoring configuration
  void registerConfigListener(ConfigListener configListener) throws RemoteException;
  
  //get a configuration to an handle
  DisposableHandler getConfiguration(ConfigurationHandle configurationHandle) throws RemoteException;
  
  //checking on whether config service is available or not
  boolean isAvailable() throws RemoteException;
  
  public static abstract class ConfigurationServiceStub extends Binder implements ConfigurationService {
    public ConfigurationServiceStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.service.IConfigurationService");
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 1598968902)
              return super.onTransact(code, data, reply, flags); 
            reply.writeString("com.calvotro.sdk.v3.payment.client.service.IConfigurationService");
            return true;
          } 
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IConfigurationService");
          // The boolean travels as an int, 1 for true and 0 for false, written after the
          // no-exception marker.
          int available = isAvailable() ? 1 : 0;
          reply.writeNoException();
          reply.writeInt(available);
          return true;
        } 
        data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IConfigurationService");
        DisposableHandler disposableHandler = getConfiguration(ConfigurationHandle.ConfigurationHandleStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        // The returned handler must be non-null, since asBinder is called on it without a check.
        reply.writeStrongBinder(disposableHandler.asBinder());
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IConfigurationService");
      // Registration writes nothing into the reply.
      registerConfigListener(ConfigListener.Callback.asInterface(data.readStrongBinder()));
      return true;
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
