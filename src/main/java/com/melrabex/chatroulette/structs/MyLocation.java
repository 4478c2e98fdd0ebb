package com.melrabex.chatroulette.structs;

/**
 * Where the device is, as a location lookup answered it: coordinates, the two-letter country
 * code c, a place code (region or city) and a place name.
 */
public final class MyLocation {
    public final double lat;
    public final double lng;
    public final String c;
    /** The same two-letter country code, under the name the lookups check. */
    public final String countryCode;
    public final String code;
    public final String name;

    public MyLocation(double lat, double lng, String c, String code, String name) {
        this.lat = lat;
        this.lng = lng;
        this.c = c;
        this.countryCode = c;
        this.code = code;
        this.name = name;
    }
}
