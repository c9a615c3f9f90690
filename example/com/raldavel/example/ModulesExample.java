/*
 * Calls the device-info, permission, sound, splash, Wi-Fi, fly-zone, file-utility and upload
 * modules by the names JavaScript uses, and prints each answer. Callback methods go through
 * callback(), which hands in one CallbackImpl and awaits it. Promise methods go through promise(),
 * which wraps two CallbackImpls in a PromiseImpl and polls until either fires. A fly-zone file is
 * written to a temporary folder first; that same file is then loaded, listed and uploaded to an
 * OssServer that is open only for the upload steps.
 */
package com.raldavel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.raldavel.bridge.module.AliYunOssModule;
import com.raldavel.bridge.module.DeviceInfoModule;
import com.raldavel.bridge.module.FlyZoneDataLoaderModule;
import com.raldavel.bridge.module.NativeUtilsModule;
import com.raldavel.bridge.module.PermissionModule;
import com.raldavel.bridge.module.SoundModule;
import com.raldavel.bridge.module.SplashScreenModule;
import com.raldavel.bridge.module.WifiConnectModule;
import com.raldavel.devices.oss.OssServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import flyzone.FlyZone;
import flyzone.FlyZoneData;

/**
 * The device, file, sound, splash, Wi-Fi, permission, fly-zone and upload modules, called as
 * JavaScript calls them; uploads go to the OSS server stand-in on 127.0.0.1.
 */
public class ModulesExample {
  public static void run(Activity activity, ReactApplicationContext js) throws Exception {
    DeviceInfoModule device = (DeviceInfoModule) js.getNativeModule("RNHoverDeviceInfo");
    device.activate();
    System.out.println("RNHoverDeviceInfo.getDeviceModel: " + device.getDeviceModel());
    print("RNHoverDeviceInfo.getFreeDiskStorage", callback(device::getFreeDiskStorage));
    print("RNHoverDeviceInfo.getLocale", promise(device::getLocale));
    System.out.println("RNHoverDeviceInfo.notchScreenHeight: " + device.notchScreenHeight());
    print("PermissionModule.getNoticeState", promise(((PermissionModule) js.getNativeModule("PermissionModule"))::getNoticeState));

    SoundModule sound = (SoundModule) js.getNativeModule("RNSound");
    System.out.println("RNSound constants: " + sound.getConstants());
    // The sound id is the "WARNING" entry of the module's own constants, so it follows whatever
    // value the module exports.
    sound.play((Integer) sound.getConstants().get("WARNING"));
    sound.stop();
    ((SplashScreenModule) js.getNativeModule("SplashScreen")).hide();

    WifiConnectModule wifi = (WifiConnectModule) js.getNativeModule("AndroidConnectWifiModule");
    print("AndroidConnectWifiModule.isWifiEnabled", promise(wifi::isWifiEnabled));
    print("AndroidConnectWifiModule.connectWifi(Hover_2_A1)", promise(p -> wifi.connectWifi("Hover_2_A1", "12345678", p)));
    print("AndroidConnectWifiModule.getWifiList", promise(wifi::getWifiList));
    wifi.registerWifiReceiver();
    // The broadcast is delivered on the main looper, which runs it when idled below; reading the
    // events before that would miss "WifiSignalChanged".
    js.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("WifiSignalChanged events: " + js.getEmittedEvents("WifiSignalChanged"));

    File dir = Files.createTempDirectory("example").toFile();
    File zones = new File(dir, "zones.bin");
    // One FlyZoneData of version 1 holding a single zone is serialized to zones.bin; the loader
    // reads it back below, and the same file is listed and uploaded later.
    Files.write(zones.toPath(), FlyZoneData.newBuilder().setVersion(1)
        .addZones(FlyZone.newBuilder().setId(1).setName("Airport").setLatitude(22.6).setLongitude(113.8).setRadius(5000))
        .build().toByteArray());
    FlyZoneDataLoaderModule loader = (FlyZoneDataLoaderModule) js.getNativeModule("FlyZoneDataLoader");
    print("FlyZoneDataLoader.loadFileWithPath", promise(p -> loader.loadFileWithPath(zones.getPath(), p)));

    NativeUtilsModule utils = (NativeUtilsModule) js.getNativeModule("NativeUtils");
    utils.enableExitByDoubleClick(true);
    // The folder holds only zones.bin, so the listing has one entry.
    print("NativeUtils.getAllFilesInfo", callback(cb -> utils.getAllFilesInfo(dir.getPath(), cb)));
    print("NativeUtils.pathForResource(unknown.json)", callback(cb -> utils.pathForResource("unknown", "json", cb)));

    // try-with-resources closes the server only after the upload and the byte comparison, and both
    // of those need it running.
    try (OssServer server = new OssServer("media")) {
      AliYunOssModule oss = (AliYunOssModule) js.getNativeModule("OssUploader");
      print("OssUploader.initOssClient", promise(p -> oss.initOssClient(server.getEndpoint(), "ak", "sk", p)));
      print("OssUploader.upload", promise(p -> oss.upload("media", "zones.bin", zones.getPath(), p)));
      System.out.println("OssUploadProgress events: " + js.getEmittedEvents("OssUploadProgress"));
      // True only when the bytes the server stored under media/zones.bin equal the local file.
      System.out.println("OSS server holds media/zones.bin: " + Arrays.equals(Files.readAllBytes(zones.toPath()),
          server.getObject("media", "zones.bin")));
    }
  }

  /**
   * A null array prints as "no answer" instead of "null".
   */
  private static void print(String call, Object[] args) {
    System.out.println(call + ": " + (args == null ? "no answer" : Arrays.toString(args)));
  }

  /**
   * Waits up to 10 000 ms for the single callback to fire and returns its arguments.
   */
  private static Object[] callback(Consumer<CallbackImpl> call) throws InterruptedException {
    CallbackImpl callback = new CallbackImpl();
    call.accept(callback);
    return callback.await(10_000);
  }

  private static Object[] promise(Consumer<Promise> call) throws InterruptedException {
    CallbackImpl resolve = new CallbackImpl();
    CallbackImpl reject = new CallbackImpl();
    call.accept(new PromiseImpl(resolve, reject));
    // Polls every 20 ms for at most 500 rounds, so a promise has about 10 s to resolve or reject;
    // the loop ends as soon as either callback has a call.
    for (int i = 0; i < 500 && resolve.getCalls() + reject.getCalls() == 0; i++) Thread.sleep(20);
    // The side that fired is read with a zero wait, since the loop already saw its call; resolve
    // wins if both fired, and if neither fired the reject side is read.
    return resolve.getCalls() > 0 ? resolve.await(0) : reject.await(0);
  }
}
