/*
 * Tests the OssUploader native module against a local OssServer given the bucket name media.
 * start() boots the app, fetches the module and writes a 300,000-byte temp file. Each test drives
 * the module through Js.promise, which returns {value} when the promise resolves and {null, code}
 * when it rejects. One test checks the stored bytes and the progress events, and the other checks
 * which reject code each failure gives.
 */
package com.raldavel.bridge.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.raldavel.devices.oss.OssServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AliYunOssModuleTest {
  private OssServer server;
  private ReactApplicationContext js;
  private AliYunOssModule oss;
  private String file;

  @Before
  public void start() throws Exception {
    server = new OssServer("media");
    js = Js.start();
    oss = (AliYunOssModule) js.getNativeModule("OssUploader");
    File clip = File.createTempFile("clip", ".mp4");
    byte[] data = new byte[300_000];
    // The (byte) cast makes the bytes count 0 to 255 and wrap around, so the file is not uniform
    // and the byte comparison after the upload can catch corrupted content.
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    Files.write(clip.toPath(), data);
    file = clip.getPath();
  }

  @After
  public void stop() {
    server.close();
  }

  @Test
  public void uploadStoresFileAndReportsProgress() throws Exception {
    // initOssClient has to succeed before upload, and both resolve with the string 1000.
    assertArrayEquals(new Object[] {"1000"}, Js.promise(p -> oss.initOssClient(server.getEndpoint(), "ak", "sk", p)));
    assertArrayEquals(new Object[] {"1000"}, Js.promise(p -> oss.upload("media", "a/clip.mp4", file, p)));
    assertArrayEquals(Files.readAllBytes(new File(file).toPath()), server.getObject("media", "a/clip.mp4"));
    int events = js.getEmittedEvents("OssUploadProgress").size();
    // The last progress event has to report the whole file, with uploaded and total both equal to
    // 300,000.
    ReadableMap last = (ReadableMap) js.getEmittedEvents("OssUploadProgress").get(events - 1);
    assertEquals(300_000.0, last.getDouble("uploaded"), 0);
    assertEquals(300_000.0, last.getDouble("total"), 0);

    assertArrayEquals(new Object[] {"1000"}, Js.promise(p -> oss.upload("media", "b/clip.mp4", file, p)));
    // Emitted events accumulate across uploads, so a second upload of the same file must add
    // exactly as many events as the first.
    assertEquals(2 * events, js.getEmittedEvents("OssUploadProgress").size());
  }

  @Test
  public void badArgumentsServiceAndNetworkErrorsReject() throws Exception {
    // An upload before initOssClient, an empty endpoint and a file path that does not exist all
    // reject with 1004.
    assertEquals("1004", Js.promise(p -> oss.upload("media", "a.mp4", file, p))[1]);
    assertEquals("1004", Js.promise(p -> oss.initOssClient("", "ak", "sk", p))[1]);
    Js.promise(p -> oss.initOssClient(server.getEndpoint(), "ak", "sk", p));
    assertEquals("1004", Js.promise(p -> oss.upload("media", "a.mp4", file + ".none", p))[1]);

    // An unknown bucket rejects with 1003, and the server keeps no object under it.
    assertEquals("1003", Js.promise(p -> oss.upload("nobucket", "a.mp4", file, p))[1]);
    assertNull(server.getObject("nobucket", "a.mp4"));
    // Once the server is closed, an upload to the bucket that exists rejects with 1002.
    server.close();
    assertEquals("1002", Js.promise(p -> oss.upload("media", "a.mp4", file, p))[1]);
  }
}
