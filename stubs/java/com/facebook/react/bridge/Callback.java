// Stand-in for React Native's bridge (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
