package com.welviro.barcode.lib;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stands in for the device's barcode service, which these machines lack: it holds the reader's and
 * the keyboard's on/off state that its calls set, and counts the decodes it is asked for.
 */
public class StandInBarcodeService extends IBarcodeManager.Stub
{
  public boolean readerOn;
  public boolean keyboardOn;
  public int decodes;

  public static StandInBarcodeService register()
  {
    StandInBarcodeService service = new StandInBarcodeService();
    ShadowServiceManager.addBinderService("com.welviro.barcode.lib.IBarcodeManager", IBarcodeManager.class, service);
    return service;
  }

  public boolean isBarcodeReaderEnabled() { return readerOn; }
  public void enableBarcodeReader() { readerOn = true; }
  public void disableBarcodeReader() { readerOn = false; }
  public boolean isBarcodeKeyboardEnabled() { return keyboardOn; }
  public void enableBarcodeKeyboard() { keyboardOn = true; }
  public void disableBarcodeKeyboard() { keyboardOn = false; }
  public void doDecode() { decodes++; }
}
