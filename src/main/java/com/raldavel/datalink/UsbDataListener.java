/*
 * Receives the acks, real-time data and signal status decoded from the USB link.
 */
package com.raldavel.datalink;

public interface UsbDataListener {
    void onNormalBypassDataAckFound(byte[] data);

    void onRealTimeDataAckFound(byte[] data);

    void onSignalStatusFound(byte[] data);
}
