package com.raldavel.d.e;

/**
 * The USB stream hub: passes media server stream data to one listener with the running byte count
 * since it was set, and video frames to the frame listener.
 */
public class UsbStreamHub {
    public interface StreamListener {
        void onStreamData(byte[] data, int dataLen, long receivedLen);
    }

    private static final UsbStreamHub INSTANCE = new UsbStreamHub();
    private StreamListener listener;
    private long received;
    private volatile UsbFrameListener frameListener;

    public static UsbStreamHub getInstance() {
        return INSTANCE;
    }

    public synchronized void setStreamListener(StreamListener streamListener) {
        listener = streamListener;
        received = 0;
    }

    public void setFrameListener(UsbFrameListener listener) {
        frameListener = listener;
    }

    public synchronized void removeStreamListener() {
        listener = null;
    }

    public synchronized void onStreamData(byte[] data) {
        if (listener != null) {
            received += data.length;
            listener.onStreamData(data, data.length, received);
        }
    }

    public void onFrame(byte[] data, int length) {
        UsbFrameListener l = frameListener;
        if (l != null) {
            l.onReceivedUsbFrameBuf(data, length);
        }
    }
}
