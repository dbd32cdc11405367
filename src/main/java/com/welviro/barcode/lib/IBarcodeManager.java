/*
 * Defines the binder contract of a barcode service: two boolean queries, on/off setters for the
 * reader and for the keyboard, and a decode trigger. Stub is the service side, where onTransact
 * checks the caller's interface token, dispatches on the transaction code to the implementing
 * object, and writes a no-exception header plus an int answer for the two queries. Proxy is the
 * client side, where every method passes its code to call, which sends the token, waits for the
 * reply and reads it back. asInterface chooses between the object itself and a Proxy, so codes 1
 * to 7 and the reply layout must agree on both sides.
 */
package com.welviro.barcode.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the device's barcode service, registered in ServiceManager under its
 * descriptor.
 */
public interface IBarcodeManager extends IInterface
{
  public boolean isBarcodeReaderEnabled() throws RemoteException;
  public void enableBarcodeReader() throws RemoteException;
  public void disableBarcodeReader() throws RemoteException;
  public boolean isBarcodeKeyboardEnabled() throws RemoteException;
  public void enableBarcodeKeyboard() throws RemoteException;
  public void disableBarcodeKeyboard() throws RemoteException;
  public void doDecode() throws RemoteException;

  public static abstract class Stub extends Binder
    implements IBarcodeManager
  {
    /**
     * Serves as the token the Proxy writes before every call and the Stub enforces, and also as
     * the answer to INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.welviro.barcode.lib.IBarcodeManager";
    /**
     * The codes form the contiguous range 1 to 7, and onTransact's range test depends on this, so
     * a new call must take code 8 and widen that test.
     */
    static final int TRANSACTION_isBarcodeReaderEnabled = 1;
    static final int TRANSACTION_enableBarcodeReader = 2;
    static final int TRANSACTION_disableBarcodeReader = 3;
    static final int TRANSACTION_isBarcodeKeyboardEnabled = 4;
    static final int TRANSACTION_enableBarcodeKeyboard = 5;
    static final int TRANSACTION_disableBarcodeKeyboard = 6;
    static final int TRANSACTION_doDecode = 7;

    public Stub()
    {
      // attachInterface lets queryLocalInterface return this object to callers in the same
      // process, so asInterface hands them the object directly instead of a Proxy.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local object when the binder lives in this process, and
     * otherwise a Proxy that parcels each call.
     */
    public static IBarcodeManager asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IBarcodeManager)
        return (IBarcodeManager)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Codes outside 1 to 7 are left to Binder's own handling, which covers system transactions.
      if (code < TRANSACTION_isBarcodeReaderEnabled || code > TRANSACTION_doDecode)
        return super.onTransact(code, data, reply, flags);
      // enforceInterface throws SecurityException when the caller's token differs from DESCRIPTOR,
      // so a mismatched client never reaches the dispatch.
      data.enforceInterface(DESCRIPTOR);
      boolean answer = false;
      switch (code)
      {
      case TRANSACTION_isBarcodeReaderEnabled: answer = isBarcodeReaderEnabled(); break;
      case TRANSACTION_enableBarcodeReader: enableBarcodeReader(); break;
      case TRANSACTION_disableBarcodeReader: disableBarcodeReader(); break;
      case TRANSACTION_isBarcodeKeyboardEnabled: answer = isBarcodeKeyboardEnabled(); break;
      case TRANSACTION_enableBarcodeKeyboard: enableBarcodeKeyboard(); break;
      case TRANSACTION_disableBarcodeKeyboard: disableBarcodeKeyboard(); break;
      case TRANSACTION_doDecode: doDecode(); break;
      }
      // The exception header must come before the answer, because Proxy.call reads it first with
      // readException.
      reply.writeNoException();
      // Only the two queries answer; the other calls reply with no value.
      if (code == TRANSACTION_isBarcodeReaderEnabled || code == TRANSACTION_isBarcodeKeyboardEnabled)
        reply.writeInt(answer ? 1 : 0);
      return true;
    }

    private static class Proxy
      implements IBarcodeManager
    {
      /**
       * The remote binder that every call is sent through, also returned by asBinder.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      public IBinder asBinder()
      {
        return mRemote;
      }

      public boolean isBarcodeReaderEnabled() throws RemoteException
      {
        return call(TRANSACTION_isBarcodeReaderEnabled);
      }

      public void enableBarcodeReader() throws RemoteException
      {
        call(TRANSACTION_enableBarcodeReader);
      }

      public void disableBarcodeReader() throws RemoteException
      {
        call(TRANSACTION_disableBarcodeReader);
      }

      public boolean isBarcodeKeyboardEnabled() throws RemoteException
      {
        return call(TRANSACTION_isBarcodeKeyboardEnabled);
      }

      public void enableBarcodeKeyboard() throws RemoteException
      {
        call(TRANSACTION_enableBarcodeKeyboard);
      }

      public void disableBarcodeKeyboard() throws RemoteException
      {
        call(TRANSACTION_disableBarcodeKeyboard);
      }

      public void doDecode() throws RemoteException
      {
        call(TRANSACTION_doDecode);
      }

      // Sends one call with the interface token and waits for the reply: an exception the
      // service threw is rethrown here, else the int answer (none for void calls) is read.
      private boolean call(int code) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(code, data, reply, 0);
          reply.readException();
          // For void calls the Stub writes only the header, so dataAvail is 0 and the false result
          // is ignored; for a query, 1 reads as true and 0 as false.
          return reply.dataAvail() > 0 && reply.readInt() != 0;
        }
        finally
        {
          // Both parcels go back to the pool here, also when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
