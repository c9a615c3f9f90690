package com.raldavel.bridge.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.raldavel.MainActivity;
import com.raldavel.devices.oss.OssServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AliYunOssModuleTest {
  private OssServer server;
  private ReactApplicationContext js;
  private AliYunOssModule oss;

  @Before
  public void start() throws Exception {
    server = new OssServer("media");
    Robolectric.buildActivity(MainActivity.class).setup();
    js = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
    oss = (AliYunOssModule) js.getNativeModule("OssUploader");
  }

  @After
  public void stop() {
    server.close();
  }

  private Object[] call(String method, String... args) throws Exception {
    CallbackImpl resolve = new CallbackImpl();
    CallbackImpl reject = new CallbackImpl();
    PromiseImpl promise = new PromiseImpl(resolve, reject);
    if (method.equals("init")) oss.initOssClient(args[0], args[1], args[2], promise);
    else oss.upload(args[0], args[1], args[2], promise);
    for (int i = 0; i < 300 && resolve.getCalls() + reject.getCalls() == 0; i++) Thread.sleep(50);
    if (resolve.getCalls() > 0) return new Object[] {resolve.await(0)[0]};
    return new Object[] {null, ((ReadableMap) reject.await(0)[0]).getString("code")};
  }

  @Test
  public void uploadStoresFileAndReportsProgress() throws Exception {
    File file = File.createTempFile("clip", ".mp4");
    byte[] data = new byte[300_000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    Files.write(file.toPath(), data);
    assertEquals("1000", call("init", server.getEndpoint(), "ak", "sk")[0]);
    assertEquals("1000", call("upload", "media", "a/clip.mp4", file.getPath())[0]);
    assertArrayEquals(data, server.getObject("media", "a/clip.mp4"));
    ReadableMap last = (ReadableMap) js.awaitEvent("OssUploadProgress", 1, 1000);
    System.out.println(js.getEmittedEvents("OssUploadProgress").size() + " " + last);
  }
}
