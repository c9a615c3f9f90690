/*
 * Builds the media server and FPV command messages from JavaScript maps by hand. Each copies one
 * string field.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;

import mediaserver.FpvCommand;
import mediaserver.MediaServerCommand;

/**
 * The media server and FPV commands JavaScript sends over the USB link.
 */
public class CommandConverter {
    public static MediaServerCommand toMediaServerCommand(ReadableMap map) {
        MediaServerCommand.Builder builder = MediaServerCommand.newBuilder();
        // Only the key's presence is checked. A missing key leaves the field at its protobuf
        // default, and any other keys in the map are ignored.
        if (map.hasKey("streamFile")) {
            builder.setStreamFile(map.getString("streamFile"));
        }
        return builder.build();
    }

    public static FpvCommand toFpvCommand(ReadableMap map) {
        FpvCommand.Builder builder = FpvCommand.newBuilder();
        if (map.hasKey("videoFile")) {
            builder.setVideoFile(map.getString("videoFile"));
        }
        return builder.build();
    }
}
