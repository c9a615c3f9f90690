/*
 * Converts a drone configuration from a JavaScript map, and its result back to a map, both through
 * ProtoMaps.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import drone.DroneConfig;
import drone.DroneConfigResult;

/**
 * Drone settings from JS and their result to JS.
 */
public final class DroneConfigConverter {
    private DroneConfigConverter() {
    }

    /**
     * Keys that DroneConfig lacks are ignored, not rejected.
     */
    public static DroneConfig toDroneConfig(ReadableMap map) {
        return ProtoMaps.fromMap(map, DroneConfig.newBuilder());
    }

    public static WritableNativeMap toMap(DroneConfigResult result) {
        return ProtoMaps.toMap(result);
    }
}
