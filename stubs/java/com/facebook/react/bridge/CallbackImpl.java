// Stand-in for React Native's bridge: a JS-side callback that keeps what the native side passed, so
// an example or test can read it.
package com.facebook.react.bridge;

public class CallbackImpl implements Callback {
  private Object[] args;
  private int calls;

  @Override
  public synchronized void invoke(Object... args) {
    this.args = args;
    calls++;
    notifyAll();
  }

  /** Waits up to the timeout for a call; the arguments of the latest call, or null when none came. */
  public synchronized Object[] await(long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (calls == 0 && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
    return args;
  }

  public synchronized int getCalls() {
    return calls;
  }
}
