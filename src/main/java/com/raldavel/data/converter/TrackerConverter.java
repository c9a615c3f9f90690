/*
 * Converts tracker control from a JavaScript map, and tracking event responses to maps, through
 * ProtoMaps. Unknown input keys are ignored.
 */
package com.raldavel.data.converter;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tracker.TrackerControl;
import tracker.TrackingEventResponse;

/**
 * Tracker control from JS and tracking events to JS.
 */
public final class TrackerConverter {
    private TrackerConverter() {
    }

    public static TrackerControl toTrackerControl(ReadableMap map) {
        return ProtoMaps.fromMap(map, TrackerControl.newBuilder());
    }

    public static WritableNativeMap toTrackingEventMap(TrackingEventResponse response) {
        return ProtoMaps.toMap(response);
    }
}
