/*
 * Converts GES data from a JavaScript map and GES info to a map, both through ProtoMaps and the
 * messages' JSON field names.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ges.GesData;
import ges.GesInfo;

/**
 * GES data from JS and GES info to JS.
 */
public final class GesDataConverter {
    private GesDataConverter() {
    }

    public static GesData toGesData(ReadableMap map) {
        return ProtoMaps.fromMap(map, GesData.newBuilder());
    }

    public static WritableNativeMap toMap(GesInfo info) {
        return ProtoMaps.toMap(info);
    }
}
