/*
 * Bridges volume-button presses to React Native under the name VolumeButtonModule. A
 * VolumeButtonReceiver, built with this module and the React context, listens for the
 * "onVolumeButtonPress" broadcast only while the host is in the foreground: it is registered on
 * resume and unregistered on pause. JavaScript can store an enable flag in shared preferences, and
 * the event names declared here are package-visible.
 */
package com.raldavel.bridge.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.raldavel.utils.SharedPrefsUtils;

public class VolumeButtonModule extends ReactContextBaseJavaModule
    implements LifecycleEventListener {
  private static final String RN_CALL_NAME = "VolumeButtonModule";
  static final String EVENT_SHORT_PRESS = "OnVolumeButtonPress";
  static final String EVENT_LONG_PRESS_START = "LongPressStarted";
  static final String EVENT_LONG_PRESS_END = "LongPressEnded";

  private Context mContext;
  private BroadcastReceiver mReceiver;

  public VolumeButtonModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
    mReceiver = new VolumeButtonReceiver(this, reactContext);
    reactContext.addLifecycleEventListener(this);
  }

  /**
   * Stores whether the volume button is enabled.
   */
  @ReactMethod
  public void setVolumeButtonEnable(boolean enable) {
    if (mContext == null) return;
    // The flag is written under the key "spf_volume_button_enable" in the app's shared
    // preferences; nothing in this class reads it back.
    SharedPrefsUtils.putBoolean(mContext, "spf_volume_button_enable", enable);
  }

  @Override
  public String getName() {
    return RN_CALL_NAME;
  }

  @Override
  public void onHostResume() {
    if (mContext != null) {
      mContext.registerReceiver(mReceiver, new IntentFilter("onVolumeButtonPress"));
    }
  }

  @Override
  public void onHostPause() {
    if (mContext != null) {
      // Unregistering a receiver that is not registered, for example a pause with no resume before
      // it, throws IllegalArgumentException, which is caught and printed.
      try {
        mContext.unregisterReceiver(mReceiver);
      } catch (Exception exp) {
        exp.printStackTrace();
      }
    }
  }

  @Override
  public void onHostDestroy() {}
}
