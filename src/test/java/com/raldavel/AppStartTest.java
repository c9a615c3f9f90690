package com.raldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.hover.share.DeviceType;
import com.hover.share.ShareManager;
import com.raldavel.bridge.module.VolumeButtonModule;
import com.raldavel.rn.splash.screen.SplashScreenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void startBuildsActivityWithSplashAndModules() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(DeviceType.HOVER, ShareManager.getDeviceType());
    assertTrue(SplashScreenHelper.isShowing());
    ReactInstanceManager manager =
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    ReactApplicationContext context = manager.getCurrentReactContext();
    assertNotNull(context.getNativeModule(VolumeButtonModule.class));
    assertNotNull(context.getNativeModule("ShareModule"));
    assertEquals("RCTVideo", manager.getOrCreateViewManagers(context).get(0).getName());
    assertEquals(activity, context.getCurrentActivity());
  }
}
