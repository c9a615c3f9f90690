// Stand-in for React Native's autolinking list: this app links no package from node_modules, so the
// list starts empty and the host adds its own packages.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
