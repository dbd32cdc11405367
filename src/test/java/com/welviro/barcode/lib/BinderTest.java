/*
 * Checks that calls made through a Proxy are parcelled and reach the Stub intact. remote wraps a
 * Stub in a plain Binder that has no local interface, so asInterface returns a Proxy, and
 * assertNotSame confirms it. The listener test sends a String through, and the manager test checks
 * a void call and a boolean query in both directions.
 */
package com.welviro.barcode.lib;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls go through each interface's Proxy, parcelled as across processes, to its Stub. */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    /** A binder with no local interface, so asInterface hands back a Proxy. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding through transact, not a direct call, runs the same parcels through
                // the Stub's onTransact, which exercises the token check and the reply layout.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void scannedValueReachesListenerUnchanged() throws RemoteException {
        final String[] got = new String[1];
        IBarcodeEventListener.Stub stub = new IBarcodeEventListener.Stub() {
            public void onBarcodeAvailable(String value) { got[0] = value; }
        };
        IBarcodeEventListener listener = IBarcodeEventListener.Stub.asInterface(remote(stub));
        assertNotSame(stub, listener);
        listener.onBarcodeAvailable("4006381333931");
        assertEquals("4006381333931", got[0]);
    }

    @Test
    public void managerCallsAndAnswersCrossBinder() throws RemoteException {
        StandInBarcodeService service = new StandInBarcodeService();
        IBarcodeManager manager = IBarcodeManager.Stub.asInterface(remote(service));
        assertNotSame(service, manager);
        // The first query reads back 0 as false. After the void enable call reaches the service,
        // which readerOn confirms, the reply int 1 reads as true.
        assertFalse(manager.isBarcodeReaderEnabled());
        manager.enableBarcodeReader();
        assertTrue(service.readerOn);
        assertTrue(manager.isBarcodeReaderEnabled());
    }
}
