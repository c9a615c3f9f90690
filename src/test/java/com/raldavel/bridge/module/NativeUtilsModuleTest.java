/*
 * Checks the NativeUtils native module as JavaScript would call it: back-key exit, JPEG and video
 * thumbnails, recursive file listing, video duration, workspace resource paths and media scanning.
 * Each test starts the app through Js.start, looks the module up by name and gets a new temporary
 * directory. Js.callback and Js.promise wait for the module's answer, while Robolectric shadows
 * supply toasts, video frames, media durations and scanned paths.
 */
package com.raldavel.bridge.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;

import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.raldavel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsModuleTest {
  private ReactApplicationContext js;
  private NativeUtilsModule utils;
  private File dir;

  @Before
  public void start() throws Exception {
    js = Js.start();
    utils = (NativeUtilsModule) js.getNativeModule("NativeUtils");
    dir = Files.createTempDirectory("media").toFile();
  }

  /**
   * Writes a blank JPEG of the given size at quality 90, so the decoding code under test reads a
   * real file.
   */
  private File jpeg(String name, int width, int height) throws Exception {
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  /** Presses BACK as Android delivers it: key down, then key up, through the activity. */
  private static void pressBack(Activity activity) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void backKeyExitsOnSecondPressOnlyOnceEnabled() {
    Activity activity = js.getCurrentActivity();
    // Before enableExitByDoubleClick is called, BACK shows no toast.
    pressBack(activity);
    assertEquals(0, ShadowToast.shownToastCount());

    // Once enabled, the first press shows the exit hint without finishing the activity, and both
    // presses so far still reach JS as hardwareBackPress events.
    utils.enableExitByDoubleClick(true);
    pressBack(activity);
    assertEquals(activity.getString(R.string.exit_by_click), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    assertEquals(2, js.getEmittedEvents("hardwareBackPress").size());
    // This SecurityManager allows everything except System.exit, which it turns into an exception
    // carrying the status. The test JVM therefore survives and can check the status, and the
    // finally block removes the manager.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {}

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      pressBack(activity);
      fail("second press within 2 s must exit");
    } catch (SecurityException expected) {
      assertEquals("exit 0", expected.getMessage());
    } finally {
      System.setSecurityManager(null);
    }
    // The activity is already finishing although exit threw, so finish was called before the exit.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void extractImageThumbWritesScaledJpeg() throws Exception {
    String source = jpeg("a.jpg", 800, 600).getPath();
    String dest = new File(dir, "thumb.jpg").getPath();
    // The 800×600 source is scaled to 160×120, keeping its 4:3 ratio. The callback answers true,
    // and the output's size is read from its bounds alone.
    assertEquals(true, Js.callback(cb -> utils.extractImageThumb(source, dest, 160, 120, cb)));
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(dest, bounds);
    assertEquals(160, bounds.outWidth);
    assertEquals(120, bounds.outHeight);

    // A missing source answers false.
    assertEquals(false, Js.callback(cb -> utils.extractImageThumb(dir + "/none.jpg", dest + "2", 160, 120, cb)));
  }

  @Test
  public void extractThumbFromVideoWritesFrame() throws Exception {
    String video = new File(dir, "v.mp4").getPath();
    // The shadow retriever returns this 64×48 frame for the video path at time 1.
    ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    String dest = new File(dir, "v.jpg").getPath();
    assertEquals(true, Js.callback(cb -> utils.extractThumbFromVideo(video, dest, cb)));
    assertTrue(new File(dest).length() > 0);

    // A missing video answers false.
    assertEquals(false, Js.callback(cb -> utils.extractThumbFromVideo(dir + "/none.mp4", dest, cb)));
  }

  @Test
  public void getAllFilesInfoListsNestedFiles() throws Exception {
    new File(dir, "sub").mkdir();
    Files.write(new File(dir, "sub/log.txt").toPath(), new byte[] {1, 2, 3});
    ReadableArray files = (ReadableArray) Js.callback(cb -> utils.getAllFilesInfo(dir.getPath(), cb));
    // The list holds only files, found down in the nested sub directory; the 3-byte file reports
    // size 3.0 as a double.
    assertEquals(1, files.size());
    assertEquals("log.txt", files.getMap(0).getString("name"));
    assertEquals(new File(dir, "sub/log.txt").getPath(), files.getMap(0).getString("path"));
    assertEquals(3.0, files.getMap(0).getDouble("size"), 0);

    // A missing directory answers an empty array, while an empty path leaves the callback
    // unanswered for 200 ms.
    assertEquals(0, ((ReadableArray) Js.callback(cb -> utils.getAllFilesInfo(dir + "/none", cb))).size());
    CallbackImpl none = new CallbackImpl();
    utils.getAllFilesInfo("", none);
    assertNull(none.await(200));
  }

  @Test
  public void videoDurationInSecondsOrRejects() throws Exception {
    String video = new File(dir, "v.mp4").getPath();
    // The shadow player reports 12345 ms for this path, and the promise resolves in seconds,
    // 12.345.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(12345, 0));
    assertArrayEquals(new Object[] {12.345}, Js.promise(p -> utils.getVideoDuraionWithPath(video, p)));
    // A missing file rejects with code 1001, and a repeated call on the good path resolves again
    // after that rejection.
    assertEquals("1001", Js.promise(p -> utils.getVideoDuraionWithPath(dir + "/none.mp4", p))[1]);
    assertArrayEquals(new Object[] {12.345}, Js.promise(p -> utils.getVideoDuraionWithPath(video, p)));
  }

  @Test
  public void pathForResourceGivesWorkspaceFileOrEmpty() throws Exception {
    // An empty name and an unknown name both answer an empty string.
    assertEquals("", Js.callback(cb -> utils.pathForResource("", "json", cb)));
    assertEquals("", Js.callback(cb -> utils.pathForResource("unknown", "json", cb)));
    // A resource resolves to name.type under Hover2/WorkSpace in external storage, but only once
    // that file exists.
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Hover2/WorkSpace/music.mp3";
    Files.write(new File(path).toPath(), new byte[] {1});
    assertEquals(path, Js.callback(cb -> utils.pathForResource("music", "mp3", cb)));
  }

  @Test
  public void photoDateAndDcimUpdatesScanTheFile() throws Exception {
    File photo = jpeg("p.jpg", 4, 4);
    photo.setLastModified(1000);
    // modifyPhotoDate moves the file's modification time forward, and both this photo and the path
    // given to updateDCIM end up in the scanner's saved paths.
    utils.modifyPhotoDate(photo.getPath());
    assertTrue(photo.lastModified() > 1000);
    utils.updateDCIM(dir + "/v.mp4");
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dir + "/v.mp4"));
  }
}
