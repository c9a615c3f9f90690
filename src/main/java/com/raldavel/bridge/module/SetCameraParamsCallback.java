/*
 * Relays the result of a set-camera-parameters gRPC call to a React Native callback. A received
 * CommandResult's ack goes to GRPCModule.sendCommandAck together with the callback, and a stream
 * error is logged and passed to GRPCModule with code -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import command.CommandResult;
import io.grpc.stub.StreamObserver;

class SetCameraParamsCallback implements StreamObserver<CommandResult> {
    final GRPCModule grpcModule;
    final Callback callback;

    SetCameraParamsCallback(GRPCModule module, Callback cb) {
        grpcModule = module;
        callback = cb;
    }
    @Override
    public void onCompleted() {
        /* ignore */
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("SetCameraParams Failed: " + e.getMessage());
        grpcModule.onGRPCError(callback, -1);
    }

    @Override
    public void onNext(CommandResult commandResult) {
        // This is logged as successful before the result is checked; a null result only skips the
        // ack forwarding, so the callback is not invoked from onNext.
        FlightLogger.getInstance().logGrpc("SetCameraParam: Successful");
        if (commandResult != null) {
            grpcModule.sendCommandAck(commandResult.getAck(), callback);
        }
    }
}
