// Stand-in for React Native's instance manager (the real one needs the native JS bridge, which cannot
// load on the JVM): creates the packages' native modules and view managers for one
// ReactApplicationContext, passes the host's lifecycle and activity results to them and sends a back
// press to JavaScript as the hardwareBackPress event. No JavaScript bundle runs; an example or test
// takes the JavaScript side's part.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Context context;
  private final List<ReactPackage> packages;
  private final List<ViewManager> viewManagers = new ArrayList<>();
  private ReactApplicationContext currentContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public synchronized ReactApplicationContext createReactContext() {
    if (currentContext != null) return currentContext;
    ReactApplicationContext reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.registerNativeModule(module);
      }
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    currentContext = reactContext;
    return reactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return currentContext;
  }

  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
    return viewManagers;
  }

  public void onHostResume(Activity activity) {
    createReactContext().onHostResume(activity);
  }

  public void onHostPause(Activity activity) {
    if (currentContext != null) currentContext.onHostPause();
  }

  public void onHostDestroy(Activity activity) {
    if (currentContext != null) currentContext.onHostDestroy();
  }

  public void onBackPressed() {
    if (currentContext != null) {
      currentContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (currentContext != null) currentContext.onActivityResult(activity, requestCode, resultCode, data);
  }

  synchronized void destroy() {
    if (currentContext != null) currentContext.destroy();
    currentContext = null;
    viewManagers.clear();
  }
}
