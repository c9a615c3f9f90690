/*
 * Forwards the outcome of a composition control call to a JavaScript callback. onNext logs
 * Successful or Failed according to getSuccess() and sends the map built by CaptainControlMapper.
 * onError logs the message and defers to onGRPCError with -1, and onCompleted does nothing.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import captain.CompositionResult;

class CompositionControlCallback implements StreamObserver<CompositionResult> {
    final GRPCModule module;
    final Callback callback;

    CompositionControlCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("CompositionControl Failed: " + e.getMessage());
        // -1 marks the error path and differs from the 0 used by onNext, so the JavaScript side
        // can tell the two apart.
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CompositionResult compositionResult) {
        // getSuccess() only picks the log text; a failed result is still delivered with 0.
        FlightLogger.getInstance().logGrpc("CompositionControl Response: " + (compositionResult.getSuccess()? "Successful" : "Failed"));
        this.callback.invoke(0,  CaptainControlMapper.toMap(compositionResult));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }

}
