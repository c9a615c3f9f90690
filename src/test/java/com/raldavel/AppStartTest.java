package com.raldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.hover.share.DeviceType;
import com.hover.share.ShareManager;
import com.raldavel.bridge.module.VolumeButtonModule;
import com.raldavel.upgrade.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  private MainActivity activity;

  private ReactApplicationContext start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactInstanceManager manager =
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    return manager.getCurrentReactContext();
  }

  @Test
  public void startBuildsActivityWithSplashAndModules() {
    ReactApplicationContext context = start();
    assertEquals(DeviceType.HOVER, ShareManager.getDeviceType());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNotNull(context.getNativeModule(VolumeButtonModule.class));
    assertNotNull(context.getNativeModule("ShareModule"));
    ReactInstanceManager manager =
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    assertTrue(manager.getOrCreateViewManagers(context).stream().anyMatch(m -> m.getName().equals("RCTVideo")));
  }

  private void press(int action, int repeat) {
    KeyEvent event = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_VOLUME_UP, repeat);
    if (action == KeyEvent.ACTION_DOWN) activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, event);
    else activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, event);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void volumeKeysReachJavaScriptOnlyWhileEnabled() {
    ReactApplicationContext context = start();
    VolumeButtonModule module = context.getNativeModule(VolumeButtonModule.class);
    module.setVolumeButtonEnable(false);
    assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

    module.setVolumeButtonEnable(true);
    press(KeyEvent.ACTION_DOWN, 0);
    press(KeyEvent.ACTION_UP, 0);
    assertEquals(1, context.getEmittedEvents("OnVolumeButtonPress").size());

    press(KeyEvent.ACTION_DOWN, 0);
    activity.onKeyLongPress(KeyEvent.KEYCODE_VOLUME_UP,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    shadowOf(Looper.getMainLooper()).idle();
    press(KeyEvent.ACTION_DOWN, 1);
    press(KeyEvent.ACTION_UP, 0);
    assertEquals(1, context.getEmittedEvents("LongPressStarted").size());
    assertEquals(1, context.getEmittedEvents("LongPressEnded").size());
    assertEquals(1, context.getEmittedEvents("OnVolumeButtonPress").size());
  }

  @Test
  public void configurationChangeOtherThanLanguageIsRebroadcast() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    Configuration config = new Configuration(activity.getResources().getConfiguration());
    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(config);
    config = new Configuration(config);
    config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
    controller.configurationChange(config);
    assertSame("dark mode keeps the activity", activity, controller.get());
    List<Configuration> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
        .filter(i -> "onConfigurationChanged".equals(i.getAction()))
        .map(i -> (Configuration) i.getParcelableExtra("newConfig")).collect(Collectors.toList());
    assertEquals(2, sent.size());
    assertEquals(Configuration.ORIENTATION_LANDSCAPE, sent.get(0).orientation);
    assertEquals(Configuration.UI_MODE_NIGHT_YES, sent.get(1).uiMode & Configuration.UI_MODE_NIGHT_MASK);
  }

  @Test
  public void upgradeAsksForInstallPermissionThenInstallsNewerApk() throws Exception {
    start();
    ShadowActivity shadow = shadowOf(activity);
    assertNull(shadow.getNextStartedActivity());

    File apk = new UpgradeManager(activity).getApkFile();
    apk.getParentFile().mkdirs();
    new FileOutputStream(apk).close();
    PackageInfo newer = new PackageInfo();
    newer.packageName = activity.getPackageName();
    newer.versionCode = 29;
    shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), newer);
    shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);

    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(UpgradeManager.REQUEST_INSTALL_PERMISSION, asked.requestCode);
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());

    shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    activity.onActivityResult(UpgradeManager.REQUEST_INSTALL_PERMISSION, Activity.RESULT_OK, null);
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
  }
}
