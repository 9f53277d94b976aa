/*
 * Exercises the request builders for stories and login without a network: a queue listener records
 * each request as it is queued, and the tests read its URL, headers and JSON body. To answer a
 * request, the saved success listener is called directly with a server reply, which drives the
 * same code a network answer would. setUp clears preferences and binds the client to the app
 * context before registering the listener, and tearDown removes it so it does not outlive the
 * test.
 */
package id.dorvetor.tell.chat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.model2.TellTextConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each request is caught as it is queued and cancelled there, so nothing reaches the network; its
 * success listener is kept to hand it the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
// the data layer needs no more of the app than its context
@Config(application = Application.class)
public class RequestsTest {
    /**
     * Requests in queue order; index i here matches index i in answers.
     */
    private final List<Request<?>> sent = new ArrayList<>();
    private final List<Response.Listener<JSONObject>> answers = new ArrayList<>();
    /**
     * Cancelling right after recording keeps the request from being dispatched; the test only
     * needs to see it.
     */
    private final RequestQueue.RequestEventListener catcher = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            sent.add(request);
            answers.add(listenerOf(request));
            request.cancel();
        }
    };
    /**
     * Collects both callbacks; errors are stored as "code text", so one string check covers either
     * path.
     */
    private final List<String> messages = new ArrayList<>();
    private final MessageCallback messageCallback = new MessageCallback() {
        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onError(int v, String error) {
            messages.add(v + " " + error);
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.accessor.initialize(context);
        // Clearing removes any token or id left by an earlier test; loginWithoutTokenFails expects
        // the token to be empty afterwards.
        AppPreferences.accessor.clear();
        TellApiClient.helper.initialize(context);
        TellApiClient.getRequestQueue().addRequestEventListener(catcher);
    }

    @After
    public void tearDown() {
        TellApiClient.getRequestQueue().removeRequestEventListener(catcher);
    }

    @SuppressWarnings("unchecked")
    private static Response.Listener<JSONObject> listenerOf(Request<?> request) {
        try {
            // Reads the private "mListener" field of Volley's JsonRequest; for other request types
            // null is stored, so the two lists stay aligned.
            Field field = JsonRequest.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return request instanceof JsonRequest ? (Response.Listener<JSONObject>) field.get(request) : null;
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once.
            throw new AssertionError(e);
        }
    }

    private JSONObject body(int index) throws Exception {
        // The body bytes are decoded as UTF-8 and parsed as JSON; getBody's checked error is
        // covered by "throws Exception".
        return new JSONObject(new String(sent.get(index).getBody(), "UTF-8"));
    }

    @Test
    public void storyBodiesSendTruncatedCoordinatesAndStoredPlace() throws Exception {
        // "-6.1644212345" is sent as "-6.16442", cut to five decimals; "106.82" has fewer and is
        // sent unchanged.
        AppPreferences.accessor.setLatitude("-6.1644212345");
        AppPreferences.accessor.setLongitude("106.82");
        AppPreferences.accessor.setDistrict("Menteng");
        AppPreferences.accessor.setEmail("OFFICIAL@mail.example");

        StoryApi.requests.insertStory("hello", true, null);
        StoryApi.requests.fetchFeed("rain", "0", 6, null);

        JSONObject insert = body(0);
        assertEquals("https://backend.example/v1/story/insert", sent.get(0).getUrl());
        assertEquals("hello", insert.getString("post"));
        assertEquals("-6.16442", insert.getString("lat"));
        assertEquals("106.82", insert.getString("long"));
        assertEquals("Menteng", insert.getString("district"));
        assertEquals("Jakarta", insert.getString("town"));
        // The official flag is expected to be true with this email stored.
        assertTrue(insert.getBoolean("is_official"));
        // insertStory's true argument is sent as "is_private" 1.
        assertEquals(1, insert.getInt("is_private"));
        JSONObject search = body(1);
        assertEquals("https://backend.example/v1/story/new", sent.get(1).getUrl());
        assertEquals("-6.16442", search.getString("lat"));
        assertEquals(50, search.getInt("dist"));
        assertEquals("rain", search.getString("q"));
    }

    @Test
    public void loginStoresTokenIdAndNameThatTheReadersUse() throws Exception {
        AppPreferences.accessor.setDeviceId("dev");
        // TellTextConfig carries the login data: buttonText is the Google id, subtitle the name,
        // imageUrl the email, and headerText the hash that goes into the "SecretKey" header.
        TellTextConfig login = new TellTextConfig();
        login.setButtonText("g-1");
        login.setSubtitle("Ann");
        login.setImageUrl("ann@mail.example");
        login.setButtonUrl("fcm");
        login.setHeaderText("hash");

        LoginApi.Companion.login(login, messageCallback);

        Request<?> request = sent.get(0);
        JSONObject sentBody = body(0);
        assertEquals("g-1", sentBody.getString("google_id"));
        assertEquals("Ann", sentBody.getString("name"));
        assertEquals("ann@mail.example", sentBody.getString("email"));
        assertEquals("dev", sentBody.getString("device_id"));
        assertEquals("hash", request.getHeaders().get("SecretKey"));
        // No token is stored before login, so no "Authorization" header is sent.
        assertFalse(request.getHeaders().containsKey("Authorization"));

        // A reply with result_code 200 and a token and id under "values", handed to the saved
        // listener of the login request.
        answers.get(0).onResponse(new JSONObject("{\"result_code\":200,\"message\":\"Welcome\",\"values\":{\"token\":\"tok\",\"id\":\"7\"}}"));

        assertEquals("Welcome", messages.get(0));
        assertEquals("tok", AppPreferences.accessor.getUserToken());
        assertEquals("7", AppPreferences.accessor.getIdUser());
        assertEquals("Ann", AppPreferences.accessor.getUserName());
        // A request built after login carries the stored token as its "Authorization" header.
        LikeApi.requests.fetchLikes(null);
        assertEquals("tok", sent.get(1).getHeaders().get("Authorization"));
        // The stored id "7" now makes a story with "user_id" "7" the user's own.
        TellStoryModel mine = StoryApi.requests.parseStory(new JSONObject("{\"id\":\"s\",\"post\":\"p\",\"user_id\":\"7\"}"));
        assertTrue(mine.isMyPost());
    }

    @Test
    public void loginWithoutTokenFails() throws Exception {
        LoginApi.Companion.login(new TellTextConfig(), messageCallback);

        // This reply has an id but no token under "values".
        answers.get(0).onResponse(new JSONObject("{\"result_code\":200,\"message\":\"Welcome\",\"values\":{\"id\":\"7\"}}"));

        // The error path is taken with code 4008 and "Something failed", and no token is stored.
        assertEquals("4008 Something failed", messages.get(0));
        assertEquals("", AppPreferences.accessor.getUserToken());
    }
}
