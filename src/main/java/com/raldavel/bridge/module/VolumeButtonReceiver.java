/*
 * Turns the volume-button broadcasts that MainActivity sends, carrying the isShortPress and
 * isLongPress extras, into JS events named by VolumeButtonModule constants, each sent with an
 * empty string as payload.
 */
package com.raldavel.bridge.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

class VolumeButtonReceiver extends BroadcastReceiver {
    final VolumeButtonModule module;
    final ReactApplicationContext context;

    VolumeButtonReceiver(VolumeButtonModule volumeButtonModule, ReactApplicationContext reactContext) {
        super();
        this.module = volumeButtonModule;
        this.context = reactContext;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A missing extra reads as false, so an intent with neither extra is handled as the end of
        // a long press.
        boolean isShortPress = intent.getBooleanExtra("isShortPress", false);
        boolean isLongPress = intent.getBooleanExtra("isLongPress", false);
        // (true, false) means a tap: short-press event.
        if(isShortPress && !isLongPress) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(VolumeButtonModule.EVENT_SHORT_PRESS, "");
        }
        // (false, true) is sent when the long press begins.
        if(!isShortPress && isLongPress) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(VolumeButtonModule.EVENT_LONG_PRESS_START, "");
        }
        // (false, false) is sent on key up after a long press. The pair (true, true) matches none
        // of the three cases and emits nothing.
        if(!isShortPress && !isLongPress) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(VolumeButtonModule.EVENT_LONG_PRESS_END, "");
        }
    }
}
