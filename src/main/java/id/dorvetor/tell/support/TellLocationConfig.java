/*
 * Singleton holding one fixed default location: a LatLng center, the same coordinates as separate
 * latitude and longitude values in degrees, and a place name. Every value is assigned once in the
 * static initializer. Latitude, longitude and the name are read through instance getters on
 * INSTANCE that return the static fields.
 */
package id.dorvetor.tell.support;

import com.google.android.gms.maps.model.LatLng;

/**
 *
 * Objective: Default geolocation of the application
 *
 **/

public final class TellLocationConfig {
    private static final LatLng center;
    private static double longitude;
    private static double latitude;
    private static String locationName;
    public static final TellLocationConfig INSTANCE;

    public final double getLongitude() {
        return longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final String getLocationName() {
        return locationName;
    }

    private TellLocationConfig() {
    }

    static {
        TellLocationConfig instance = new TellLocationConfig();
        INSTANCE = instance;
        // The center and the separate latitude and longitude repeat one coordinate pair, so they
        // must be edited together to stay in agreement.
        center = new LatLng(-6.16442D, 106.82662D);
        longitude = 106.82662D;
        latitude = -6.16442D;
        locationName = "Kebon Kelapa";
    }
}
