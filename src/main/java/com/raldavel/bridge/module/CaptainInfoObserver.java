package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import captain.CaptainInfoResponse;

import io.grpc.stub.StreamObserver;

/**
 * Each response is logged and emitted to JavaScript as ReceivedCaptainInfoEvent, and only the
 * first one also completes the callback.
 */
class CaptainInfoObserver implements StreamObserver<CaptainInfoResponse> {
    final GRPCModule module;
    final Callback callback;
    boolean invoked;

    CaptainInfoObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
        this.invoked = false; // a React Native callback may be invoked only once
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logCaptain("CaptainInfo Response: " + e.getMessage());
        // Success results pass 0 as the first callback argument, and this error path passes -1.
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!invoked) {
            module.onGRPCError(callback, -1);
        }
    }

    @Override
    public void onNext(CaptainInfoResponse response) {

        FlightLogger.getInstance().logCaptain("CaptainInfo Response: " + CaptainControlMapper.toCaptainInfoMap(response).toString());
        // Each bridge call gets a freshly built map, because a native map sent over the bridge
        // cannot be sent again.
        module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(GRPCModule.EVENT_CAPTAIN_INFO, CaptainControlMapper.toCaptainInfoMap(response));
        // Later responses still reach JavaScript through the event.
        if (!invoked) {
            callback.invoke(0, CaptainControlMapper.toCaptainInfoMap(response));
            invoked = true;
        }
    }

    @Override
    public void onCompleted() {
    }
}
