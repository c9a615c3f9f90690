/*
 * Converts calibration requests from JavaScript maps, and calibration results back to maps,
 * through ProtoMaps.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import calibration.Calibrate;
import calibration.CalibrateResult;

/**
 * Calibration request from JS and its results to JS.
 */
public final class CalibrateConverter {
    private CalibrateConverter() {
    }

    /**
     * Map keys that Calibrate lacks are ignored. A value that fits no field throws
     * IllegalArgumentException.
     */
    public static Calibrate toCalibrate(ReadableMap map) {
        return ProtoMaps.fromMap(map, Calibrate.newBuilder());
    }

    public static WritableNativeMap toMap(CalibrateResult result) {
        return ProtoMaps.toMap(result);
    }
}
