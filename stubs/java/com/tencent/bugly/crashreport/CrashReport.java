// Stand-in for Bugly's CrashReport, a remote crash-report service that is not rebuilt: it sends
// nothing and only records that reporting was set up.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
  private static String appId;

  public static void initCrashReport(Context context, String appId, boolean isDebug) {
    CrashReport.appId = appId;
  }

  public static String getAppID() {
    return appId;
  }
}
