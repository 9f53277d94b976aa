/*
 * Lets the user pick a point on a Google Maps MapFragment, using the fused location provider for
 * the device position, and turns that point into a place name saved in AppPreferences.
 * Construction reads the stored coordinates, requests the map asynchronously and builds the
 * GoogleApiClient; the map-ready callback then configures the map once location permission is
 * held. Location fixes, camera moves and marker clicks all update the shared latitude/longitude
 * fields and redraw the single marker, and fixes and marker clicks also run resolveAddress, which
 * writes coordinates, district, town and country to preferences. The host must forward
 * connect/disconnect, onActivityResult and onRequestPermissionsResult, and must set the
 * CoordinateListener before a marker click or permission denial arrives.
 */
package id.dorvetor.tell.ads

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.util.Log
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import id.dorvetor.tell.R
import id.dorvetor.tell.ads.listener.CoordinateListener
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.support.TellLocationConfig
import id.dorvetor.tell.support.click.TellUtils
import java.io.IOException
import java.util.Locale

class MapLocationHelper constructor(private val activity: Activity, mapFragmentId: Int) {

    /**
     * Only decides whether the map's my-location button is shown; setupMap reads it, so set it
     * before the map becomes ready.
     */
    private var myLocationEnabled: Boolean = false
    private var address: String = TellLocationConfig.INSTANCE.locationName
    /**
     * Set by camera changes and the my-location button; a new location fix reads it to decide
     * whether to resolve the address.
     */
    private var centerPending: Boolean = false
    private lateinit var googleApiClient: GoogleApiClient
    private var latitude: Double = TellLocationConfig.INSTANCE.latitude
    private var longitude: Double = TellLocationConfig.INSTANCE.longitude
    private lateinit var locationRequest: LocationRequest
    /**
     * Being lateinit, reading it before setMapsManagerListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapsManagerListener: CoordinateListener

    /**
     * False until the first camera change after setupMap; only used to pick the marker icon for
     * that change.
     */
    private var mapInteracting = false
    /**
     * Assigned in onMapReady; any call that touches the map before then throws because the
     * property is lateinit.
     */
    private lateinit var googleMap: GoogleMap

    private val markerIcon: Int = R.drawable.ic_request_location

    /**
     * Resolves an address for [latLng] and stores it in the preferences.
     *
     * @param latLng coordinates to resolve
     */
    private fun resolveAddress(latLng: LatLng): String {
        // Coordinates are stored as strings, and normalizeCoordinates then swaps any comma for a
        // dot so init can parse them back.
        AppPreferences.accessor.longitude = latLng.longitude.toString()
        AppPreferences.accessor.latitude = latLng.latitude.toString()
        normalizeCoordinates()

        // When the stored email matches the tell_email resource, geocoding is skipped and
        // district, country and town all get the baba_mansion string.
        if (activity.getString(R.string.tell_email).equals(AppPreferences.accessor.email, ignoreCase = true)) {
            address = activity.getString(R.string.baba_mansion)
            AppPreferences.accessor.district = address
            AppPreferences.accessor.country = activity.getString(R.string.baba_mansion)
            AppPreferences.accessor.town = activity.getString(R.string.baba_mansion)
            return address

        } else {
            val geocoder = Geocoder(activity, Locale.getDefault())
            try {
                // A synchronous Geocoder lookup, limited to one result.
                val listAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                if (listAddresses != null && listAddresses.size > 0) {
                    if (listAddresses[0].subLocality != null) {
                        // Fallback order is subLocality, then locality, then subAdminArea,
                        // skipping empty or "unknown" values; for example subLocality "" and
                        // locality "X" gives "X". A null subLocality leaves address at its
                        // previous value.
                        address = if (!listAddresses[0].subLocality.equals("", ignoreCase = true)
                                && !listAddresses[0].subLocality.equals(activity.getString(R.string.text_unknown), ignoreCase = true)) {
                            listAddresses[0].subLocality
                        } else if (!listAddresses[0].locality.equals("", ignoreCase = true) && !listAddresses[0].locality.equals(activity.getString(R.string.text_unknown), ignoreCase = true)) {
                            listAddresses[0].locality
                        } else listAddresses[0].subAdminArea
                    }
                    AppPreferences.accessor.country = listAddresses[0].countryName?: ""
                    // Town is written only when subAdminArea is non-null; an empty value is stored
                    // as the text_unknown string.
                    listAddresses[0].subAdminArea?.apply {
                        when {
                            equals("", ignoreCase = true) -> AppPreferences.accessor.town = activity.getString(R.string.text_unknown)
                            else -> AppPreferences.accessor.town = listAddresses[0].subAdminArea?: activity.getString(R.string.text_unknown)
                        }
                    }

                    // District gets the current address, even when the branches above kept the old
                    // one.
                    AppPreferences.accessor.district = address
                }
            } catch (e: IOException) {
                // On an IOException the coordinates are already saved, but address and the other
                // fields keep their previous values.
                e.printStackTrace()
            }

        }
        return address
    }

    /**
     * clear() removes every marker first, so the map shows at most one pin.
     */
    private fun addMarker(pinRes: Int) {
        val position = LatLng(latitude, longitude)
        val options = MarkerOptions()
        options.position(position)
        options.icon(BitmapDescriptorFactory.fromResource(pinRes))
        googleMap.clear()
        googleMap.addMarker(options).showInfoWindow()
    }

    private fun createApiClient(context: Context) {
        googleApiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build()
        // High accuracy with a 100 ms interval, but locationCallback unregisters after its first
        // fix, so each request yields one position.
        locationRequest = LocationRequest.create().apply {
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            setInterval(100L)
        }
    }

    private fun startResolution(status: Status) {
        try {
            // The outcome arrives in the activity's onActivityResult, which must pass it on to
            // this class.
            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
        } catch (sendEx: IntentSender.SendIntentException) {
            sendEx.printStackTrace()
        }

    }

    fun getLongitude(): Double {
        return longitude
    }

    fun setLongitude(longitude: Double) {
        this.longitude = longitude
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            startLocationUpdates()
        } else if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_CANCELED) {
            // If the user declined to change settings, the map centers on the stored coordinates;
            // moveToLocation ignores them when both are zero.
            moveToLocation(LatLng(latitude, longitude), true)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Checked against REQUEST_CHECK_SETTINGS because LOCATION_PERMISSIONS has the same value.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (permissions.isNotEmpty()) {
                // Only the first permission in the result is checked, then fine location is
                // rechecked through hasLocationPermission().
                val granted = (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION, true)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasLocationPermission())
                if (granted) {
                    setupMap()
                    checkLocationSettings()
                } else {
                    // Without the permission the listener is told to reset.
                    mapsManagerListener.onReset()
                }

            }
        }
    }

    fun setMapsManagerListener(mapsManagerListener: CoordinateListener) {
        this.mapsManagerListener = mapsManagerListener
    }

    fun setMyLocationEnabled(myLocationEnabled: Boolean) {
        this.myLocationEnabled = myLocationEnabled
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun setLatitude(latitude: Double) {
        this.latitude = latitude
    }

    /**
     * Not a plain getter: each call geocodes again and rewrites the preference fields.
     */
    fun getAddress(): String {
        return resolveAddress(LatLng(latitude, longitude))
    }

    fun connect() {
        googleApiClient.connect()
    }

    fun disconnect() {
        googleApiClient.disconnect()
    }


    fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest)
        // Needs the client to be connected; settingsCallback handles the result.
        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(settingsCallback)
    }

    private fun setupMap() {
        when {
            // Without permission the map stays unconfigured; onRequestPermissionsResult calls
            // setupMap again after a grant.
            !hasLocationPermission() -> return
        }
        googleMap.setMyLocationEnabled(true)
        googleMap.setOnCameraChangeListener(cameraChangeListener)
        googleMap.uiSettings.setZoomControlsEnabled(false)
        googleMap.uiSettings.setCompassEnabled(true)
        googleMap.uiSettings.setMyLocationButtonEnabled(myLocationEnabled)
        googleMap.setOnMarkerClickListener(markerClickListener)
        googleMap.setOnMyLocationButtonClickListener(myLocationButtonListener)
        // Reset so that the next camera change counts as the first one.
        mapInteracting = false
        val position = googleMap.cameraPosition.target
        moveToLocation(position, true)

        // Both coordinates at zero means nothing is stored, so a fix is requested; otherwise the
        // map centers on the stored point.
        if (longitude == 0.0 && latitude == 0.0)
            startLocationUpdates()
        else moveToLocation(LatLng(latitude, longitude), true)
    }

    private fun hasLocationPermission(): Boolean {

        // Fine location covers coarse, so the one permission that the dialog asks for is enough.
        return TellUtils.checkOrRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSIONS)
    }

    private fun startLocationUpdates() {
        when {
            !hasLocationPermission() -> return
        }
        // When the client is not connected, no request is made and nothing is reported.
        if (googleApiClient.isConnected)
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationCallback)
    }

    private fun moveToLocation(latLng: LatLng, resolveAddr: Boolean) {
        // (0, 0) counts as "no location", so the camera stays put; otherwise it jumps to zoom 15
        // and can resolve the address.
        if (latLng.latitude == 0.0 && latLng.longitude == 0.0) return

        val update = CameraUpdateFactory.newLatLngZoom(latLng, 15f)
        googleMap.moveCamera(update)
        if (resolveAddr) resolveAddress(latLng)
    }

    /*
    Replaces ',' with '.' as decimal separator in the stored coordinates
     */
    private fun normalizeCoordinates() {
        var latitude = AppPreferences.accessor.latitude
        var longitude = AppPreferences.accessor.longitude
        latitude = latitude.replace(",", ".")
        AppPreferences.accessor.latitude = latitude
        longitude = longitude.replace(",", ".")
        AppPreferences.accessor.longitude = longitude
    }


    private val locationCallback = object : LocationListener {
        override fun onLocationChanged(location: Location) {

            when {
                !hasLocationPermission() -> return
            }

            when {
                // Unregistering here makes each request a single-shot fix.
                googleApiClient.isConnected ->
                        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
            }


            latitude = location.latitude
            longitude = location.longitude

            // moveToLocation below resolves the address again, because resolveAddr is true.
            if (centerPending) {
                resolveAddress(LatLng(latitude, longitude))
            }
            moveToLocation(LatLng(location.latitude, location.longitude), true)

        }

    }


    private val settingsCallback = object : ResultCallback<LocationSettingsResult> {
        override fun onResult(locationSettingsResult: LocationSettingsResult) {
            val status = locationSettingsResult.status
            // Any status code not listed here is ignored.
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> startLocationUpdates()
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> startResolution(status)
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.v("", "change unavailable")
            }
        }

    }

    private val mapReadyCallback = object : OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            googleMap = map
            setupMap()
        }

    }

    /**
     * Resolves the current coordinates, redraws the pin and reports the result to the listener;
     * returning true consumes the click, so the map's default marker behaviour does not run.
     */
    private val markerClickListener = GoogleMap.OnMarkerClickListener { _ ->
        val position = LatLng(latitude, longitude)
        resolveAddress(position)
        mapInteracting = false
        addMarker(pinRes = R.drawable.ic_request_location)
        mapsManagerListener.onLocationChanged(latitude, longitude, address)
        true
    }

    /**
     * Keeps latitude/longitude on the camera target, so the pin follows the center of the map.
     */
    private val cameraChangeListener = GoogleMap.OnCameraChangeListener { position ->
        val target = position.target
        centerPending = true
        var pinRes = markerIcon
        if (!mapInteracting) {
            mapInteracting = true
            pinRes = R.drawable.ic_request_location
        }
        longitude = target.longitude
        latitude = target.latitude
        // The pin is skipped when either coordinate is exactly zero, not only when both are.
        if (longitude != 0.0 && latitude != 0.0)
            addMarker(pinRes = pinRes)
    }

    /**
     * Returning true suppresses the default re-centering; checking settings instead leads to a
     * fresh fix through startLocationUpdates.
     */
    private val myLocationButtonListener = GoogleMap.OnMyLocationButtonClickListener {
        centerPending = true
        checkLocationSettings()
        true
    }

    /**
     * Runs after the property initializers above, so mapReadyCallback already exists when it is
     * passed to getMapAsync. If parsing fails, the TellLocationConfig defaults stay, although
     * latitude may already be updated when only longitude fails.
     */
    init {
        try {
            latitude = AppPreferences.accessor.latitude.toDouble()
            longitude = AppPreferences.accessor.longitude.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        address = AppPreferences.accessor.district
        // The cast fails if the id does not name a MapFragment.
        val mapFragment = activity.fragmentManager.findFragmentById(mapFragmentId) as MapFragment
        mapFragment.getMapAsync(mapReadyCallback)
        // The client is only built here; the host must call connect() before settings checks or
        // location updates can work.
        createApiClient(activity)
    }

    companion object {

        /**
         * Serves as the request code for both settings resolution and the permission request.
         */
        private const val REQUEST_CHECK_SETTINGS = 300
        private const val LOCATION_PERMISSIONS = REQUEST_CHECK_SETTINGS
    }
}
