/*
 * Reports a captain command's outcome to JavaScript. A CompositionResult is logged by its success
 * flag and passed to the callback as code 0 with its mapped form, while a stream error is logged
 * and handed to the module's onGRPCError with -1. Completion does nothing.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import captain.CompositionResult;

/**
 * Hands the CompositionResult of a captain command to the JavaScript callback.
 */
class CaptainControlCallback implements StreamObserver<CompositionResult> {
    final GRPCModule module;
    final Callback callback;

    CaptainControlCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("CaptainControl Failed: " + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CompositionResult compositionResult) {
        FlightLogger.getInstance().logGrpc("CaptainControl Response: " + (compositionResult.getSuccess()? "Successful" : "Failed"));
        // Code 0 only means a result arrived; success or failure of the command travels inside the
        // map.
        this.callback.invoke(0,  CaptainControlMapper.toMap(compositionResult));
    }

    @Override
    public void onCompleted() {
    }
}
