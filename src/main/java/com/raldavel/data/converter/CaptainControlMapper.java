/*
 * Builds the captain, composition, follow-me, trajectory-follow and stick (rocker) control
 * messages from JavaScript maps. It also turns composition results, captain request results and
 * captain info responses back into maps. Each method is a single ProtoMaps call, so map keys
 * follow each message's protobuf JSON field names, keys the message lacks are ignored, and a
 * mistyped value surfaces as IllegalArgumentException.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import captain.CaptainControl;
import captain.CaptainInfoResponse;
import captain.CaptainRequest;
import captain.CaptainRequestResult;
import captain.Composition;
import captain.CompositionResult;
import captain.FollowMe;
import captain.TrajectoryFollow;
import captain.TrajectoryFollowControl;
import control.RockerControlCommand;

/**
 * Captain, shot and stick messages between JS and the drone.
 */
public final class CaptainControlMapper {
    private CaptainControlMapper() {
    }

    public static CaptainControl toCaptainControl(ReadableMap map) {
        return ProtoMaps.fromMap(map, CaptainControl.newBuilder());
    }

    public static CaptainRequest toCaptainRequest(ReadableMap map) {
        return ProtoMaps.fromMap(map, CaptainRequest.newBuilder());
    }

    public static Composition toComposition(ReadableMap map) {
        return ProtoMaps.fromMap(map, Composition.newBuilder());
    }

    public static FollowMe toFollowMe(ReadableMap map) {
        return ProtoMaps.fromMap(map, FollowMe.newBuilder());
    }

    public static TrajectoryFollow toTrajectoryFollow(ReadableMap map) {
        return ProtoMaps.fromMap(map, TrajectoryFollow.newBuilder());
    }

    public static TrajectoryFollowControl toTrajectoryFollowControl(ReadableMap map) {
        return ProtoMaps.fromMap(map, TrajectoryFollowControl.newBuilder());
    }

    /**
     * Stick commands go through the same round trip as the rest: on every call the map is
     * serialized by Gson and parsed by JsonFormat.
     */
    public static RockerControlCommand toRockerControlCommand(ReadableMap map) {
        return ProtoMaps.fromMap(map, RockerControlCommand.newBuilder());
    }

    public static WritableNativeMap toMap(CompositionResult result) {
        return ProtoMaps.toMap(result);
    }

    public static WritableNativeMap toMap(CaptainRequestResult result) {
        return ProtoMaps.toMap(result);
    }

    /**
     * Output holds every field, default values included, with numbers as doubles and 64-bit
     * integers as strings.
     */
    public static WritableNativeMap toCaptainInfoMap(CaptainInfoResponse response) {
        return ProtoMaps.toMap(response);
    }
}
