package id.dorvetor.tell;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.support.click.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the backend stand-in's control endpoints, requests made as another user of it (a device
 * other than the app under test), and waiting for the app's answers on the main looper.
 */
public final class Backend {
    private Backend() {
    }

    /** Back to the stand-in's initial data, all users and tokens dropped. */
    public static void reset() {
        call("https://backend.example/stub/reset", "{}", null);
    }

    public static void setVersion(int minVersion, int promptCount, int maintenance) {
        call("https://backend.example/stub/version", "{\"min_version\":" + minVersion + ",\"prompt_count\":"
                + promptCount + ",\"maintenance\":" + maintenance + "}", null);
    }

    /** Makes a user at the stand-in and answers its login values {token, id}. */
    public static JSONObject login(String googleId, String name) {
        try {
            return new JSONObject(call("https://rest-auth.service.example/v1/login", new JSONObject()
                    .put("google_id", googleId).put("name", name).put("email", googleId + "@mail.example")
                    .put("fcm_id", "").put("device_id", googleId).put("device_type", "Android").toString(), null)
                    .getString("values"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a session as the app's login does, so that a screen starts logged in as a new user. */
    public static JSONObject loginApp(String googleId, String name) {
        JSONObject values = login(googleId, name);
        AppPreferences.accessor.initialize(RuntimeEnvironment.getApplication());
        AppPreferences.accessor.setUserToken(values.optString("token"));
        AppPreferences.accessor.setIdUser(values.optString("id"));
        AppPreferences.accessor.setUserName(name);
        AppPreferences.accessor.setEmail(googleId + "@mail.example");
        return values;
    }

    /** A POST (or a GET when body is null) to the stand-in; answers the envelope. */
    public static JSONObject call(String url, String body, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("device_type", "Android");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("SecretKey", AppInfo.INSTANCE.getPatternHash(RuntimeEnvironment.getApplication()));
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(answer);
            }
            JSONObject envelope = new JSONObject(answer.toString(StandardCharsets.UTF_8.name()));
            if (envelope.getInt("result_code") != 200) {
                throw new AssertionError(url + " refused: " + envelope);
            }
            return envelope;
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** Posts a story as the user of this token, placed in Menteng; answers its id. */
    public static String postStory(String token, String text) {
        try {
            return call("https://backend.example/v1/story/insert", new JSONObject().put("post", text)
                    .put("district", "Menteng").toString(), token).getJSONObject("values").getString("id");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds (the app's network answers arrive there), 15 s at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /**
     * Takes this device off the network (true) or back on (false): the app's requests then fail to
     * connect, as with no connection, through a proxy on a local port that nothing listens on. The
     * stand-in keeps running for everything else.
     */
    public static void offline(boolean off) {
        if (!off) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            return;
        }
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
    }
}
