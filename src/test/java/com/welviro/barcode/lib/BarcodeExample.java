package com.welviro.barcode.lib;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** What an app does with the library, on a device whose barcode service is the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeExample {

    @Test
    public void run() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Runs before any service is registered, which BarcodeManagerTest expects to give null.
        System.out.println("getInstance, no service: " + BarcodeManager.getInstance());
        StandInBarcodeService service = StandInBarcodeService.register();
        // Set before getInstance, so the manager reports a reader and the later enable calls take
        // effect.
        ShadowSystemProperties.override("ro.slnk.hw.barcode_present", "true");
        ShadowSystemProperties.override("ro.product.model", "VX-9553");
        BarcodeManager manager = BarcodeManager.getInstance();
        System.out.println("getInstance: " + manager);
        System.out.println("hasBarcodeReader: " + manager.hasBarcodeReader());
        System.out.println("getIsBarcodeEnabled: " + manager.getIsBarcodeEnabled());
        manager.enableBarcodeReader(ctx);
        System.out.println("after enableBarcodeReader: " + manager.getIsBarcodeEnabled());
        manager.enableBarcodeKeyboard(ctx);
        System.out.println("after enableBarcodeKeyboard: " + manager.getIsBarcodeKeyboardOn());
        manager.doDecode();
        System.out.println("decodes after doDecode: " + service.decodes);
    }
}
