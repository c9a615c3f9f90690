/*
 * Singleton that routes each kind of decoded USB data. Acks, real-time data and signal status go
 * to one replaceable listener and are dropped while none is set. Stream and plain data go through
 * the accessory manager. Counted data is passed to the stream hub as a frame.
 */
package com.raldavel.datalink;

import com.raldavel.d.e.UsbStreamHub;

/**
 * FrameDecoder's listener: acks, RC data and signal status go to the module's UsbDataListener,
 * stream data and downloads to the session's media side, video frames to the stream hub.
 */
public class UsbParseDataHandler implements DataListener {
    private static final UsbParseDataHandler INSTANCE = new UsbParseDataHandler();
    /**
     * Volatile so that a listener set on one thread is seen by the decoder thread.
     */
    private volatile UsbDataListener dataListener;

    public static UsbParseDataHandler getInstance() {
        return INSTANCE;
    }

    public void setDataListener(UsbDataListener listener) {
        this.dataListener = listener;
    }

    @Override
    public void onNormalBypassDataAckFound(byte[] data) {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if setDataListener runs in between.
        UsbDataListener listener = dataListener;
        if (listener != null) {
            listener.onNormalBypassDataAckFound(data);
        }
    }

    @Override
    public void onRealTimeDataAckFound(byte[] data) {
        UsbDataListener listener = dataListener;
        if (listener != null) {
            listener.onRealTimeDataAckFound(data);
        }
    }

    @Override
    public void onSignalStatusFound(byte[] data) {
        UsbDataListener listener = dataListener;
        if (listener != null) {
            listener.onSignalStatusFound(data);
        }
    }

    @Override
    public void onStreamDataFound(byte[] data) {
        UsbAccessoryManager.getInstance().onStreamData(data);
    }

    @Override
    public void onPlainDataFound(byte[] data, int length) {
        // The length is not passed on; the whole array goes to the accessory manager.
        UsbAccessoryManager.getInstance().onDownloadData(data);
    }

    @Override
    public void onCountedDataFound(byte[] data, int length) {
        UsbStreamHub.getInstance().onFrame(data, length);
    }
}
