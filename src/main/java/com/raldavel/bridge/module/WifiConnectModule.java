/*
 * Lets React Native, under the name AndroidConnectWifiModule, inspect and join Wi-Fi networks
 * through the system WifiManager. connectWifi either enables an already saved network with the
 * requested SSID or builds a new WPA configuration through createWifiConfig and adds it. It then
 * resolves the promise or rejects it with the string codes defined here. Scans report only
 * networks whose SSID contains a fixed substring, each as a name-and-level map. A
 * WifiStateReceiver listens for RSSI and Wi-Fi state broadcasts once registerWifiReceiver is
 * called and is unregistered when the host is destroyed.
 */
package com.raldavel.bridge.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

public class WifiConnectModule extends ReactContextBaseJavaModule
        implements LifecycleEventListener {
  private static final String ANDROID_WIFI_CONNECT = "AndroidConnectWifiModule";
  static final String EVENT_WIFI_SIGNAL_CHANGED = "WifiSignalChanged";
  static final String WIFI_NAME = "wifiName";
  static final String WIFI_LEVEL = "wifiLevel";
  private static final String ERROR_DES = "WifiManager was null";
  private static final String ERROR_CODE = "10000";
  private static final String ERROR_CONNECT_FAILURE = "10001";
  private static final String ERROR_CONNECT_FAILURE_DES = "Wifi connect failure";
  private ReactApplicationContext mContext;
  /**
   * This is null when the system provides no Wi-Fi service. In that case every promise method
   * except isWifiExists rejects with code 10000, and isWifiExists resolves false.
   */
  WifiManager mWifiManager;

  private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);

  public WifiConnectModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
    mWifiManager = (WifiManager) reactContext.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
    reactContext.addLifecycleEventListener(this);
  }

  @Override
  public String getName() {
    return ANDROID_WIFI_CONNECT;
  }

  /**
   * Builds a WPA configuration for the given network, removing any existing one with the same SSID.
   */
  private WifiConfiguration createWifiConfig(String SSID, String Password) {
    // Disconnecting first means the device leaves its current network before the new configuration
    // is added.
    mWifiManager.disconnect();
    WifiConfiguration configuration = new WifiConfiguration();
    configuration.allowedAuthAlgorithms.clear();
    configuration.allowedGroupCiphers.clear();
    configuration.allowedKeyManagement.clear();
    configuration.allowedPairwiseCiphers.clear();
    configuration.allowedProtocols.clear();
    // WifiConfiguration expects a text SSID in quotes, so Net1 is stored as "Net1" with the quotes
    // included, the same form that the lookups compare against.
    configuration.SSID = "\"" + SSID + "\"";

    WifiConfiguration preConfig = getExistedWifiConfig(SSID);
    if (preConfig != null) {
      // A saved network with the same SSID is removed before the caller adds this new
      // configuration.
      mWifiManager.removeNetwork(preConfig.networkId);
    }
    configuration.preSharedKey = "\"" + Password + "\"";
    // With hiddenSSID set, the device probes for the network by name even when the network does
    // not broadcast its SSID.
    configuration.hiddenSSID = true;
    // The RSN and WPA protocols with WPA_PSK key management cover WPA and WPA2 personal networks,
    // and the password above is quoted as a text passphrase.
    configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
    configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
    configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
    return configuration;
  }

  /**
   * Precondition: mWifiManager is non-null; connectWifi checks this before calling.
   */
  private WifiConfiguration getExistedWifiConfig(String SSID) {
    List<WifiConfiguration> existConfigs = mWifiManager.getConfiguredNetworks();
    // The list is null while Wi-Fi is off.
    if (existConfigs == null) return null;
    for (WifiConfiguration wifiConfiguration : existConfigs) {
      if (wifiConfiguration.SSID.equals("\"" + SSID + "\"")) {
        return wifiConfiguration;
      }
    }
    return null;
  }

  /**
   * This uses the same SSID match as getExistedWifiConfig, but it returns null when there is no
   * WifiManager and skips null entries, so isWifiExists can call it unconditionally.
   */
  private WifiConfiguration getPreConfiguration(String ssid) {
    if (mWifiManager == null) return null;
    List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
    if (configurations == null) return null;

    for (WifiConfiguration configuration : configurations) {
      if (configuration != null && configuration.SSID.equals("\"" + ssid + "\"")) {
        return configuration;
      }
    }
    return null;
  }

  @ReactMethod
  public void connectWifi(String ssid, String password, Promise promise) {
    if (mWifiManager == null) {
      promise.reject(ERROR_CODE, ERROR_DES);
    } else {
      // addNetwork reports failure by returning -1, and the check below turns that value into code
      // 10001.
      int netId = -1;
      WifiConfiguration configuration = getExistedWifiConfig(ssid);
      if (configuration != null) {
        // Every saved entry with this SSID is enabled in turn, and netId keeps the last one;
        // enableNetwork with true also disables the other saved networks.
        List<WifiConfiguration> existConfigs = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : existConfigs) {
          if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
            netId = wifiConfiguration.networkId;
            mWifiManager.enableNetwork(netId, true);
          }
        }

      } else {
        // A new network goes through add, disconnect, enable and then reconnect; reconnect asks
        // the system to connect now rather than wait.
        configuration = createWifiConfig(ssid, password);
        netId = mWifiManager.addNetwork(configuration);
        mWifiManager.disconnect();
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
      }

      if (netId == -1) {
        promise.reject(ERROR_CONNECT_FAILURE, ERROR_CONNECT_FAILURE_DES);
      } else {
        // The chosen network is enabled once more, and that call's boolean decides the outcome:
        // true resolves with true, and false rejects with code 10000 and the WifiManager-null
        // message.
        boolean enabled = mWifiManager.enableNetwork(netId, true);
        if (enabled) {
          promise.resolve(true);
        } else {
          promise.reject(ERROR_CODE, ERROR_DES);
        }
      }
    }
  }

  // Resolves the SSID of the current connection
  @ReactMethod
  public void getCurrentWifi(Promise promise) {
    if (mWifiManager == null) {
      promise.reject(ERROR_CODE, ERROR_DES);
    } else {
      // For a text name, getSSID returns it in quotes, for example "Net1" with the quotes
      // included, so JavaScript receives the quoted form.
      WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
      if (wifiInfo != null) {
        promise.resolve(wifiInfo.getSSID());
      }
    }
  }

  @ReactMethod
  public void getWifiList(Promise promise) {
    WritableNativeArray wifiList = new WritableNativeArray();
    if (mWifiManager == null) {
      promise.reject(ERROR_CODE, ERROR_DES);
    } else {
      // startScan only requests a scan, and getScanResults returns the last completed results, so
      // this call may not see the scan it just requested.
      mWifiManager.startScan();
      List<ScanResult> scanResults = mWifiManager.getScanResults();
      if (scanResults != null) {
        for (ScanResult info : scanResults) {
          if (info == null) continue;
          String ssid = info.SSID;
          // level is the signal strength in dBm, a negative number such as -60.
          int signalLevel = info.level;
          if (!TextUtils.isEmpty(ssid) && ssid.contains("Hover_2")) {
            WritableNativeMap map = new WritableNativeMap();
            map.putString(WIFI_NAME, ssid);
            map.putInt(WIFI_LEVEL, signalLevel);
            wifiList.pushMap(map);
          }
        }
      }
      // With no matching networks, or a null result list, the promise resolves with an empty
      // array.
      promise.resolve(wifiList);
    }
  }

  @ReactMethod
  public void isWifiEnabled(Promise promise) {
    if (mWifiManager == null) {
      promise.reject(ERROR_CODE, ERROR_DES);
    } else {
      boolean wifiEnabled = mWifiManager.isWifiEnabled();
      promise.resolve(wifiEnabled);
    }
  }

  @ReactMethod
  public void isWifiExists(String ssid, Promise promise) {
    promise.resolve(getPreConfiguration(ssid) != null);
  }

  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    // Only registerWifiReceiver registers the receiver, so if JavaScript never called it,
    // unregistering throws IllegalArgumentException, which is caught here.
    if (mContext != null && wifiReceiver != null) {
      try {
        mContext.unregisterReceiver(wifiReceiver);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
  }

  @ReactMethod
  public void openWifi() {
    if (mWifiManager != null) {
      // setWifiEnabled is called only when Wi-Fi is off; the call requests the change and does not
      // wait for it.
      if (!mWifiManager.isWifiEnabled()) {
        mWifiManager.setWifiEnabled(true);
      }
    }
  }

  @ReactMethod
  public void registerWifiReceiver() {
    if (mContext == null) return;
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    // RSSI_CHANGED_ACTION delivers signal-strength changes and WIFI_STATE_CHANGED_ACTION delivers
    // Wi-Fi being switched on or off, and both go to the same WifiStateReceiver.
    mContext.registerReceiver(wifiReceiver, filter);
  }

  @ReactMethod
  public void startScanWifiList() {
    if (mWifiManager != null) {
      // A scan is requested only while Wi-Fi is enabled; getWifiList reads the results later.
      if (mWifiManager.isWifiEnabled()) {
        mWifiManager.startScan();
      }
    }
  }
}
