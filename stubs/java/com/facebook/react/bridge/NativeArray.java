// Stand-in for React Native's bridge (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the values in a Java list that subclasses fill, whereas React Native's NativeArray holds
 * them in native memory behind JNI.
 */
public abstract class NativeArray {
  protected final List<Object> values = new ArrayList<>();

  String json() {
    List<String> parts = new ArrayList<>();
    for (Object v : values) parts.add(NativeMap.toJson(v));
    return "[" + String.join(",", parts) + "]";
  }

  public int size() {
    return values.size();
  }

  public boolean isNull(int index) {
    return values.get(index) == null;
  }

  public boolean getBoolean(int index) {
    return (Boolean) values.get(index);
  }

  public double getDouble(int index) {
    return ((Number) values.get(index)).doubleValue();
  }

  public int getInt(int index) {
    return ((Number) values.get(index)).intValue();
  }

  public String getString(int index) {
    return (String) values.get(index);
  }

  public ReadableArray getArray(int index) {
    return (ReadableArray) values.get(index);
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }

  public ReadableType getType(int index) {
    return NativeMap.typeOf(values.get(index));
  }

  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object v : values) list.add(NativeMap.toJava(v));
    return list;
  }

  @Override
  public String toString() {
    return json();
  }
}
