package id.dorvetor.tell.ads.listener;

/**
 * Callbacks of MapLocationHelper: the location permission was refused, or a place was picked on
 * the map with its resolved address.
 */
public interface CoordinateListener {
    void onReset();

    void onLocationChanged(double latitude, double longitude, String address);
}
