// Stand-in for the maker's share library (com.hover.share): the device types the app chooses from.
package com.hover.share;

public enum DeviceType {
  HOVER, FALCON
}
