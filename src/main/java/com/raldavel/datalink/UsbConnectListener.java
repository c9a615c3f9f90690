/*
 * Callback for changes of the USB connection status, given as an int.
 */
package com.raldavel.datalink;

public interface UsbConnectListener {
    void onConnectStatusChanged(int status);
}
