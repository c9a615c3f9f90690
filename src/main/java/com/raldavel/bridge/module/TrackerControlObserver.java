/*
 * Turns a tracker-control reply into a one-field map for a React Native callback. A reply is
 * logged and sent with status 0, while a stream error is logged and routed through the module's
 * error helper with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import tracker.TrackerControlResponse;

class TrackerControlObserver implements StreamObserver<TrackerControlResponse> {
    final GRPCModule module;
    final Callback callback;

    TrackerControlObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("TrackerControl Failed: " + e.getMessage());
        module.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(TrackerControlResponse response) {
        WritableNativeMap result = new WritableNativeMap();
        // Only the success flag is forwarded, under the key isSuccess, and status 0 is sent even
        // when that flag is false.
        result.putBoolean("isSuccess", response.getSuccess());
        FlightLogger.getInstance().logGrpc("TrackerControl Response: " + response.getSuccess());
        callback.invoke(0, result);
    }

    @Override
    public void onCompleted() {
    }
}
