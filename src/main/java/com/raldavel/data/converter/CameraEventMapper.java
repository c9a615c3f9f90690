/*
 * Turns a camera event into a JavaScript map through ProtoMaps, including default-valued fields.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.WritableNativeMap;

import camera.CameraEvent;

/**
 * Camera events to JS.
 */
public final class CameraEventMapper {
    private CameraEventMapper() {
    }

    public static WritableNativeMap toMap(CameraEvent event) {
        return ProtoMaps.toMap(event);
    }
}
