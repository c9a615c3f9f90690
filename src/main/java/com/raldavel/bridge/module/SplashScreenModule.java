/*
 * Lets JavaScript show or hide the splash screen under the name SplashScreen. Both calls hand the
 * current activity, which can be null, to SplashScreenHelper.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.raldavel.rn.splash.screen.SplashScreenHelper;

public class SplashScreenModule extends ReactContextBaseJavaModule {
    public SplashScreenModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @ReactMethod
    public void hide() {
        SplashScreenHelper.hide(getCurrentActivity());
    }

    @ReactMethod
    public void show() {
        SplashScreenHelper.show(getCurrentActivity());
    }
}
