/*
 * Lets JavaScript ask, through a promise, whether notifications are enabled for this app. The
 * check uses NotificationManagerCompat on the context saved at construction and resolves with a
 * boolean.
 */
package com.raldavel.bridge.module;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PermissionModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mContext;

    public PermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void getNoticeState(Promise promise) {
        NotificationManagerCompat notice = NotificationManagerCompat.from(mContext);
        promise.resolve(notice.areNotificationsEnabled());
    }

    @Override
    public String getName() {
        return "PermissionModule";
    }
}
