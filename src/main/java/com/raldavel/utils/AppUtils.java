package com.raldavel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.raldavel.MainApplication;

/**
 * App-wide facts: the app's name, which drone model the build is for, and unit conversion.
 */
public class AppUtils {
    private static final String FALCON_APP_NAME = "Falcon";

    /** The application's label; the folder that logs and media are kept under. */
    public static String getAppName() {
        MainApplication app = MainApplication.getInstance();
        ApplicationInfo info = app.getApplicationInfo();
        return app.getPackageManager().getApplicationLabel(info).toString();
    }

    /** The Falcon build is the one labelled with the Falcon name; every other build is for the Hover. */
    public static boolean isFalcon() {
        return getAppName().contains(FALCON_APP_NAME);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
