package com.raldavel.bridge.module;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.raldavel.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** The JavaScript side of a test: starts the app and calls its modules as JS would. */
final class Js {
  static ReactApplicationContext start() {
    Robolectric.buildActivity(MainActivity.class).setup();
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
  }

  /** {value} when the promise resolves, {null, code} when it rejects, null when it never settles. */
  static Object[] promise(Consumer<Promise> call) throws InterruptedException {
    CallbackImpl resolve = new CallbackImpl();
    CallbackImpl reject = new CallbackImpl();
    call.accept(new PromiseImpl(resolve, reject));
    for (int i = 0; i < 500 && resolve.getCalls() + reject.getCalls() == 0; i++) Thread.sleep(20);
    if (resolve.getCalls() > 0) return new Object[] {resolve.await(0)[0]};
    if (reject.getCalls() > 0) return new Object[] {null, ((ReadableMap) reject.await(0)[0]).getString("code")};
    return null;
  }

  /** The first value the callback is given within 10 s, or null. */
  static Object callback(Consumer<CallbackImpl> call) throws InterruptedException {
    CallbackImpl callback = new CallbackImpl();
    call.accept(callback);
    Object[] args = callback.await(10_000);
    return args == null ? null : args[0];
  }
}
