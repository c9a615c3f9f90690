/*
 * Adds stream, plain and counted data callbacks to the USB data listener's three.
 */
package com.raldavel.datalink;

interface DataListener extends UsbDataListener {
    void onStreamDataFound(byte[] data);

    void onPlainDataFound(byte[] data, int length);

    void onCountedDataFound(byte[] data, int length);
}
