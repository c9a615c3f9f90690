/*
 * Reports the result of a start-follow-me request to a React Native callback. A reply is logged by
 * its success flag and sent as 0 plus the mapped result. A stream error is logged and passed to
 * the module's error helper with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import captain.CompositionResult;

import io.grpc.stub.StreamObserver;

class StartFollowMeObserver implements StreamObserver<CompositionResult> {
    final GRPCModule module;
    final Callback callback;

    StartFollowMeObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("StartFollowMe Failed: " + e.getMessage());
        module.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(CompositionResult response) {

        boolean isSuccess = response.getSuccess();
        FlightLogger.getInstance().logGrpc("StartFollowMe Response: " + (isSuccess ? "Successful" : "Failed"));
        // The 0 status is sent even when success is false, so the map carries the real outcome.
        callback.invoke(0, CaptainControlMapper.toMap(response));

    }

    @Override
    public void onCompleted() {
    }
}
