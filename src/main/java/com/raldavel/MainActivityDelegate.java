package com.raldavel;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * Loads the React root for the main component into MainActivity.
 */
class MainActivityDelegate extends ReactActivityDelegate {
    MainActivityDelegate(MainActivity mainActivity, ReactActivity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }
}
