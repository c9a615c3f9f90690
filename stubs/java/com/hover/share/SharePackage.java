// Stand-in for the maker's share library (com.hover.share): a React package with one plain module
// that tells JavaScript the device type; no sharing service is rebuilt.
package com.hover.share;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SharePackage implements ReactPackage {
  public SharePackage(boolean enableWechat, boolean enableWeibo) {}

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new ReactContextBaseJavaModule(reactContext) {
      @Override
      public String getName() {
        return "ShareModule";
      }

      @Override
      public Map<String, Object> getConstants() {
        return Collections.singletonMap("deviceType", String.valueOf(ShareManager.getDeviceType()));
      }
    });
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
