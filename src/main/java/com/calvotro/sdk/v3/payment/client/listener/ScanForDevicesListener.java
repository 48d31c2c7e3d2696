/*
 * Carries device-scan callbacks across a Binder boundary. asInterface returns the local listener
 * when the binder lives in this process, and otherwise wraps the binder in
 * ScanForDevicesListenerProxy. The proxy writes an interface token, a presence int and the
 * parcelled argument, then sends code 1 for onDeviceFound or code 2 for onFailed. The stub's
 * onTransact reads the same sequence back and calls the matching method of the concrete listener.
 * One static defaultImpl, shared by every proxy, receives the call when the remote side reports
 * the code as unhandled.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2;
import com.calvotro.sdk.v3.payment.client.model.ScanError;

public interface ScanForDevicesListener extends IInterface {
  void onDeviceFound(DeviceInfo2 deviceInfo) throws RemoteException;
  
  void onFailed(ScanError scanError) throws RemoteException;
  
  public static abstract class ScanForDevicesListenerStub extends Binder implements ScanForDevicesListener {
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener";
    
    /**
     * Wire codes for the two callbacks. The proxy sends 1 and 2 and onTransact compares against 1
     * and 2, so both sides must keep this numbering.
     */
    static final int TRANSACTION_onDeviceFound = 1;
    
    static final int TRANSACTION_onFailed = 2;
    
    public ScanForDevicesListenerStub() {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface find
      // it, so callers in the same process skip parcelling.
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
    }
    
    /**
     * Returns null for a null binder, the listener itself when queryLocalInterface finds a
     * matching local object, and a new proxy otherwise.
     */
    public static ScanForDevicesListener asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface localInterface = binder.queryLocalInterface("com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
      if (localInterface != null && localInterface instanceof ScanForDevicesListener)
        return (ScanForDevicesListener)localInterface; 
      return new ScanForDevicesListenerProxy(binder);
    }
    
    public static ScanForDevicesListener getDefaultImpl() {
      return ScanForDevicesListenerProxy.defaultImpl;
    }
    
    /**
     * The fallback can be set once. A null listener returns false and leaves it unset, and a
     * second call after a successful one throws IllegalStateException.
     */
    public static boolean setDefaultImpl(ScanForDevicesListener listener) {
      if (ScanForDevicesListenerProxy.defaultImpl == null) {
        if (listener != null) {
          ScanForDevicesListenerProxy.defaultImpl = listener;
          return true;
        } 
        return false;
      } 
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Dispatch: 1 goes to onDeviceFound, 2 goes to onFailed, 1598968902 is answered with the
      // descriptor string, and any other code falls through to Binder.onTransact.
      if (code != 1) {
        if (code != 2) {
          if (code != 1598968902)
            return super.onTransact(code, data, reply, flags); 
          reply.writeString("com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
          return true;
        } 
        // Checks the token that the proxy wrote with writeInterfaceToken, and throws if the two
        // differ.
        data.enforceInterface("com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
        // A nonzero int means a ScanError parcel follows, and 0 yields a null argument, mirroring
        // how the proxy writes it.
        ScanError scanError = data.readInt() != 0 ? ScanError.CREATOR.createFromParcel(data) : null;
        onFailed(scanError);
        // Marks a normal return so that the proxy's readException does not throw.
        reply.writeNoException();
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
      DeviceInfo2 deviceInfo = data.readInt() != 0 ? DeviceInfo2.CREATOR.createFromParcel(data) : null;
      onDeviceFound(deviceInfo);
      reply.writeNoException();
      return true;
    }
    
    static final class ScanForDevicesListenerProxy implements ScanForDevicesListener {
      /**
       * Static, so one fallback serves all proxies; setDefaultImpl stores it here.
       */
      public static ScanForDevicesListener defaultImpl;
      
      private IBinder remote;
      
      ScanForDevicesListenerProxy(IBinder remote) {
        this.remote = remote;
      }
      
      @Override
      public final IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public final void onDeviceFound(DeviceInfo2 deviceInfo) throws RemoteException {
        // Both parcels come from the pool and are returned in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
          if (deviceInfo != null) {
            data.writeInt(1);
            deviceInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          } 
          // Flags 0 make this a two-way call that waits for the reply. If the remote returns false
          // and a fallback is set, the fallback gets the same call; otherwise readException
          // rethrows any exception the stub wrote.
          boolean handled = this.remote.transact(1, data, reply, 0);
          if (!handled && ScanForDevicesListener.ScanForDevicesListenerStub.getDefaultImpl() != null) {
            ScanForDevicesListener.ScanForDevicesListenerStub.getDefaultImpl().onDeviceFound(deviceInfo);
          } else {
            reply.readException();
          } 
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public final void onFailed(ScanError scanError) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.calvotro.sdk.v3.payment.client.listener.IScanForDevicesListener");
          if (scanError != null) {
            data.writeInt(1);
            scanError.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          } 
          boolean handled = this.remote.transact(2, data, reply, 0);
          if (!handled && ScanForDevicesListener.ScanForDevicesListenerStub.getDefaultImpl() != null) {
            ScanForDevicesListener.ScanForDevicesListenerStub.getDefaultImpl().onFailed(scanError);
          } else {
            reply.readException();
          } 
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
}
