package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.converter.TrackerConverter;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import tracker.TrackingEventResponse;

/**
 * Every response is logged and emitted as ReceivedTrackingEvent, but only the first one completes
 * the callback.
 */
class TrackingEventObserver implements StreamObserver<TrackingEventResponse> {
    final GRPCModule module;
    final Callback callback;
    boolean invoked;

    TrackingEventObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
        this.invoked = false; // a React Native callback may be invoked only once
    }

    @Override
    public void onError(Throwable e) {
        // Unlike the other observers, this error path writes nothing to the flight log.
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!invoked) {
            module.onGRPCError(callback, -1);
        }
    }

    @Override
    public void onNext(TrackingEventResponse response) {

        NativeMap trackEvent = TrackerConverter.toTrackingEventMap(response);
        FlightLogger.getInstance().logGrpc("TrackingEvent Response: " + trackEvent.toString());
        module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(GRPCModule.EVENT_TRACKING_EVENT, trackEvent);
        if (!invoked) {
            // A second map is built because the one already emitted was consumed by the bridge and
            // cannot be sent again.
            callback.invoke(0, TrackerConverter.toTrackingEventMap(response));
            invoked = true;
        }
    }

    @Override
    public void onCompleted() {
    }
}
