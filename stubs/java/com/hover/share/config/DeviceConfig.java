// Stand-in for the maker's share library (com.hover.share): keeps the device type it is given.
package com.hover.share.config;

import com.hover.share.DeviceType;

public class DeviceConfig {
  private static DeviceType deviceType;

  public static void setDeviceType(DeviceType type) {
    deviceType = type;
  }

  public static DeviceType getDeviceType() {
    return deviceType;
  }
}
