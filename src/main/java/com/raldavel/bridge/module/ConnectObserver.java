/*
 * Reports the outcome of a connect call to JavaScript through a React Native callback. A reply
 * invokes the callback with 0 and a map holding client_id, boot_id, is_first_client and
 * force_update copied from the response. A stream error logs its message and goes to the module's
 * error helper with -1. Stream completion does nothing, since the reply has already answered.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.raldavel.service.log.FlightLogger;

import connection.ConnectResponse;

import io.grpc.stub.StreamObserver;

class ConnectObserver implements StreamObserver<ConnectResponse> {
    final GRPCModule module;
    final Callback callback;

    ConnectObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("Connect Failed: " + e.getMessage());
        module.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(ConnectResponse response) {
        FlightLogger.getInstance().logGrpc("Connect: Successful");
        WritableNativeMap clientInfo = new WritableNativeMap();

        clientInfo.putInt("client_id", response.getClientId());
        clientInfo.putInt("boot_id", response.getBootId());
        clientInfo.putBoolean("is_first_client", response.getIsFirstClient());
        clientInfo.putBoolean("force_update", response.getForceUpdate());

        callback.invoke(0, clientInfo);
    }

    @Override
    public void onCompleted() {
    }
}
