// Stand-in for React Native's bridge (the real package needs its native JS bridge, which cannot load on
// the JVM). Calls to JavaScript modules, such as RCTDeviceEventEmitter.emit, are kept in order so an
// example or test can read the emitted events as the JavaScript side would receive them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  /** An event sent to JavaScript: its name and its data. */
  public static final class JSEvent {
    public final String name;
    public final Object data;

    JSEvent(String name, Object data) {
      this.name = name;
      this.data = data;
    }
  }

  private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private final List<JSEvent> events = new ArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** The JavaScript side's events list; a themed context shares its application context's. */
  protected ReactContext jsEventSink() {
    return this;
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    ReactContext sink = jsEventSink();
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) return method.invoke(sink, args);
          sink.addEvent(new JSEvent((String) args[0], args.length > 1 ? args[1] : null));
          return null;
        });
  }

  private synchronized void addEvent(JSEvent event) {
    events.add(event);
    notifyAll();
  }

  /** Every event of this name sent so far, oldest first. */
  public synchronized List<Object> getEmittedEvents(String name) {
    List<Object> found = new ArrayList<>();
    for (JSEvent e : events) if (e.name.equals(name)) found.add(e.data);
    return found;
  }

  /** Waits for the count-th event of this name (1 = the first) and returns its data, or null. */
  public synchronized Object awaitEvent(String name, int count, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      List<Object> found = getEmittedEvents(name);
      if (found.size() >= count) return found.get(count - 1);
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
    module.initialize();
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : nativeModules.values()) {
      if (moduleInterface.isInstance(module)) return (T) module;
    }
    return null;
  }

  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener l : lifecycleListeners) l.onHostResume();
  }

  public void onHostPause() {
    for (LifecycleEventListener l : lifecycleListeners) l.onHostPause();
  }

  public void onHostDestroy() {
    for (LifecycleEventListener l : lifecycleListeners) l.onHostDestroy();
    currentActivity = null;
  }

  /** Tears the modules down as the bridge does when the React instance goes away. */
  public void destroy() {
    for (NativeModule module : nativeModules.values()) module.onCatalystInstanceDestroy();
    nativeModules.clear();
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener l : activityListeners) l.onActivityResult(activity, requestCode, resultCode, data);
  }
}
