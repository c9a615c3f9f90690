/*
 * Receives Android location updates for LocationModule and forwards only those that the module's
 * isBetterLocation accepts against its currentLocation. An accepted fix is emitted to JavaScript
 * as onLocationChanged, carrying latitude, longitude, altitude and accuracy. A receiveCountryCode
 * event follows, carrying the country code the module derives from that fix. Only then does the
 * fix become the new currentLocation.
 */
package com.raldavel.bridge.module;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.WritableNativeMap;

/**
 * GPS Location Listener
 */
class GpsLocationListener implements LocationListener {
    final LocationModule locationModule;

    GpsLocationListener(LocationModule locationModule) {
        super();
        this.locationModule = locationModule;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null updates are ignored and leave currentLocation unchanged.
        if (location == null) {
            return;
        }
        if (this.locationModule.isBetterLocation(location, this.locationModule.currentLocation)) {
            WritableNativeMap locObj = new WritableNativeMap();
            locObj.putDouble("latitude", location.getLatitude());
            locObj.putDouble("longitude", location.getLongitude());
            locObj.putDouble("altitude", location.getAltitude());
            locObj.putDouble("accuracy", location.getAccuracy());
            Log.d(LocationModule.TAG, "onLocationChanged: " + locObj.toString());
            this.locationModule.emitGpsEvent("onLocationChanged", locObj);
            WritableNativeMap countryObj = new WritableNativeMap();
            countryObj.putString("code", this.locationModule.getCountryFromLocation(this.locationModule.mContext, location));
            this.locationModule.emitGpsEvent("receiveCountryCode", countryObj);
            // This assignment runs after both events, so the next comparison uses this fix. A
            // rejected fix never replaces the stored one.
            this.locationModule.currentLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(LocationModule.TAG, "onStatusChanged: " + provider);
    }
}
