/*
 * Exposes a USB accessory link to React Native under the name NativeUsbModule. JavaScript calls
 * build or encode commands with HoverMessageUtil and send them through the shared
 * UsbAccessoryManager, tagged with a MessageType chosen per target. Incoming frames arrive through
 * the UsbDataListener callbacks and connection changes through UsbConnectListener, and each is
 * turned into a map and emitted as a device event. Data callbacks begin only after
 * registerHoverEvent sets this module as the parse handler's listener, and connection events only
 * after startConnect; acks are further filtered by a set of registered ids.
 */
package com.raldavel.bridge.module;

import commands.AckMessage;
import commands.CommandMessage;

import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.convert.HoverMessageUtil;
import com.raldavel.datalink.MessageType;
import com.raldavel.datalink.UsbAccessoryManager;
import com.raldavel.datalink.UsbConnectListener;
import com.raldavel.datalink.UsbDataListener;
import com.raldavel.datalink.UsbParseDataHandler;
import com.raldavel.service.log.FlightLogger;
import com.raldavel.utils.ByteUtils;

import java.util.HashSet;

public class UsbModule extends ReactContextBaseJavaModule
    implements UsbConnectListener, LifecycleEventListener, UsbDataListener {
  private static final String RN_CALL_NAME = "NativeUsbModule";
  private static final String EVENT_RECEIVED_HOVER_ACK = "DidReceivedHoverACK";
  private static final String EVENT_RECEIVED_RC_MESSAGE = "DidReceivedRCMessage";
  private static final String EVENT_CONNECT_STATE_UPDATE = "USBConnectStateUpdate";
  private static final String EVENT_RECEIVED_RC_SIGNAL_STATUS = "DidReceivedRCSignalStatus";
  private static final String TAG = UsbModule.class.getSimpleName();

  private ReactApplicationContext mContext;
  private UsbAccessoryManager mUsbAccessoryManager;
  private final UsbParseDataHandler mUsbParseDataHandler;

  /**
   * This runs once per React context. It fetches the process-wide manager and parse-handler
   * singletons, initializes the manager with this context, and subscribes to host lifecycle so
   * that onHostDestroy can unregister the manager.
   */
  public UsbModule(ReactApplicationContext context) {
    super(context);
    mContext = context;
    mUsbAccessoryManager = UsbAccessoryManager.getInstance();
    mUsbAccessoryManager.init(mContext);
    mUsbParseDataHandler = UsbParseDataHandler.getInstance();
    context.addLifecycleEventListener(this);
  }

  @Override
  public String getName() {
    return RN_CALL_NAME;
  }

  @Override
  public void onHostResume() {

  }

  @Override
  public void onHostPause() {

  }

  @Override
  public void onHostDestroy() {
    if (mContext != null && mUsbAccessoryManager != null) {
      mUsbAccessoryManager.unregister(mContext);
    }
  }

  /**
   * This holds the message ids whose acks JavaScript asked for. Ints are boxed to Integer on add
   * and remove, and a repeated add leaves a single entry.
   */
  private HashSet registerAckSet = new HashSet();

  /**
   * Each call repeats the permission check and connect attempt and sets this module as the data
   * listener again. The id is remembered only when HoverMessageUtil.isAckRegistrable accepts it.
   */
  @ReactMethod
  public void registerHoverEvent(int id) {
    if (mUsbAccessoryManager != null && mContext != null) {
      mUsbAccessoryManager.checkPermissionAndConnect(mContext);
      FlightLogger.getInstance().logUsb("UsbDebug--注册usb监听");
      if (registerAckSet != null && HoverMessageUtil.isAckRegistrable(id)) {
        registerAckSet.add(id);
      }
      mUsbParseDataHandler.setDataListener(this);
    }
  }

  @ReactMethod
  public void sendCommandToHover(ReadableMap map) {
    if (mUsbAccessoryManager != null) {
      FlightLogger.getInstance().logUsb("UsbDebug--" + map.toString());
      CommandMessage msg = HoverMessageUtil.buildCommand(map);
      FlightLogger.getInstance().logUsb("UsbDebug--sendCommandToHover byte[] = " + ByteUtils.toHexString(msg.toByteArray(), msg.toByteArray().length));
      FlightLogger.getInstance().logJson("usb-command-hover", msg.toString());
      mUsbAccessoryManager.send(msg.toByteArray(), MessageType.NORMAL_BYPASS_DRONE);
    }
  }

  @ReactMethod
  public void sendCommandToRC(ReadableMap map) {
    // Unlike sendCommandToHover, the map is encoded straight to bytes by encodeCommand instead of
    // being built into a CommandMessage.
    if (mContext == null) return;
    FlightLogger.getInstance().logUsb("sendCommandToRC: ==" + map.toString() );
    FlightLogger.getInstance().logJson("usb-command-rc", map.toString());
    mUsbAccessoryManager.send(HoverMessageUtil.encodeCommand(map), MessageType.NORMAL_BYPASS_REMOTE);
    byte[] bs = HoverMessageUtil.encodeCommand(map);
    Log.d(TAG, "sendCommandToRC: ==" + ByteUtils.toHexString(bs, bs.length));
  }

  @ReactMethod
  public void sendDataToRC(ReadableArray array) {
    if (mUsbAccessoryManager == null || mContext == null) {
      return;
    }
    // Each JavaScript number keeps only its low 8 bits after the cast: 255 becomes 0xFF (-1 as a
    // Java byte), and 256 becomes 0x00.
    byte[] bytes = new byte[array.size()];
    for (int i = 0; i < array.size(); i++) {
      bytes[i] = (byte)array.getInt(i);
    }
    mUsbAccessoryManager.send(bytes, MessageType.DATA_TO_RC);
    FlightLogger.getInstance().logUsb("UsbDebug--sendDataToRC: ==" + ByteUtils.toHexString(bytes, bytes.length));
    FlightLogger.getInstance().logJson("UsbDebug--usb-command-rc", array.toString());
    Log.d(TAG, "sendDataToRC: ==" + ByteUtils.toHexString(bytes, bytes.length));
  }

  @Override
  public void onNormalBypassDataAckFound(byte[] data) {
    try {
      // Data that does not parse as an AckMessage throws and lands in the catch below, so nothing
      // is emitted for it.
      AckMessage ack = AckMessage.parseFrom(data);
      // An ack is forwarded if JavaScript registered its id or if HoverMessageUtil recognizes it
      // as a hover ack id, so some acks reach JavaScript without any registration.
      if (registerAckSet.contains(ack.getMessageId()) || HoverMessageUtil.isHoverAckId(ack.getMessageId())) {
        NativeMap map = HoverMessageUtil.parseAck(ack);
        FlightLogger.getInstance().logUsb("UsbDebug--AckFromHover = " + map.toString());
        FlightLogger.getInstance().logJson("usb-ack" ,map.toString());
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_RECEIVED_HOVER_ACK, map);
      }
    } catch (Exception e) {
      Log.e(TAG, "Convert message from usb error :" + e.getMessage());
    }
  }

  @Override
  public void onRealTimeDataAckFound(byte[] data) {
    // Unlike acks, real-time data and signal-status frames are emitted without id filtering or
    // exception handling, so a parse failure propagates to whoever invoked this listener.
    NativeMap map = HoverMessageUtil.parseRealTimeData(data);
    FlightLogger.getInstance().logUsb("UsbDebug--EVENT_RECEIVED_RC_MESSAGE = " + map.toString());
    FlightLogger.getInstance().logJson("usb-rc-ack " ,map.toString());
    getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(EVENT_RECEIVED_RC_MESSAGE, map);
  }

  @Override
  public void onSignalStatusFound(byte[] data) {
    NativeMap map = HoverMessageUtil.parseSignalStatus(data);
    FlightLogger.getInstance().logUsb("UsbDebug--SignalStatusMessage = " + map.toString());
    FlightLogger.getInstance().logJson("usb-rc-signal " ,map.toString());
    getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(EVENT_RECEIVED_RC_SIGNAL_STATUS, map);
  }

  @ReactMethod
  public void unRegisterHoverEvent(int commandId) {
    // Removing an id that was never registered leaves the set unchanged.
    if (registerAckSet != null) {
      registerAckSet.remove(commandId);
    }

    // Command id 57 additionally resets the converter's state
    if (commandId == 57) {
      HoverMessageUtil.reset();
    }

  }

  @ReactMethod
  public void startConnect() {
    if (mUsbAccessoryManager == null) return;
    FlightLogger.getInstance().logUsb("UsbDebug--startConnect----");
    // This only installs the connect listener; status changes then arrive through
    // onConnectStatusChanged.
    mUsbAccessoryManager.setConnectListener(this);
  }

  @ReactMethod
  public void stopConnect() {
    if (mUsbAccessoryManager == null) return;
    FlightLogger.getInstance().logUsb("UsbDebug--stopConnect----");
    // This closes the link but leaves in place the connect listener that startConnect set.
    mUsbAccessoryManager.close();
  }

  @Override
  public void onConnectStatusChanged(int status) {
    // The event payload is a single-entry map, for example status 2 gives {status: 2}.
    WritableNativeMap map = new WritableNativeMap();
    map.putInt("status", status);
    FlightLogger.getInstance().logUsb("UsbDebug--EVENT_CONNECT_STATE_UPDATE = " + map.toString());
    FlightLogger.getInstance().logJson("usb-rc-connect-status ",map.toString());
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(EVENT_CONNECT_STATE_UPDATE, map);
  }

  @ReactMethod
  public void getCurrentUsbConnectStatus(final Promise promise) {
    if (mUsbAccessoryManager == null) {
      promise.resolve(1002);
    }
    Log.d("mUsbEventListener = ", "getCurrentUsbConnectStatus: " + mUsbAccessoryManager.getConnectStatus());
    promise.resolve(mUsbAccessoryManager.getConnectStatus());
  }
}
