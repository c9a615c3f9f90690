/*
 * Drives the CEGRPCManager native module, as the running app registers it, against a DroneStandIn
 * server on local gRPC and UDP ports. It checks both what each call answers through its callback
 * and what it emits to JavaScript as events. start() launches the app under Robolectric, fetches
 * the module and starts a fresh drone, and stop() clears the React host and closes the drone. Most
 * tests first call setUp() to point the module at the drone. The helpers answer, ok and ack wait
 * for a callback and check its first argument, event waits for a numbered emission of a named
 * event, and udp reads what the drone received over UDP.
 */
package com.raldavel.bridge.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.protobuf.MessageLite;
import com.raldavel.MainActivity;
import com.raldavel.devices.drone.DroneStandIn;

import control.ManualControlPacket;
import control.ManualControlRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** CEGRPCManager as CustomReactPackage creates it, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GRPCModuleTest {
  private ReactApplicationContext js;
  private GRPCModule grpc;
  private DroneStandIn drone;

  /**
   * Lets a method reference such as grpc::getCameraParam, or a lambda that also passes a map, go
   * to the answer helpers, which supply the callback themselves.
   */
  private interface Call {
    void run(Callback cb);
  }

  @Before
  public void start() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    // The React context comes from the instance that the activity setup above builds, so this line
    // must follow it.
    js = host().getReactInstanceManager().getCurrentReactContext();
    grpc = (GRPCModule) js.getNativeModule("CEGRPCManager");
    // A new drone for each test, so values such as client ids and the connection count start over
    // in each test.
    drone = DroneStandIn.start();
  }

  @After
  public void stop() throws Exception {
    // ReactNativeHost.clear() drops the React instance, so the next test's activity setup does not
    // reuse this test's context and module.
    host().clear();
    drone.close();
  }

  private static com.facebook.react.ReactNativeHost host() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
  }

  private void setUp() {
    // The module gets the drone's gRPC host and port plus a separate UDP port, where rockerControl
    // and manualControl messages arrive and udp() reads them back.
    grpc.setUp(drone.host(), drone.port(), drone.udpPort());
  }

  /**
   * Waits up to 5 s for the callback's first invocation and fails when none comes; the result is
   * the array of arguments it was given.
   */
  private static Object[] answer(Call call) throws InterruptedException {
    CallbackImpl cb = new CallbackImpl();
    call.run(cb);
    Object[] args = cb.await(5000);
    assertNotNull("no answer", args);
    return args;
  }

  /**
   * A successful call answers (0, payload map); any other first argument fails the test.
   */
  private static ReadableMap ok(Call call) throws InterruptedException {
    Object[] args = answer(call);
    assertEquals(0, args[0]);
    return (ReadableMap) args[1];
  }

  /**
   * Acknowledging calls answer (rc, {rc: rc}), and the check fails if the two codes differ;
   * formatMemory with storage 3, for example, answers 1 in both places.
   */
  private static int ack(Call call) throws InterruptedException {
    Object[] args = answer(call);
    assertEquals(args[0], ((ReadableMap) args[1]).getInt("rc"));
    return (Integer) args[0];
  }

  /**
   * count is the 1-based index among all emissions of that event, so event(name, 2) returns the
   * second payload ever emitted, not the next one after this call.
   */
  private ReadableMap event(String name, int count) throws InterruptedException {
    ReadableMap data = (ReadableMap) js.awaitEvent(name, count, 5000);
    assertNotNull(name + " #" + count, data);
    return data;
  }

  /**
   * Builds a JS-style argument map from alternating keys and values. Strings and Booleans keep
   * their type, and every other value must be a Number and is stored as a double, so map("iso",
   * 400) holds 400.0. An odd-length argument list throws ArrayIndexOutOfBoundsException.
   */
  private static WritableNativeMap map(Object... keysAndValues) {
    WritableNativeMap map = new WritableNativeMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object v = keysAndValues[i + 1];
      if (v instanceof String) map.putString((String) keysAndValues[i], (String) v);
      else if (v instanceof Boolean) map.putBoolean((String) keysAndValues[i], (Boolean) v);
      else map.putDouble((String) keysAndValues[i], ((Number) v).doubleValue());
    }
    return map;
  }

  /**
   * Returns the next message the drone received over UDP, or null when none arrives within 2 s.
   */
  private MessageLite udp() throws InterruptedException {
    return drone.received.poll(2, TimeUnit.SECONDS);
  }

  @Test
  public void setUpEmitsChannelStatesAndShutdownEndsThem() throws Exception {
    // getIP answers even before setUp, with a non-null first argument.
    assertNotNull(answer(grpc::getIP)[0]);
    setUp();
    // The call makes the channel connect, so READY has a chance to be emitted.
    ok(grpc::getCameraParam);
    awaitChannelState("READY");
    grpc.shutdown();
    awaitChannelState("SHUTDOWN");
  }

  /**
   * Walks the GRPCConnectStateChanged emissions in order, waiting up to 5 s for each. It returns
   * at the first one equal to state, skipping any other states, and fails if the emissions stop
   * first.
   */
  private void awaitChannelState(String state) throws InterruptedException {
    for (int n = 1; ; n++) {
      Object emitted = js.awaitEvent("GRPCConnectStateChanged", n, 5000);
      assertNotNull("no channel state " + state, emitted);
      if (emitted.equals(state)) return;
    }
  }

  @Test
  public void setUpAgainShutsTheEarlierChannelDown() throws Exception {
    setUp();
    ok(grpc::getCameraParam);
    setUp();
    ok(grpc::getCameraParam);
    // The earlier connection can close after the second call has already answered, so this polls
    // every 50 ms for up to 5 s before requiring exactly one open connection.
    for (long end = System.currentTimeMillis() + 5000; drone.connections() > 1 && System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
    }
    assertEquals(1, drone.connections());
  }

  @Test
  public void connectCountsClients() throws Exception {
    setUp();
    ReadableMap first = ok(cb -> grpc.connect(map("clientName", "app", "appVersion", "1.2.0"), cb));
    ReadableMap second = ok(cb -> grpc.connect(map("clientName", "app", "appVersion", "0.5.0"), cb));
    // Client ids count from 1 and only the first client is flagged as first. The older appVersion
    // 0.5.0 is told to force an update while 1.2.0 is not, and both clients share one boot_id.
    assertEquals(1, first.getInt("client_id"));
    assertTrue(first.getBoolean("is_first_client"));
    assertFalse(first.getBoolean("force_update"));
    assertEquals(2, second.getInt("client_id"));
    assertFalse(second.getBoolean("is_first_client"));
    assertTrue(second.getBoolean("force_update"));
    assertEquals(first.getInt("boot_id"), second.getInt("boot_id"));
  }

  @Test
  public void cameraKeepsParamsAndReportsEvents() throws Exception {
    setUp();
    assertEquals(0, ack(cb -> grpc.setCameraParam(map("iso", 400, "resolution", "1080p"), cb)));
    ReadableMap param = ok(grpc::getCameraParam);
    // iso went in as a double and reads back as an int, while resolution stays a string.
    assertEquals(400, param.getInt("iso"));
    assertEquals("1080p", param.getString("resolution"));
    assertEquals(0, ack(grpc::startPreview));
    assertEquals(0, ack(grpc::stopPreview));
    assertEquals(0, ack(grpc::startVideo));
    assertEquals(0, ack(grpc::stopVideo));
    // After stopVideo, readCameraEvent answers the recorded file's path.
    assertEquals("/DCIM/VID_1.mp4", ok(grpc::readCameraEvent).getString("filePath"));
    assertEquals(0, ack(grpc::takeSnapshot));
    assertEquals(0, ack(grpc::stopSnapshot));
    ReadableMap session = ok(cb -> grpc.startSession(map("sessionId", "s1"), cb));
    assertEquals("s1", session.getString("sessionId"));
    assertTrue(session.getBoolean("active"));
    assertEquals(0, ack(grpc::stopSession));
    // Storage 3 is refused with code 1, while storage 0 is accepted with 0.
    assertEquals(1, ack(cb -> grpc.formatMemory(map("storage", 3), cb)));
    assertEquals(0, ack(cb -> grpc.formatMemory(map("storage", 0), cb)));
    // Registering answers the latest camera event, here the memory format just done. The second
    // ReceivedCameraEvent emission carries the same name.
    assertEquals("memory_formatted", ok(grpc::registerCameraEvent).getString("name"));
    assertEquals("memory_formatted", event("ReceivedCameraEvent", 2).getString("name"));
    grpc.unRegisterCameraEvent();
  }

  @Test
  public void settingsReachTheDrone() throws Exception {
    setUp();
    assertEquals(0, ack(cb -> grpc.setGimbal(map("pitch", -45), cb)));
    assertTrue(ok(cb -> grpc.droneConfig(map("maxHeight", 120), cb)).getBoolean("success"));
    assertFalse(ok(cb -> grpc.droneConfig(map("maxHeight", 900), cb)).getBoolean("success"));
    assertEquals(0, ack(cb -> grpc.setTimeConfig(map("timestamp", 1.7e12, "timeZone", "UTC"), cb)));
    assertEquals("wifi set to drone", ok(cb -> grpc.wifiConfig(map("ssid", "drone", "password", "12345678"), cb)).getString("message"));
    assertEquals(0, ack(cb -> grpc.updateGPSInfo(map("latitude", 22.5, "longitude", 114.1), cb)));
    assertEquals("1.0.1", ok(cb -> grpc.otaUpdate(map("version", "1.0.1"), cb)).getString("version"));
    ReadableMap info = ok(grpc::getHoverInfo);
    // getHoverInfo reflects the earlier setGimbal pitch and updateGPSInfo latitude.
    assertEquals(-45, info.getInt("gimbalPitch"));
    assertEquals(22.5, info.getDouble("latitude"), 1e-9);
    assertEquals(0, ok(grpc::getHoverErrors).getArray("errors").size());
  }

  @Test
  public void droneStateStreamsAsEvents() throws Exception {
    setUp();
    // registerHoverInfo answers its first state through the callback and then keeps emitting;
    // waiting for the second emission shows that the stream goes on.
    assertEquals(87, ok(grpc::registerHoverInfo).getInt("battery"));
    event("RegisterHoverInfo", 2);
    assertEquals(87, ok(grpc::getBatteryInfo).getInt("battery"));
    ok(grpc::registerHoverEvent);
    event("ReceivedHoverEvent", 2);
    CallbackImpl heartBeat = new CallbackImpl();
    grpc.registerHeartBeat(heartBeat);
    assertEquals(1, event("RegisterHeartBeat", 1).getInt("seq"));
    // The heartbeat stream updates the field lastHeartBeatTime, which is read directly here.
    assertTrue(System.currentTimeMillis() - grpc.lastHeartBeatTime < 2000);
    assertEquals(0, ok(grpc::registerFlightStatus).getInt("state"));
    ReadableMap errors = ok(grpc::registerHoverError);
    assertEquals(2, errors.getArray("errors").size());
    assertEquals("GPS not ready", event("RegisterHoverError", 2).getArray("errors").getMap(0).getString("message"));
    assertEquals(2, ok(grpc::getHoverErrors).getArray("errors").size());
    ReadableMap ability = ok(grpc::registerAbilityInfo);
    assertEquals("GPSNotReady", ability.getArray("status").getMap(0).getString("reason"));
    // tempAbilitySet holds the ability message last received, here one status whose action is
    // CannotTakeOff.
    assertEquals("CannotTakeOff", grpc.tempAbilitySet.getStatus(0).getAction().name());
    // Sending a GPS position clears the GPSNotReady status, so the next ability emission has an
    // empty status list.
    ok(cb -> grpc.updateGPSInfo(map("latitude", 1, "longitude", 2), cb));
    assertEquals(0, event("RegisterAbilityInfo", 2).getArray("status").size());
    // captainControl command 2 changes the flight state, which the flight status stream then emits
    // as its second event.
    ok(cb -> grpc.captainControl(map("command", 2), cb));
    assertEquals(2, event("RegisterFlightStatus", 2).getInt("state"));
    // Every stream is unregistered. Afterwards tempAbilitySet is null, and the heartbeat callback,
    // so far unanswered, is answered with code 1.
    for (Runnable unregister : new Runnable[] {grpc::unRegisterHoverInfo, grpc::unRegisterHoverEvent,
        grpc::unRegisterHeartBeat, grpc::unRegisterFlightStatus, grpc::unRegisterHoverError, grpc::unRegisterAbilityInfo}) {
      unregister.run();
    }
    assertNull(grpc.tempAbilitySet);
    assertEquals(1, heartBeat.await(2000)[0]);
  }

  @Test
  public void captainCommandsSetTheFlightState() throws Exception {
    setUp();
    // captainControl answers the resulting flight state: command 1 gives state 1, and
    // captainRequest then echoes its request number together with that state.
    assertEquals(1, ok(cb -> grpc.captainControl(map("command", 1), cb)).getInt("state"));
    ReadableMap request = ok(cb -> grpc.captainRequest(map("request", 7), cb));
    assertEquals(7, request.getInt("request"));
    assertEquals(1, request.getInt("state"));
    assertEquals(1, ok(grpc::registerCaptainInfo).getInt("state"));
    event("ReceivedCaptainInfoEvent", 2);
    grpc.unRegisterCaptainInfo();
  }

  @Test
  public void shotsRunOneAtATime() throws Exception {
    setUp();
    assertTrue(ok(cb -> grpc.startComposition(map("type", 3), cb)).getBoolean("success"));
    // Only one shot runs at a time. Follow-me is refused while the composition is active, a second
    // stopComposition fails because none is active, and follow-me succeeds once the composition
    // has stopped.
    assertFalse(ok(cb -> grpc.startFollowMe(map("mode", 1), cb)).getBoolean("success"));
    assertTrue(ok(cb -> grpc.compositionControl(map("command", 2), cb)).getBoolean("success"));
    assertTrue(ok(grpc::stopComposition).getBoolean("success"));
    assertFalse(ok(grpc::stopComposition).getBoolean("success"));
    assertTrue(ok(cb -> grpc.startFollowMe(map("mode", 1), cb)).getBoolean("success"));
    assertTrue(ok(cb -> grpc.followMeControl(map("command", 1), cb)).getBoolean("success"));
    assertTrue(ok(grpc::stopFollowMe).getBoolean("success"));
    // The trajectory is built by hand because map() only holds scalar values, while this argument
    // needs an array of two latitude/longitude maps.
    WritableNativeMap trajectory = new WritableNativeMap();
    com.facebook.react.bridge.WritableNativeArray points = new com.facebook.react.bridge.WritableNativeArray();
    points.pushMap(map("latitude", 1, "longitude", 2));
    points.pushMap(map("latitude", 1.5, "longitude", 2.5));
    trajectory.putArray("points", points);
    assertTrue(ok(cb -> grpc.startTrajectoryFollow(trajectory, cb)).getBoolean("success"));
    assertTrue(ok(cb -> grpc.trajectoryFollowControl(map("command", 1), cb)).getBoolean("success"));
    assertTrue(ok(grpc::stopTrajectoryFollow).getBoolean("success"));
    // Locking a tracker target fails until trackerControl has selected a box (x, y, width,
    // height). registerTrackingEvent then answers that box's width of 0.3.
    assertFalse(ok(grpc::lockTrackerTarget).getBoolean("success"));
    assertTrue(ok(cb -> grpc.trackerControl(map("x", 0.1, "y", 0.2, "width", 0.3, "height", 0.4), cb)).getBoolean("isSuccess"));
    assertTrue(ok(grpc::lockTrackerTarget).getBoolean("success"));
    assertTrue(ok(grpc::lockTrackingTarget).getBoolean("success"));
    assertEquals(0.3, ok(grpc::registerTrackingEvent).getDouble("width"), 1e-6);
    event("ReceivedTrackingEvent", 2);
    grpc.unRegisterTrackingEvent();
  }

  @Test
  public void calibrationReportsProgress() throws Exception {
    setUp();
    assertEquals(0, ack(cb -> grpc.calibrate(map("type", 1), cb)));
    // Calibration progress is first answered as 25, and the fourth RegisterCalibrateEvent emission
    // is marked finished.
    assertEquals(25, ok(grpc::registerCalibrateEvent).getInt("progress"));
    assertTrue(event("RegisterCalibrateEvent", 4).getBoolean("finished"));
    grpc.unRegisterCalibrateEvent();
  }

  @Test
  public void gesDataIsUpgraded() throws Exception {
    setUp();
    CallbackImpl info = new CallbackImpl();
    grpc.registerGESInfo(info);
    // Before any upgrade, the first GES info event carries an empty version.
    assertEquals("", event("ReceivedGESInfoEvent", 1).getString("version"));
    assertEquals(0, ack(cb -> grpc.upgradeGesData(map("version", "2", "data", "AAEC"), cb)));
    // The event after the upgrade is awaited by index, one past those already emitted. If that
    // emission still shows the empty version, it was sent before the upgrade, so the next one is
    // read.
    int n = js.getEmittedEvents("ReceivedGESInfoEvent").size() + 1;
    ReadableMap ges = event("ReceivedGESInfoEvent", n);
    if (ges.getString("version").isEmpty()) ges = event("ReceivedGESInfoEvent", n + 1);
    assertEquals("2", ges.getString("version"));
    assertEquals(3, ges.getInt("size"));
    // registerGESInfo reports only through events; its callback is not answered.
    assertEquals(0, info.getCalls());
    grpc.unregisterGESInfo();
  }

  @Test
  public void sticksGoOverUdp() throws Exception {
    setUp();
    // Rocker packets are only sent after a recent heartbeat, so the test waits for the first
    // heartbeat event.
    grpc.registerHeartBeat(new CallbackImpl());
    event("RegisterHeartBeat", 1);
    grpc.rockerControl(map("pitch", 0.5, "thrust", -1));
    ManualControlPacket packet;
    // Packets go out periodically, so packets with zero pitch, sent before the command took
    // effect, are skipped.
    do {
      packet = (ManualControlPacket) udp();
    } while (packet.getRockerControlCommand().getPitch() == 0);
    assertEquals(-1, packet.getRockerControlCommand().getThrust(), 1e-6);
    CallbackImpl cb = new CallbackImpl();
    grpc.manualControl(map("yaw", 0.25), cb);
    MessageLite m;
    // manualControl sends a ManualControlRequest mixed in among the periodic packets, which are
    // skipped here; its callback is not answered.
    do {
      m = udp();
    } while (m instanceof ManualControlPacket);
    assertEquals(0.25, ((ManualControlRequest) m).getCommand().getYaw(), 1e-6);
    assertEquals(0, cb.getCalls());
  }

  @Test
  public void failedCallsAnswerMinusOneAndHeartBeatTheStatusCode() throws Exception {
    setUp();
    // stopVideo with no video started fails, and the failure answers -1.
    assertEquals(-1, answer(grpc::stopVideo)[0]);
    CallbackImpl heartBeat = new CallbackImpl();
    grpc.registerHeartBeat(heartBeat);
    event("RegisterHeartBeat", 1);
    // Closing the drone ends the heartbeat stream, which answers its callback with status code 14;
    // later unary calls answer -1.
    drone.close();
    assertEquals(14, heartBeat.await(5000)[0]);
    assertEquals(-1, answer(grpc::getCameraParam)[0]);
  }

  @Test
  public void callsBeforeSetUpAnswerOnlyWhereTheCodeSays() throws Exception {
    // Before setUp, getCameraParam and registerHoverInfo answer nothing within 300 ms, while
    // getHoverInfo and readCameraEvent answer -1 at once.
    CallbackImpl param = new CallbackImpl();
    grpc.getCameraParam(param);
    grpc.registerHoverInfo(param);
    assertEquals(-1, answer(grpc::getHoverInfo)[0]);
    assertEquals(-1, answer(grpc::readCameraEvent)[0]);
    Thread.sleep(300);
    assertEquals(0, param.getCalls());
  }

  @Test
  public void streamsAnswerTheCallbackOnceAndStopWhenUnregistered() throws Exception {
    setUp();
    // The latch starts at 2, so a count of 1 at the end means the callback was answered exactly
    // once.
    CountDownLatch answers = new CountDownLatch(2);
    grpc.registerHoverInfo(args -> answers.countDown());
    event("RegisterHoverInfo", 3);
    grpc.unRegisterHoverInfo();
    // After 300 ms for the cancellation to settle, the emission count must not grow over the next
    // 600 ms.
    Thread.sleep(300);
    int count = js.getEmittedEvents("RegisterHoverInfo").size();
    Thread.sleep(600);
    assertEquals(count, js.getEmittedEvents("RegisterHoverInfo").size());
    // Neither later events nor the cancellation answer the callback again.
    assertEquals(1, answers.getCount());
  }

  @Test
  public void streamsThatFailAfterTheirFirstAnswerAnswerNoMore() throws Exception {
    setUp();
    // All nine streams are started together, and each must first answer 0. After the drone closes,
    // each callback must still have exactly one call, so the stream error is not answered.
    Call[] streams = {grpc::registerCameraEvent, grpc::registerHoverEvent, grpc::registerTrackingEvent,
        grpc::registerHoverInfo, grpc::registerAbilityInfo, grpc::registerCalibrateEvent,
        grpc::registerCaptainInfo, grpc::registerFlightStatus, grpc::registerHoverError};
    CallbackImpl[] answers = new CallbackImpl[streams.length];
    for (int i = 0; i < streams.length; i++) {
      answers[i] = new CallbackImpl();
      streams[i].run(answers[i]);
    }
    for (CallbackImpl answer : answers) assertEquals(0, answer.await(5000)[0]);
    CallbackImpl heartBeat = new CallbackImpl();
    grpc.registerHeartBeat(heartBeat);
    event("RegisterHeartBeat", 1);
    drone.close();
    assertEquals(14, heartBeat.await(5000)[0]);
    Thread.sleep(300);
    for (CallbackImpl answer : answers) assertEquals(1, answer.getCalls());
  }

  @Test
  public void abilityAndFlightStatusAreEmittedOnlyOnChange() throws Exception {
    setUp();
    grpc.registerAbilityInfo(new CallbackImpl());
    grpc.registerFlightStatus(new CallbackImpl());
    event("RegisterAbilityInfo", 1);
    event("RegisterFlightStatus", 1);
    // Over 700 ms more, the unchanged ability and flight status cause no second emission.
    Thread.sleep(700);
    assertEquals(1, js.getEmittedEvents("RegisterAbilityInfo").size());
    assertEquals(1, js.getEmittedEvents("RegisterFlightStatus").size());
  }

  @Test
  public void rockerPacketsNeedAFreshHeartBeatAndResetAfterSevenTicks() throws Exception {
    setUp();
    // With a heartbeat time 3.1 s old, rockerControl sends nothing that reaches the drone within
    // 300 ms.
    grpc.lastHeartBeatTime = System.currentTimeMillis() - 3100;
    grpc.rockerControl(map("pitch", 0.5));
    assertNull(drone.received.poll(300, TimeUnit.MILLISECONDS));
    grpc.lastHeartBeatTime = System.currentTimeMillis();
    grpc.rockerControl(map("pitch", 0.5));
    ManualControlPacket packet;
    do {
      packet = (ManualControlPacket) udp();
    } while (packet.getRockerControlCommand().getPitch() == 0);
    // Counts the packets in a row that carry pitch 0.5, starting with the first one seen. Either 6
    // or 7 is accepted, and the packet after them must carry the default, empty rocker command.
    int withPitch = 0;
    while (packet.getRockerControlCommand().getPitch() == 0.5f) {
      withPitch++;
      packet = (ManualControlPacket) udp();
    }
    assertTrue("ticks with the command: " + withPitch, withPitch >= 6 && withPitch <= 7);
    assertEquals(ManualControlPacket.getDefaultInstance().getRockerControlCommand(), packet.getRockerControlCommand());
  }

  @Test
  public void bothUdpPathsShareOneSequence() throws Exception {
    setUp();
    grpc.manualControl(map("roll", 1), new CallbackImpl());
    grpc.manualControl(map("roll", 1), new CallbackImpl());
    assertEquals(2, ((ManualControlRequest) udp()).getSeqNum());
    assertEquals(3, ((ManualControlRequest) udp()).getSeqNum());
    grpc.lastHeartBeatTime = System.currentTimeMillis();
    ManualControlPacket packet = (ManualControlPacket) udp();
    assertEquals(4, packet.getSeqNum());
    assertEquals(5, ((ManualControlPacket) udp()).getSeqNum());
  }
}
