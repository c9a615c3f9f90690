/*
 * Handles the reply to an info request: the reply is mapped and passed to the callback as (0,
 * map), and an error is reported through GRPCModule.onGRPCError with code -1, without logging.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.data.mapper.HoverResponseMapper;

import hover.InfoResponse;

import io.grpc.stub.StreamObserver;

class InfoObserver implements StreamObserver<InfoResponse> {
    final GRPCModule module;
    final Callback callback;

    InfoObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(InfoResponse response) {
        WritableNativeMap map = HoverResponseMapper.toInfoMap(response);
        this.callback.invoke(0, map);
    }

    @Override
    public void onCompleted() {
    }
}
