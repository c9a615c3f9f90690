/*
 * Each broadcast it receives makes it read the current connection info from the owning module's
 * Wi-Fi manager. It emits the SSID and RSSI to JavaScript through the device event emitter. If
 * either the manager or the connection info is null, the broadcast is dropped without emitting.
 */
package com.raldavel.bridge.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * On a Wi-Fi state or signal change, tells JavaScript the current network's name and signal level
 * (dBm) as "WifiSignalChanged".
 */
class WifiStateReceiver extends BroadcastReceiver {
    private final WifiConnectModule module;

    WifiStateReceiver(WifiConnectModule module) {
        this.module = module;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (module.mWifiManager == null) {
            return;
        }
        WifiInfo wifiInfo = module.mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }
        WritableNativeMap map = new WritableNativeMap();
        // The SSID is passed on exactly as WifiInfo returns it, which on Android may include
        // surrounding double quotes.
        map.putString(WifiConnectModule.WIFI_NAME, wifiInfo.getSSID());
        map.putInt(WifiConnectModule.WIFI_LEVEL, wifiInfo.getRssi());
        module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(WifiConnectModule.EVENT_WIFI_SIGNAL_CHANGED, map);
    }
}
