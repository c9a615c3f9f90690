/*
 * Exercises the Wi-Fi module registered as AndroidConnectWifiModule against Robolectric's
 * WifiManager shadow: turning Wi-Fi on, scanning, joining a network, reading the current network
 * and emitting signal changes. Js.promise settles each call, yielding the resolved value or the
 * rejection code. A custom shadow models the service while Wi-Fi is off, and one test nulls the
 * module's manager to check that each promise still settles.
 */
package com.raldavel.bridge.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectModuleTest {
  private ReactApplicationContext js;
  private WifiConnectModule wifi;
  private WifiManager manager;

  @Before
  public void start() {
    js = Js.start();
    wifi = (WifiConnectModule) js.getNativeModule("AndroidConnectWifiModule");
    manager = (WifiManager) js.getApplicationContext().getSystemService(WifiManager.class);
  }

  @Test
  public void scansJoinsAndReportsSignal() throws Exception {
    manager.setWifiEnabled(false);
    wifi.openWifi();
    // openWifi turns Wi-Fi back on after it was switched off.
    assertArrayEquals(new Object[] {true}, Js.promise(wifi::isWifiEnabled));

    shadowOf(manager).setScanResults(Arrays.asList(
        ShadowScanResult.newInstance("Hover_2_A1", "00:11:22:33:44:55", "[WPA2-PSK]", -48, 5180),
        ShadowScanResult.newInstance("Office", "00:11:22:33:44:56", "[WPA2-PSK]", -30, 2412)));
    // Only Hover_2_A1 is listed, with its level -48; Office is left out even though its signal is
    // stronger.
    ReadableArray list = (ReadableArray) Js.promise(wifi::getWifiList)[0];
    assertEquals(1, list.size());
    assertEquals("Hover_2_A1", list.getMap(0).getString("wifiName"));
    assertEquals(-48, list.getMap(0).getInt("wifiLevel"));

    // The network is not known until connectWifi saves it with its key in quotes, and a second
    // connect to the same SSID adds no duplicate entry.
    assertArrayEquals(new Object[] {false}, Js.promise(p -> wifi.isWifiExists("Hover_2_A1", p)));
    assertArrayEquals(new Object[] {true}, Js.promise(p -> wifi.connectWifi("Hover_2_A1", "12345678", p)));
    assertArrayEquals(new Object[] {true}, Js.promise(p -> wifi.isWifiExists("Hover_2_A1", p)));
    assertEquals("\"12345678\"", manager.getConfiguredNetworks().get(0).preSharedKey);
    assertArrayEquals(new Object[] {true}, Js.promise(p -> wifi.connectWifi("Hover_2_A1", "12345678", p)));
    assertEquals(1, manager.getConfiguredNetworks().size());

    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("Hover_2_A1");
    shadowOf(info).setRssi(-61);
    shadowOf(manager).setConnectionInfo(info);
    // contains is used because the reported SSID may come back wrapped in quotes.
    assertTrue(((String) Js.promise(wifi::getCurrentWifi)[0]).contains("Hover_2_A1"));
    wifi.registerWifiReceiver();
    js.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -61));
    // The broadcast is delivered on the main looper, which is idled before the event is awaited.
    shadowOf(Looper.getMainLooper()).idle();
    ReadableMap signal = (ReadableMap) js.awaitEvent("WifiSignalChanged", 1, 1000);
    // The event's name is compared with the SSID exactly as WifiInfo returns it.
    assertEquals(info.getSSID(), signal.getString("wifiName"));
    assertEquals(-61, signal.getInt("wifiLevel"));
  }

  /** Android's Wi-Fi service while Wi-Fi is off: no saved-network list, and no network can be added. */
  @Implements(WifiManager.class)
  public static class WifiOffManagerShadow extends ShadowWifiManager {
    @Implementation
    protected List<WifiConfiguration> getConfiguredNetworks() {
      // While Wi-Fi is off, the saved-network list is null rather than empty.
      return isWifiEnabled() ? super.getConfiguredNetworks() : null;
    }

    @Implementation
    protected int addNetwork(WifiConfiguration config) {
      // While Wi-Fi is off, adding a network fails with -1.
      return isWifiEnabled() ? super.addNetwork(config) : -1;
    }
  }

  @Test
  @Config(shadows = WifiOffManagerShadow.class)
  public void whileWifiIsOffPromisesSettle() throws Exception {
    manager.setWifiEnabled(false);
    // With a null saved list, isWifiExists resolves false, and connectWifi rejects with code 10001
    // when the network cannot be added.
    assertArrayEquals(new Object[] {false}, Js.promise(p -> wifi.isWifiExists("Hover_2_A1", p)));
    assertEquals("10001", Js.promise(p -> wifi.connectWifi("Hover_2_A1", "12345678", p))[1]);
  }

  @Test
  public void withoutWifiManagerPromisesReject() throws Exception {
    // With the module's manager field null, the manager-based calls reject with code 10000, and
    // isWifiExists still resolves false.
    wifi.mWifiManager = null;
    assertEquals("10000", Js.promise(wifi::isWifiEnabled)[1]);
    assertEquals("10000", Js.promise(wifi::getCurrentWifi)[1]);
    assertEquals("10000", Js.promise(wifi::getWifiList)[1]);
    assertEquals("10000", Js.promise(p -> wifi.connectWifi("Hover_2_A1", "12345678", p))[1]);
    assertArrayEquals(new Object[] {false}, Js.promise(p -> wifi.isWifiExists("Hover_2_A1", p)));
    wifi.registerWifiReceiver();
    // A Wi-Fi state broadcast with no manager emits no WifiSignalChanged event.
    js.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, js.getEmittedEvents("WifiSignalChanged").size());
  }
}
