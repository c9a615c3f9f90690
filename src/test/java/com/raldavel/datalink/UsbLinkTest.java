/*
 * Runs the USB bridge end to end under Robolectric. Each test boots MainActivity and rebinds the
 * process-wide UsbAccessoryManager to the new React context. Most tests then connect through
 * startConnect, with a RemoteController that is plugged in and grants permission. The tests call
 * the JS-facing methods of UsbModule, MediaServerModule, UsbMediaStreamHandler and the
 * RCTUSBVideoView manager. They check the events emitted to JS, the promise callbacks and the
 * frames the RemoteController captured. They also check cleanup: timer threads, open file
 * descriptors and reader threads must end.
 */
package com.raldavel.datalink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.raldavel.MainActivity;
import com.raldavel.bridge.module.MediaServerModule;
import com.raldavel.bridge.module.UsbMediaStreamHandler;
import com.raldavel.bridge.module.UsbModule;
import com.raldavel.bridge.preview.UsbVideoViewManager;
import com.raldavel.utils.RecordUtils;
import com.raldavel.devices.usb.RemoteController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import commands.CommandMessage;

@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {
  Activity activity;
  ReactApplicationContext js;
  UsbModule usb;
  RemoteController rc;

  @Before
  public void startApp() throws Exception {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    js = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
    // The manager is a process-wide singleton that keeps the first app's context; each test is a new app.
    UsbAccessoryManager manager = UsbAccessoryManager.getInstance();
    manager.close();
    manager.connectStatus = 0;
    Field context = UsbAccessoryManager.class.getDeclaredField("context");
    context.setAccessible(true);
    // Re-init only when the manager holds another context; usbManager and context are cleared
    // first, so init(js) starts from an unbound manager.
    if (context.get(manager) != js) {
      for (String name : new String[] {"usbManager", "context"}) {
        Field f = UsbAccessoryManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(manager, null);
      }
      manager.init(js);
    }
    usb = js.getNativeModule(UsbModule.class);
  }

  @After
  public void stop() {
    UsbAccessoryManager.getInstance().close();
  }

  /**
   * A granted permission is followed by status 1001 and then 1000 (events 3 and 4 in
   * connectStatusesFollowPermissionAndPlug), so on a fresh context the second status event must be
   * 1000.
   */
  void connect() throws Exception {
    usb.startConnect();
    rc = RemoteController.plugIn();
    rc.answerPermission(true);
    assertEquals(1000, status(js, 2));
  }

  /**
   * count is the running number of USBConnectStateUpdate events in this test's context, so callers
   * pass 1, 2, 3 in order; the method returns that event's status number.
   */
  static int status(ReactApplicationContext js, int count) throws InterruptedException {
    Map<?, ?> event = ((WritableNativeMap) js.awaitEvent("USBConnectStateUpdate", count, 5000)).toHashMap();
    return ((Number) event.get("status")).intValue();
  }

  /**
   * Takes alternating keys and values: Integer, String and map values are put by type, and any
   * other value is cast to WritableNativeArray, so another type throws ClassCastException. An odd
   * number of arguments throws ArrayIndexOutOfBoundsException on the missing value.
   */
  static WritableNativeMap map(Object... keysAndValues) {
    WritableNativeMap map = new WritableNativeMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object v = keysAndValues[i + 1];
      if (v instanceof Integer) map.putInt((String) keysAndValues[i], (Integer) v);
      else if (v instanceof String) map.putString((String) keysAndValues[i], (String) v);
      else if (v instanceof WritableNativeMap) map.putMap((String) keysAndValues[i], (WritableNativeMap) v);
      else map.putArray((String) keysAndValues[i], (WritableNativeArray) v);
    }
    return map;
  }

  static WritableNativeArray array(int... values) {
    WritableNativeArray array = new WritableNativeArray();
    for (int v : values) array.pushInt(v);
    return array;
  }

  @Test
  public void connectStatusesFollowPermissionAndPlug() throws Exception {
    // Denied permission reports 1003 and unplugging reports 1002. A granted replug reports 1001
    // and then 1000, and after stopConnect the unplug is the fifth event, 1002.
    usb.startConnect();
    rc = RemoteController.plugIn();
    rc.answerPermission(false);
    assertEquals(1003, status(js, 1));
    rc.unplug();
    assertEquals(1002, status(js, 2));
    rc = RemoteController.plugIn();
    rc.answerPermission(true);
    assertEquals(1001, status(js, 3));
    assertEquals(1000, status(js, 4));
    CallbackImpl resolved = new CallbackImpl();
    usb.getCurrentUsbConnectStatus(new PromiseImpl(resolved, new CallbackImpl()));
    assertEquals(1000, resolved.await(1000)[0]);
    usb.stopConnect();
    rc.unplug();
    assertEquals(1002, status(js, 5));
  }

  @Test
  public void commandsAreFramedAndKeepAliveRuns() throws Exception {
    connect();
    // awaitFrame takes the command id, the command set, which frame of that pair to wait for
    // (counting from 1) and a timeout; the first 0x9d frame must come within 3 s, before any
    // command is sent.
    assertNotNull("keep-alive at once", rc.awaitFrame(0x9d, 0, 1, 3000));
    usb.sendCommandToHover(map("messageId", 0x32));
    usb.sendCommandToRC(map("command", 7, "data", array(1, 2)));
    usb.sendDataToRC(array(0x11, 0x22, 300));
    assertEquals(0x32, CommandMessage.parseFrom(rc.awaitFrame(0x84, 0, 1, 3000)).getMessageId());
    // The RC command is expected as 0x9d frame 2, after the keep-alive: command byte 7, then data
    // 1 and 2, zero-padded to 16 bytes.
    assertArrayEquals(new byte[] {7, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, rc.awaitFrame(0x9d, 0, 2, 3000));
    assertNotNull("keep-alive each second", rc.awaitFrame(0x9d, 0, 3, 2500));
    // Only each value's low byte is expected on the wire: 300 - 256 = 44 = 0x2c, so the raw bytes
    // hold 0x11 0x22 0x2c. ISO-8859-1 maps each byte to one char, so the search runs on the bytes
    // as they are.
    assertTrue(new String(rc.rawBytes(), "ISO-8859-1").contains("\u0011\"\u002c"));
  }

  @Test
  public void controllerFramesBecomeEvents() throws Exception {
    connect();
    // 0x32 is registered, yet the ack checked below is for 0x22, a sent id, which also passes.
    usb.registerHoverEvent(0x32);
    rc.setSignal(80);
    usb.sendCommandToHover(map("messageId", 0x22, "params", map("mode", "a")));
    usb.sendCommandToRC(map("command", 9, "data", array(5)));
    Map<String, Object> ack = ((WritableNativeMap) js.awaitEvent("DidReceivedHoverACK", 1, 3000)).toHashMap();
    assertEquals(0x22, ((Number) ack.get("messageId")).intValue());
    assertEquals("{\"mode\":\"a\"}", ack.get("data"));
    Map<String, Object> rcMessage = null;
    // Events are read one by one until command 9 turns up; if none arrives within 3 s, awaitEvent
    // gives null and toHashMap throws, failing the test.
    for (int i = 1; rcMessage == null || ((Number) rcMessage.get("command")).intValue() != 9; i++) {
      rcMessage = ((WritableNativeMap) js.awaitEvent("DidReceivedRCMessage", i, 3000)).toHashMap();
    }
    assertEquals(5, ((Number) ((java.util.List<?>) rcMessage.get("data")).get(0)).intValue());
    Map<String, Object> signal = null;
    for (int i = 1; signal == null || ((Number) ((java.util.List<?>) signal.get("data")).get(0)).intValue() != 80; i++) {
      signal = ((WritableNativeMap) js.awaitEvent("DidReceivedRCSignalStatus", i, 3000)).toHashMap();
    }
  }

  @Test
  public void acksPassOnlyForRegisteredOrSentIds() throws Exception {
    // Runs without connecting: acks are injected by calling the module's listener method directly.
    // Unregistering 57 before it was ever registered must do no harm.
    usb.unRegisterHoverEvent(57);
    usb.registerHoverEvent(0x32);
    usb.registerHoverEvent(57);
    for (int id : new int[] {0x32, 0x33, 57}) {
      usb.onNormalBypassDataAckFound(commands.AckMessage.newBuilder().setMessageId(id).build().toByteArray());
    }
    usb.unRegisterHoverEvent(0x32);
    usb.onNormalBypassDataAckFound(commands.AckMessage.newBuilder().setMessageId(0x32).build().toByteArray());
    // Four acks were fed (0x32, 0x33, 57, then 0x32 after its unregistration) and exactly one
    // event is expected; 0x33 was neither registered nor sent.
    assertEquals(1, js.getEmittedEvents("DidReceivedHoverACK").size());
    usb.sendCommandToHover(map("messageId", 0x40));
    usb.onNormalBypassDataAckFound(commands.AckMessage.newBuilder().setMessageId(0x40).build().toByteArray());
    usb.unRegisterHoverEvent(57);
    usb.onNormalBypassDataAckFound(commands.AckMessage.newBuilder().setMessageId(0x40).build().toByteArray());
    // The first 0x40 ack passes because 0x40 was sent with sendCommandToHover. The repeat after
    // unregistering 57 must emit nothing, which the 100 ms wait for a third event confirms.
    assertEquals(2, js.getEmittedEvents("DidReceivedHoverACK").size());
    assertNull(js.awaitEvent("DidReceivedHoverACK", 3, 100));
  }

  /**
   * TimerThread, the thread class behind java.util.Timer, is not public, so live threads are
   * matched by class name.
   */
  static int timerThreads() {
    int n = 0;
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getClass().getName().equals("java.util.TimerThread") && t.isAlive()) n++;
    }
    return n;
  }

  /**
   * Linux only: each entry in /proc/self/fd links to what that descriptor has open. An entry whose
   * descriptor closes while it is being read throws IOException and is skipped.
   */
  static boolean isOpen(File file) throws Exception {
    for (File fd : new File("/proc/self/fd").listFiles()) {
      try {
        if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) return true;
      } catch (java.io.IOException closedMeanwhile) {
      }
    }
    return false;
  }

  /**
   * Counts the frames of command id 0x84 and command set 6 captured so far. It asks for frame n +
   * 1 with a zero timeout until one is missing.
   */
  int downloadFrames() throws InterruptedException {
    int n = 0;
    while (rc.awaitFrame(0x84, 6, n + 1, 0) != null) n++;
    return n;
  }

  static void awaitEnd(Thread thread) throws InterruptedException {
    thread.join(2000);
    assertFalse(thread + " still runs", thread.isAlive());
  }

  static byte[] random(int size) {
    byte[] bytes = new byte[size];
    new Random(size).nextBytes(bytes);
    return bytes;
  }

  @Test
  public void downloadsSettleTheirPromises() throws Exception {
    connect();
    MediaServerModule media = js.getNativeModule(MediaServerModule.class);
    // 2 * 67,108 = 134,216 bytes, which the checks below expect to be fetched as a size request
    // plus two ranges of 67,108 bytes.
    byte[] file = random(2 * 67108);
    rc.serve("DCIM/1.mp4", file);
    media.setMaxMBs(1);
    File to = new File(js.getCacheDir(), "1.mp4");
    int timers = timerThreads();
    CallbackImpl done = new CallbackImpl();
    media.downloadMedia("t1", "DCIM/1.mp4", false, 10, to.getPath(), new PromiseImpl(done, new CallbackImpl()));
    assertEquals(to.getPath(), done.await(20000)[0]);
    // Polls every 50 ms for up to 2 s until the file is closed and no extra timer thread lives, so
    // cleanup that ends after the promise resolved still passes.
    for (long end = System.currentTimeMillis() + 2000; (isOpen(to) || timerThreads() > timers) && System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
    }
    assertFalse("the finished file is closed", isOpen(to));
    assertEquals("the finished task's timer is stopped", timers, timerThreads());
    assertNotNull("size and two ranges of 67,108 bytes", rc.awaitFrame(0x84, 6, 3, 0));
    assertNull("no range asked again", rc.awaitFrame(0x84, 6, 5, 4000));
    assertArrayEquals(file, Files.readAllBytes(to.toPath()));
    rc.answerRanges(false);
    // sent is the number of frames so far. The log download must reach frame sent + 2 before it is
    // cancelled, and the cancel must then call the reject callback within 2 s.
    int sent = downloadFrames();
    CallbackImpl failed = new CallbackImpl();
    media.downloadLog("t2", "DCIM/1.mp4", 10, to.getPath() + ".log", new PromiseImpl(new CallbackImpl(), failed));
    assertNotNull(rc.awaitFrame(0x84, 6, sent + 2, 3000));
    media.cancelMediaDownload("t2");
    assertNotNull(failed.await(2000));
  }

  @Test
  public void downloadWithoutReplyIsResentThenReleasedAfterTenTries() throws Exception {
    connect();
    rc.serve("hover.log", random(100));
    rc.answerRanges(false);
    CallbackImpl failed = new CallbackImpl();
    js.getNativeModule(MediaServerModule.class).downloadLog("t3", "hover.log", 10,
        new File(js.getCacheDir(), "hover.log").getPath(), new PromiseImpl(new CallbackImpl(), failed));
    assertNotNull(failed.await(40000));
    // Eleven frames: a size request, the first range request and 9 resends, ten tries in all, with
    // no twelfth frame within 500 ms.
    assertNotNull("size request, first request and 9 resends", rc.awaitFrame(0x84, 6, 11, 0));
    assertNull(rc.awaitFrame(0x84, 6, 12, 500));
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getClass().getName().endsWith("DownloadTask$SaveThread")) awaitEnd(t);
    }
  }

  @Test
  public void readingStopsAtTheEndOfTheStream() throws Exception {
    connect();
    Field field = UsbAccessoryManager.class.getDeclaredField("readThread");
    field.setAccessible(true);
    // readThread is private, so it is read by reflection before the stream ends; awaitEnd then
    // checks that it finishes within 2 s.
    Thread reader = (Thread) field.get(UsbAccessoryManager.getInstance());
    rc.endStream();
    awaitEnd(reader);
  }

  @Test
  public void streamIsCutAtTheTargetLength() throws Exception {
    connect();
    MediaServerModule media = js.getNativeModule(MediaServerModule.class);
    UsbMediaStreamHandler stream = js.getNativeModule(UsbMediaStreamHandler.class);
    byte[] text = new byte[1024];
    // 1,024 bytes of a to z repeating, so byte 26 is 'a' again. The target length of 1000 means
    // only the first 1000 chars are expected in each of the three modes below.
    for (int i = 0; i < text.length; i++) text[i] = (byte) ('a' + i % 26);
    String expected = new String(text, 0, 1000, "US-ASCII");
    rc.serve("song.txt", text);
    media.registerMediaServerMessage();
    stream.setTargetInfo(1000, 0);
    CallbackImpl done = new CallbackImpl();
    stream.listenStreamToAsciiString(new PromiseImpl(done, new CallbackImpl()));
    media.sendCommandToMediaServer(map("streamFile", "song.txt"));
    assertEquals(0, done.await(5000)[0]);
    assertEquals(expected, String.join("", (Iterable) js.getEmittedEvents("DidReceivedASCIIFromAudioStream")));

    File out = new File(js.getCacheDir(), "song.pcm");
    done = new CallbackImpl();
    stream.writeAudioStreamDataToFile(out.getPath(), new PromiseImpl(done, new CallbackImpl()));
    media.sendCommandToMediaServer(map("streamFile", "song.txt"));
    assertEquals(0, done.await(5000)[0]);
    assertEquals(expected, new String(Files.readAllBytes(out.toPath()), "US-ASCII"));
    assertEquals(488, ((Number) js.getEmittedEvents("DidReceivedAudioStreamData").get(1)).intValue());

    done = new CallbackImpl();
    stream.startAppendingAudioStreamData(new PromiseImpl(done, new CallbackImpl()));
    media.sendCommandToMediaServer(map("streamFile", "song.txt"));
    assertEquals(Base64.getEncoder().encodeToString(expected.getBytes("US-ASCII")), done.await(5000)[0]);

    media.unRegisterMediaServerMessage();
    done = new CallbackImpl();
    stream.listenStreamToAsciiString(new PromiseImpl(done, new CallbackImpl()));
    media.sendCommandToMediaServer(map("streamFile", "song.txt"));
    // After unRegisterMediaServerMessage no stream data is expected, so the promise must stay
    // unsettled for 500 ms.
    assertNull(done.await(500));
  }

  @Test
  public void videoViewRecordsTheFramesItIsGiven() throws Exception {
    connect();
    UsbVideoViewManager manager = null;
    for (ViewManager m : ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getOrCreateViewManagers(js)) {
      if (m.getName().equals("RCTUSBVideoView")) manager = (UsbVideoViewManager) m;
    }
    TextureView view = manager.createView(new ThemedReactContext(js, activity));
    manager.updateProperty(view, "videoWidth", 640);
    manager.updateProperty(view, "videoHeight", 360);
    manager.dispatchCommand(view, "start", array());
    manager.onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
    manager.dispatchCommand(view, "startRecording", array(1));
    manager.dispatchCommand(view, "isRecording", array());
    assertEquals(true, ((WritableNativeMap) js.awaitEvent("isRecording", 1, 1000)).toHashMap().get("isRecoding"));

    byte[] video = random(10_000);
    rc.serve("fpv.h264", video);
    js.getNativeModule(MediaServerModule.class).sendCommandToFPV(map("videoFile", "fpv.h264"));
    // Polls every 50 ms for up to 5 s until the record folder holds one file of all 10,000 bytes;
    // on timeout the test goes on, and the byte comparison below fails.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      File[] files = new File(RecordUtils.getRecordFolder()).listFiles();
      if (files.length == 1 && files[0].length() == video.length) break;
    }
    manager.dispatchCommand(view, "finishRecording", array());
    String path = (String) ((WritableNativeMap) js.awaitEvent("onRecordingFinished", 1, 1000)).toHashMap().get("videoPath");
    assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));

    manager.dispatchCommand(view, "startRecording", array(1));
    manager.dispatchCommand(view, "cancelRecording", array());
    manager.dispatchCommand(view, "isRecording", array());
    assertEquals(false, ((WritableNativeMap) js.awaitEvent("isRecording", 2, 1000)).toHashMap().get("isRecoding"));
    // The cancelled recording must leave no file, so the folder still holds only the finished one.
    assertEquals(1, new File(RecordUtils.getRecordFolder()).listFiles().length);
    manager.dispatchCommand(view, "stop", array());
    manager.dispatchCommand(view, "releaseVideoView", array());
  }
}
