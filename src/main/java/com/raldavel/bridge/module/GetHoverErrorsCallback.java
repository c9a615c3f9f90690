/*
 * Answers a single GetHoverErrors request. The errors are mapped and passed to the callback with
 * code 0, a stream error is logged and sent through onGRPCError with -1, and completion does
 * nothing.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import hover.HoverErrors;

import io.grpc.stub.StreamObserver;

/**
 * One-shot request for the drone's current errors; the result goes to the callback as code 0
 * plus a map.
 */
class GetHoverErrorsCallback implements StreamObserver<HoverErrors> {
    final GRPCModule module;
    final Callback callback;

    GetHoverErrorsCallback(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logGrpc("GetHoverErrors Failed: " + error.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(HoverErrors errors) {
        // Unlike HoverErrorEmitter, nothing is emitted as an event; only the callback sees the
        // result.
        this.callback.invoke(0, HoverResponseMapper.toHoverErrorsMap(errors));
    }

    @Override
    public void onCompleted() {
    }
}
