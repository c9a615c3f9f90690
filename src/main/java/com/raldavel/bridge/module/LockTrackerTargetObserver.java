/*
 * Passes the outcome of a lock-tracker-target request to a React Native callback. A reply logs
 * whether it succeeded and invokes the callback with 0 and the mapped result. A stream error logs
 * its message and goes to the module's error helper with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import captain.CompositionResult;

import io.grpc.stub.StreamObserver;

class LockTrackerTargetObserver implements StreamObserver<CompositionResult> {
    final GRPCModule module;
    final Callback callback;

    LockTrackerTargetObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("LockTrackerTarget Failed: " + e.getMessage());
        module.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(CompositionResult response) {

        boolean isSuccess = response.getSuccess();
        FlightLogger.getInstance().logGrpc("LockTrackerTarget Response: " + (isSuccess ? "Successful" : "Failed"));
        // Status 0 only means that a reply arrived, so a false success flag travels inside the
        // map.
        callback.invoke(0, CaptainControlMapper.toMap(response));

    }

    @Override
    public void onCompleted() {
    }
}
