package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import common.CommandResult;

import p.a.c.f_2;

/**
 * Time-config observer: success forwards the command ack; any error reaches JS as -1.
 */
class SetTimeConfigObserver implements f_2<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    SetTimeConfigObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().log("setTimeConfig Failed: " + error.getMessage());
        // The error detail is only logged; JS always gets -1.
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void a(CommandResult result) {
        FlightLogger.getInstance().log("setTimeConfig Successful");
        this.module.sendCommandAck(result.getAck(), this.callback);
    }

    @Override
    public void a() {

    }
}
