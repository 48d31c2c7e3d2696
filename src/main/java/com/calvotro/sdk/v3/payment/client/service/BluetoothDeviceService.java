/*
 * Server side of a Binder service for Bluetooth devices. A concrete subclass supplies the methods,
 * and onTransact turns each incoming code into one call. Session calls read their arguments, call
 * the method, and then write a no-exception marker followed by the returned DisposableHandler as a
 * strong binder, which gives the client a live handle to call back on. Listener registration reads
 * only a binder and writes nothing into the reply.
 */
package com.calvotro.sdk.v3.payment.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.handler.DisposableHandler;
import com.calvotro.sdk.v3.payment.client.listener.BluetoothDeviceHandle;
import com.calvotro.sdk.v3.payment.client.listener.ScanForDevicesListener;
import com.calvotro.sdk.v3.payment.client.listener.SessionCallback;
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2;

public interface BluetoothDeviceService extends IInterface {
  void registerListener(ScanForDevicesListener listener) throws RemoteException;
  
  //start a session with a bluetooth device
  DisposableHandler startSession(DeviceInfo2 deviceInfo2, SessionCallback sessionCallback) throws RemoteException;
  
  //open a session with a bluetooth device
  DisposableHandler openSession(BluetoothDeviceHandle bluetoothDeviceHandle) throws RemoteException;
  
  //get a session with a bluetooth device
  DisposableHandler getSession(BluetoothDeviceHandle bluetoothDeviceHandle) throws RemoteException;
  
  //stop the scan that registerListener started for this listener; called in process, it has no code
  void unregisterListener(ScanForDevicesListener listener) throws RemoteException;
  
  /**
   * Server side: codes 1 to 4 follow the order of the first four methods declared above.
   */
  public static abstract class BluetoothDeviceServiceStub extends Binder implements BluetoothDeviceService {
    public BluetoothDeviceServiceStub() {
      // Registering under the descriptor lets same-process lookups through queryLocalInterface
      // find this object.
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.service.IBluetoothDeviceService");
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is answered with the descriptor string, and unknown codes fall back to
      // Binder.onTransact.
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 4) {
              if (code != 1598968902)
                return super.onTransact(code, data, reply, flags); 
              reply.writeString("com.calvotro.sdk.v3.payment.client.service.IBluetoothDeviceService");
              return true;
            } 
            data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IBluetoothDeviceService");
            // The handle arrives as a raw binder and is wrapped by
            // BluetoothDeviceHandleStub.asInterface before getSession sees it.
            DisposableHandler disposableHandler = getSession(BluetoothDeviceHandle.BluetoothDeviceHandleStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // Implementations must return a non-null handler, since asBinder is called on it
            // directly. The marker comes before the binder, and the client must read them in that
            // order.
            reply.writeStrongBinder(disposableHandler.asBinder());
            return true;
          } 
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IBluetoothDeviceService");
          DisposableHandler disposableHandler = openSession(BluetoothDeviceHandle.BluetoothDeviceHandleStub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          reply.writeStrongBinder(disposableHandler.asBinder());
          return true;
        } 
        data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IBluetoothDeviceService");
        // The presence int and the DeviceInfo2 come before the callback binder, so a caller must
        // write them in this same order. A 0 flag passes null for the device.
        DeviceInfo2 deviceInfo2 = data.readInt() != 0 ? DeviceInfo2.CREATOR.createFromParcel(data) : null;
        DisposableHandler disposableHandler = startSession(deviceInfo2, SessionCallback.StatusListener.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeStrongBinder(disposableHandler.asBinder());
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.IBluetoothDeviceService");
      // Nothing is written into the reply here, not even the no-exception marker.
      registerListener(ScanForDevicesListener.ScanForDevicesListenerStub.asInterface(data.readStrongBinder()));
      return true;
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
