// Stand-in for React Native's bridge (the real package needs its native JS bridge, which cannot load on
// the JVM): a map passed to or from JavaScript, held in Java. Numbers are kept as doubles, as in JS.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class NativeMap {
  protected final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    return ReadableType.Array;
  }

  /** Plain Java value: nested maps and arrays as HashMap and ArrayList. */
  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  static String toJson(Object value) {
    if (value == null) return "null";
    if (value instanceof String) {
      return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    if (value instanceof Double && ((Double) value) == Math.rint((Double) value)
        && !Double.isInfinite((Double) value)) {
      return String.valueOf(((Double) value).longValue());
    }
    if (value instanceof NativeMap) return ((NativeMap) value).json();
    if (value instanceof NativeArray) return ((NativeArray) value).json();
    return String.valueOf(value);
  }

  String json() {
    List<String> parts = new ArrayList<>();
    for (Map.Entry<String, Object> e : values.entrySet()) parts.add(toJson(e.getKey()) + ":" + toJson(e.getValue()));
    return "{" + String.join(",", parts) + "}";
  }

  public boolean hasKey(String name) {
    return values.containsKey(name);
  }

  /**
   * A missing key gives true here, whereas React Native's ReadableNativeMap throws
   * NoSuchKeyException.
   */
  public boolean isNull(String name) {
    return values.get(name) == null;
  }

  public boolean getBoolean(String name) {
    return (Boolean) values.get(name);
  }

  public double getDouble(String name) {
    return ((Number) values.get(name)).doubleValue();
  }

  public int getInt(String name) {
    return ((Number) values.get(name)).intValue();
  }

  /**
   * A missing key gives null here instead of React Native's NoSuchKeyException; the unboxing
   * getters getInt, getDouble and getBoolean fail with NullPointerException instead.
   */
  public String getString(String name) {
    return (String) values.get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) values.get(name);
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) values.get(name);
  }

  public ReadableType getType(String name) {
    return typeOf(values.get(name));
  }

  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> e : values.entrySet()) map.put(e.getKey(), toJava(e.getValue()));
    return map;
  }

  @Override
  public String toString() {
    return "{ NativeMap: " + json() + " }";
  }
}
