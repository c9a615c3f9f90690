// Stand-in for MobSDK, a sign-in and share service that is not rebuilt: init does nothing, so the
// app's start runs through it.
package com.mob;

import android.content.Context;

public class MobSDK {
  public static void init(Context ctx, String key, String secret) {}
}
