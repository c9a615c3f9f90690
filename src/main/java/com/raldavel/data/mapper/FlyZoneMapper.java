package com.raldavel.data.mapper;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import flyzone.FlyZone;
import flyzone.FlyZoneData;
import flyzone.Point;

/**
 * Turns a parsed fly-zone file into the map JavaScript reads.
 */
public class FlyZoneMapper {
    public static WritableNativeMap toMap(FlyZoneData data) {
        WritableNativeArray zones = new WritableNativeArray();
        for (FlyZone zone : data.getZonesList()) {
            WritableNativeArray points = new WritableNativeArray();
            for (Point point : zone.getPointsList()) {
                WritableNativeMap p = new WritableNativeMap();
                p.putDouble("latitude", point.getLatitude());
                p.putDouble("longitude", point.getLongitude());
                points.pushMap(p);
            }
            WritableNativeMap z = new WritableNativeMap();
            z.putInt("id", zone.getId());
            z.putString("name", zone.getName());
            z.putInt("level", zone.getLevel());
            z.putDouble("latitude", zone.getLatitude());
            z.putDouble("longitude", zone.getLongitude());
            z.putDouble("radius", zone.getRadius());
            z.putArray("points", points);
            z.putDouble("maxHeight", zone.getMaxHeight());
            zones.pushMap(z);
        }
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("version", data.getVersion());
        map.putArray("zones", zones);
        return map;
    }
}
