/*
 * Converts camera parameters and session info between JavaScript maps and protobuf messages in
 * both directions, all through ProtoMaps. Output maps include default-valued fields and give
 * numbers as doubles.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import camera.CameraParam;
import camera.SessionInfo;

/**
 * Camera parameters and sessions between JS and the drone.
 */
public final class CameraParamConverter {
    private CameraParamConverter() {
    }

    public static CameraParam toCameraParam(ReadableMap map) {
        return ProtoMaps.fromMap(map, CameraParam.newBuilder());
    }

    /**
     * Keys SessionInfo lacks are skipped rather than rejected.
     */
    public static SessionInfo toSession(ReadableMap map) {
        return ProtoMaps.fromMap(map, SessionInfo.newBuilder());
    }

    public static WritableNativeMap toMap(CameraParam param) {
        return ProtoMaps.toMap(param);
    }

    public static WritableNativeMap toMap(SessionInfo session) {
        return ProtoMaps.toMap(session);
    }
}
