/*
 * Exposes a USB accessory link to a media server to JavaScript under the name
 * MediaServerUSBBridge. It covers log and media downloads, download cancellation, a transfer
 * limit, streaming start and stop, and command sending. Every method forwards to one
 * UsbAccessoryManager instance taken at construction, and all but sendCommandToFPV return silently
 * when that instance is null. Commands arrive as maps, are converted to protobuf messages, logged,
 * serialized and sent with the MEDIA_SERVER message type.
 */
package com.raldavel.bridge.module;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.raldavel.data.converter.CommandConverter;
import com.raldavel.datalink.MessageType;
import com.raldavel.datalink.UsbAccessoryManager;
import com.raldavel.service.log.FlightLogger;

import mediaserver.FpvCommand;
import mediaserver.MediaServerCommand;

/**
 * USB
 */
public class MediaServerModule extends ReactContextBaseJavaModule {

    private static final String RN_CALL_NAME = "MediaServerUSBBridge";
    private static final String TAG = "Usb";

    private UsbAccessoryManager mUsbAccessoryManager;

    public MediaServerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The shared manager is fetched once, and every bridge call from this module goes through
        // this reference.
        mUsbAccessoryManager = UsbAccessoryManager.getInstance();
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }

    @ReactMethod
    public void cancelMediaDownload(String token) {
        if (null == mUsbAccessoryManager) {
            return;
        }
        mUsbAccessoryManager.cancelTask(token);
    }

    @ReactMethod
    public void downloadLog(String source, String target, int offset, String collected, Promise promise) {
        if (null == mUsbAccessoryManager) {
            return;
        }
        // The promise, offset and collected values pass through unchanged. This module never
        // settles the promise itself, including on the null-manager return.
        mUsbAccessoryManager.downloadFile(source, target, offset, collected, promise);
    }

    @ReactMethod
    public void downloadMedia(String source, String target, boolean backup, int offset, String collected, Promise promise) {
        if (null == mUsbAccessoryManager) {
            return;
        }
        mUsbAccessoryManager.downloadMedia(source, target, backup, offset, collected, promise);
    }


    @ReactMethod
    public void registerMediaServerMessage() {
        if (null == mUsbAccessoryManager) {
            return;
        }
        // This starts the manager's streaming, and unRegisterMediaServerMessage is the matching
        // stop call.
        mUsbAccessoryManager.startStreaming();
    }

    @ReactMethod
    public void sendCommandToFPV(ReadableMap commandMap) {
        // The map becomes an FpvCommand protobuf, which is logged to logcat, to the USB log and as
        // JSON text. Its serialized bytes then go out tagged MEDIA_SERVER, the same type that
        // sendCommandToMediaServer uses.
        FpvCommand commandToFpv = CommandConverter.toFpvCommand(commandMap);
        Log.d(TAG, "sendCommandToFpv: ----commandToFpv--" + commandToFpv.toString());
        FlightLogger.getInstance().logUsb("sendCommandToFPV = " + commandToFpv.toString());
        FlightLogger.getInstance().logJson("usb-mediaserver-CommandToFPV ", commandToFpv.toString());
        mUsbAccessoryManager.send(commandToFpv.toByteArray(), MessageType.MEDIA_SERVER);
    }

    @ReactMethod
    public void sendCommandToMediaServer(ReadableMap commandMap) {
        if (null == mUsbAccessoryManager) {
            return;
        }
        MediaServerCommand command = CommandConverter.toMediaServerCommand(commandMap);
        Log.d(TAG, "sendCommandToMediaServer: command==" + command.toString());
        FlightLogger.getInstance().logUsb("sendCommandToMediaServer = " + command.toString());
        FlightLogger.getInstance().logJson("usb-mediaserver-command ", command.toString());
        mUsbAccessoryManager.send(command.toByteArray(), MessageType.MEDIA_SERVER);
    }

    @ReactMethod
    public void setMaxMBs(double maxMBs) {
        if (null == mUsbAccessoryManager) {
            return;
        }
        // The value is passed straight to the manager without any range check.
        mUsbAccessoryManager.setMaxMBs(maxMBs);
    }

    @ReactMethod
    public void unRegisterMediaServerMessage() {
        if (null == mUsbAccessoryManager) {
            return;
        }
        mUsbAccessoryManager.stopStreaming();
    }
}
