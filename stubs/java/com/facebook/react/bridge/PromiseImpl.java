// Stand-in for React Native's bridge: settles a JS promise through two callbacks, resolve with the
// value, reject with a map of "code" and "message".
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private final Callback resolve;
  private final Callback reject;

  public PromiseImpl(Callback resolve, Callback reject) {
    this.resolve = resolve;
    this.reject = reject;
  }

  @Override
  public void resolve(Object value) {
    resolve.invoke(value);
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage(), throwable);
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable.getMessage(), throwable);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    WritableNativeMap error = new WritableNativeMap();
    error.putString("code", code);
    error.putString("message", message);
    reject.invoke(error);
  }
}
