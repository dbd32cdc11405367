package com.welviro.barcode.lib;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.RemoteException;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BarcodeManagerTest {

    private static final String NAME = "com.welviro.barcode.lib.IBarcodeManager";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by managerWithReader, and read by the decode test to count the calls that reached the
     * service.
     */
    private StandInBarcodeService service;

    /** Robolectric resets the properties between tests, but keeps the singleton and registered services. */
    @Before
    public void forgetInstance() throws Exception {
        // The name must match BarcodeManager's private static field, or every test fails here with
        // NoSuchFieldException.
        java.lang.reflect.Field instance = BarcodeManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private BarcodeManager managerWithReader() {
        service = StandInBarcodeService.register();
        ShadowSystemProperties.override("ro.slnk.hw.barcode_present", "true");
        return BarcodeManager.getInstance();
    }

    @Test
    public void getInstanceIsNullWithoutServiceThenShared() {
        ShadowServiceManager.setServiceAvailability(NAME, false);
        assertNull(BarcodeManager.getInstance());
        ShadowServiceManager.setServiceAvailability(NAME, true);
        StandInBarcodeService.register();
        BarcodeManager manager = BarcodeManager.getInstance();
        assertNotNull(manager);
        assertSame(manager, BarcodeManager.getInstance());
    }

    @Test
    public void hasBarcodeReaderFromEitherProperty() {
        StandInBarcodeService.register();
        BarcodeManager manager = BarcodeManager.getInstance();
        assertFalse(manager.hasBarcodeReader());
        // The manager was built before these overrides, so the properties are read on each call. A
        // camera value of rear alone is enough, and with camera none, barcode_present true still
        // gives true.
        ShadowSystemProperties.override("ro.slnk.hw.camera", "rear");
        assertTrue(manager.hasBarcodeReader());
        ShadowSystemProperties.override("ro.slnk.hw.camera", "none");
        ShadowSystemProperties.override("ro.slnk.hw.barcode_present", "true");
        assertTrue(manager.hasBarcodeReader());
    }

    @Test
    public void readerFollowsEnableAndDisable() {
        BarcodeManager manager = managerWithReader();
        assertFalse(manager.getIsBarcodeEnabled());
        manager.enableBarcodeReader(ctx);
        assertTrue(manager.getIsBarcodeEnabled());
        manager.disableBarcodeReader(ctx);
        assertFalse(manager.getIsBarcodeEnabled());
        manager.enableBarcodeReader(ctx);
        // The service still reports the reader on, yet the answer turns false, so
        // getIsBarcodeEnabled also requires the hardware property.
        ShadowSystemProperties.override("ro.slnk.hw.barcode_present", "false");
        assertFalse(manager.getIsBarcodeEnabled());
    }

    @Test
    public void keyboardFollowsEnableAndDisable() {
        BarcodeManager manager = managerWithReader();
        manager.enableBarcodeKeyboard(ctx);
        assertTrue(manager.getIsBarcodeKeyboardOn());
        manager.disableBarcodeKeyboard(ctx);
        assertFalse(manager.getIsBarcodeKeyboardOn());
    }

    @Test
    public void doDecodeOnVersityModelsOnly() throws Exception {
        // Model TC-9000 leaves the decode count at 0, while each listed model gives exactly 1.
        ShadowSystemProperties.override("ro.product.model", "TC-9000");
        managerWithReader().doDecode();
        assertEquals(0, service.decodes);
        for (String model : new String[] {"VX-9553", "VX-9653"}) {
            // Each round registers a new service whose count starts at 0, so the old manager must
            // be dropped or its call would reach the previous service.
            forgetInstance();
            ShadowSystemProperties.override("ro.product.model", model);
            managerWithReader().doDecode();
            assertEquals(model, 1, service.decodes);
        }
    }

    @Test
    public void legacyListenersOnlyLog() {
        BarcodeManager manager = managerWithReader();
        // The listener fails if it is ever invoked, and the count below expects both register and
        // unregister to log a message containing "use receivers" under the tag BarcodeManager.
        BarcodeManager.BarcodeListener listener = value -> fail("listener called");
        manager.registerBarcodeListener(listener);
        manager.unregisterBarcodeListener(listener);
        assertEquals(2, ShadowLog.getLogsForTag("BarcodeManager").stream()
                .filter(log -> log.msg.contains("use receivers")).count());
    }

    @Test
    public void failedCallsThrowFromSettersAndReadFalse() {
        // Every method of this proxy throws RemoteException, so each call BarcodeManager makes to
        // the service fails.
        IBarcodeManager down = (IBarcodeManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IBarcodeManager.class}, (proxy, method, args) -> {
                    throw new RemoteException("service down");
                });
        ShadowServiceManager.addBinderService(NAME, IBarcodeManager.class, down);
        ShadowSystemProperties.override("ro.slnk.hw.barcode_present", "true");
        BarcodeManager manager = BarcodeManager.getInstance();
        // The two queries absorb the failure and read false, while each setter below lets a
        // RuntimeException escape.
        assertFalse(manager.getIsBarcodeEnabled());
        assertFalse(manager.getIsBarcodeKeyboardOn());
        Runnable[] setters = {
            () -> manager.enableBarcodeReader(ctx), () -> manager.disableBarcodeReader(ctx),
            () -> manager.enableBarcodeKeyboard(ctx), () -> manager.disableBarcodeKeyboard(ctx)};
        for (Runnable setter : setters) {
            assertThrows(RuntimeException.class, setter::run);
        }
    }
}
