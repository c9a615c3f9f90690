/*
 * Returns the CompositionResult of a stop-composition call to JavaScript through
 * CaptainControlMapper, logging Successful or Failed first. On a gRPC error, the message is logged
 * and the callback goes to onGRPCError with -1. Stream completion is ignored.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import captain.CompositionResult;

class StopCompositionCallback implements StreamObserver<CompositionResult> {
    final GRPCModule module;
    final Callback callback;

    StopCompositionCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("StopComposition Failed: " + e.getMessage());
        // -1 is the error status here, against the 0 that onNext sends, so callers can tell the
        // two paths apart.
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CompositionResult compositionResult) {
        // A failed result still reaches the callback with 0; getSuccess() affects only the log line.
        FlightLogger.getInstance().logGrpc("StopComposition Response: " + (compositionResult.getSuccess()? "Successful" : "Failed"));
        this.callback.invoke(0,  CaptainControlMapper.toMap(compositionResult));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }

}
