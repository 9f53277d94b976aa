/*
 * Exercises the location picker's Done button, which looks up the current coordinates with
 * Geocoder and stores district, town, country and coordinates in AppPreferences. On first use it
 * then opens the dashboard, and when opened from the dashboard it returns result 502.
 * DeviceGeocoder is a Robolectric shadow active in every test and returns whatever list placeFound
 * built last. Only the permission-granting test uses the two other pieces: PlayMap, which swaps in
 * Play services' map entry points through dynamic proxies and a static field set by reflection,
 * and the LocationClient shadow, whose ConnectedClient captures the app's location listener
 * holder.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Location picker: Done resolves the marker's place through the geocoder and stores it. The device's
 * part is played here: the permission dialog, the geocoder's places, and Play services' map and
 * location fix (the map only where a test installs it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationPickerJobTest.DeviceGeocoder.class)
public class LocationPickerJobTest {

    /** The device's geocoder: answers the places the test names. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so placeFound can replace it between openings, and every lookup sees the latest
         * list.
         */
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Latitude, longitude and maxResults are ignored, so the same list is returned for any
            // point.
            return places;
        }
    }

    /**
     * Builds one address with a fixed country and makes it the geocoder's only answer. A new list
     * is made each time, so an earlier address never lingers.
     */
    static void placeFound(String subLocality, String locality, String subAdminArea) {
        Address address = new Address(Locale.getDefault());
        address.setSubLocality(subLocality);
        address.setLocality(locality);
        address.setSubAdminArea(subAdminArea);
        address.setCountryName("Indonesia");
        DeviceGeocoder.places = new ArrayList<>();
        DeviceGeocoder.places.add(address);
    }

    /**
     * One flag sets both extras: is_first_time is its opposite and is_show_back_button follows it,
     * which gives the two entry modes tested here.
     */
    static TellLocationPickerActivity open(boolean fromDashboard) {
        return Robolectric.buildActivity(TellLocationPickerActivity.class, new Intent()
                .putExtra("is_first_time", !fromDashboard).putExtra("is_show_back_button", fromDashboard)).setup().get();
    }

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("picker", "Picker");
        // Both location permissions are granted for every test; the dialog test denies them again
        // before it opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void doneStoresThePlaceAndOpensTheDashboardOnFirstUse() {
        placeFound("Menteng", "Jakarta Pusat", "Jakarta");
        AppPreferences.accessor.setLatitude("-6.2");
        AppPreferences.accessor.setLongitude("106.8");
        TellLocationPickerActivity picker = open(false);
        // With is_show_back_button false, the toolbar back arrow is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.toolbarBackImageView).getVisibility());

        picker.findViewById(R.id.locationDoneFloatingActionButton).performClick();

        // The district and the toast come from subLocality, and the town comes from subAdminArea,
        // not from locality.
        assertEquals("You are in : Menteng", ShadowToast.getTextOfLatestToast());
        assertEquals("Menteng", AppPreferences.accessor.getDistrict());
        assertEquals("Jakarta", AppPreferences.accessor.getTown());
        assertEquals("Indonesia", AppPreferences.accessor.getCountry());
        assertEquals("-6.2", AppPreferences.accessor.getLatitude());
        assertEquals("106.8", AppPreferences.accessor.getLongitude());
        // On first use, Done starts the dashboard and finishes the picker.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TellDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void fromTheDashboardDoneReturns502() {
        // Cleared before opening. With the dashboard extras, the picker then finishes with result
        // code 502 and starts nothing.
        AppPreferences.accessor.setFromLogin(false);
        placeFound("Kuningan", "Jakarta Selatan", "Jakarta");
        TellLocationPickerActivity picker = open(true);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.toolbarBackImageView).getVisibility());

        picker.findViewById(R.id.locationDoneFloatingActionButton).performClick();

        assertEquals(502, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Kuningan", AppPreferences.accessor.getDistrict());
    }

    @Test
    public void anEmptyOrUnknownNameIsNotThePlace() {
        // The district falls back field by field. An empty subLocality gives the locality, Jakarta
        // Pusat.
        placeFound("", "Jakarta Pusat", "Jakarta");
        open(false).findViewById(R.id.locationDoneFloatingActionButton).performClick();
        assertEquals("Jakarta Pusat", AppPreferences.accessor.getDistrict());

        // A subLocality of the literal "Unknown" with an empty locality gives the subAdminArea,
        // Jakarta Selatan. This opening comes from the dashboard, so the fallback holds on both
        // branches.
        placeFound("Unknown", "", "Jakarta Selatan");
        open(true).findViewById(R.id.locationDoneFloatingActionButton).performClick();
        assertEquals("Jakarta Selatan", AppPreferences.accessor.getDistrict());
        assertEquals("You are in : Jakarta Selatan", ShadowToast.getTextOfLatestToast());
    }

    /** Play services' map: the maps module's creator, handing the app's MapFragment a map that records its camera and marker. */
    static final class PlayMap {
        /**
         * Starts at 0,0 and is overwritten by each moveCamera, so after a fix arrives it holds the
         * fix's coordinates.
         */
        LatLng camera = new LatLng(0, 0);
        /**
         * Stays null until the app calls addMarker.
         */
        LatLng marker;
        /**
         * The camera listener the app registers. settleCamera calls it, so the app must have
         * registered it before then.
         */
        zzn cameraChange;

        /**
         * Default answer for any proxied method. A primitive gets its zero value, read from a
         * fresh one-element array (0 for int, false for boolean); objects and void get null.
         */
        static Object zero(Method method) {
            Class<?> type = method.getReturnType();
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }

        /**
         * A JDK dynamic proxy that implements only the given interface and is defined in that
         * interface's class loader.
         */
        static <T> T proxy(Class<T> type, InvocationHandler handler) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
        }

        /** Any other call of the app's is accepted and changes nothing. */
        static <T> T inert(Class<T> type) {
            return proxy(type, (self, method, args) -> zero(method));
        }

        /**
         * Reports the recorded camera at zoom 15, records moveCamera's target and the registered
         * listener, and keeps the marker position. Markers and UI settings get inert delegates, so
         * the app's follow-up calls on them return defaults instead of hitting null.
         */
        IGoogleMapDelegate map() {
            return proxy(IGoogleMapDelegate.class, (self, method, args) -> {
                switch (method.getName()) {
                    case "getCameraPosition":
                        return new CameraPosition(camera, 15, 0, 0);
                    case "moveCamera":
                        // The camera update is just a wrapped LatLng, because the cameraUpdates
                        // proxy in install wraps newLatLngZoom's first argument unchanged.
                        camera = (LatLng) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                        return null;
                    case "setOnCameraChangeListener":
                        cameraChange = (zzn) args[0];
                        return null;
                    case "addMarker":
                        // Only the position in the app's marker options is kept.
                        marker = ((MarkerOptions) args[0]).getPosition();
                        return inert(zzaj.class);
                    case "getUiSettings":
                        return inert(IUiSettingsDelegate.class);
                    default:
                        return zero(method);
                }
            });
        }

        /** The map settles after a camera move and tells the app's camera listener where it is. */
        void settleCamera() throws Exception {
            // Reports the last moved-to position at zoom 15 to the app's listener; the test checks
            // the marker only after this call.
            cameraChange.zzb(new CameraPosition(camera, 15, 0, 0));
        }

        /**
         * Builds the map delegate first, so getMapAsync hands over the same recording instance the
         * test reads. It then assembles the zzf proxy and stores it with creator. The test calls
         * this before opening the picker.
         */
        void install() throws Exception {
            IGoogleMapDelegate map = map();
            IMapFragmentDelegate fragment = proxy(IMapFragmentDelegate.class, (self, method, args) -> {
                switch (method.getName()) {
                    case "onCreateView":
                        // The first argument is a wrapped LayoutInflater, and an empty FrameLayout
                        // built from its context is returned as the view.
                        return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext()));
                    case "getMapAsync":
                        ((zzat) args[0]).zzb(map);
                        return null;
                    default:
                        return zero(method);
                }
            });
            // newLatLngZoom's update is its LatLng wrapped as is, which moveCamera later unwraps;
            // the zoom is dropped.
            ICameraUpdateFactoryDelegate cameraUpdates = proxy(ICameraUpdateFactoryDelegate.class, (self, method, args) ->
                    method.getName().equals("newLatLngZoom") ? ObjectWrapper.wrap(args[0]) : zero(method));
            // an icon stands for its resource id
            com.google.android.gms.internal.maps.zzk icons = proxy(com.google.android.gms.internal.maps.zzk.class,
                    (self, method, args) -> ObjectWrapper.wrap(args == null ? null : args[0]));
            // zze, zzf and zzj return the three proxies built above; any other method gets zero's
            // default.
            creator(proxy(zzf.class, (self, method, args) -> {
                switch (method.getName()) {
                    case "zze":
                        return cameraUpdates;
                    case "zzf":
                        return fragment;
                    case "zzj":
                        return icons;
                    default:
                        return zero(method);
                }
            }));
        }

        /**
         * Writes the static zzc field of zzcc by reflection. The test's finally block passes null
         * here to clear it.
         */
        static void creator(zzf creator) throws Exception {
            Field field = zzcc.class.getDeclaredField("zzc");
            field.setAccessible(true);
            field.set(null, creator);
        }
    }

    /** Play services' location side: a connected client whose settings check succeeds, keeping the app's location listener. */
    @Implements(GoogleApiClient.Builder.class)
    public static class LocationClient {
        /**
         * Set by ConnectedClient.execute and static, because the shadow and the client are
         * separate objects. The test reads it to deliver a fix.
         */
        static ListenerHolder<LocationListener> updates;

        @Implementation
        protected GoogleApiClient build() {
            // Every builder in a test running with this shadow yields a client that reports itself
            // connected.
            return new ConnectedClient();
        }
    }

    /**
     * Answers the rest of GoogleApiClient with fixed values: connected, successful connection
     * results, and registration calls that do nothing.
     */
    static final class ConnectedClient extends GoogleApiClient {
        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
            // Any enqueued call completes at once with a successful LocationSettingsResult whose
            // settings states are null.
            call.setResult((R) new LocationSettingsResult(Status.RESULT_SUCCESS, null));
            return call;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            try {
                // Scans only the call's own declared fields, not inherited ones, and keeps any
                // ListenerHolder it finds. This is how the app's location listener becomes
                // reachable from the test.
                for (Field field : call.getClass().getDeclaredFields()) {
                    if (field.getType() == ListenerHolder.class) {
                        field.setAccessible(true);
                        LocationClient.updates = (ListenerHolder<LocationListener>) field.get(call);
                    }
                }
            } catch (IllegalAccessException e) {
                // setAccessible runs before get, so an access failure means the setup itself is
                // broken, and the test fails.
                throw new AssertionError(e);
            }
            ((BaseImplementation.ApiMethodImpl<Status, A>) call).setResult(Status.RESULT_SUCCESS);
            return call;
        }

        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }

    @Test
    @Config(shadows = LocationClient.class)
    public void grantingTheAskedPermissionFindsTheDeviceAndDoneStoresIt() throws Exception {
        // Denies both permissions again, so the test can check what the picker asks for when it
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        placeFound("Kemang", "Jakarta Selatan", "Jakarta");
        // The map is installed before opening, and the finally block clears it even if an
        // assertion fails.
        PlayMap map = new PlayMap();
        map.install();
        try {
            TellLocationPickerActivity picker = open(false);
            ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
            // Only fine location is asked for, not coarse.
            assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

            // the user grants what the dialog asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // The result comes back with the request's own code and permissions, as it would after
            // the dialog.
            picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            // Idling lets the work posted after the grant run, so updates is set before the fix
            // below is delivered.
            shadowOf(Looper.getMainLooper()).idle();
            // After a grant the picker stays open, unlike after a refusal.
            assertFalse(picker.isFinishing());
            // the settings check passed and updates were asked for: a fix arrives
            Location fix = new Location("fused");
            fix.setLatitude(-6.26);
            fix.setLongitude(106.81);
            // Delivers the fix through the holder that execute captured; updates is null if no
            // request ever reached execute.
            LocationClient.updates.notifyListener(new ListenerHolder.Notifier<LocationListener>() {
                @Override
                public void notifyListener(LocationListener listener) {
                    listener.onLocationChanged(fix);
                }

                @Override
                public void onNotifyListenerFailed() {
                }
            });
            // Idling lets the listener's posted work move the recorded camera to the fix.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new LatLng(-6.26, 106.81), map.camera);
            // Passes the settled position to the app's camera listener; the marker is checked
            // afterwards.
            map.settleCamera();
            assertEquals(new LatLng(-6.26, 106.81), map.marker);

            picker.findViewById(R.id.locationDoneFloatingActionButton).performClick();
            assertEquals("You are in : Kemang", ShadowToast.getTextOfLatestToast());
            assertEquals("Kemang", AppPreferences.accessor.getDistrict());
            // Coordinates are stored as the fix's decimal strings, -6.26 and 106.81.
            assertEquals("-6.26", AppPreferences.accessor.getLatitude());
            assertEquals("106.81", AppPreferences.accessor.getLongitude());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TellDashboardActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Nulls the static field that creator wrote, whether or not the test body passed.
            PlayMap.creator(null);
        }
    }

    @Test
    public void aRefusedPermissionSaysSoAndLeaves() {
        TellLocationPickerActivity picker = open(false);

        // A denied result ends the picker with the permission error toast, even on first use.
        picker.onRequestPermissionsResult(300, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(picker.getString(R.string.error_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }
}
