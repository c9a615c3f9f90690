/*
 * Checks several of the app's native modules under Robolectric. Each test takes a module by its JS
 * name from the context that Js.start returns after it sets up MainActivity. It changes device
 * state through Robolectric shadows, such as the build model, storage stats, notification
 * settings, system features, the sound pool and dialogs, and then checks what the module reports
 * or does. Promise and callback results go through Js.promise and Js.callback, which wait up to
 * about 10 s for the module to answer.
 */
package com.raldavel.bridge.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Environment;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.raldavel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import flyzone.FlyZone;
import flyzone.FlyZoneData;
import flyzone.Point;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DeviceModulesTest {
  private ReactApplicationContext js;

  @Before
  public void start() {
    js = Js.start();
  }

  @Test
  public void deviceInfoKeepsScreenOnAndDescribesDevice() throws Exception {
    DeviceInfoModule info = (DeviceInfoModule) js.getNativeModule("RNHoverDeviceInfo");
    Activity activity = js.getCurrentActivity();
    // activate sets FLAG_KEEP_SCREEN_ON on the current activity's window and deactivate clears it,
    // so each state is checked by masking that one bit.
    info.activate();
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    info.deactivate();
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    ShadowBuild.setModel("Pixel 7 Pro");
    // The model name comes back with its spaces removed.
    assertEquals("Pixel7Pro", info.getDeviceModel());
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
    // The stats register 100 blocks in total, 20 free and 10 available. The expected value is 10 ×
    // BLOCK_SIZE, so the reported free storage counts the available blocks, not the free ones.
    assertEquals(10.0 * ShadowStatFs.BLOCK_SIZE, Js.callback(info::getFreeDiskStorage));
    ReadableMap locale = (ReadableMap) Js.promise(info::getLocale)[0];
    // en and US are the default locale of the test environment.
    assertEquals("US", locale.getString("country"));
    assertEquals("en", locale.getString("language"));

    // Neither the default manufacturer nor OPPO without the feature gives a notch. Only OPPO
    // together with the heteromorphism system feature gives 160.
    assertEquals(0, info.notchScreenHeight());
    ShadowBuild.setManufacturer("OPPO");
    assertEquals(0, info.notchScreenHeight());
    shadowOf(js.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
    assertEquals(160, info.notchScreenHeight());
  }

  @Test
  public void permissionReportsNotificationState() throws Exception {
    PermissionModule permission = (PermissionModule) js.getNativeModule("PermissionModule");
    // Notifications are enabled by default, so the promise resolves true, and it resolves false
    // once the shadow disables them.
    assertArrayEquals(new Object[] {true}, Js.promise(permission::getNoticeState));
    shadowOf((NotificationManager) js.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
    assertArrayEquals(new Object[] {false}, Js.promise(permission::getNoticeState));
  }

  @Test
  public void soundPlaysTheSoundItsConstantNames() throws Exception {
    SoundModule sound = (SoundModule) js.getNativeModule("RNSound");
    Map<String, Object> constants = sound.getConstants();
    // The two constants must be distinct sound ids, otherwise the checks below could not tell the
    // sounds apart.
    assertNotEquals(constants.get("WARNING"), constants.get("NOTICE"));
    // mSoundPool is private, so reflection reaches it to let its shadow report which raw resource
    // was played.
    Field field = SoundModule.class.getDeclaredField("mSoundPool");
    field.setAccessible(true);
    SoundPool pool = (SoundPool) field.get(sound);
    sound.play((Integer) constants.get("NOTICE"));
    assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.obstacle_notice));
    assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.obstacle_warning));
    sound.stop();
    sound.play((Integer) constants.get("WARNING"));
    assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.obstacle_warning));
  }

  @Test
  public void splashScreenHidesAndShows() {
    SplashScreenModule splash = (SplashScreenModule) js.getNativeModule("SplashScreen");
    // The splash dialog is already showing once the activity is set up, before hide is called.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    splash.hide();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    splash.show();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void flyZoneFileParsesToMapOrRejects() throws Exception {
    FlyZoneDataLoaderModule loader = (FlyZoneDataLoaderModule) js.getNativeModule("FlyZoneDataLoader");
    File file = File.createTempFile("zones", ".bin");
    // The file holds one serialized FlyZoneData with version 3 and one zone with two points. The
    // resolved map mirrors its fields, with maxHeight and the coordinates as doubles.
    FlyZoneData data = FlyZoneData.newBuilder().setVersion(3)
        .addZones(FlyZone.newBuilder().setId(7).setName("Airport").setLevel(1).setMaxHeight(120)
            .addPoints(Point.newBuilder().setLatitude(22.5).setLongitude(113.9))
            .addPoints(Point.newBuilder().setLatitude(22.6).setLongitude(114.0)))
        .build();
    Files.write(file.toPath(), data.toByteArray());
    ReadableMap map = (ReadableMap) Js.promise(p -> loader.loadFileWithPath(file.getPath(), p))[0];
    assertEquals(3, map.getInt("version"));
    ReadableMap zone = map.getArray("zones").getMap(0);
    assertEquals("Airport", zone.getString("name"));
    assertEquals(120.0, zone.getDouble("maxHeight"), 0);
    assertEquals(114.0, zone.getArray("points").getMap(1).getDouble("longitude"), 0);

    // Text that is not a fly-zone file and a path that does not exist both give a result of length
    // 2, which is the {null, code} shape of a rejection.
    Files.write(file.toPath(), "not a fly-zone file".getBytes());
    assertEquals(2, Js.promise(p -> loader.loadFileWithPath(file.getPath(), p)).length);
    assertEquals(2, Js.promise(p -> loader.loadFileWithPath(file.getPath() + ".none", p)).length);
  }
}
