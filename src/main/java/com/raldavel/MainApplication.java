/*
 * Sets up the application process: it exposes the React Native host and, only in the main process,
 * initialises native library loading, the sharing SDK, the device type and crash reporting. The
 * main process is found by comparing the package name with the name read from /proc for the
 * current pid.
 */
package com.raldavel;

import android.app.Application;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.hover.share.DeviceType;
import com.hover.share.ShareManager;
import com.hover.share.config.DeviceConfig;
import com.raldavel.utils.AppUtils;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Set only in the main process, so getInstance returns null in any other process of the app.
   */
  private static MainApplication instance;
  private final ReactNativeHost mReactNativeHost =
      new MainReactNativeHost(this, this);

  public static MainApplication getInstance() {
    return instance;
  }

  /**
   * Reads the first line of /proc/<pid>/cmdline and trims it; an IOException is logged and gives
   * null.
   */
  public static String getProcessName() {
    try {
        File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine().trim();
        }
    } catch (IOException e) {
        Log.e("App-Init", "getProcessName: " + e.getLocalizedMessage());
    }

    return null;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every process of the app runs onCreate; a null process name fails this check, so
    // initialisation is skipped.
    if(getPackageName().equals(getProcessName())){
        instance = this;
        SoLoader.init(this, /* native exopackage */ false);

        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

        // The same device type is set on both ShareManager and DeviceConfig so the two stay
        // consistent.
        if (AppUtils.isFalcon()) {
            ShareManager.setDeviceType(DeviceType.FALCON);
            DeviceConfig.setDeviceType(DeviceType.FALCON);
        } else {
            ShareManager.setDeviceType(DeviceType.HOVER);
            DeviceConfig.setDeviceType(DeviceType.HOVER);
        }

        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
  }
}
