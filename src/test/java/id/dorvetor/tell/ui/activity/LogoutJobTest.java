/*
 * Checks logout from the settings screen against the test backend. setUp logs in, keeps the
 * session token, and marks the first run done so start-up skips the intro. In the successful case,
 * one row in each local table, a saved Google account and a notification are seeded; logout must
 * clear them all, empty the stored token and email, end the session on the backend and open login.
 * In the offline case, the connectivity toast must appear and the session must be kept. tearDown
 * turns offline mode off again.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;
import id.dorvetor.tell.database.TellDatabase;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logout from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The token from setUp's login. It checks that the backend refuses the token after logout and
     * that the token survives a failed logout.
     */
    private String token;

    @Before
    public void setUp() {
        Backend.reset();
        token = Backend.loginApp("logout", "Hal").optString("token");
        ShareScreenPrefs.companion.markFirstTimeDone();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether or not the test went offline.
        Backend.offline(false);
    }

    /**
     * The local tables logout must empty. Each one gets a row first, so a zero count shows that a
     * delete happened.
     */
    static final String[] TABLES = {"table_chat", "table_history", "table_splash_screen_image", "table_ads"};

    @Test
    public void logoutEndsTheSessionClearsTheDeviceAndOpensLogin() {
        SQLiteDatabase db = TellDatabase.factory.create(app).getWritableDatabase();
        for (String table : TABLES) {
            // DEFAULT VALUES inserts one row without naming any columns.
            db.execSQL("INSERT INTO " + table + " DEFAULT VALUES");
        }
        // The account expires an hour ahead (now in seconds plus 3600), so it is still valid
        // unless logout removes it.
        GoogleSignInAccount account = GoogleSignInAccount.zab("logout", null, "logout@mail.example", "Hal", null, null,
                null, System.currentTimeMillis() / 1000 + 3600, "logout", new HashSet<>());
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 on the app's channel; afterwards the manager must hold none.
        notifications.notify(7, new NotificationCompat.Builder(app, "tell_notification_id")
                .setSmallIcon(R.drawable.tell_logo_small).setContentTitle("Tell").build());

        TellSettingActivity settings = SettingsJobTest.open();
        settings.findViewById(R.id.settingLogoutTextView).performClick();
        assertEquals(".ui.activity.TellLoginActivity", StartUpJobTest.screen(StartUpJobTest.next()));
        assertTrue(settings.isFinishing());

        assertEquals("", AppPreferences.accessor.getUserToken());
        assertEquals("", AppPreferences.accessor.getEmail());
        for (String table : TABLES) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(0, shadowOf(notifications).size());
        try {
            // The old token must be refused. fail also throws AssertionError, but its message
            // lacks "session has ended", so the check in the catch block still fails the test.
            Backend.call("https://rest-auth.service.example/v1/auth/session", "{}", token);
            fail("the session still works at the stand-in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("session has ended"));
        }

        // A new start after logout leads to login, and that login screen stays open.
        StartUpJobTest.start();
        TellLoginActivity login = Robolectric.buildActivity(TellLoginActivity.class, StartUpJobTest.next()).setup().get();
        assertFalse(login.isFinishing());
    }

    @Test
    public void failedLogoutShowsTheErrorAndKeepsTheSession() {
        TellSettingActivity settings = SettingsJobTest.open();
        // Going offline only after settings has opened lets the screen load normally first.
        Backend.offline(true);
        settings.findViewById(R.id.settingLogoutTextView).performClick();
        // Waits until any toast appears, then checks its text.
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please turn on your connectivity", ShadowToast.getTextOfLatestToast());
        // On failure, the stored token is unchanged and settings stays open.
        assertEquals(token, AppPreferences.accessor.getUserToken());
        assertFalse(settings.isFinishing());
    }
}
