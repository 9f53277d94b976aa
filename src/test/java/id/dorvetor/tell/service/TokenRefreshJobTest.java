package id.dorvetor.tell.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.chat.api.TellApiClient;
import id.dorvetor.tell.data.analytics.AppPreferences;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Token refresh. The device's part is played here: FCM has stored a new token for the app's sender
 * id (in its own store's format) when it tells the service. What the app sends is seen on its request queue.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Request<?>> sent = new ArrayList<>();
    private final com.android.volley.RequestQueue.RequestFinishedListener<Object> listener = sent::add;

    @Before
    public void setUp() {
        Backend.reset();
        // the device makes the manifest's Firebase provider with the app, which sets up the default FirebaseApp
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "id.dorvetor.tell.firebaseinitprovider");
        // FCM's new token, written to the instance's store before the service is told
        FirebaseInstanceId.getInstance();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|104729000001|*",
                "{\"token\":\"device-token-2\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        TellApiClient.getRequestQueue().addRequestFinishedListener(listener);
    }

    @After
    public void tearDown() {
        TellApiClient.getRequestQueue().removeRequestFinishedListener(listener);
    }

    static void refresh() {
        Robolectric.buildService(TellInstanceIdService.class).create().get().onTokenRefresh();
    }

    @Test
    public void refreshedTokenIsSentWhenLoggedIn() throws Exception {
        Backend.loginApp("refresh", "Ida");
        refresh();
        Backend.await(() -> !sent.isEmpty());
        assertEquals("https://rest-auth.service.example/v1/auth/fcm", sent.get(0).getUrl());
        assertEquals("device-token-2",
                new JSONObject(new String(sent.get(0).getBody(), StandardCharsets.UTF_8)).getString("fcm_id"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWhenLoggedOutAndARefusalIsShown() {
        refresh();
        Backend.await(() -> true);
        assertEquals(0, sent.size());

        AppPreferences.accessor.setUserToken("ended-session");
        refresh();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your session has ended, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
