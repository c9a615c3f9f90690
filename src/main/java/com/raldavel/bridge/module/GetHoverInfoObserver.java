/*
 * Handles the single reply to a GetHoverInfo gRPC call. A reply is logged and passed to the
 * callback as (0, map); an error is logged and reported through GRPCModule.onGRPCError with code
 * -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import hover.HoverInfo;

import io.grpc.stub.StreamObserver;

class GetHoverInfoObserver implements StreamObserver<HoverInfo> {
    final GRPCModule module;
    final Callback callback;

    GetHoverInfoObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logDefault("GetHoverInfo Failed: " + error.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(HoverInfo hoverInfo) {
        FlightLogger.getInstance().logDefault("GetHoverInfo Successful: " + HoverResponseMapper.toHoverInfoMap(hoverInfo));
        // A second map is built from the same message for the callback, separate from the one used
        // in the log line.
        this.callback.invoke(0, HoverResponseMapper.toHoverInfoMap(hoverInfo));
    }

    @Override
    public void onCompleted() {

    }
}
