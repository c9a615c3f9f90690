package com.raldavel.utils;

import android.content.pm.ApplicationInfo;

import com.raldavel.MainApplication;

/**
 * Build switches: a debuggable build is not a release; logs are written unless disabled.
 */
public class DebugFlags {
    private static boolean logDisabled = false;

    public static boolean isRelease() {
        MainApplication app = MainApplication.getInstance();
        return app == null || (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isLogDisabled() {
        return logDisabled;
    }
}
