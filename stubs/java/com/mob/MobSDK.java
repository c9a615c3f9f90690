// Stand-in for MobSDK, a sign-in and share service that is not rebuilt: init keeps the context and
// the app key so the app's start runs through it.
package com.mob;

import android.content.Context;

public class MobSDK {
  private static Context context;
  private static String appKey;

  public static void init(Context ctx, String key, String secret) {
    context = ctx.getApplicationContext();
    appKey = key;
  }

  public static Context getContext() {
    return context;
  }

  public static String getAppkey() {
    return appKey;
  }
}
