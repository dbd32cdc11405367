/*
 * Wraps a system binder service, found by name through ServiceManager, in a lazily created
 * process-wide singleton that answers reader and keyboard state queries, switches both on and off,
 * and triggers a decode. Callers start with getInstance, which returns null while the service is
 * not registered. Query methods swallow every exception and answer false, while the enable,
 * disable and decode calls rethrow RemoteException wrapped in RuntimeException. Broadcast action
 * and extra names are public constants for receivers, because listener registration only writes a
 * log line.
 */
package com.welviro.barcode.lib;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class BarcodeManager {

    private static final String TAG = "BarcodeManager";
    private static final String REMOTE_SERVICE_NAME = "com.welviro.barcode.lib.IBarcodeManager";
    private static final String BARCODE_PROPERTY= "ro.slnk.hw.barcode_present";
    private final IBarcodeManager mService;
    private static BarcodeManager sInstance = null;
    /**
     * Set once in the constructor from the model property, and checked by doDecode so that decode
     * requests are dropped on other models.
     */
    private boolean mVersity = false;

    //VERSITY Intents: SCANDATA & STATECHANGE
    public static final  String DATA_INTENT = "com.welviro.barcode.SCANDATA";
    public static final  String SCAN_DATA_EXTRA = "BARCODE";
    public static final  String STATE_INTENT = "com.welviro.barcode.STATECHANGE";
    public static final  String SCAN_STATE_EXTRA = "BARCODE_STATE";
    public static final  String STATE_BC_ENABLED = "enabled";
    public static final  String STATE_BC_DISABLED = "disabled";
    public static final  String STATE_KEYBOARD_ENABLED = "keyboard_on";
    public static final  String STATE_KEYBOARD_DISABLED = "keyboard_off";

    private BarcodeManager() {
        Log.d(TAG, "Barcode Manager Constructor");
        mService = IBarcodeManager.Stub
                .asInterface(ServiceManager.getService(REMOTE_SERVICE_NAME));

        // asInterface gives null only when getService returned null, so construction fails at once
        // rather than leaving every later call to fall through its null check.
        if (mService == null) {
            throw new IllegalStateException("Failed to find ANY barcode service");
        }

        // Versity models are identified by their model number
        mVersity = false;
        String model= SystemProperties.get("ro.product.model");
        // A model string containing either number sets the flag. For example, a model string
        // containing 9653 gives true, and any model string containing neither number leaves it
        // false.
        if(model!=null){
            if(model.contains("9553") || model.contains("9653")){
                mVersity = true;
            }
        }

    }

    public static BarcodeManager getInstance() {
        synchronized (BarcodeManager.class) {
            // The instance is created lazily under the class lock. While the service is missing
            // nothing is cached, so a later call tries again instead of returning null forever.
            if (sInstance == null) {
                IBinder b = ServiceManager
                        .getService(REMOTE_SERVICE_NAME);
                // Callers must handle the null this path returns.
                if (b == null) {
                    Log.e(TAG, "No Barcode service available. Returning null");
                } else {
                    sInstance = new BarcodeManager();
                }
            }
            return sInstance;
        }
    }

    public synchronized boolean getIsBarcodeEnabled() {

        // Without reader hardware the service is never asked.
        if(!hasBarcodeReader()) {
            return false;
        }

        // Any failure, remote or otherwise, is logged and reported as disabled rather than thrown.
        try {
            if (mService != null) {
                return mService.isBarcodeReaderEnabled();
            }
        } catch (Exception ex) {

            Log.e(TAG, "Exception occured: " + ex);

        }

        return false;
    }

    public void disableBarcodeReader(final Context ctx) {
        if (mService != null) {
            // Unlike the query methods, a failed remote call reaches the caller as an unchecked
            // exception.
            try {
                mService.disableBarcodeReader();
            } catch (RemoteException ex) {
                throw new RuntimeException("Could not disable barcode reader.", ex);
            }
        }
    }

    public void enableBarcodeReader(final Context ctx) {
        if (mService != null) {
            try {
                mService.enableBarcodeReader();
            } catch (RemoteException ex) {
                throw new RuntimeException("Could not enable barcode reader.", ex);
            }
        }
    }

    public synchronized boolean getIsBarcodeKeyboardOn() {
        // Unlike getIsBarcodeEnabled, this query skips the hardware check, and any failure also
        // reads as false.
        try {
            if (mService != null) {
                return mService.isBarcodeKeyboardEnabled();
            }
        } catch (Exception ex) {

            Log.e(TAG, "Exception occured: " + ex);

        }

        return false;
    }

    public void disableBarcodeKeyboard(final Context ctx) {
        if (mService != null) {
            try {
                mService.disableBarcodeKeyboard();
            } catch (RemoteException ex) {
                throw new RuntimeException("Could not disable barcode reader.", ex);
            }
        }
    }

    public void enableBarcodeKeyboard(final Context ctx) {
        if (mService != null) {
            try {
                mService.enableBarcodeKeyboard();
            } catch (RemoteException ex) {
                throw new RuntimeException("Could not enable barcode reader.", ex);
            }
        }
    }

    public boolean hasBarcodeReader() {
        // Reports no reader only when the barcode property is false or unset and the camera
        // property is unset or equal to none. For example, barcode_present=false with camera=none
        // gives false, and the same with any other camera value gives true.
        if (!SystemProperties.getBoolean(BARCODE_PROPERTY, false) &&
                SystemProperties.get("ro.slnk.hw.camera", "none").equals("none")) {
            return false;
        }

        return true;
    }

    public void doDecode(){
        // Decode requests go to the service only on models flagged in the constructor; on any
        // other model this returns silently.
        if(!mVersity){
            return;
        }
        try{
            if(mService !=null){
                mService.doDecode();
            }
        }catch (RemoteException e) {
            throw new RuntimeException("failed to start decode ", e);
        }

    }

    /**
     * @deprecated legacy on versity. if listener does not work, consider using receiver.
     */
    @Deprecated
    public void registerBarcodeListener(BarcodeListener listener) {
        // Nothing is handed to the service; only this log line is written.
        Log.i(TAG,"listeners are deprecated on Versity, use receivers");
    }

    /**
     * @deprecated legacy on versity. if listener does not work, consider using receiver.
     */
    @Deprecated
    public void unregisterBarcodeListener(BarcodeListener listener) {
        Log.i(TAG,"listeners are deprecated on Versity, use receivers");
    }

    @Deprecated
    public interface BarcodeListener {
        void onBarcodeAvailable(String value);
    }

}
