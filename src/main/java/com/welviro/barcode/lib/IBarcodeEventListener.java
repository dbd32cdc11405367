/*
 * Defines a one-method binder callback that delivers a scanned barcode string, with a Stub that
 * receives transactions and a Proxy that sends them. asInterface returns the local object when the
 * binder lives in the same process and otherwise wraps it in a Proxy. The Proxy writes the
 * descriptor token and then the string, and the Stub checks that token before reading the string
 * and calling onBarcodeAvailable.
 */
package com.welviro.barcode.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBarcodeEventListener extends IInterface
{
  public void onBarcodeAvailable(String value) throws RemoteException;

  public static abstract class Stub extends Binder
    implements IBarcodeEventListener
  {
    private static final String DESCRIPTOR = "com.welviro.barcode.lib.IBarcodeEventListener";
    /**
     * Transaction code used by both Proxy and Stub, so the two sides must agree on its value.
     */
    static final int TRANSACTION_onBarcodeAvailable = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IBarcodeEventListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A matching local interface means the caller is in the same process, so calls go straight
      // to the object without parceling.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface != null && localInterface instanceof IBarcodeEventListener)
        return (IBarcodeEventListener)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      // TRANSACTION_onBarcodeAvailable leaves the switch and is handled by the code below.
      case TRANSACTION_onBarcodeAvailable:
      }
      // Throws if the parcel's interface token is not DESCRIPTOR; the read order must mirror the
      // Proxy's writes.
      data.enforceInterface(DESCRIPTOR);
      String value = data.readString();
      onBarcodeAvailable(value);
      return true;
    }

    private static class Proxy
      implements IBarcodeEventListener
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      public IBinder asBinder()
      {
        return mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public void onBarcodeAvailable(String value)
        throws RemoteException
      {
        Parcel parcel = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeString(value);
          // FLAG_ONEWAY makes the call one-way, so there is no reply parcel and the caller does not
          // wait.
          this.mRemote.transact(TRANSACTION_onBarcodeAvailable, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          // Returns the pooled parcel even when transact throws.
          parcel.recycle();
        }
      }
    }
  }
}
