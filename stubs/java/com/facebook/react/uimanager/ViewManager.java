// Stand-in for React Native's UI manager (the real package needs its native JS bridge, which cannot
// load on the JVM): creates a view, sets the props that JavaScript names through @ReactProp, and
// passes commands on, as the UI manager does for a component on screen.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  public void updateProperty(T view, String propName, Object value) {
    for (Method m : getClass().getMethods()) {
      ReactProp prop = m.getAnnotation(ReactProp.class);
      if (prop == null || !prop.name().equals(propName)) continue;
      try {
        Class<?> type = m.getParameterTypes()[1];
        Object arg = value instanceof Number && (type == int.class || type == Integer.class)
            ? ((Number) value).intValue() : value;
        m.invoke(this, view, arg);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  /** Sends the command JavaScript names, by the id that getCommandsMap gives it. */
  public void dispatchCommand(T root, String commandName, ReadableArray args) {
    receiveCommand(root, getCommandsMap().get(commandName), args);
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {}
}
