/*
 * Turns a CaptainInfo message into a JavaScript map through ProtoMaps, including default-valued
 * fields.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.WritableNativeMap;

import info.CaptainInfo;

/**
 * Battery info to JS.
 */
public final class CaptainInfoMapper {
    private CaptainInfoMapper() {
    }

    public static WritableNativeMap toMap(CaptainInfo info) {
        return ProtoMaps.toMap(info);
    }
}
