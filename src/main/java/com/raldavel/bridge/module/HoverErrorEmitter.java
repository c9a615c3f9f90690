/*
 * Forwards a HoverErrors stream to JavaScript: every update is logged and emitted, with no check
 * against the last value of the kind FlightStatusObserver and AbilityInfoEmitter make. The
 * responded flag ties the registration callback to the first update, and an error reaches
 * onGRPCError only while that callback is still unanswered.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import hover.HoverErrors;

import io.grpc.stub.StreamObserver;

/**
 * Each HoverErrors is emitted as "RegisterHoverError"; only the first also answers the
 * registration callback.
 */
class HoverErrorEmitter implements StreamObserver<HoverErrors> {
    final GRPCModule module;
    final Callback callback;
    /**
     * Set once the callback has been invoked and never cleared, so later updates only emit.
     */
    boolean responded;

    HoverErrorEmitter(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
        this.responded = false;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logGrpc("RegisterHoverError Failed: " + error.getMessage());
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!this.responded) {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(HoverErrors errors) {
        NativeMap map = HoverResponseMapper.toHoverErrorsMap(errors);
        FlightLogger.getInstance().logGrpc("RegisterHoverError Response: " + map.toString());
        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(GRPCModule.EVENT_REGISTER_HOVER_ERROR, map);
        if (!this.responded) {
            // A second map is built for the callback instead of reusing the one just emitted.
            this.callback.invoke(0, HoverResponseMapper.toHoverErrorsMap(errors));
            this.responded = true;
        }
    }

    @Override
    public void onCompleted() {
    }
}
