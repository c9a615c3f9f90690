/*
 * Handles the reply to an OTA update request. The reply is mapped, logged and passed to the
 * callback as (0, map); an error is logged and reported through GRPCModule.onGRPCError with code
 * -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import hover.OtaUpdateResponse;

import io.grpc.stub.StreamObserver;

class OtaUpdateObserver implements StreamObserver<OtaUpdateResponse> {
    final GRPCModule module;
    final Callback callback;

    OtaUpdateObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logDefault("otaUpdate Failed: " + error.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(OtaUpdateResponse response) {
        NativeMap map = HoverResponseMapper.toOtaUpdateMap(response);
        FlightLogger.getInstance().logDefault("otaUpdate Response: " + map.toString());
        // The map written to the log is the same one passed to the callback.
        this.callback.invoke(0, map);
    }

    @Override
    public void onCompleted() {

    }
}
