// Stand-in for react-native-video's package, a video renderer that is not rebuilt: it offers the
// "RCTVideo" component as a plain view.
package com.brentvatne.react;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Offers RCTVideo as an empty View with no props, so, unlike react-native-video, nothing loads or
 * plays.
 */
public class ReactVideoPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.singletonList(new SimpleViewManager<View>() {
      @Override
      public String getName() {
        return "RCTVideo";
      }

      @Override
      protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
      }
    });
  }
}
