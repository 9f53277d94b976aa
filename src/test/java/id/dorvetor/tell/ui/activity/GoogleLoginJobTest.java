/*
 * Tests Google sign-in on TellLoginActivity with a shadow that reports Play services present, a
 * default FirebaseApp made by its init provider, and a built account returned as the sign-in
 * screen's result. signIn ticks the terms box, taps the button, checks the started request, stores
 * the account on the device and then delivers the result. The tests cover a successful sign-in
 * opening the location picker, refusal without the terms, an offline failure that signs out and
 * clears preferences, and skipping login when a session is already stored.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import java.util.HashSet;

import org.junit.After;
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
 * Google login. The device's part is played here: Play services are reported present, and Google's
 * sign-in screen answers with an account (stored on the device as that screen does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleLoginJobTest.PlayServicesPresent.class)
public class GoogleLoginJobTest {

    /**
     * Replaces isGooglePlayServicesAvailable so it returns SUCCESS for every context.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private TellLoginActivity login;

    @Before
    public void setUp() {
        Backend.reset();
        // the device makes the manifest's Firebase provider with the app, which sets up the default FirebaseApp
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "id.dorvetor.tell.firebaseinitprovider");
        // Built after Firebase is ready, because the login screen is created with it in place.
        login = Robolectric.buildActivity(TellLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.offline(false);
    }

    /** A tap lands on the Google button's inner button, which fills it. */
    private void tapSignIn() {
        ((ViewGroup) login.findViewById(R.id.loginButtonSignInbutton)).getChildAt(0).performClick();
    }

    /** Ticks the terms, taps the Google button and answers Google's sign-in screen with this account. */
    private void signIn(String googleId, String email, String name) {
        ((CheckBox) login.findViewById(R.id.loginCheckBoxApproval)).setChecked(true);
        tapSignIn();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The sign-in screen is requested with code 11, and the same Intent is popped from the
        // app's queue here, so StartUpJobTest.next later returns the screen that follows.
        assertEquals(11, signIn.requestCode);
        assertEquals(signIn.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The account expires an hour from now, given in seconds since the epoch.
        GoogleSignInAccount account = GoogleSignInAccount.zab(googleId, null, email, name, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, googleId, new HashSet<>());
        // Stored as the sign-in screen would store it, so GoogleSignIn.getLastSignedInAccount
        // finds it until sign-out.
        Storage.getInstance(login).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    @Test
    public void signInStoresTheSessionAndOpensTheLocationPicker() {
        // The backend login succeeds, so the preferences hold the account's email, name and token.
        signIn("g-login-1", "ann@mail.example", "Ann");

        Intent picker = StartUpJobTest.next();
        assertEquals(".ui.activity.TellLocationPickerActivity", StartUpJobTest.screen(picker));
        assertTrue(picker.getBooleanExtra("is_first_time", false));
        assertTrue(login.isFinishing());
        AppPreferences.Accessor prefs = AppPreferences.accessor;
        assertEquals("ann@mail.example", prefs.getEmail());
        assertEquals("Ann", prefs.getUserName());
        // The stored token works as a backend session, and logging in again with the same Google
        // id returns the stored user id.
        Backend.call("https://rest-auth.service.example/v1/auth/session", "{}", prefs.getUserToken());
        assertEquals(Backend.login("g-login-1", "Ann").optString("id"), prefs.getIdUser());
    }

    @Test
    public void signInWithoutTheTermsShowsTheErrorAndStartsNothing() {
        // Without the terms ticked, a toast is shown and no sign-in screen is started.
        tapSignIn();
        assertEquals("Please agree to the terms and conditions first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void failedLoginSignsOutClearsThePreferencesAndShowsTheError() {
        // A stored email is set beforehand so that clearing it can be seen.
        AppPreferences.accessor.setEmail("old@mail.example");
        // Offline makes the backend login fail after Google's sign-in succeeds.
        Backend.offline(true);
        signIn("g-login-2", "bob@mail.example", "Bob");

        Intent sheet = StartUpJobTest.next();
        assertEquals(".ui.activity.TellBottomMenuActivity", StartUpJobTest.screen(sheet));
        // The failure opens the sheet with type "no_connection", and the email, token and
        // signed-in account are all cleared.
        assertEquals("no_connection", sheet.getStringExtra("type"));
        assertEquals("", AppPreferences.accessor.getEmail());
        assertEquals("", AppPreferences.accessor.getUserToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(login));
    }

    @Test
    public void storedSessionSkipsLogin() {
        // A stored session makes a new login screen go straight to the location picker and finish.
        Backend.loginApp("g-login-3", "Cid");
        TellLoginActivity again = Robolectric.buildActivity(TellLoginActivity.class).setup().get();
        assertEquals(".ui.activity.TellLocationPickerActivity", StartUpJobTest.screen(StartUpJobTest.next()));
        assertTrue(again.isFinishing());
    }
}
