/*
 * Copies a FlyZoneData message field by field into the nested map JavaScript reads. The map holds
 * a version and a zones array, and each zone has its id, name, level, centre, radius, maximum
 * height and polygon points. Unlike the ProtoMaps-based converters, it names each key itself, so
 * any zone field not copied here is absent from the output.
 */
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
            // A zone without points still gets an empty points array, never a missing key.
            WritableNativeArray points = new WritableNativeArray();
            for (Point point : zone.getPointsList()) {
                WritableNativeMap pointMap = new WritableNativeMap();
                pointMap.putDouble("latitude", point.getLatitude());
                pointMap.putDouble("longitude", point.getLongitude());
                points.pushMap(pointMap);
            }
            WritableNativeMap zoneMap = new WritableNativeMap();
            // Integers stay ints here, whereas ProtoMaps would turn them into doubles.
            zoneMap.putInt("id", zone.getId());
            zoneMap.putString("name", zone.getName());
            zoneMap.putInt("level", zone.getLevel());
            zoneMap.putDouble("latitude", zone.getLatitude());
            zoneMap.putDouble("longitude", zone.getLongitude());
            zoneMap.putDouble("radius", zone.getRadius());
            zoneMap.putArray("points", points);
            zoneMap.putDouble("maxHeight", zone.getMaxHeight());
            zones.pushMap(zoneMap);
        }
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("version", data.getVersion());
        map.putArray("zones", zones);
        return map;
    }
}
