/*
 * Turns NativeEditor video production reports into React Native device events. Each progress
 * report is emitted as SaveProductProgressMessage with its progress value and total. Completion is
 * emitted as SaveProductFinishedMessage with isFinished set to true and the duration.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zerozero.media.medialibs.NativeEditor;

/**
 * MediaEditProductListener
 *  listen video product
 */
class MediaEditProductListener implements NativeEditor.VideoProductListener {
    final MediaEditModule mediaEditModule;

    MediaEditProductListener(MediaEditModule mediaEditModule) {
        super();
        this.mediaEditModule = mediaEditModule;
    }

    @Override
    public void onFinished(double duration) {
        WritableNativeMap map = new WritableNativeMap();
        // isFinished is set only on this event, so listeners can tell the completion event from a
        // progress event.
        map.putBoolean("isFinished", true);
        map.putDouble("duration", duration);

        this.mediaEditModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("SaveProductFinishedMessage", map);
    }

    @Override
    public void onProgressChanged(double pro, int total) {
        WritableNativeMap map = new WritableNativeMap();
        map.putDouble("progress", pro);
        map.putInt("total", total);
        this.mediaEditModule.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("SaveProductProgressMessage", map);
    }
}
