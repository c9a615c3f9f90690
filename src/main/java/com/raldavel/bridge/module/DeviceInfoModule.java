/*
 * Gives JS ("RNHoverDeviceInfo") access to device facts and the keep-screen-on flag. Window flags
 * are changed on the current activity's UI thread, and nothing happens when there is no current
 * activity. Model name and notch height are synchronous calls; disk space uses a callback and
 * locale a promise.
 */
package com.raldavel.bridge.module;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.utils.AppUtils;
import com.raldavel.utils.MediaFileUtils;
import com.raldavel.utils.NotchUtils;

import java.util.Locale;

public class DeviceInfoModule extends ReactContextBaseJavaModule {
    private static final String RN_CALL_NAME = "RNHoverDeviceInfo";

    private ReactApplicationContext mContext;

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }

    @ReactMethod
    public void activate() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // React methods run off the UI thread, so the window flag change is posted to it.
            activity.runOnUiThread(
                    () -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        }
    }

    @ReactMethod
    public void deactivate() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceModel() {
        // Spaces are removed, so a model "Pixel 7" is returned as "Pixel7".
        return Build.MODEL.replaceAll(" ", "");
    }

    @ReactMethod
    public void getFreeDiskStorage(Callback callback) {
        // Cast to double because that is the number type passed to JS.
        callback.invoke((double) MediaFileUtils.getFreeDiskStorage());
    }

    @ReactMethod
    public void getLocale(Promise promise) {
        if (mContext != null) {
            // For an en_US locale this resolves country "US" and language "en".
            Locale cur = mContext.getResources().getConfiguration().locale;
            if (cur == null) {
                promise.reject("10000", "locale was null");
                return;
            }
            String countryCode = cur.getCountry();
            String languageCode = cur.getLanguage();
            WritableNativeMap writableMap = new WritableNativeMap();
            writableMap.putString("country", countryCode);
            writableMap.putString("language", languageCode);
            promise.resolve(writableMap);
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int notchScreenHeight() {
        // Returns 80 dp converted to pixels only when NotchUtils.isOppoDevice() is true and the
        // package manager reports that feature; otherwise 0.
        if (NotchUtils.isOppoDevice() && (this.mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))) {
            return AppUtils.dp2px(this.mContext, 80.0F);
        }
        return 0;
    }

}
