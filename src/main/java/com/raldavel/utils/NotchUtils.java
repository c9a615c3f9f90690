package com.raldavel.utils;

import android.os.Build;

/**
 * Which makers' screens have a notch that the layout must keep clear of.
 */
public class NotchUtils {
    public static boolean isOppoDevice() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
