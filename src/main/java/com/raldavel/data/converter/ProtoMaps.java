/*
 * Bridges React Native maps and protobuf messages by way of JSON. In one direction, a map becomes
 * a Gson JSON string that protobuf's JsonFormat parser merges into a builder. In the other, a
 * message is printed by JsonFormat, reparsed by Gson and copied element by element into native
 * maps and arrays. Both directions turn InvalidProtocolBufferException into
 * IllegalArgumentException.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;

import java.util.Map;

/**
 * JS map <-> protobuf message through protobuf's JSON format: the map's keys are the message's
 * JSON field names.
 */
public final class ProtoMaps {
    private static final Gson GSON = new Gson();

    private ProtoMaps() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Message> T fromMap(ReadableMap map, Message.Builder builder) {
        try {
            // Keys with no matching field are skipped instead of failing the whole parse.
            JsonFormat.parser().ignoringUnknownFields().merge(GSON.toJson(map.toHashMap()), builder);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return (T) builder.build();
    }

    public static WritableNativeMap toMap(MessageOrBuilder message) {
        try {
            // Default-valued fields are printed too, so JavaScript sees every field. Under
            // protobuf's JSON mapping, enums print as names and 64-bit integers as strings, and
            // both stay strings after reparsing.
            String json = JsonFormat.printer().includingDefaultValueFields().print(message);
            return toMap(new JsonParser().parse(json).getAsJsonObject());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static WritableNativeMap toMap(JsonObject object) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                map.putMap(e.getKey(), toMap(v.getAsJsonObject()));
            } else if (v.isJsonArray()) {
                map.putArray(e.getKey(), toArray(v.getAsJsonArray()));
            } else if (v.isJsonNull()) {
                map.putNull(e.getKey());
            } else if (((JsonPrimitive) v).isBoolean()) {
                map.putBoolean(e.getKey(), v.getAsBoolean());
            } else if (((JsonPrimitive) v).isNumber()) {
                // Every JSON number becomes a double. For example, an int32 field of 5 is put as
                // 5.0, which JavaScript treats as the same number.
                map.putDouble(e.getKey(), v.getAsDouble());
            } else {
                map.putString(e.getKey(), v.getAsString());
            }
        }
        return map;
    }

    /**
     * Same dispatch as for objects, but an array element is pushed rather than put under a key.
     */
    private static WritableNativeArray toArray(JsonArray array) {
        WritableNativeArray list = new WritableNativeArray();
        for (JsonElement v : array) {
            if (v.isJsonObject()) {
                list.pushMap(toMap(v.getAsJsonObject()));
            } else if (v.isJsonArray()) {
                list.pushArray(toArray(v.getAsJsonArray()));
            } else if (((JsonPrimitive) v).isBoolean()) {
                list.pushBoolean(v.getAsBoolean());
            } else if (((JsonPrimitive) v).isNumber()) {
                list.pushDouble(v.getAsDouble());
            } else {
                list.pushString(v.getAsString());
            }
        }
        return list;
    }
}
