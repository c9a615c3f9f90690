/*
 * Relays a lock-tracking-target reply to a React Native callback. Each reply is logged as
 * successful or failed and then sent as 0 plus the mapped result. Stream errors are logged and
 * handed to the module's error helper with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import captain.CompositionResult;

import io.grpc.stub.StreamObserver;

class LockTrackingTargetObserver implements StreamObserver<CompositionResult> {
    final GRPCModule module;
    final Callback callback;

    LockTrackingTargetObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("LockTrackingTarget Failed: " + e.getMessage());
        module.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(CompositionResult response) {

        boolean isSuccess = response.getSuccess();
        FlightLogger.getInstance().logGrpc("LockTrackingTarget Response: " + (isSuccess ? "Successful" : "Failed"));

        // The callback gets 0 whether or not success is set, so JavaScript must read the outcome
        // from the map.
        callback.invoke(0, CaptainControlMapper.toMap(response));

    }

    @Override
    public void onCompleted() {
    }
}
