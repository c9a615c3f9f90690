// Stand-in for the drone: a gRPC DroneService server on 127.0.0.1 (a free port) that answers each call
// from what it was sent and its own state, streams register calls until they are cancelled
// (heartbeats every second), and a UDP receiver that decodes the stick packets the app sends.
package com.raldavel.devices.drone;

import ability.AbilitySet;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import calibration.Calibrate;
import calibration.CalibrateResult;
import camera.CameraEvent;
import camera.CameraParam;
import camera.FormatMemory;
import camera.SessionInfo;
import captain.CaptainControl;
import captain.CaptainInfoResponse;
import captain.CaptainRequest;
import captain.CaptainRequestResult;
import captain.Composition;
import captain.CompositionResult;
import captain.FollowMe;
import captain.TrajectoryFollow;
import captain.TrajectoryFollowControl;
import command.CommandResult;
import connection.ConnectRequest;
import connection.ConnectResponse;
import control.ManualControlPacket;
import control.ManualControlRequest;
import drone.DroneConfig;
import drone.DroneConfigResult;
import ges.GesData;
import ges.GesInfo;
import gimbal.Gimbal;
import hover.FlightStatus;
import hover.GpsInfo;
import hover.HeartBeat;
import hover.HoverError;
import hover.HoverErrors;
import hover.HoverEvent;
import hover.HoverInfo;
import hover.InfoResponse;
import hover.OtaUpdate;
import hover.OtaUpdateResponse;
import hover.TimeConfig;
import io.grpc.Attributes;
import io.grpc.ServerTransportFilter;
import hover.WifiConfig;
import info.CaptainInfo;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;
import rpc.DroneServiceGrpc;
import rpc.EmptyRequest;
import tracker.TrackerControl;
import tracker.TrackerControlResponse;
import tracker.TrackingEventResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public class DroneStandIn extends DroneServiceGrpc.DroneServiceImplBase {
  /** Apps older than this are told to update. */
  static final String MIN_APP_VERSION = "1.0.0";
  static final long STREAM_PERIOD_MS = 200;

  /** Decoded UDP datagrams, oldest first: ManualControlPacket or ManualControlRequest. */
  public final BlockingQueue<MessageLite> received = new LinkedBlockingQueue<>();

  private final Server server;
  private final DatagramSocket udp;
  private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
  private final List<ServerCallStreamObserver<?>> open = new CopyOnWriteArrayList<>();
  private final int bootId = (int) (System.currentTimeMillis() / 1000 % 100000);

  private final AtomicInteger connections = new AtomicInteger();
  private int clients;
  private CameraParam cameraParam = CameraParam.newBuilder().setIso(100).setResolution("4K").build();
  private CameraEvent lastCameraEvent = CameraEvent.newBuilder().setName("idle").build();
  private boolean previewing;
  private boolean recording;
  private int files;
  private SessionInfo session;
  private Gimbal gimbal = Gimbal.getDefaultInstance();
  private DroneConfig config = DroneConfig.getDefaultInstance();
  private TimeConfig time = TimeConfig.getDefaultInstance();
  private GpsInfo gps;
  private String firmware = "0.9.0";
  private int flightState;
  private HoverEvent hoverEvent = HoverEvent.newBuilder().setMessage("powered on").build();
  private String shot;
  private int shotType;
  private TrackerControl target;
  private int calibrationType = -1;
  private int calibrationProgress;
  private GesData ges = GesData.getDefaultInstance();

  private DroneStandIn() throws IOException {
    server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
        .addService(this).addTransportFilter(new ServerTransportFilter() {
          @Override
          public Attributes transportReady(Attributes attributes) {
            connections.incrementAndGet();
            return attributes;
          }

          @Override
          public void transportTerminated(Attributes attributes) {
            connections.decrementAndGet();
          }
        }).build().start();
    udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    Thread reader = new Thread(this::readUdp, "drone-udp");
    reader.setDaemon(true);
    reader.start();
  }

  public static DroneStandIn start() throws IOException {
    return new DroneStandIn();
  }

  public String host() {
    return InetAddress.getLoopbackAddress().getHostAddress();
  }

  public int port() {
    return server.getPort();
  }

  public int udpPort() {
    return udp.getLocalPort();
  }

  /** The app's connections that are open now. */
  public int connections() {
    return connections.get();
  }

  /** Powers off: open streams end with UNAVAILABLE, the server and the UDP receiver stop. */
  public void close() throws InterruptedException {
    timer.shutdownNow();
    timer.awaitTermination(1, TimeUnit.SECONDS);
    for (ServerCallStreamObserver<?> call : open) {
      synchronized (call) {
        if (!call.isCancelled()) call.onError(Status.UNAVAILABLE.withDescription("drone powered off").asRuntimeException());
      }
      open.remove(call);
    }
    server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    udp.close();
  }

  private void readUdp() {
    byte[] buf = new byte[2048];
    while (!udp.isClosed()) {
      DatagramPacket datagram = new DatagramPacket(buf, buf.length);
      try {
        udp.receive(datagram);
        byte[] data = Arrays.copyOf(datagram.getData(), datagram.getLength());
        ManualControlPacket packet = ManualControlPacket.parseFrom(data);
        received.add(packet.hasRockerControlCommand() ? packet : ManualControlRequest.parseFrom(data));
      } catch (InvalidProtocolBufferException e) {
        System.err.println("drone: undecodable UDP datagram: " + e.getMessage());
      } catch (IOException e) {
        return;
      }
    }
  }

  private static <T> void reply(StreamObserver<T> observer, T value) {
    observer.onNext(value);
    observer.onCompleted();
  }

  private static void fail(StreamObserver<?> observer, String why) {
    observer.onError(Status.FAILED_PRECONDITION.withDescription(why).asRuntimeException());
  }

  private static CommandResult ack(int code) {
    return CommandResult.newBuilder().setAck(code).build();
  }

  /** Sends next.get() every periodMs, starting now, until the client cancels the call. */
  private <T> void stream(StreamObserver<T> observer, long periodMs, Supplier<T> next) {
    ServerCallStreamObserver<T> call = (ServerCallStreamObserver<T>) observer;
    AtomicReference<ScheduledFuture<?>> task = new AtomicReference<>();
    call.setOnCancelHandler(() -> {
      open.remove(call);
      ScheduledFuture<?> t = task.get();
      if (t != null) t.cancel(false);
    });
    open.add(call);
    task.set(timer.scheduleAtFixedRate(() -> {
      T value;
      synchronized (this) {
        value = next.get();
      }
      synchronized (call) {
        if (!call.isCancelled()) call.onNext(value);
      }
    }, 0, periodMs, TimeUnit.MILLISECONDS));
  }

  private void cameraEvent(String name, String path) {
    lastCameraEvent = CameraEvent.newBuilder().setName(name).setFilePath(path).build();
  }

  @Override
  public synchronized void connect(ConnectRequest request, StreamObserver<ConnectResponse> observer) {
    clients++;
    reply(observer, ConnectResponse.newBuilder().setClientId(clients).setBootId(bootId)
        .setIsFirstClient(clients == 1).setForceUpdate(request.getAppVersion().compareTo(MIN_APP_VERSION) < 0).build());
  }

  @Override
  public synchronized void getCameraParam(EmptyRequest request, StreamObserver<CameraParam> observer) {
    reply(observer, cameraParam);
  }

  @Override
  public synchronized void setCameraParam(CameraParam request, StreamObserver<CommandResult> observer) {
    cameraParam = request;
    reply(observer, ack(0));
  }

  @Override
  public synchronized void startPreview(EmptyRequest request, StreamObserver<CommandResult> observer) {
    previewing = true;
    cameraEvent("preview_started", "");
    reply(observer, ack(0));
  }

  @Override
  public synchronized void stopPreview(EmptyRequest request, StreamObserver<CommandResult> observer) {
    if (!previewing) {
      fail(observer, "preview not started");
      return;
    }
    previewing = false;
    cameraEvent("preview_stopped", "");
    reply(observer, ack(0));
  }

  @Override
  public synchronized void startVideo(EmptyRequest request, StreamObserver<CommandResult> observer) {
    if (recording) {
      fail(observer, "already recording");
      return;
    }
    recording = true;
    cameraEvent("video_started", "");
    reply(observer, ack(0));
  }

  @Override
  public synchronized void stopVideo(EmptyRequest request, StreamObserver<CommandResult> observer) {
    if (!recording) {
      fail(observer, "not recording");
      return;
    }
    recording = false;
    cameraEvent("video_stopped", "/DCIM/VID_" + (++files) + ".mp4");
    reply(observer, ack(0));
  }

  @Override
  public synchronized void takeSnapshot(EmptyRequest request, StreamObserver<CommandResult> observer) {
    cameraEvent("snapshot", "/DCIM/IMG_" + (++files) + ".jpg");
    reply(observer, ack(0));
  }

  @Override
  public synchronized void stopSnapshot(EmptyRequest request, StreamObserver<CommandResult> observer) {
    cameraEvent("snapshot_stopped", "");
    reply(observer, ack(0));
  }

  @Override
  public synchronized void startSession(SessionInfo request, StreamObserver<SessionInfo> observer) {
    session = request.toBuilder().setActive(true).build();
    reply(observer, session);
  }

  @Override
  public synchronized void stopSession(EmptyRequest request, StreamObserver<CommandResult> observer) {
    reply(observer, ack(session == null ? 1 : 0));
    session = null;
  }

  @Override
  public synchronized void formatMemory(FormatMemory request, StreamObserver<CommandResult> observer) {
    // Only storage 0 (the SD card) exists.
    if (request.getStorage() == 0) {
      files = 0;
      cameraEvent("memory_formatted", "");
    }
    reply(observer, ack(request.getStorage() == 0 ? 0 : 1));
  }

  @Override
  public synchronized void readCameraEvent(EmptyRequest request, StreamObserver<CameraEvent> observer) {
    reply(observer, lastCameraEvent);
  }

  @Override
  public void registerCameraEvent(EmptyRequest request, StreamObserver<CameraEvent> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> lastCameraEvent);
  }

  @Override
  public synchronized void setGimbal(Gimbal request, StreamObserver<CommandResult> observer) {
    gimbal = request;
    reply(observer, ack(Math.abs(request.getPitch()) <= 90 ? 0 : 1));
  }

  @Override
  public synchronized void droneConfig(DroneConfig request, StreamObserver<DroneConfigResult> observer) {
    boolean valid = request.getMaxHeight() >= 0 && request.getMaxHeight() <= 500 && request.getMaxDistance() >= 0;
    if (valid) config = request;
    reply(observer, DroneConfigResult.newBuilder().setSuccess(valid).build());
  }

  @Override
  public synchronized void setTimeConfig(TimeConfig request, StreamObserver<CommandResult> observer) {
    time = request;
    reply(observer, ack(request.getTimestamp() > 0 ? 0 : 1));
  }

  @Override
  public synchronized void wifiConfig(WifiConfig request, StreamObserver<InfoResponse> observer) {
    boolean valid = !request.getSsid().isEmpty() && request.getPassword().length() >= 8;
    reply(observer, InfoResponse.newBuilder().setSuccess(valid)
        .setMessage(valid ? "wifi set to " + request.getSsid() : "password needs 8 characters").build());
  }

  @Override
  public synchronized void updateGPSInfo(GpsInfo request, StreamObserver<CommandResult> observer) {
    gps = request;
    reply(observer, ack(0));
  }

  @Override
  public synchronized void otaUpdate(OtaUpdate request, StreamObserver<OtaUpdateResponse> observer) {
    boolean newer = request.getVersion().compareTo(firmware) > 0;
    if (newer) firmware = request.getVersion();
    reply(observer, OtaUpdateResponse.newBuilder().setSuccess(newer).setVersion(firmware).build());
  }

  private HoverInfo hoverInfo() {
    HoverInfo.Builder info = HoverInfo.newBuilder().setBattery(87).setGimbalPitch(gimbal.getPitch())
        .setAltitude(flightState == 0 ? 0 : Math.min(10, config.getMaxHeight() == 0 ? 10 : config.getMaxHeight()));
    if (gps != null) info.setLatitude(gps.getLatitude()).setLongitude(gps.getLongitude());
    return info.build();
  }

  private HoverErrors hoverErrors() {
    HoverErrors.Builder errors = HoverErrors.newBuilder();
    if (gps == null) errors.addErrors(HoverError.newBuilder().setCode(5).setMessage("GPS not ready"));
    if (time.getTimestamp() == 0) errors.addErrors(HoverError.newBuilder().setCode(11).setMessage("clock not set"));
    return errors.build();
  }

  /** GPS not ready: the drone cannot take off. Written as bytes: the lite ability classes have no setters. */
  private AbilitySet abilitySet() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      CodedOutputStream out = CodedOutputStream.newInstance(bytes);
      if (gps == null) {
        out.writeTag(1, 2);
        out.writeUInt32NoTag(4);
        out.writeEnum(1, 4);
        out.writeEnum(2, 5);
      }
      out.flush();
      return AbilitySet.getDefaultInstance().getParserForType().parseFrom(bytes.toByteArray());
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public synchronized void getHoverInfo(EmptyRequest request, StreamObserver<HoverInfo> observer) {
    reply(observer, hoverInfo());
  }

  @Override
  public void registerHoverInfo(EmptyRequest request, StreamObserver<HoverInfo> observer) {
    stream(observer, STREAM_PERIOD_MS, this::hoverInfo);
  }

  @Override
  public void registerHoverEvent(EmptyRequest request, StreamObserver<HoverEvent> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> hoverEvent);
  }

  @Override
  public void registerHeartBeat(EmptyRequest request, StreamObserver<HeartBeat> observer) {
    AtomicInteger seq = new AtomicInteger();
    stream(observer, 1000, () -> HeartBeat.newBuilder().setSeq(seq.incrementAndGet()).build());
  }

  @Override
  public void registerFlightStatus(EmptyRequest request, StreamObserver<FlightStatus> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> FlightStatus.newBuilder().setState(flightState).build());
  }

  @Override
  public void registerHoverError(EmptyRequest request, StreamObserver<HoverErrors> observer) {
    stream(observer, STREAM_PERIOD_MS, this::hoverErrors);
  }

  @Override
  public synchronized void getHoverErrors(EmptyRequest request, StreamObserver<HoverErrors> observer) {
    reply(observer, hoverErrors());
  }

  @Override
  public synchronized void getBatteryInfo(EmptyRequest request, StreamObserver<CaptainInfo> observer) {
    reply(observer, CaptainInfo.newBuilder().setBattery(hoverInfo().getBattery()).build());
  }

  @Override
  public void registerAbilityInfo(EmptyRequest request, StreamObserver<AbilitySet> observer) {
    stream(observer, STREAM_PERIOD_MS, this::abilitySet);
  }

  @Override
  public synchronized void captainControl(CaptainControl request, StreamObserver<CompositionResult> observer) {
    flightState = request.getCommand();
    hoverEvent = HoverEvent.newBuilder().setCode(request.getCommand()).setMessage("captain command " + request.getCommand()).build();
    reply(observer, CompositionResult.newBuilder().setSuccess(true).setState(flightState).build());
  }

  @Override
  public synchronized void captainRequest(CaptainRequest request, StreamObserver<CaptainRequestResult> observer) {
    reply(observer, CaptainRequestResult.newBuilder().setSuccess(true).setRequest(request.getRequest()).setState(flightState).build());
  }

  @Override
  public void registerCaptainInfo(EmptyRequest request, StreamObserver<CaptainInfoResponse> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> CaptainInfoResponse.newBuilder().setState(flightState).setMode(shotType).build());
  }

  /** Starts, steers or stops one shot at a time; the result says whether that was possible. */
  private CompositionResult shot(String name, String action, int value) {
    boolean ok;
    if (action.equals("start")) {
      ok = shot == null;
      if (ok) {
        shot = name;
        shotType = value;
      }
    } else {
      ok = name.equals(shot);
      if (ok && action.equals("stop")) shot = null;
    }
    return CompositionResult.newBuilder().setSuccess(ok).setState(shot == null ? 0 : shotType).build();
  }

  @Override
  public synchronized void compositionControl(Composition request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("composition", "control", request.getCommand()));
  }

  @Override
  public synchronized void startComposition(Composition request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("composition", "start", request.getType()));
  }

  @Override
  public synchronized void stopComposition(EmptyRequest request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("composition", "stop", 0));
  }

  @Override
  public synchronized void followMeControl(FollowMe request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("followMe", "control", request.getCommand()));
  }

  @Override
  public synchronized void startFollowMe(FollowMe request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("followMe", "start", request.getMode()));
  }

  @Override
  public synchronized void stopFollowMe(EmptyRequest request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("followMe", "stop", 0));
  }

  @Override
  public synchronized void startTrajectoryFollow(TrajectoryFollow request, StreamObserver<CompositionResult> observer) {
    if (request.getPointsCount() < 2) {
      reply(observer, CompositionResult.newBuilder().setSuccess(false).build());
      return;
    }
    reply(observer, shot("trajectory", "start", request.getPointsCount()));
  }

  @Override
  public synchronized void trajectoryFollowControl(TrajectoryFollowControl request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("trajectory", "control", request.getCommand()));
  }

  @Override
  public synchronized void stopTrajectoryFollow(EmptyRequest request, StreamObserver<CompositionResult> observer) {
    reply(observer, shot("trajectory", "stop", 0));
  }

  @Override
  public synchronized void lockTrackerTarget(EmptyRequest request, StreamObserver<CompositionResult> observer) {
    reply(observer, CompositionResult.newBuilder().setSuccess(target != null).setState(target == null ? 0 : 1).build());
  }

  @Override
  public synchronized void lockTrackingTarget(EmptyRequest request, StreamObserver<CompositionResult> observer) {
    lockTrackerTarget(request, observer);
  }

  @Override
  public synchronized void trackerControl(TrackerControl request, StreamObserver<TrackerControlResponse> observer) {
    boolean valid = request.getWidth() > 0 && request.getHeight() > 0;
    target = valid ? request : null;
    reply(observer, TrackerControlResponse.newBuilder().setSuccess(valid).build());
  }

  @Override
  public void registerTrackingEvent(EmptyRequest request, StreamObserver<TrackingEventResponse> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> target == null ? TrackingEventResponse.getDefaultInstance()
        : TrackingEventResponse.newBuilder().setState(1).setX(target.getX()).setY(target.getY())
            .setWidth(target.getWidth()).setHeight(target.getHeight()).build());
  }

  @Override
  public synchronized void calibrate(Calibrate request, StreamObserver<CommandResult> observer) {
    calibrationType = request.getType();
    calibrationProgress = 0;
    reply(observer, ack(0));
  }

  /** Each event of a running calibration reports 25 % more, up to 100 %. */
  @Override
  public void registerCalibrateEvent(EmptyRequest request, StreamObserver<CalibrateResult> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> {
      if (calibrationType >= 0 && calibrationProgress < 100) calibrationProgress += 25;
      return CalibrateResult.newBuilder().setType(Math.max(calibrationType, 0)).setProgress(calibrationProgress)
          .setFinished(calibrationProgress == 100).build();
    });
  }

  @Override
  public void registerGESInfo(EmptyRequest request, StreamObserver<GesInfo> observer) {
    stream(observer, STREAM_PERIOD_MS, () -> GesInfo.newBuilder().setVersion(ges.getVersion()).setSize(ges.getData().size()).build());
  }

  @Override
  public synchronized void upgradeGesData(GesData request, StreamObserver<CommandResult> observer) {
    boolean valid = !request.getData().isEmpty();
    if (valid) ges = request;
    reply(observer, ack(valid ? 0 : 1));
  }
}
