// Stand-in for Android's USB service with the remote controller plugged in: it opens the attached
// accessory as a real two-way channel to the RemoteController stand-in and keeps the app's
// permission request for the controller to answer.
package com.raldavel.devices.usb;

import android.app.Application;
import android.app.PendingIntent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ControllerUsbManagerShadow extends ShadowUsbManager {
  private static Application application;
  private static RemoteController controller;
  private static PendingIntent permissionIntent;

  static synchronized void plug(RemoteController device) {
    sync();
    controller = device;
  }

  static synchronized PendingIntent takePermissionIntent() {
    sync();
    PendingIntent intent = permissionIntent;
    permissionIntent = null;
    return intent;
  }

  private static void sync() {
    if (application != RuntimeEnvironment.getApplication()) {
      application = RuntimeEnvironment.getApplication();
      controller = null;
      permissionIntent = null;
      ShadowUsbManager.reset();
    }
  }

  @Implementation
  protected void requestPermission(UsbAccessory accessory, PendingIntent pi) {
    synchronized (ControllerUsbManagerShadow.class) {
      sync();
      permissionIntent = pi;
    }
  }

  @Implementation
  @Override
  protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
    RemoteController device;
    synchronized (ControllerUsbManagerShadow.class) {
      sync();
      device = controller;
    }
    if (device == null || !hasPermission(accessory)) return null;
    return device.open();
  }
}
