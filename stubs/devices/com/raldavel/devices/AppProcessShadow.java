// Stand-in for Android's process launcher, which names an app's main process after its package.
// Robolectric runs the app inside the test JVM, whose /proc/<pid>/cmdline is "java ...", so this
// shadow answers myPid() with a helper process that is named "com.raldavel" and does nothing else.
package com.raldavel.devices;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(Process.class)
public class AppProcessShadow extends ShadowProcess {
  private static java.lang.Process mainProcess;

  @Implementation
  protected static synchronized int myPid() {
    if (mainProcess == null) {
      try {
        mainProcess = new ProcessBuilder("bash", "-c", "exec -a com.raldavel cat").start();
        // Until bash has run exec its name is still "bash": wait for cat to echo a byte back.
        mainProcess.getOutputStream().write('\n');
        mainProcess.getOutputStream().flush();
        mainProcess.getInputStream().read();
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
      Runtime.getRuntime().addShutdownHook(new Thread(mainProcess::destroy));
    }
    return (int) mainProcess.pid();
  }
}
