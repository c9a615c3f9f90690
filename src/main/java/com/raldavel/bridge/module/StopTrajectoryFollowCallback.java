/*
 * Relays the outcome of a stop-trajectory-follow gRPC call to a React Native callback. A
 * CompositionResult is logged and passed on with first argument 0 as a CaptainControlMapper map,
 * and a stream error is logged and passed to GRPCModule with code -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import captain.CompositionResult;
import io.grpc.stub.StreamObserver;

class StopTrajectoryFollowCallback implements StreamObserver<CompositionResult> {
    final GRPCModule grpcModule;
    final Callback callback;

    StopTrajectoryFollowCallback(GRPCModule module, Callback cb) {
        grpcModule = module;
        callback = cb;
    }
    @Override
    public void onCompleted() {
        /* ignore */
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("StopTrajectoryFollow Failed: " + e.getMessage());
        grpcModule.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(CompositionResult compositionResult) {
        // The log says "Successful" or "Failed" depending only on getSuccess; the callback is
        // invoked either way.
        FlightLogger.getInstance().logGrpc("StopTrajectoryFollow Response: " + (compositionResult.getSuccess() ? "Successful" : "Failed"));
        callback.invoke(0, CaptainControlMapper.toMap(compositionResult));
    }
}
