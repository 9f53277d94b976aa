package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Location picker: Done resolves the marker's place through the geocoder and stores it. The device's
 * part is played here: the location permission is granted and the geocoder answers the test's places;
 * the map itself does not render without Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationPickerJobTest.DeviceGeocoder.class)
public class LocationPickerJobTest {

    /** The device's geocoder: answers the places the test names. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    static void placeFound(String subLocality, String locality, String subAdminArea) {
        Address address = new Address(Locale.getDefault());
        address.setSubLocality(subLocality);
        address.setLocality(locality);
        address.setSubAdminArea(subAdminArea);
        address.setCountryName("Indonesia");
        DeviceGeocoder.places = new ArrayList<>();
        DeviceGeocoder.places.add(address);
    }

    static TellLocationPickerActivity open(boolean fromDashboard) {
        return Robolectric.buildActivity(TellLocationPickerActivity.class, new Intent()
                .putExtra("is_first_time", !fromDashboard).putExtra("is_show_back_button", fromDashboard)).setup().get();
    }

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("picker", "Picker");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void doneStoresThePlaceAndOpensTheDashboardOnFirstUse() {
        placeFound("Menteng", "Jakarta Pusat", "Jakarta");
        AppPreferences.accessor.setLatitude("-6.2");
        AppPreferences.accessor.setLongitude("106.8");
        TellLocationPickerActivity picker = open(false);
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.toolbarBackImageView).getVisibility());

        picker.findViewById(R.id.locationDoneFloatingActionButton).performClick();

        assertEquals("You are in : Menteng", ShadowToast.getTextOfLatestToast());
        assertEquals("Menteng", AppPreferences.accessor.getDistrict());
        assertEquals("Jakarta", AppPreferences.accessor.getTown());
        assertEquals("Indonesia", AppPreferences.accessor.getCountry());
        assertEquals("-6.2", AppPreferences.accessor.getLatitude());
        assertEquals("106.8", AppPreferences.accessor.getLongitude());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TellDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void fromTheDashboardDoneReturns502() {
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
        placeFound("", "Jakarta Pusat", "Jakarta");
        open(false).findViewById(R.id.locationDoneFloatingActionButton).performClick();
        assertEquals("Jakarta Pusat", AppPreferences.accessor.getDistrict());

        placeFound("Unknown", "", "Jakarta Selatan");
        open(true).findViewById(R.id.locationDoneFloatingActionButton).performClick();
        assertEquals("Jakarta Selatan", AppPreferences.accessor.getDistrict());
        assertEquals("You are in : Jakarta Selatan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPermissionSaysSoAndLeaves() {
        TellLocationPickerActivity picker = open(false);

        picker.onRequestPermissionsResult(300, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(picker.getString(R.string.error_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }
}
