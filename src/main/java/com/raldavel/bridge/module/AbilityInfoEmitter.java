package com.raldavel.bridge.module;

import ability.AbilitySet;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

/**
 * Emits an AbilitySet as "RegisterAbilityInfo" only when it differs from the module's
 * tempAbilitySet, the last one emitted; only the first also answers the registration callback.
 */
class AbilityInfoEmitter implements StreamObserver<AbilitySet> {
    final GRPCModule module;
    final Callback callback;
    boolean responded;

    AbilityInfoEmitter(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
        this.responded = false;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logAbility("RegisterAbilityInfo Failed: " + error.getMessage());
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!this.responded) {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(AbilitySet abilitySet) {
        if (abilitySet.equals(this.module.tempAbilitySet)) {
            return;
        }
        this.module.tempAbilitySet = abilitySet;
        NativeMap map = HoverResponseMapper.toAbilityMap(abilitySet);
        FlightLogger.getInstance().logAbility("RegisterAbilityInfo Response: " + map.toString());
        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(GRPCModule.EVENT_REGISTER_ABILITY_INFO, map);
        if (!this.responded) {
            this.callback.invoke(0, HoverResponseMapper.toAbilityMap(abilitySet));
            this.responded = true;
        }
    }

    @Override
    public void onCompleted() {
    }
}
