package com.raldavel.bridge.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.d.e.UsbMediaHelper;
import com.raldavel.d.e.UsbStreamHub;

/**
 * React Native module that passes USB stream chunks to JS or to a helper. Each session ends when
 * the running length reaches the target given to setTargetInfo.
 */
public class UsbMediaStreamHandler extends ReactContextBaseJavaModule {
    private static final String RN_CALL_NAME = "USBMediaStreamHandler";

    private UsbStreamHub mUsbStreamHub = null;
    private UsbMediaHelper mUsbMediaHelper = null;

    private static final String EVENT_RECEIVED_ASCII = "DidReceivedASCIIFromAudioStream";
    private static final String EVENT_RECEIVED_AUDIO_STREAM_DATA = "DidReceivedAudioStreamData";

    /**
     * Long.MAX_VALUE means no target yet. The end check receivedLen >= totalLength cannot pass until
     * setTargetInfo runs, so no promise resolves before that.
     */
    private long totalLength = Long.MAX_VALUE;
    private long crc = Long.MAX_VALUE;

    public UsbMediaStreamHandler(ReactApplicationContext reactContext) {
        super(reactContext);
        mUsbStreamHub = UsbStreamHub.getInstance();
        mUsbMediaHelper = UsbMediaHelper.getInstance();
    }


    @ReactMethod
    public void listenStreamToAsciiString(Promise promise) {
        if (mUsbStreamHub == null) return;
        // receivedLen is the running byte count including this chunk. Each chunk is decoded with the
        // platform default charset and emitted.
        mUsbStreamHub.setStreamListener((data, dataLen, receivedLen) -> {
            byte[] result = dealWithMediaStream(data, dataLen, receivedLen);

            emitStreamData(EVENT_RECEIVED_ASCII, new String(result));

            if (receivedLen >= totalLength) {
                // Stop is requested before the promise resolves, on the chunk that reaches the
                // target.
                mUsbStreamHub.removeStreamListener();
                promise.resolve(0);
            }
        });

    }

    @ReactMethod
    public void setTargetInfo(int totalLength, int crc) {
        this.totalLength = totalLength;
        this.crc = crc;
    }

    @ReactMethod
    public void startAppendingAudioStreamData(Promise promise) {
        if (mUsbMediaHelper == null || mUsbStreamHub == null)
            return;
        // Only the string the helper returns for the final chunk is resolved. The helper's clearAppended()
        // runs after the stream's removeStreamListener().
        mUsbStreamHub.setStreamListener((data, dataLen, receivedLen) -> {
            byte[] result = dealWithMediaStream(data, dataLen, receivedLen);
            String ret = mUsbMediaHelper.appendData(result);

            if (receivedLen >= totalLength) {
                mUsbStreamHub.removeStreamListener();
                mUsbMediaHelper.clearAppended();
                promise.resolve(ret);
            }
        });
    }

    @ReactMethod
    public void writeAudioStreamDataToFile(String filename, Promise promise) {
        if (mUsbMediaHelper == null || mUsbStreamHub == null)
            return;

        // The file name goes to the helper before the listener is registered, so the first chunk
        // already has a file to go to.
        mUsbMediaHelper.setOutputFile(filename);

        mUsbStreamHub.setStreamListener((data, dataLen, receivedLen) -> {
            byte[] result = dealWithMediaStream(data, dataLen, receivedLen);
            mUsbMediaHelper.writeToFile(result, result.length);

            emitStreamData(EVENT_RECEIVED_AUDIO_STREAM_DATA, result.length);

            if (receivedLen >= totalLength) {
                mUsbStreamHub.removeStreamListener();
                promise.resolve(0);
            }
        });
    }

    // Cuts the last chunk so that no bytes beyond the target length are passed on
    private byte[] dealWithMediaStream(byte[] data, int dataLen, long receivedLen) {
        byte[] result;

        // Before the target, the caller's array is passed on as is, with no copy.
        if (receivedLen < totalLength) {
            result = data;
        } else {
            // Example: totalLength 1000, receivedLen 1100 and dataLen 300 give 300 + 1000 - 1100 =
            // 200 bytes kept.
            int keptLen = (int) (dataLen + totalLength - receivedLen);
            byte[] copyArray = new byte[keptLen];
            System.arraycopy(data, 0, copyArray, 0, keptLen);
            result = copyArray;
        }

        return result;
    }

    private void emitStreamData(String eventName, Object data) {
        ReactContext reactContext = getReactApplicationContext();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }
}
