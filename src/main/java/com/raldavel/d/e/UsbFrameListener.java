package com.raldavel.d.e;

/**
 * Receives the video frames that come over the USB link.
 */
public interface UsbFrameListener {
    void onReceivedUsbFrameBuf(byte[] data, int length);
}
