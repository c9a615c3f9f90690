package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.converter.CalibrateConverter;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import calibration.CalibrateResult;

/**
 * Each result passed to onNext is emitted as RegisterCalibrateEvent, but only the first answers
 * the callback.
 */
class CalibrateResponseCallback implements StreamObserver<CalibrateResult> {
    final GRPCModule module;
    final Callback callback;
    boolean invoked;

    CalibrateResponseCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
        invoked = false;
    }

    @Override
    public void onError(Throwable e) {
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!this.invoked) {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(CalibrateResult response) {
        NativeMap calibrateResult = CalibrateConverter.toMap(response);
        FlightLogger.getInstance().logGrpc("Calibrate Response:" + calibrateResult.toString());

        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(GRPCModule.EVENT_REGISTER_CALIBRATE, calibrateResult);

        // A React Native callback may be invoked only once, so later results reach JavaScript only
        // through the event.
        if (!invoked) {
            // A fresh map is built because the one handed to emit cannot be sent across the bridge
            // again.
            this.callback.invoke(0, CalibrateConverter.toMap(response));
            invoked = true;
        }
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
