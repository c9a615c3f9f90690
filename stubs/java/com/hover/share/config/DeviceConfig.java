// Stand-in for the maker's share library (com.hover.share): takes the device type; nothing in
// this app reads it back.
package com.hover.share.config;

import com.hover.share.DeviceType;

public class DeviceConfig {
  public static void setDeviceType(DeviceType type) {}
}
