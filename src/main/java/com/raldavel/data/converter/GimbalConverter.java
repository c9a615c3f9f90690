/*
 * Builds a Gimbal message from a JavaScript map through ProtoMaps, ignoring unknown keys.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;

import gimbal.Gimbal;

/**
 * Gimbal angles from JS.
 */
public final class GimbalConverter {
    private GimbalConverter() {
    }

    public static Gimbal toGimbal(ReadableMap map) {
        return ProtoMaps.fromMap(map, Gimbal.newBuilder());
    }
}
