/*
 * Receives the gRPC heartbeat stream. Each heartbeat stores its arrival time in
 * GRPCModule.lastHeartBeatTime, which ManualControlTask reads to decide whether to send stick
 * commands, and is emitted to JS as GRPCModule.EVENT_REGISTER_HEART_BEAT. Errors go to
 * GRPCModule.onGRPCError with a numeric code.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.mapper.HoverResponseMapper;

import hover.HeartBeat;

import io.grpc.stub.StreamObserver;
import io.grpc.Status;

class HeartBeatObserver implements StreamObserver<HeartBeat> {
    final GRPCModule module;
    final Callback callback;

    HeartBeatObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        // A non-null error is turned into a numeric code via Status; null falls back to -1.
        if (error != null) {
            Status status = Status.fromThrowable(error);
            // The numeric gRPC status code is passed on, for example 14 for UNAVAILABLE.
            this.module.onGRPCError(this.callback, status.getCode().value());
        } else {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(HeartBeat heartBeat) {
        // Refreshed before emitting; ManualControlTask stops sending stick commands once this is
        // 3000 ms or more old.
        this.module.lastHeartBeatTime = System.currentTimeMillis();
        WritableNativeMap map = HoverResponseMapper.toHeartBeatMap(heartBeat);
        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(GRPCModule.EVENT_REGISTER_HEART_BEAT, map);
    }

    @Override
    public void onCompleted() {

    }
}
