package com.raldavel.d.e;

/**
 * The USB stream hub: passes media server stream data to one listener with the running byte count
 * since it was set, and video frames to the frame listener.
 */
public class g_2 {
    public interface StreamListener {
        void onStreamData(byte[] data, int dataLen, long targetLen);
    }

    private static final g_2 INSTANCE = new g_2();
    private StreamListener listener;
    private long received;
    private volatile k_2 frameListener;

    public static g_2 c() {
        return INSTANCE;
    }

    public synchronized void a(StreamListener streamListener) {
        listener = streamListener;
        received = 0;
    }

    public void a(k_2 listener) {
        frameListener = listener;
    }

    public synchronized void d() {
        listener = null;
    }

    public synchronized void onStreamData(byte[] data) {
        if (listener != null) {
            received += data.length;
            listener.onStreamData(data, data.length, received);
        }
    }

    public void onFrame(byte[] data, int length) {
        k_2 l = frameListener;
        if (l != null) {
            l.onReceivedUsbFrameBuf(data, length);
        }
    }
}
