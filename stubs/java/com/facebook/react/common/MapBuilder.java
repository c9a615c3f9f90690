// Stand-in for React Native (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
  public static <K, V> Map<K, V> of(Object... keysAndValues) {
    Map<K, V> map = new HashMap<>();
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      @SuppressWarnings("unchecked") K key = (K) keysAndValues[i];
      @SuppressWarnings("unchecked") V value = (V) keysAndValues[i + 1];
      map.put(key, value);
    }
    return map;
  }
}
