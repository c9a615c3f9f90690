// Stand-in for React Native's bridge (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
