package com.raldavel.d.e;

/**
 * Receives the video frames that come over the USB link.
 */
public interface k_2 {
    void onReceivedUsbFrameBuf(byte[] data, int targetLen);
}
