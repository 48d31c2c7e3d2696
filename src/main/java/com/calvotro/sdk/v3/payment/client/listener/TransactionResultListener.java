/*
 * Carries the events of one card read between processes as a Binder interface with ten calls.
 * Proxy flattens each call's arguments into a Parcel after the interface token and sends them
 * under a code from 1 to 10, matching the method's place in the interface. Stub.onTransact checks
 * the token, rebuilds the arguments in the same order and calls the subclass. Three calls also
 * carry a handler object as a binder, through which the receiver can return the cardholder's
 * choice. Every call is synchronous, and an exception the receiver reports is rethrown on the
 * caller's side.
 */
package com.calvotro.sdk.v3.payment.client.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.client.handler.SelectAccountHandler;
import com.calvotro.sdk.v3.payment.client.handler.SelectApplicationHandler;
import com.calvotro.sdk.v3.payment.client.handler.SelectLanguageHandler;
import com.calvotro.sdk.v3.payment.client.model.AccountType;
import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo;
import com.calvotro.sdk.v3.payment.client.model.EntryMode;
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest;
import com.calvotro.sdk.v3.payment.client.model.PinRequest;
import com.calvotro.sdk.v3.payment.client.model.ScanError;

import java.util.List;

/**
 * Follows a card read: the prompt, the card detected and removed, the choices the cardholder must
 * make (application, account, language, PIN), and the card data or the error that ends the read.
 */
public interface TransactionResultListener extends IInterface {
  void onPromptForCard(List<EntryMode> entryModes) throws RemoteException;

  void onCardDetected(EntryMode entryMode) throws RemoteException;

  void onRemoveCard(EntryMode entryMode) throws RemoteException;

  void onError(ScanError error) throws RemoteException;

  void onCardReadCompleted(PaymentCardRequest cardRequest) throws RemoteException;

  void onSelectApplication(EmvApplicationInfo[] applications, SelectApplicationHandler handler) throws RemoteException;

  void onSelectAccount(AccountType[] accountTypes, SelectAccountHandler handler) throws RemoteException;

  void onPinRequired(PinRequest pinRequest) throws RemoteException;

  void onSelectLanguage(String[] languages, SelectLanguageHandler handler) throws RemoteException;

  void onCardLanguageSelected(String primaryLanguage) throws RemoteException;

  /**
   * Receiving side: the transaction codes number the methods above in order, from 1.
   */
  public static abstract class Stub extends Binder implements TransactionResultListener {
    /**
     * Must equal the string the other process uses. enforceInterface in each case rejects a
     * request whose token differs by throwing SecurityException.
     */
    private static final String DESCRIPTOR = "com.calvotro.sdk.v3.payment.client.listener.ITransactionResultListener";

    public Stub() {
      // Registers this object under the descriptor so that asInterface in the same process returns
      // it directly and calls skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in gives null out; a binder of this process gives its local object, any other a proxy
     * that parcels each call.
     */
    public static TransactionResultListener asInterface(IBinder binder) {
      if (binder == null)
        return null;
      // Non-null only when the binder lives in this process and was registered under this
      // descriptor.
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      return local instanceof TransactionResultListener ? (TransactionResultListener) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
      // Answers the framework's query for this binder's descriptor; no interface token precedes
      // this request.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1: {
        data.enforceInterface(DESCRIPTOR);
        // The list carries its own length, so no presence marker precedes it. A null list sent by
        // the proxy arrives as null, and an empty one as an empty list.
        List<EntryMode> entryModes = data.createTypedArrayList(EntryMode.CREATOR);
        onPromptForCard(entryModes);
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface(DESCRIPTOR);
        // Presence marker: 0 stands for a null argument and nothing more is read. A 1 is followed
        // by the constant's name, as EntryMode.writeToParcel writes it.
        EntryMode entryMode = data.readInt() != 0 ? EntryMode.CREATOR.createFromParcel(data) : null;
        onCardDetected(entryMode);
        reply.writeNoException();
        return true;
      }
      case 3: {
        data.enforceInterface(DESCRIPTOR);
        // Same layout as code 2; only the code tells card removal apart from card detection.
        EntryMode entryMode = data.readInt() != 0 ? EntryMode.CREATOR.createFromParcel(data) : null;
        onRemoveCard(entryMode);
        reply.writeNoException();
        return true;
      }
      case 4: {
        data.enforceInterface(DESCRIPTOR);
        ScanError error = data.readInt() != 0 ? ScanError.CREATOR.createFromParcel(data) : null;
        onError(error);
        reply.writeNoException();
        return true;
      }
      case 5: {
        data.enforceInterface(DESCRIPTOR);
        // Marker first, then the card request's own layout, which its CREATOR reads in the order
        // JSON, bundle, change log.
        PaymentCardRequest cardRequest = data.readInt() != 0 ? PaymentCardRequest.CREATOR.createFromParcel(data) : null;
        onCardReadCompleted(cardRequest);
        reply.writeNoException();
        return true;
      }
      case 6: {
        data.enforceInterface(DESCRIPTOR);
        // The array carries its length, so no marker precedes it. The handler's binder follows the
        // array, in the order the proxy writes them.
        EmvApplicationInfo[] applications = data.createTypedArray(EmvApplicationInfo.CREATOR);
        // The handler arrives as a binder reference, not as copied data. It is wrapped by the
        // handler's own asInterface so the listener can answer the selection through it.
        SelectApplicationHandler handler = SelectApplicationHandler.SelectApplicationHandlerStub.asInterface(data.readStrongBinder());
        onSelectApplication(applications, handler);
        reply.writeNoException();
        return true;
      }
      case 7: {
        data.enforceInterface(DESCRIPTOR);
        AccountType[] accountTypes = data.createTypedArray(AccountType.CREATOR);
        // Same pattern as code 6, with account types in place of applications.
        SelectAccountHandler handler = SelectAccountHandler.SelectAccountHandlerStub.asInterface(data.readStrongBinder());
        onSelectAccount(accountTypes, handler);
        reply.writeNoException();
        return true;
      }
      case 8: {
        data.enforceInterface(DESCRIPTOR);
        // Marker first, then the request's JSON payload, bundle and change log, read by
        // PinRequest.CREATOR.
        PinRequest pinRequest = data.readInt() != 0 ? PinRequest.CREATOR.createFromParcel(data) : null;
        onPinRequired(pinRequest);
        reply.writeNoException();
        return true;
      }
      case 9: {
        data.enforceInterface(DESCRIPTOR);
        // A null array sent by the proxy arrives as null.
        String[] languages = data.createStringArray();
        SelectLanguageHandler handler = SelectLanguageHandler.SelectLanguageHandlerStub.asInterface(data.readStrongBinder());
        onSelectLanguage(languages, handler);
        reply.writeNoException();
        return true;
      }
      case 10: {
        data.enforceInterface(DESCRIPTOR);
        // Null when the sender passed null.
        String primaryLanguage = data.readString();
        onCardLanguageSelected(primaryLanguage);
        reply.writeNoException();
        return true;
      }
      default:
        // Binder handles the other framework codes and returns false for unknown ones.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Each method obtains two parcels, writes the token and its arguments, sends its code, checks
     * the reply for an exception and recycles both parcels.
     */
    private static final class Proxy implements TransactionResultListener {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        // Returning the remote binder means that passing this proxy on through a parcel sends the
        // original object.
        return remote;
      }

      @Override
      public void onPromptForCard(List<EntryMode> entryModes) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // No presence marker here, because the list encodes its own length and nullness; case 1
          // reads it with createTypedArrayList.
          data.writeTypedList(entryModes);
          // Flags 0 make the call block until the receiver's onPromptForCard returns.
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onCardDetected(EntryMode entryMode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence marker that case 2 reads before deciding whether to rebuild an
          // EntryMode.
          if (entryMode != null) {
            data.writeInt(1);
            entryMode.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onRemoveCard(EntryMode entryMode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (entryMode != null) {
            data.writeInt(1);
            entryMode.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onError(ScanError error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (error != null) {
            data.writeInt(1);
            error.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          remote.transact(4, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onCardReadCompleted(PaymentCardRequest cardRequest) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (cardRequest != null) {
            data.writeInt(1);
            cardRequest.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          remote.transact(5, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onSelectApplication(EmvApplicationInfo[] applications, SelectApplicationHandler handler) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The array is written before the handler's binder because case 6 reads them in that
          // order.
          data.writeTypedArray(applications, 0);
          // A null handler is sent as a null binder, since asBinder cannot be called on null.
          data.writeStrongBinder(handler != null ? handler.asBinder() : null);
          remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onSelectAccount(AccountType[] accountTypes, SelectAccountHandler handler) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Same order as onSelectApplication: the array, then the handler's binder.
          data.writeTypedArray(accountTypes, 0);
          data.writeStrongBinder(handler != null ? handler.asBinder() : null);
          remote.transact(7, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onPinRequired(PinRequest pinRequest) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (pinRequest != null) {
            data.writeInt(1);
            pinRequest.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          remote.transact(8, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onSelectLanguage(String[] languages, SelectLanguageHandler handler) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Written with its length; a null array is sent so that case 9 rebuilds it as null.
          data.writeStringArray(languages);
          data.writeStrongBinder(handler != null ? handler.asBinder() : null);
          remote.transact(9, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onCardLanguageSelected(String primaryLanguage) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(primaryLanguage);
          remote.transact(10, data, reply, 0);
          // Rethrows here an exception that the receiver recorded in the reply.
          reply.readException();
        } finally {
          // Both parcels are recycled even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
