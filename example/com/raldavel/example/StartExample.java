/*
 * Launches MainActivity under Robolectric and takes the React context that the application's
 * ReactNativeHost built. It reports the root component, which named native modules are present and
 * which view managers exist. It then runs the module, USB and drone examples in that order against
 * the same activity and context, and finally tears the activity down.
 */
package com.raldavel.example;

import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.raldavel.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does (Robolectric is the host), then takes the JavaScript side's part:
 * it calls the native modules that the React host created and prints what comes back.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void start() throws Exception {
    // setup() drives the activity through create, start and resume, and that is when the React
    // host builds the context read next.
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    ReactApplicationContext js = ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    // The React root is taken as the first child of the content view.
    ReactRootView root = (ReactRootView)
        ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("Started MainActivity with the React root of \"" + root.getJSModuleName() + "\"");
    for (String name : new String[] {"VolumeButtonModule", "NativeUtils",
        "RNHoverDeviceInfo", "PermissionModule", "RNSound", "SplashScreen", "AndroidConnectWifiModule",
        "FlyZoneDataLoader", "OssUploader", "CEGRPCManager", "NativeUsbModule", "MediaServerUSBBridge",
        "USBMediaStreamHandler", "ShareModule"}) {
      NativeModule module = js.getNativeModule(name);
      // A module the host did not register prints as missing rather than stopping the run.
      System.out.println("native module " + name + ": " + (module == null ? "missing" : module.getClass().getName()));
    }
    for (ViewManager manager : ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(js)) {
      System.out.println("view manager " + manager.getName());
    }
    ModulesExample.run(app.get(), js);
    UsbExample.run(app.get(), js);
    DroneExample.run(app.get(), js);
    // The lifecycle is run back down to destroy only after every example has finished with the
    // context.
    app.pause().stop().destroy();
  }
}
