// Stand-in for Bugly's CrashReport, a remote crash-report service that is not rebuilt: it sends
// nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
  public static void initCrashReport(Context context, String appId, boolean isDebug) {}
}
