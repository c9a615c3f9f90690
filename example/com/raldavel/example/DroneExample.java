/*
 * Drives the CEGRPCManager module against a DroneStandIn the way JavaScript would. It points the
 * module at the drone's host, gRPC port and UDP port, connects, then sets and reads a camera
 * parameter. It subscribes to hover info and the heartbeat, sends stick input and reads what the
 * drone receives over UDP, then unsubscribes and shuts down. Each callback-style call gets a fresh
 * CallbackImpl, awaited for up to 5000 ms.
 */
package com.raldavel.example;

import android.app.Activity;

import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.bridge.module.GRPCModule;
import com.raldavel.devices.drone.DroneStandIn;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The drone link (CEGRPCManager) against the drone stand-in: gRPC calls, streamed events, sticks
 * over UDP.
 */
public class DroneExample {
  public static void run(Activity activity, ReactApplicationContext js) throws Exception {
    DroneStandIn drone = DroneStandIn.start();
    GRPCModule grpc = (GRPCModule) js.getNativeModule("CEGRPCManager");
    System.out.println("drone stand-in on " + drone.host() + ":" + drone.port() + ", UDP " + drone.udpPort());
    // setUp runs before any other call on the module, so every later call goes to the address
    // given here.
    grpc.setUp(drone.host(), drone.port(), drone.udpPort());

    WritableNativeMap client = new WritableNativeMap();
    client.putString("clientName", "example");
    client.putString("appVersion", "1.2.0");
    CallbackImpl connect = new CallbackImpl();
    grpc.connect(client, connect);
    System.out.println("connect -> " + Arrays.toString(connect.await(5000)));

    WritableNativeMap param = new WritableNativeMap();
    param.putInt("iso", 400);
    CallbackImpl set = new CallbackImpl();
    grpc.setCameraParam(param, set);
    System.out.println("setCameraParam -> " + Arrays.toString(set.await(5000)));
    CallbackImpl get = new CallbackImpl();
    grpc.getCameraParam(get);
    System.out.println("getCameraParam -> " + Arrays.toString(get.await(5000)));

    CallbackImpl hoverInfo = new CallbackImpl();
    grpc.registerHoverInfo(hoverInfo);
    System.out.println("registerHoverInfo -> " + Arrays.toString(hoverInfo.await(5000)));
    // The heartbeat callback is not kept; the wait is on the emitted "RegisterHeartBeat" event
    // instead, for a count of 1 within 5000 ms.
    grpc.registerHeartBeat(new CallbackImpl());
    System.out.println("event RegisterHeartBeat: " + js.awaitEvent("RegisterHeartBeat", 1, 5000));

    WritableNativeMap sticks = new WritableNativeMap();
    sticks.putDouble("pitch", 0.5);
    grpc.rockerControl(sticks);
    // Three UDP packets are read, with up to 2 s of wait for each; newlines in a packet's text
    // become spaces so each packet prints on one line.
    for (int i = 0; i < 3; i++) {
      System.out.println("drone got over UDP: " + drone.received.poll(2, TimeUnit.SECONDS).toString().replace('\n', ' '));
    }
    System.out.println("events RegisterHoverInfo so far: " + js.getEmittedEvents("RegisterHoverInfo").size());

    grpc.unRegisterHoverInfo();
    grpc.unRegisterHeartBeat();
    // The client is shut down before the drone is closed, and the connect-state events are printed
    // after shutdown so any state change it causes is included.
    grpc.shutdown();
    System.out.println("events GRPCConnectStateChanged: " + js.getEmittedEvents("GRPCConnectStateChanged"));
    drone.close();
  }
}
