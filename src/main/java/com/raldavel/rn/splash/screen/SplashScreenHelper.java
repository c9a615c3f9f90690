package com.raldavel.rn.splash.screen;

import android.app.Activity;
import android.app.Dialog;

import com.raldavel.R;

import java.lang.ref.WeakReference;

/**
 * Shows the launch screen as a dialog over an activity until JavaScript hides it.
 */
public class SplashScreenHelper {
    private static Dialog mSplashDialog;
    private static WeakReference<Activity> mActivity;

    public static void show(final Activity activity, final boolean fullScreen) {
        if (activity == null) return;
        mActivity = new WeakReference<>(activity);
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            mSplashDialog = new Dialog(activity,
                    fullScreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme);
            mSplashDialog.setContentView(R.layout.launch_screen);
            mSplashDialog.setCancelable(false);
            if (!mSplashDialog.isShowing()) mSplashDialog.show();
        });
    }

    public static void show(final Activity activity) {
        show(activity, false);
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            if (mActivity == null) return;
            activity = mActivity.get();
        }
        if (activity == null) return;
        final Activity current = activity;
        current.runOnUiThread(() -> {
            if (mSplashDialog != null && mSplashDialog.isShowing() && !current.isFinishing()) {
                mSplashDialog.dismiss();
            }
            mSplashDialog = null;
        });
    }
}
