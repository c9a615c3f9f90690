/*
 * Bridges a React Native app to a drone service. Most @ReactMethod calls convert a JS ReadableMap
 * with a converter class, start an asynchronous gRPC call on one shared stub, and hand the JS
 * callback to a per-call observer object. setUp must run first, because it connects the UDP
 * transport and builds the channel and stub; until then nearly every gRPC method returns at once.
 * Each server stream is held in its own cancellable gRPC Context, so registering again or
 * unregistering cancels the earlier stream. Joystick data goes over UDP instead: manualControl
 * sends immediately, while rockerControl only stores the latest command beside a timer task that
 * runs every 33 ms with access to this module.
 */
package com.raldavel.bridge.module;

import ability.AbilitySet;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.data.converter.DroneConfigConverter;
import com.raldavel.data.converter.GesDataConverter;
import com.raldavel.data.converter.GimbalConverter;
import com.raldavel.data.converter.CalibrateConverter;
import com.raldavel.data.converter.CameraParamConverter;
import com.raldavel.data.converter.TrackerConverter;
import com.raldavel.net.udp.UdpTransport;
import com.raldavel.service.log.FlightLogger;
import com.raldavel.utils.NetworkUtils;
import com.raldavel.utils.DebugFlags;

import control.ManualControlRequest;
import control.RockerControlCommand;
import control.ManualControlPacket;

import io.grpc.android.AndroidChannelBuilder;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import io.grpc.ManagedChannel;
import io.grpc.ConnectivityState;
import io.grpc.Context;

import rpc.DroneServiceGrpc;
import rpc.EmptyRequest;

public class GRPCModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Event names for JS listeners. They are package-visible, so classes in this package can use
     * the same strings.
     */
    final static String EVENT_REGISTER_HOVER_ERROR="RegisterHoverError";
    final static String EVENT_REGISTER_ABILITY_INFO="RegisterAbilityInfo";

    final static String EVENT_REGISTER_HEART_BEAT="RegisterHeartBeat";
    final static String EVENT_REGISTER_FLIGHT_STATUS="RegisterFlightStatus";
    final static String EVENT_HOVER_INFO = "RegisterHoverInfo";
    final static String EVENT_CAPTAIN_INFO ="ReceivedCaptainInfoEvent";
    final static String EVENT_HOVER_EVENT = "ReceivedHoverEvent";
    final static String EVENT_TRACKING_EVENT = "ReceivedTrackingEvent";
    final static String EVENT_CAMERA_EVENT = "ReceivedCameraEvent";
    final static String EVENT_REGISTER_GES_INFO = "ReceivedGESInfoEvent";
    final static String EVENT_REGISTER_CALIBRATE = "RegisterCalibrateEvent";
    /**
     * The channel state listener emits this event with the ConnectivityState name as its payload,
     * for example READY, CONNECTING or TRANSIENT_FAILURE.
     */
    private final static String EVENT_CONNECT_STATE_CHANGED = "GRPCConnectStateChanged";

    // RN call name
    private static final String RN_CALL_NAME = "CEGRPCManager";
    private static final String TAG = GRPCModule.class.getSimpleName();

    int mLastFlightState = -1;

    /**
     * The async stub is built on mChannel in setUp and replaced with it on each later setUp. It is
     * null until the first setUp, which is why nearly every React method below checks it before
     * calling out.
     */
    private DroneServiceGrpc.DroneServiceStub mAsyncStub;
    /**
     * This is the current channel only. The state listener compares the channel it captured
     * against this field, so reports from channels that an earlier setUp built are dropped.
     */
    private ManagedChannel mChannel;
    /**
     * There is one cancellable gRPC Context per server stream. Each field holds the handle of the
     * latest register call for that stream. A call started inside the context ends when the
     * context is cancelled.
     */
    private Context.CancellableContext mHoverErrorCancellation;
    private Context.CancellableContext mAbilityInfoCancellation;
    private Context.CancellableContext mHeartBeatCancellation;
    private Context.CancellableContext mFlightStatusCancellation;
    private Context.CancellableContext mCaptainInfoCancellation;
    private Context.CancellableContext mHoverEventCancellation;
    private Context.CancellableContext mHoverInfoCancellation;
    private Context.CancellableContext mCalibrateEventCancellation;
    private Context.CancellableContext mCameraEventCancellation;
    private Context.CancellableContext mTrackerEventCancellation;
    private Context.CancellableContext mGesInfoCancellation;

    /**
     * This is the shared UDP transport from UdpTransport.getInstance. setUp connects it, and
     * onCatalystInstanceDestroy closes it.
     */
    private final UdpTransport udpTransport;

    /**
     * sendManualControl and manualControl share this counter. Both pre-increment it, so the first
     * packet sent by either path carries 2, the next carries 3, and so on.
     */
    private long mSeqNum = 1;
    private ReactApplicationContext mContext;
    /**
     * initGRPCStateListener creates this listener, and the listener re-arms itself after each
     * notification. Re-arming is needed because notifyWhenStateChanged runs its callback only once
     * per registration.
     */
    private Runnable mChannelStateListener;

    /**
     * This is a cached ability set. This class only ever clears it, in unRegisterAbilityInfo and
     * on destroy.
     */
    AbilitySet tempAbilitySet;

    // 上一次心跳的时间
    volatile long lastHeartBeatTime = 0;
    /**
     * rockerControl writes the latest joystick command here. It starts as an empty built command,
     * so a reader never sees null. Because the field is volatile, a write from the bridge thread
     * is visible to other threads, such as the timer thread.
     */
    volatile RockerControlCommand rawManualControlCommand = RockerControlCommand.newBuilder().build();
    /**
     * rockerControl sets this back to 0 each time it stores a new command.
     */
    volatile int rockerReset = 0;
    /**
     * A java.util.Timer runs its tasks on one background thread. Once cancelled on destroy, it
     * cannot accept tasks again.
     */
    private Timer timer = new Timer();

    /**
     * The constructor binds the module to the singleton transport and opens the log writers unless
     * logging is disabled. It then starts the periodic task and subscribes to host lifecycle
     * events.
     */
    public GRPCModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        udpTransport = UdpTransport.getInstance();
        if (!DebugFlags.isLogDisabled()) {
            FlightLogger.getInstance().openAllWriters();
        }
        // Timer.schedule with a period uses fixed delay. The first run happens now, and each later
        // run starts about 33 ms after the previous one, roughly 30 runs a second. The task
        // receives this module as its only argument.
        timer.schedule(new ManualControlTask(this), 0, 33);

        // Registering as a lifecycle listener is what lets onHostResume reset the channel's
        // reconnect backoff.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }

    /**
     * This builds the listener for the channel that is current at this call, but does not register
     * it. The captured local copy is how the listener later detects that setUp has moved on to a
     * newer channel.
     */
    private void initGRPCStateListener() {
        ManagedChannel channel = mChannel;
        mChannelStateListener = () -> {
            // A channel that a later setUp replaced reports nothing more.
            if (channel != mChannel) {
                return;
            }
            // Passing true to getState also asks an idle channel to start connecting, so reporting
            // a state can trigger a reconnect attempt.
            ConnectivityState newChannelState = mChannel.getState(true);
            // The enum name is sent as a plain string. For example, a channel that lost its link
            // reports TRANSIENT_FAILURE.
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_CONNECT_STATE_CHANGED, newChannelState.toString());
            // The listener re-arms for the next change. Without this step, JS would hear only the
            // first transition.
            addGRPCStateListener();
        };
    }

    private void addGRPCStateListener() {
        // Does nothing before setUp. mChannelStateListener must already exist, and setUp ensures this
        // by calling initGRPCStateListener first.
        if (mChannel == null) {
            return;
        }

        // The listener is registered against the state seen right now, so it fires on the next
        // change away from that state. getState(true) may also start a connection attempt on an
        // idle channel.
        ConnectivityState currentChannelState = mChannel.getState(true);
        mChannel.notifyWhenStateChanged(currentChannelState, mChannelStateListener);
    }

    /**
     * send manual control command
     */
    final void sendManualControl(RockerControlCommand rockerControlCommand) {
        // udpTransport is final and set once in the constructor, so this check matters only if
        // getInstance returned null.
        if (udpTransport == null) {
            return;
        }
        // The packet gets a fresh shared sequence number and the current wall-clock time in
        // milliseconds, and its serialized bytes go out over UDP. The log line then reads pitch,
        // roll, yaw, thrust, seq_num and timestamp back from the built packet, so it records
        // exactly what was sent.
        ManualControlPacket.Builder manualControlPacketBuilder = ManualControlPacket.newBuilder();
        manualControlPacketBuilder.setSeqNum(++mSeqNum);
        manualControlPacketBuilder.setTimestamp(System.currentTimeMillis());
        manualControlPacketBuilder.setRockerControlCommand(rockerControlCommand);
        ManualControlPacket manualControlPacket = manualControlPacketBuilder.build();
        udpTransport.send(manualControlPacket.toByteArray());
        RockerControlCommand command = manualControlPacket.getRockerControlCommand();
        FlightLogger.getInstance().logCtl(
                "控制指令:RockerControlCommand : \n" +
                        " pitch: " + command.getPitch() + "\n" +
                        " roll: " + command.getRoll() + "\n" +
                        " yaw: " + command.getYaw() + "\n" +
                        " thrust: " + command.getThrust() + "\n" +
                        " seq_num: " + manualControlPacket.getSeqNum() + "\n" +
                        " timestamp: " + manualControlPacket.getTimestamp());
    }

    /**
     * 通过回调返回错误码
     *
     * @param promise 回调
     */
    final void onGRPCError(Callback promise, int code) {
        // The callback receives only the code. Any exception thrown while invoking it is logged
        // and swallowed, so this error path does not throw back into the calling React method.
        try {
            promise.invoke(code);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * The code is sent twice: as the first callback argument and inside a map under the key "rc".
     * For example, code 0 produces callback(0, {rc: 0}). Unlike onGRPCError, an exception from
     * invoke is not caught here.
     */
    final void sendCommandAck(int code, Callback promise) {
        WritableNativeMap response = new WritableNativeMap();
        response.putInt("rc", code);
        promise.invoke(code, response);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                                      React Call                                             //
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 标定
     *
     * @param op      标定参数
     * @param promise 回调
     */
    @ReactMethod
    public void calibrate(ReadableMap op, Callback promise) {
        // If setUp has not created a stub yet, this returns without invoking the callback, so JS
        // gets no reply. Every stub check below behaves the same way, except in getHoverInfo and
        // readCameraEvent.
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("Calibrate called " + op.toString());
        // The converter turns the JS map into the request message. The reply arrives later on a
        // gRPC executor thread through the callback object, which holds both this module and the
        // JS callback.
        mAsyncStub.calibrate(CalibrateConverter.toCalibrate(op), new CalibrateAckCallback(this, promise));
    }

    /**
     * Captain 控制
     *
     * @param op      控制参数
     * @param promise 回调
     */
    @ReactMethod
    public void captainControl(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("CaptainControl called " + op.toString());
        // This follows the same convert-then-call shape as calibrate, with CaptainControlMapper
        // building the request.
        mAsyncStub.captainControl(CaptainControlMapper.toCaptainControl(op), new CaptainControlCallback(this, promise));
    }

    /**
     * Captain 请求
     *
     * @param op      请求参数
     * @param promise 回调
     */
    @ReactMethod
    public void captainRequest(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("captainRequest called " + op.toString());
        // captainRequest and captainControl use different mapper methods and different callback
        // types for their replies.
        mAsyncStub.captainRequest(CaptainControlMapper.toCaptainRequest(op), new CaptainRequestCallback(this, promise));
    }

    /**
     * 成片控制
     *
     * @param op      成片参数
     * @param promise 回调
     */
    @ReactMethod
    public void compositionControl(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        // op is concatenated directly rather than through toString, so a null map logs as "null"
        // here instead of throwing at this line.
        FlightLogger.getInstance().logGrpc("CompositionControl called " + op);
        // compositionControl and startComposition build their requests with the same toComposition
        // conversion.
        mAsyncStub.compositionControl(CaptainControlMapper.toComposition(op), new CompositionControlCallback(this, promise));
    }

    /**
     * 无人机连接
     *
     * @param op      连接设备
     * @param promise 回调
     */
    @ReactMethod
    public void connect(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("Connect called " + HoverResponseMapper.toConnect(op));
        // The request is built twice, once for the log line and once for the call, so the mapper
        // runs twice per connect. setCameraParam, setGimbal and startSession follow the same
        // pattern.
        mAsyncStub.connect(HoverResponseMapper.toConnect(op), new ConnectObserver(this, promise));
    }

    /**
     * 无人机设备配置
     *
     * @param op      设备配置
     * @param promise 回调
     */
    @ReactMethod
    public void droneConfig(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("DroneConfig called " + op.toString());
        // DroneConfigConverter builds the configuration request, and DroneConfigCallback handles
        // the reply.
        mAsyncStub.droneConfig(DroneConfigConverter.toDroneConfig(op), new DroneConfigCallback(this, promise));
    }

    /**
     * 跟随控制
     *
     * @param op      跟随参数
     * @param promise 回调
     */
    @ReactMethod
    public void followMeControl(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("FollowMeControl called " + op.toString());
        // Follow-me requests come from CaptainControlMapper.toFollowMe, the same conversion that
        // startFollowMe uses.
        mAsyncStub.followMeControl(CaptainControlMapper.toFollowMe(op), new FollowMeControlCallback(this, promise));
    }

    /**
     * 格式化内存
     *
     * @param op      格式化
     * @param promise 回调
     */
    @ReactMethod
    public void formatMemory(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("FormatMemory called " + op.toString());
        // The format request is built by HoverResponseMapper, and FormatMemoryCallback handles the
        // reply.
        mAsyncStub.formatMemory(HoverResponseMapper.toFormatMemory(op), new FormatMemoryCallback(this, promise));
    }

    /**
     * 获取电量
     *
     * @param promise 回调
     */
    @ReactMethod
    public void getBatteryInfo(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("GetBatteryInfo called ");
        // Calls without parameters send a freshly built EmptyRequest. Here the battery reply is
        // handled by CaptainInfoCallback.
        mAsyncStub.getBatteryInfo(EmptyRequest.newBuilder().build(), new CaptainInfoCallback(this, promise));
    }

    /**
     * 获取相机参数
     *
     * @param promise 回调
     */
    @ReactMethod
    public void getCameraParam(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("GetCameraParam called");
        // The camera parameters come back through GetCameraParamCallback. Use setCameraParam to
        // change them.
        mAsyncStub.getCameraParam(EmptyRequest.newBuilder().build(), new GetCameraParamCallback(this, promise));
    }

    /**
     * 获取无人机系统报错
     *
     * @param promise 回调
     */
    @ReactMethod
    public void getHoverErrors(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        // This method writes no log line, unlike most of its neighbours.
        mAsyncStub.getHoverErrors(EmptyRequest.newBuilder().build(), new GetHoverErrorsCallback(this, promise));
    }

    /**
     * 获取无人机数据
     *
     * @param promise 回调
     */
    @ReactMethod
    public void getHoverInfo(Callback promise) {
        if (mAsyncStub == null) {
            // When the stub is missing, this method reports it: the callback receives -1 through
            // onGRPCError, so JS always gets an answer.
            onGRPCError(promise, -1);
            return;
        }

        FlightLogger.getInstance().logGrpc("GetHoverInfo called ");
        mAsyncStub.getHoverInfo(EmptyRequest.newBuilder().build(), new GetHoverInfoObserver(this, promise));
    }

    /**
     * 获取IP
     * @param callback 回调
     */
    @ReactMethod
    public void getIP(Callback callback) {
        // No channel is needed here. The callback is invoked synchronously with whatever
        // NetworkUtils reports for the app context.
        callback.invoke(NetworkUtils.getIpAddress(mContext));
    }

    /**
     * 锁定目标
     *
     * @param promise 回调
     */
    @ReactMethod
    public void lockTrackerTarget(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("LockTrackerTarget called");
        // lockTrackerTarget and lockTrackingTarget are two separate RPCs, each with its own
        // observer type.
        mAsyncStub.lockTrackerTarget(EmptyRequest.newBuilder().build(), new LockTrackerTargetObserver(this, promise));
    }

    /**
     * 锁定跟踪目标
     *
     * @param promise 回调
     */
    @ReactMethod
    public void lockTrackingTarget(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("LockTrackingTarget called");
        mAsyncStub.lockTrackingTarget(EmptyRequest.newBuilder().build(), new LockTrackingTargetObserver(this, promise));
    }

    /**
     * 通过 UDP 发送手动控制指令
     *
     * @param op 控制参数
     */
    @ReactMethod
    public void manualControl(ReadableMap op, Callback promise) {
        if (udpTransport == null) {
            return;
        }
        // The request is sent over UDP immediately, without waiting for the timer task. It carries
        // a number from the shared sequence counter but, unlike sendManualControl, no timestamp,
        // and no log line is written.
        ManualControlRequest.Builder builder = ManualControlRequest.newBuilder();
        builder.setSeqNum(++mSeqNum);
        builder.setCommand(CaptainControlMapper.toRockerControlCommand(op));
        udpTransport.send(builder.build().toByteArray());
    }

    /**
     * 模块销毁回调
     */
    @Override
    public void onCatalystInstanceDestroy() {
        // Teardown order is the channel first, then the UDP transport, the manual-control timer,
        // the cached ability set, and last the log writers.
        super.onCatalystInstanceDestroy();
        // The channel goes too, which cancels the streams registered on it.
        if (mChannel != null) {
            // shutdownNow does not wait for calls to finish. Afterwards mChannel and mAsyncStub
            // still refer to this channel, and new calls on it fail.
            mChannel.shutdownNow();
        }
        if (udpTransport != null) {
            udpTransport.close();
        }
        // A cancelled Timer rejects new tasks, so the periodic task cannot be restarted on this
        // module instance.
        timer.cancel();
        // The ability cache is dropped along with the streams that feed data in.
        tempAbilitySet = null;
        // 销毁日志对象
        if (!DebugFlags.isLogDisabled()) {
            FlightLogger.getInstance().closeAllWriters();
        }
    }

    @Override
    public void onHostResume() { 
        // The channel is touched only once setUp has created it. Pause leaves it alone.
        if (mChannel == null) {
            return;
        }
        // This clears any reconnect backoff, so a channel that is waiting to retry tries again
        // right away when the app returns to the foreground.
        mChannel.resetConnectBackoff();
    }

    @Override
    public void onHostPause() { }

    @Override
    public void onHostDestroy() { }

    /**
     * OTA 升级
     *
     * @param op      升级参数
     * @param promise 回调
     */
    @ReactMethod
    public void otaUpdate(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("otaUpdate called ");
        // HoverResponseMapper builds the update request, and OtaUpdateObserver reports the
        // progress or result.
        mAsyncStub.otaUpdate(HoverResponseMapper.toOtaUpdate(op), new OtaUpdateObserver(this, promise));
    }

    /**
     * 读取相机事件
     *
     * @param promise 回调
     */
    @ReactMethod
    public void readCameraEvent(Callback promise) {
        if (mAsyncStub == null) {
            // Like getHoverInfo, this reports -1 to the callback when setUp has not yet run.
            onGRPCError(promise, -1);
            return;
        }

        FlightLogger.getInstance().logGrpc("ReadCameraEvent called ");
        mAsyncStub.readCameraEvent(EmptyRequest.newBuilder().build(), new ReadCameraEventObserver(this, promise));
    }

    /**
     * 注册 能力集
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerAbilityInfo(final Callback promise) {

        if (mAsyncStub == null) {
            return;
        }

        // Ability registration logs through logAbility instead of logGrpc, so its lines go to the
        // ability log.
        FlightLogger.getInstance().logAbility("RegisterAbilityInfo called...\n");

        // Any earlier handle for this stream is cancelled before a new one replaces it, so
        // the field holds only the latest handle. The stub call is wrapped in a lambda given to
        // the new handle, so mAsyncStub is read inside that lambda, not at register time. Every
        // register method below follows this shape.
        if (mAbilityInfoCancellation != null) {
            mAbilityInfoCancellation.cancel(null);
        }

        // withCancellation creates a child of whatever Context is current on the calling thread.
        // Cancelling the child does not affect that parent.
        mAbilityInfoCancellation = Context.current().withCancellation();

        // run attaches the context only while the lambda executes. The async call starts inside it
        // and keeps the context afterwards, so a later cancel reaches the call.
        mAbilityInfoCancellation.run(
                () -> mAsyncStub.registerAbilityInfo(EmptyRequest.newBuilder().build(), new AbilityInfoEmitter(this, promise)));
    }

    /**
     * 注册标定
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerCalibrateEvent(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterCalibrateEvent called ");

        // Cancelling the old handle first means a second registerCalibrateEvent replaces the
        // earlier stream rather than adding another one.
        if (mCalibrateEventCancellation != null) {
            mCalibrateEventCancellation.cancel(null);
        }
        mCalibrateEventCancellation = Context.current().withCancellation();

        // 注册标定回调
        mCalibrateEventCancellation.run(
                () -> mAsyncStub.registerCalibrateEvent(EmptyRequest.newBuilder().build(), new CalibrateResponseCallback(this, promise)));
    }

    /**
     * 注册相机事件
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerCameraEvent(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterCameraEvent called ");
        if (mCameraEventCancellation != null) {
            mCameraEventCancellation.cancel(null);
        }
        // Camera events arrive through RegisterCameraEventCallback, which holds this module and
        // the JS callback.
        mCameraEventCancellation = Context.current().withCancellation();

        mCameraEventCancellation.run(
                () -> mAsyncStub.registerCameraEvent(EmptyRequest.newBuilder().build(), new RegisterCameraEventCallback(this, promise)));
    }

    /**
     * 注册 Captain 信息
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerCaptainInfo(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        // Captain registration logs through logCaptain, but unRegisterCaptainInfo logs through
        // logGrpc.
        FlightLogger.getInstance().logCaptain("RegisterCaptainInfo called ");
        if (mCaptainInfoCancellation != null) {
            mCaptainInfoCancellation.cancel(null);
        }
        mCaptainInfoCancellation = Context.current().withCancellation();

        mCaptainInfoCancellation.run(
                () -> mAsyncStub.registerCaptainInfo(EmptyRequest.newBuilder().build(), new CaptainInfoObserver(this, promise)));
    }

    /**
     * 注册飞行状态
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerFlightStatus(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterFlightStatus called");

        if (mFlightStatusCancellation != null) {
            mFlightStatusCancellation.cancel(null);
        }
        // Flight status updates arrive through FlightStatusObserver for as long as this handle
        // stays uncancelled.
        mFlightStatusCancellation = Context.current().withCancellation();

        mFlightStatusCancellation.run(
                () -> mAsyncStub.registerFlightStatus(EmptyRequest.newBuilder().build(), new FlightStatusObserver(this, promise)));
    }

    /**
     * 注册Ges信息
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerGESInfo(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterGesInfo called ");
        if (mGesInfoCancellation != null) {
            mGesInfoCancellation.cancel(null);
        }
        // unregisterGESInfo is the method that cancels this handle.
        mGesInfoCancellation = Context.current().withCancellation();

        mGesInfoCancellation.run(
                () -> mAsyncStub.registerGESInfo(EmptyRequest.newBuilder().build(), new RegisterGesInfoCallback(this, promise)));
    }

    /**
     * 注册无人机心跳
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerHeartBeat(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterHeartBeat called ");

        if (mHeartBeatCancellation != null) {
            mHeartBeatCancellation.cancel(null);
        }
        // The heartbeat stream gets its own handle, so cancelling it leaves the other streams
        // running.
        mHeartBeatCancellation = Context.current().withCancellation();

        mHeartBeatCancellation.run(
                () -> mAsyncStub.registerHeartBeat(EmptyRequest.newBuilder().build(), new HeartBeatObserver(this, promise)));
    }

    /**
     * 注册无人机系统报错监听
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerHoverError(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterHoverError -> ");

        if (mHoverErrorCancellation != null) {
            mHoverErrorCancellation.cancel(null);
        }
        mHoverErrorCancellation = Context.current().withCancellation();

        // Hover errors stream through HoverErrorEmitter. getHoverErrors is a separate single call
        // for the current list.
        mHoverErrorCancellation.run(
                () -> mAsyncStub.registerHoverError(EmptyRequest.newBuilder().build(), new HoverErrorEmitter(this, promise)));
    }

    /**
     * 注册无人机上报事件
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerHoverEvent(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterHoverEvent called ");

        if (mHoverEventCancellation != null) {
            mHoverEventCancellation.cancel(null);
        }
        mHoverEventCancellation = Context.current().withCancellation();

        // Hover events and hover info are separate streams with separate handles.
        // unRegisterHoverEvent cancels only this one.
        mHoverEventCancellation.run(
                () -> mAsyncStub.registerHoverEvent(EmptyRequest.newBuilder().build(), new RegisterHoverEventObserver(this, promise)));
    }

    /**
     * 注册无人机数据监听
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerHoverInfo(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterHoverInfo called ");

        if (mHoverInfoCancellation != null) {
            mHoverInfoCancellation.cancel(null);
        }
        mHoverInfoCancellation = Context.current().withCancellation();

        // Continuous hover data uses this stream. getHoverInfo is the one-off call for the same
        // kind of data.
        mHoverInfoCancellation.run(
                () -> mAsyncStub.registerHoverInfo(EmptyRequest.newBuilder().build(), new RegisterHoverInfoObserver(this, promise)));
    }

    /**
     * 注册跟踪事件
     *
     * @param promise 回调
     */
    @ReactMethod
    public void registerTrackingEvent(final Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("RegisterTrackingEvent called");

        if (mTrackerEventCancellation != null) {
            mTrackerEventCancellation.cancel(null);
        }
        // The tracking stream is held in mTrackerEventCancellation, which is the field
        // unRegisterTrackingEvent cancels.
        mTrackerEventCancellation = Context.current().withCancellation();

        mTrackerEventCancellation.run(
                () -> mAsyncStub.registerTrackingEvent(EmptyRequest.newBuilder().build(), new TrackingEventObserver(this, promise)));
    }

    /**
     * 摇杆控制
     *
     * @param rockerControlArg {pitch, roll, yaw, thrust}
     */
    @ReactMethod
    public void rockerControl(ReadableMap rockerControlArg) {
        // This method sends nothing and returns no reply; it only stores state. rockerReset is
        // cleared before the new command is published.
        rockerReset = 0;
        rawManualControlCommand = CaptainControlMapper.toRockerControlCommand(rockerControlArg);
    }

    /**
     * 设置相机参数
     *
     * @param op      参数 Map
     * @param promise 回调
     */
    @ReactMethod
    public void setCameraParam(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        // The log line and the call each convert op separately.
        FlightLogger.getInstance().logGrpc("SetCameraParam called " + CameraParamConverter.toCameraParam(op).toString());
        mAsyncStub.setCameraParam(CameraParamConverter.toCameraParam(op), new SetCameraParamsCallback(this, promise));
    }

    /**
     * 设置云台
     *
     * @param op      设置云台
     * @param promise 回调
     */
    @ReactMethod
    public void setGimbal(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("SetGimbal called " + GimbalConverter.toGimbal(op));
        // The gimbal request is built twice, once for the log and once for the call.
        mAsyncStub.setGimbal(GimbalConverter.toGimbal(op), new SetGimbalObserver(this, promise));
    }

    /**
     * 设置无人机的时间
     *
     * @param op      时间配置
     * @param promise 回调
     */
    @ReactMethod
    public void setTimeConfig(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("setTimeConfig called ");
        // The time configuration comes from the JS map through HoverResponseMapper.toTimeConfig.
        mAsyncStub.setTimeConfig(HoverResponseMapper.toTimeConfig(op), new SetTimeConfigObserver(this, promise));
    }

    /**
     * 建立 UDP 与 gRPC 连接
     *
     * @param host    连接的host
     * @param port    连接的 port
     * @param udpPort 连接 udp的 port
     */
    @ReactMethod
    public void setUp(String host, int port, int udpPort) {

        // An empty or null host leaves everything as it was, including any earlier channel and
        // stub.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (udpTransport != null && !TextUtils.isEmpty(host)) {
            // UDP traffic goes to the same host but on udpPort, which is separate from the gRPC
            // port. For example, setUp(host, 50051, 9000) sends gRPC to port 50051 and joystick
            // packets to port 9000.
            udpTransport.connect(host, udpPort);
        }

        AndroidChannelBuilder channelBuilder = AndroidChannelBuilder.forAddress(host, port);

        // Giving the builder the Android context lets the channel react to changes in the device's
        // network.
        channelBuilder.context(mContext);

        // usePlaintext turns off TLS, so the gRPC traffic to the host is unencrypted.
        channelBuilder.usePlaintext();
        // Each call builds a new channel and replaces both mChannel and the stub made from it. The
        // channel of an earlier setUp is shut down; its calls may finish first.
        if (mChannel != null) {
            mChannel.shutdown();
        }
        // Nothing here re-registers streams on the new channel. Each register method must be
        // called again for its stream to run on it.
        mChannel = channelBuilder.build();

        // 创建 Stub
        mAsyncStub = DroneServiceGrpc.newStub(mChannel);

        // Order matters here: mChannelStateListener must exist before addGRPCStateListener hands it
        // to the new channel.
        initGRPCStateListener();
        addGRPCStateListener();
    }

    /**
     * GRPC 连接关闭
     */
    @ReactMethod
    public void shutdown() {
        if (mChannel == null) {
            return;
        }
        try {
            // This is a graceful shutdown that blocks the calling bridge thread for up to 5
            // seconds while in-flight calls finish. mChannel and mAsyncStub stay set, so the stub
            // checks still pass, but new calls fail with a gRPC error delivered to their
            // observers. A later setUp may call shutdown on this channel again, and gRPC allows
            // that.
            mChannel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
            // Restoring the interrupt flag lets code further up this thread see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 开始成片
     *
     * @param op      参数
     * @param promise 回调
     */
    @ReactMethod
    public void startComposition(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StartComposition called " + op);
        mAsyncStub.startComposition(CaptainControlMapper.toComposition(op), new StartCompositionCallback(this, promise));
    }

    /**
     * 开始跟随
     *
     * @param op      参数 Map
     * @param promise 回调
     */
    @ReactMethod
    public void startFollowMe(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StartFollowMe called " + op.toString());
        // StartFollowMeObserver handles the reply; stopFollowMe ends the follow.
        mAsyncStub.startFollowMe(CaptainControlMapper.toFollowMe(op), new StartFollowMeObserver(this, promise));
    }

    /**
     * 开始预览相机视频
     *
     * @param promise 回调
     */
    @ReactMethod
    public void startPreview(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StartPreview called ");
        // startPreview pairs with stopPreview. Both send an empty request.
        mAsyncStub.startPreview(EmptyRequest.newBuilder().build(), new StartPreviewCallback(this, promise));
    }

    /**
     * 开始会话
     *
     * @param op      会话参数
     * @param promise 回调
     */
    @ReactMethod
    public void startSession(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("startSession called sessionId = " + CameraParamConverter.toSession(op));
        // The session request is built twice, once for the log and once for the call.
        mAsyncStub.startSession(CameraParamConverter.toSession(op), new StartSessionCallback(this, promise));
    }

    /**
     * 开始轨迹跟随
     *
     * @param op      参数
     * @param promise 回调
     */
    @ReactMethod
    public void startTrajectoryFollow(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StartTrajectoryFollow called " + op.toString());
        // CaptainControlMapper builds the trajectory request, the same mapper used for the other
        // flight modes.
        mAsyncStub.startTrajectoryFollow(CaptainControlMapper.toTrajectoryFollow(op), new StartTrajectoryFollowCallback(this, promise));
    }

    /**
     * 开始录视频
     *
     * @param promise 回调
     */
    @ReactMethod
    public void startVideo(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StartVideo called ");
        // startVideo pairs with stopVideo. Each sends an empty request and has its own callback
        // type.
        mAsyncStub.startVideo(EmptyRequest.newBuilder().build(), new StartVideoCallback(this, promise));
    }

    /**
     * 结束成片
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopComposition(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StopComposition called ");
        // Ends what startComposition began.
        mAsyncStub.stopComposition(EmptyRequest.newBuilder().build(), new StopCompositionCallback(this, promise));
    }

    /**
     * 结束跟随
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopFollowMe(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StopFollowMe called ");
        mAsyncStub.stopFollowMe(EmptyRequest.newBuilder().build(), new StopFollowMeCallback(this, promise));
    }

    /**
     * 结束预览相机视频
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopPreview(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StopPreview called ");
        mAsyncStub.stopPreview(EmptyRequest.newBuilder().build(), new StopPreviewCallback(this, promise));
    }

    /**
     * 结束会话
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopSession(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("stopSession called ");
        mAsyncStub.stopSession(EmptyRequest.newBuilder().build(), new StopSessionCallback(this, promise));
    }

    /**
     * 结束拍照
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopSnapshot(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StopSnapshot called ");
        // stopSnapshot pairs with takeSnapshot. Both send an empty request.
        mAsyncStub.stopSnapshot(EmptyRequest.newBuilder().build(), new StopSnapshotCallback(this, promise));
    }

    /**
     * 结束轨迹跟随
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopTrajectoryFollow(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StopTrajectoryFollow called ");
        mAsyncStub.stopTrajectoryFollow(EmptyRequest.newBuilder().build(), new StopTrajectoryFollowCallback(this, promise));
    }

    /**
     * 结束录视频
     *
     * @param promise 回调
     */
    @ReactMethod
    public void stopVideo(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("StopVideo called ");
        mAsyncStub.stopVideo(EmptyRequest.newBuilder().build(), new StopVideoCallback(this, promise));
    }

    /**
     * 开始拍照
     *
     * @param promise 回调
     */
    @ReactMethod
    public void takeSnapshot(Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("TakeSnapshot called ");
        // takeSnapshot pairs with stopSnapshot. Each has its own callback type.
        mAsyncStub.takeSnapshot(EmptyRequest.newBuilder().build(), new TakeSnapshotCallback(this, promise));
    }

    /**
     * 跟踪控制
     *
     * @param op      参数 Map
     * @param promise 回调
     */
    @ReactMethod
    public void trackerControl(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("TrackerControl called " + op.toString());
        // TrackerConverter builds the request from the JS map.
        mAsyncStub.trackerControl(TrackerConverter.toTrackerControl(op), new TrackerControlObserver(this, promise));
    }

    /**
     * 轨迹跟随控制
     *
     * @param op      参数
     * @param promise 回调
     */
    @ReactMethod
    public void trajectoryFollowControl(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("TrajectoryFollowControl called " + op.toString());
        // The control request comes from toTrajectoryFollowControl, not from the
        // toTrajectoryFollow used by startTrajectoryFollow.
        mAsyncStub.trajectoryFollowControl(CaptainControlMapper.toTrajectoryFollowControl(op), new TrajectoryFollowControlCallback(this, promise));
    }

    /**
     * 取消注册能力集
     */
    @ReactMethod
    public void unRegisterAbilityInfo() {
        // The log line is written before the null check, so it appears even when nothing was
        // registered.
        FlightLogger.getInstance().logAbility("unRegisterAbilityInfo called...\n");

        if (mAbilityInfoCancellation == null) {
            return;
        }

        // The handle is kept, not set to null, so a second unregister cancels it again.
        // The unregister methods below have the same shape.
        mAbilityInfoCancellation.cancel(null);

        // The cache is cleared only when a handle existed. Unregistering before any register
        // returns early and leaves tempAbilitySet as it was.
        tempAbilitySet = null;
    }

    /**
     * 取消注册标定事件
     */
    @ReactMethod
    public void unRegisterCalibrateEvent() {
        FlightLogger.getInstance().logGrpc("UnregisterCalibrateEvent called");

        if (mCalibrateEventCancellation == null) {
            return;
        }

        mCalibrateEventCancellation.cancel(null);
    }

    /**
     * 取消注册相机事件
     */
    @ReactMethod
    public void unRegisterCameraEvent() {
        FlightLogger.getInstance().logGrpc("UnregisterCameraEvent called");

        if (mCameraEventCancellation == null) {
            return;
        }

        mCameraEventCancellation.cancel(null);
    }

    /**
     * 取消注册 Captain 信息
     */
    @ReactMethod
    public void unRegisterCaptainInfo() {
        FlightLogger.getInstance().logGrpc("UnregisterCaptainInfo called.");

        if (mCaptainInfoCancellation == null) {
            return;
        }

        mCaptainInfoCancellation.cancel(null);
    }

    /**
     * 取消注册飞行器状态事件
     */
    @ReactMethod
    public void unRegisterFlightStatus() {
        FlightLogger.getInstance().logGrpc("UnregisterFlightStatus called");

        if (mFlightStatusCancellation == null) {
            return;
        }

        mFlightStatusCancellation.cancel(null);
    }

    /**
     * 取消注册心跳监听
     */
    @ReactMethod
    public void unRegisterHeartBeat() {
        FlightLogger.getInstance().logGrpc("UnregisterHeartBeat called");

        if (mHeartBeatCancellation == null) {
            return;
        }

        mHeartBeatCancellation.cancel(null);
    }

    /**
     * 取消注册 无人机系统报错
     */
    @ReactMethod
    public void unRegisterHoverError() {
        FlightLogger.getInstance().logGrpc("unRegisterHoverError");

        if (mHoverErrorCancellation == null) {
            return;
        }

        mHoverErrorCancellation.cancel(null);
    }

    /**
     * 取消注册 无人机事件
     */
    @ReactMethod
    public void unRegisterHoverEvent() {
        FlightLogger.getInstance().logGrpc("UnregisterHoverInfo called");

        if (mHoverEventCancellation == null) {
            return;
        }

        // This cancels the hover event stream only. The hover info stream has its own handle and
        // method.
        mHoverEventCancellation.cancel(null);
    }

    /**
     * 取消注册 无人机数据监听
     */
    @ReactMethod
    public void unRegisterHoverInfo() {
        FlightLogger.getInstance().logGrpc("UnregisterHoverInfo called");
        if (mHoverInfoCancellation == null) {
            return;
        }

        mHoverInfoCancellation.cancel(null);
    }

    /**
     * 取消注册 跟踪事件
     */
    @ReactMethod
    public void unRegisterTrackingEvent() {
        FlightLogger.getInstance().logGrpc("UnregisterTrackingEvent called");
        if (mTrackerEventCancellation == null) {
            return;
        }

        // This cancels the tracking stream started by registerTrackingEvent.
        mTrackerEventCancellation.cancel(null);
    }

    /**
     * 取消注册 Ges 信息
     */
    @ReactMethod
    public void unregisterGESInfo() {
        // Note the lower-case r in this method name, unlike its siblings. JS must call it by this
        // exact name.
        FlightLogger.getInstance().logGrpc("unRegisterGesInfo called");

        if (mGesInfoCancellation == null) {
            return;
        }

        mGesInfoCancellation.cancel(null);
    }

    /**
     * 更新 GPS 信息
     *
     * @param op      参数信息
     * @param promise 回调
     */
    @ReactMethod
    public void updateGPSInfo(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("updateGPSInfo called " + op.toString());
        // HoverResponseMapper builds the GPS request from the JS map.
        mAsyncStub.updateGPSInfo(HoverResponseMapper.toGpsInfo(op), new UpdateGpsInfoCallback(this, promise));
    }

    /**
     * 上传 Ges 数据
     *
     * @param gesData Ges 数据
     * @param promise 回调
     */
    @ReactMethod
    public void upgradeGesData(ReadableMap gesData, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        FlightLogger.getInstance().logGrpc("upgradeGesData called " + gesData.toString());
        // GesDataConverter turns the JS map into the upload request.
        mAsyncStub.upgradeGesData(GesDataConverter.toGesData(gesData), new UpgradeGesDataCallback(this, promise));
    }

    /**
     * wifi配置
     *
     * @param op      配置参数
     * @param promise 回调
     */
    @ReactMethod
    public void wifiConfig(ReadableMap op, Callback promise) {
        if (mAsyncStub == null) {
            return;
        }

        // Like getHoverErrors, this writes no log line. The reply goes to InfoObserver.
        mAsyncStub.wifiConfig(HoverResponseMapper.toWifiConfig(op), new InfoObserver(this, promise));
    }

    /**
     * This method has an empty body, so a JS call to it has no effect.
     */
    @ReactMethod
    public void activate() {
    }

    /**
     * This method has an empty body, like activate.
     */
    @ReactMethod
    public void inactive() {
    }
}
