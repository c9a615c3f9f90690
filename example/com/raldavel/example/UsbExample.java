/*
 * Exercises the USB modules with a RemoteController plugged in. It connects and grants permission,
 * sends a command to the drone and one to the controller and waits for their replies, downloads a
 * served file through the media server, streams a served text file and reads it back as ASCII,
 * then disconnects. Replies come either as emitted events, read through awaitEvent with a count
 * and a timeout in ms, or through a PromiseImpl whose resolve and reject are one CallbackImpl.
 */
package com.raldavel.example;

import android.app.Activity;

import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.bridge.module.MediaServerModule;
import com.raldavel.bridge.module.UsbMediaStreamHandler;
import com.raldavel.bridge.module.UsbModule;
import com.raldavel.devices.usb.RemoteController;

import java.io.File;
import java.util.Arrays;

/**
 * The USB link to the remote controller: plugs the controller stand-in in, then calls
 * NativeUsbModule, MediaServerUSBBridge and USBMediaStreamHandler as JavaScript does.
 */
public class UsbExample {
  public static void run(Activity activity, ReactApplicationContext js) throws Exception {
    UsbModule usb = js.getNativeModule(UsbModule.class);
    MediaServerModule media = js.getNativeModule(MediaServerModule.class);
    UsbMediaStreamHandler stream = js.getNativeModule(UsbMediaStreamHandler.class);

    // The module starts connecting before the controller is plugged in and permission is granted,
    // and two "USBConnectStateUpdate" events are awaited after that.
    usb.startConnect();
    RemoteController rc = RemoteController.plugIn();
    rc.answerPermission(true);
    System.out.println("USBConnectStateUpdate " + js.awaitEvent("USBConnectStateUpdate", 2, 5000));

    // The same message id, 0x32, is registered and then sent, and the ACK event is awaited for it.
    usb.registerHoverEvent(0x32);
    WritableNativeMap command = new WritableNativeMap();
    command.putInt("messageId", 0x32);
    usb.sendCommandToHover(command);
    System.out.println("DidReceivedHoverACK " + js.awaitEvent("DidReceivedHoverACK", 1, 3000));

    WritableNativeMap rcCommand = new WritableNativeMap();
    rcCommand.putInt("command", 7);
    WritableNativeArray data = new WritableNativeArray();
    data.pushInt(1);
    rcCommand.putArray("data", data);
    usb.sendCommandToRC(rcCommand);
    System.out.println("DidReceivedRCMessage " + js.awaitEvent("DidReceivedRCMessage", 1, 3000));
    System.out.println("DidReceivedRCSignalStatus " + js.awaitEvent("DidReceivedRCSignalStatus", 1, 3000));

    // The file is 100 000 bytes, all set to 7; the printed file length shows whether the whole
    // file reached the cache folder.
    byte[] photo = new byte[100_000];
    Arrays.fill(photo, (byte) 7);
    rc.serve("DCIM/100.jpg", photo);
    File to = new File(js.getCacheDir(), "100.jpg");
    CallbackImpl downloaded = new CallbackImpl();
    // Passing one CallbackImpl as both resolve and reject lets the await end on either outcome.
    media.downloadMedia("task-1", "DCIM/100.jpg", false, 10, to.getPath(), new PromiseImpl(downloaded, downloaded));
    System.out.println("downloadMedia resolved " + Arrays.toString(downloaded.await(20000)) + ", " + to.length() + " bytes");

    // The text is served as US-ASCII bytes and is named by the "streamFile" entry of the command
    // sent below.
    rc.serve("notice.txt", "Low battery, return home".getBytes("US-ASCII"));
    media.registerMediaServerMessage();
    stream.setTargetInfo(11, 0);
    CallbackImpl heard = new CallbackImpl();
    // Message registration, the target info and the listener are all set up before the stream
    // command is sent.
    stream.listenStreamToAsciiString(new PromiseImpl(heard, heard));
    WritableNativeMap streamCommand = new WritableNativeMap();
    streamCommand.putString("streamFile", "notice.txt");
    media.sendCommandToMediaServer(streamCommand);
    System.out.println("listenStreamToAsciiString resolved " + Arrays.toString(heard.await(5000))
        + ", DidReceivedASCIIFromAudioStream " + js.getEmittedEvents("DidReceivedASCIIFromAudioStream"));

    usb.stopConnect();
    rc.unplug();
    // The count asked for is 3, one more than the 2 awaited after connecting.
    System.out.println("USBConnectStateUpdate " + js.awaitEvent("USBConnectStateUpdate", 3, 5000));
  }
}
