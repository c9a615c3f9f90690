// Stand-in for React Native (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
