/*
 * Server side of the transaction service. onTransact numbers the calls differently from their
 * declaration order: 1 is startTransaction, 2 is setSettings, 3 is getSettings and 4 is
 * registerCallback, so a client must use these codes and not the method positions. Of the four
 * calls, only getSettings writes a no-exception marker and a result; the other three leave the
 * reply empty.
 */
package com.calvotro.sdk.v3.payment.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.listener.TransactionResultListener;
import com.calvotro.sdk.v3.payment.client.listener.TransactionStatusListener;
import com.calvotro.sdk.v3.payment.client.model.TransactionRequest;
import com.calvotro.sdk.v3.payments.TransactionSettings;

public interface TransactionService extends IInterface {
  void registerCallback(TransactionStatusListener transactionStatusListener) throws RemoteException;
  
  void startTransaction(TransactionRequest transactionRequest, TransactionResultListener transactionResultListener) throws RemoteException;
  
  void setSettings(TransactionSettings transactionSettings) throws RemoteException;
  
  TransactionSettings getSettings() throws RemoteException;
  
  public static abstract class TransactionServiceStub extends Binder implements TransactionService {
    public TransactionServiceStub() {
      attachInterface(this, "com.calvotro.sdk.v3.payment.client.service.ITransactionService");
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is answered with the descriptor string, and unknown codes go to
      // Binder.onTransact.
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 4) {
              if (code != 1598968902)
                return super.onTransact(code, data, reply, flags); 
              reply.writeString("com.calvotro.sdk.v3.payment.client.service.ITransactionService");
              return true;
            } 
            data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.ITransactionService");
            registerCallback(TransactionStatusListener.Stub.asInterface(data.readStrongBinder()));
            return true;
          } 
          data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.ITransactionService");
          TransactionSettings transactionSettings = getSettings();
          reply.writeNoException();
          // The presence int comes first, then the settings, and a null result yields a lone 0.
          // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return
          // value.
          if (transactionSettings != null) {
            reply.writeInt(1);
            transactionSettings.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          } 
          return true;
        } 
        data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.ITransactionService");
        // A nonzero int means a TransactionSettings parcel follows, and 0 passes null to
        // setSettings.
        TransactionSettings transactionSettings = data.readInt() != 0 ? TransactionSettings.CREATOR.createFromParcel(data) : null;
        setSettings(transactionSettings);
        return true;
      } 
      data.enforceInterface("com.calvotro.sdk.v3.payment.client.service.ITransactionService");
      // The request and its presence int come before the listener binder, so a caller must write
      // them in that order.
      TransactionRequest transactionRequest = data.readInt() != 0 ? TransactionRequest.CREATOR.createFromParcel(data) : null;
      startTransaction(transactionRequest, TransactionResultListener.Stub.asInterface(data.readStrongBinder()));
      return true;
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
