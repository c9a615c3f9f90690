// Stand-in for React Native's bridge (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react.bridge;

public class WritableNativeArray extends NativeArray implements WritableArray {
  @Override
  public void pushNull() {
    values.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    values.add(value);
  }

  @Override
  public void pushDouble(double value) {
    values.add(value);
  }

  @Override
  public void pushInt(int value) {
    values.add((double) value);
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public void pushArray(ReadableArray array) {
    values.add(array);
  }

  @Override
  public void pushMap(ReadableMap map) {
    values.add(map);
  }
}
