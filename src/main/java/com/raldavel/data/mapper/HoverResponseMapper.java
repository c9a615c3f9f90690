/*
 * Builds the connect, format, GPS, time, Wi-Fi and OTA request messages from JavaScript maps. It
 * turns heartbeats, events, drone info, OTA responses, errors and flight status back into maps,
 * each through ProtoMaps. The ability set is the one exception: it is copied by hand into a status
 * array of action and reason names.
 */
package com.raldavel.data.mapper;

import ability.AbilitySet;
import ability.AbilityStatus;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.data.converter.ProtoMaps;

import camera.FormatMemory;
import connection.ConnectRequest;
import hover.FlightStatus;
import hover.GpsInfo;
import hover.HeartBeat;
import hover.HoverErrors;
import hover.HoverEvent;
import hover.HoverInfo;
import hover.InfoResponse;
import hover.OtaUpdate;
import hover.OtaUpdateResponse;
import hover.TimeConfig;
import hover.WifiConfig;

/**
 * Drone requests from JS and drone state to JS.
 */
public final class HoverResponseMapper {
    private HoverResponseMapper() {
    }

    /**
     * Like every from-map method here, unknown keys are ignored and a value of the wrong type
     * throws IllegalArgumentException.
     */
    public static ConnectRequest toConnect(ReadableMap map) {
        return ProtoMaps.fromMap(map, ConnectRequest.newBuilder());
    }

    public static FormatMemory toFormatMemory(ReadableMap map) {
        return ProtoMaps.fromMap(map, FormatMemory.newBuilder());
    }

    public static GpsInfo toGpsInfo(ReadableMap map) {
        return ProtoMaps.fromMap(map, GpsInfo.newBuilder());
    }

    public static TimeConfig toTimeConfig(ReadableMap map) {
        return ProtoMaps.fromMap(map, TimeConfig.newBuilder());
    }

    public static WifiConfig toWifiConfig(ReadableMap map) {
        return ProtoMaps.fromMap(map, WifiConfig.newBuilder());
    }

    public static OtaUpdate toOtaUpdate(ReadableMap map) {
        return ProtoMaps.fromMap(map, OtaUpdate.newBuilder());
    }

    /**
     * Like every to-map method here, the output carries every field, default values included, with
     * numbers as doubles and enums as names.
     */
    public static WritableNativeMap toHeartBeatMap(HeartBeat heartBeat) {
        return ProtoMaps.toMap(heartBeat);
    }

    public static WritableNativeMap toHoverEventMap(HoverEvent event) {
        return ProtoMaps.toMap(event);
    }

    public static WritableNativeMap toHoverInfoMap(HoverInfo info) {
        return ProtoMaps.toMap(info);
    }

    public static WritableNativeMap toInfoMap(InfoResponse response) {
        return ProtoMaps.toMap(response);
    }

    public static WritableNativeMap toOtaUpdateMap(OtaUpdateResponse response) {
        return ProtoMaps.toMap(response);
    }

    public static WritableNativeMap toHoverErrorsMap(HoverErrors errors) {
        return ProtoMaps.toMap(errors);
    }

    public static WritableNativeMap toFlightStatusMap(FlightStatus status) {
        return ProtoMaps.toMap(status);
    }

    /**
     * The lite ability set has no JSON form: its statuses as {action, reason} names.
     */
    public static WritableNativeMap toAbilityMap(AbilitySet abilitySet) {
        WritableNativeArray statuses = new WritableNativeArray();
        // An empty status list still yields a map with an empty status array.
        for (AbilityStatus status : abilitySet.getStatusList()) {
            WritableNativeMap item = new WritableNativeMap();
            // The enum constant names are sent rather than their numbers, so JavaScript compares
            // strings.
            item.putString("action", status.getAction().name());
            item.putString("reason", status.getReason().name());
            statuses.pushMap(item);
        }
        WritableNativeMap map = new WritableNativeMap();
        map.putArray("status", statuses);
        return map;
    }
}
