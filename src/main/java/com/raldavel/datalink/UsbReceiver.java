/*
 * Updates a UsbAccessoryManager's connection state from two broadcasts. A USB state broadcast
 * reporting a connection sets status 1001 and asks the manager to check permission and connect. A
 * disconnect sets 1002, tells the listener and closes the manager. A permission result that grants
 * access with an accessory stores the accessory and connects unless already connected; otherwise
 * status 1003 is set and reported.
 */
package com.raldavel.datalink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.text.TextUtils;
import android.util.Log;

import com.raldavel.service.log.FlightLogger;

class UsbReceiver extends BroadcastReceiver {
    final UsbAccessoryManager owner;

    UsbReceiver(UsbAccessoryManager ownerRef) { this.owner = ownerRef; }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        byte actionKind = -1;
        // The hash code narrows the choice and equals confirms it, since different strings can
        // share a hash. actionKind 1 is the state broadcast, 0 the permission result and -1
        // anything else, which is ignored.
        switch (action.hashCode()) {
            case -494529457:
                if (action.equals("android.hardware.usb.action.USB_STATE")) {
                    actionKind = 1;
                    break;
                }
                break;
            case 1609010426:
                if (action.equals("com.android.example.USB_PERMISSION")) {
                    actionKind = 0;
                    break;
                }
                break;
        }

        if (actionKind != 0) {
            if (actionKind == 1) {
                boolean connected = intent.getExtras().getBoolean("connected");
                Log.d(UsbAccessoryManager.TAG, "ACTION_USB_STATE--: " + connected);
                FlightLogger.getInstance().logUsb("UsbDebug---ACTION_USB_STATE:" + connected);
                // Connecting goes back through the permission check, so a missing permission leads
                // to a permission result handled below.
                if (connected) {
                    owner.connectStatus = 1001;
                    owner.checkPermissionAndConnect(context);
                } else {
                    Log.d(UsbAccessoryManager.TAG, "USB_STATUS_DETACHED: ");
                    FlightLogger.getInstance().logUsb("UsbDebug---USB_STATUS_DETACHED:");
                    owner.connectStatus = 1002;
                    if (owner.connectListener != null) {
                        owner.connectListener.onConnectStatusChanged(1002);
                    }
                    owner.close();
                }
            }
        } else {
            // Handles one permission result at a time on this receiver.
            synchronized (this) {
                UsbAccessory accessory = intent.getParcelableExtra("accessory");
                if (intent.getBooleanExtra("permission", false) && accessory != null) {
                    // A grant that arrives while already connected is ignored.
                    if (owner.connected) {
                        return;
                    }
                    Log.d(UsbAccessoryManager.TAG, "EXTRA_PERMISSION_GRANTED");
                    owner.accessory = accessory;
                    owner.checkPermissionAndConnect(context);
                } else if (owner.connectListener != null) {
                    Log.d(UsbAccessoryManager.TAG, "USB_STATUS_PERMISSION_DENIED: ");
                    owner.connectListener.onConnectStatusChanged(1003);
                    owner.connectStatus = 1003;
                }
            }
        }
    }
}
