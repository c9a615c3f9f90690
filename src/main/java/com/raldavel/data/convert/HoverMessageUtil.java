package com.raldavel.data.convert;

import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import commands.AckMessage;
import commands.CommandId;
import commands.CommandMessage;

/**
 * Converts the USB link's drone and RC messages from and to the maps JavaScript uses. The acks of
 * the commands sent to the drone are hover acks until reset.
 */
public class HoverMessageUtil {
    private static final int RC_COMMAND_LENGTH = 16;
    private static final Set<Integer> sentIds = ConcurrentHashMap.newKeySet();

    public static boolean isAckRegistrable(int id) {
        return CommandId.forNumber(id) != null;
    }

    public static boolean isHoverAckId(int id) {
        return sentIds.contains(id);
    }

    public static void reset() {
        sentIds.clear();
    }

    /** {messageId, params?} to a CommandMessage whose params are the JSON of the params map. */
    public static CommandMessage buildCommand(ReadableMap map) {
        int id = map.getInt("messageId");
        sentIds.add(id);
        CommandMessage.Builder builder = CommandMessage.newBuilder().setMessageId(id);
        if (map.hasKey("params") && !map.isNull("params")) {
            builder.setParams(new Gson().toJson(map.getMap("params").toHashMap()));
        }
        return builder.build();
    }

    public static NativeMap parseAck(AckMessage ack) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("messageId", ack.getMessageId());
        map.putInt("ack", ack.getAck());
        map.putString("data", ack.getData());
        return map;
    }

    /** {command, data?} to the RC's fixed-length command: the command byte, then the data bytes. */
    public static byte[] encodeCommand(ReadableMap map) {
        byte[] bytes = new byte[RC_COMMAND_LENGTH];
        bytes[0] = (byte) map.getInt("command");
        if (map.hasKey("data") && !map.isNull("data")) {
            ReadableArray data = map.getArray("data");
            for (int i = 0; i < data.size() && i + 1 < RC_COMMAND_LENGTH; i++) {
                bytes[i + 1] = (byte) data.getInt(i);
            }
        }
        return bytes;
    }

    public static NativeMap parseRealTimeData(byte[] data) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("command", data.length > 0 ? data[0] & 0xFF : 0);
        map.putArray("data", toArray(data, Math.min(1, data.length)));
        return map;
    }

    public static NativeMap parseSignalStatus(byte[] data) {
        WritableNativeMap map = new WritableNativeMap();
        map.putArray("data", toArray(data, 0));
        return map;
    }

    private static WritableNativeArray toArray(byte[] data, int from) {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = from; i < data.length; i++) {
            array.pushInt(data[i] & 0xFF);
        }
        return array;
    }
}
