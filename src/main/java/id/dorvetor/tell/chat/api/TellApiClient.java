/*
 * Holds the one Volley request queue for the app and sends GET and POST requests through it with a
 * common set of headers. initialize creates the client once, and the constructor stores the queue
 * in a static field that every later request reads; until then requests are built but never queued
 * and no callback runs. Replies go to the Json or String success and error listeners. These turn
 * the body into a TellState via parseResponse, or hand the failure to ErrorMapper, before it
 * reaches the caller's FailureCallback.
 */
package id.dorvetor.tell.chat.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MapCallback;
import id.dorvetor.tell.state.TellState;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class TellApiClient {
    /**
     * Shared by every instance; each construction replaces it with a new queue.
     */
    private static RequestQueue requestQueue;
    private static TellApiClient instance;
    /**
     * Holds no state; every request in the shown code is sent through it, and it is created once
     * when the class loads.
     */
    public static final RequestHelper helper;
    // Sent as the Via header of every request: the client the request comes through.
    private static final String VIA = "Android";

    public TellApiClient(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        requestQueue = Volley.newRequestQueue(context);
    }

    public static final TellApiClient getInstance() {
        return instance;
    }

    public static final void setInstance(TellApiClient client) {
        instance = client;
    }

    public static final RequestQueue getRequestQueue() {
        return requestQueue;
    }

    static {
        helper = new RequestHelper(null);
    }

    public static final class RequestHelper {

        /**
         * Static entry point to the private buildResponse for the success listeners.
         */
        public static final TellState parseResponse(RequestHelper requestHelper, JSONObject response) throws JSONException {
            return requestHelper.buildResponse(response);
        }

        // A set bit in mask replaces the matching argument with null
        public static void sendGetRequestWithDefaults(RequestHelper requestHelper, String url, FailureCallback callback, MapCallback headerCallback, int mask, Object marker) {
            // Bit 2 clears the callback and bit 4 the header callback: mask 6 sends the request
            // with neither, and mask 0 passes both through.
            requestHelper.sendGetRequest(url, (mask & 2) != 0 ? null : callback, (mask & 4) != 0 ? null : headerCallback);
        }

        // A set bit in mask replaces the matching argument with null
        public static void sendPostRequestWithDefaults(RequestHelper requestHelper, String url, JSONObject params, FailureCallback callback, MapCallback headerCallback, int mask, Object marker) {
            // Bit 4 clears the callback and bit 8 the header callback: mask 12 sends with neither,
            // and mask 8 keeps only the callback.
            requestHelper.sendPostRequest(url, params, (mask & 4) != 0 ? null : callback, (mask & 8) != 0 ? null : headerCallback);
        }

        /**
         * Only "result_code" is read unconditionally. If it is missing or not an int, the
         * JSONException goes on to the caller, which reports the reply as unreadable.
         */
        private final TellState buildResponse(JSONObject response) throws JSONException {
            TellState state = new TellState();

            // The fields are read crosswise: message becomes the title and values becomes the
            // message, which the chat callbacks later parse as chat JSON.
            state.setStatus(response.getInt("result_code"));
            if (response.has("message")) {
                String message = response.getString("message");
                Intrinsics.checkExpressionValueIsNotNull(message, "jsonObject.getString(TellConstant.KEY_MESSAGE)");
                state.setTitle(message);
            }

            if (response.has("values")) {
                String values = response.getString("values");
                Intrinsics.checkExpressionValueIsNotNull(values, "jsonObject.getString(TellConstant.KEY_VALUES)");
                state.setMessage(values);
            }

            return state;
        }

        /**
         * Only the first call creates a client, so later calls keep the existing queue even when
         * they pass another context.
         */
        public final void initialize(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (TellApiClient.getInstance() == null) {
                TellApiClient.setInstance(new TellApiClient(context));
            }

        }

        public final void sendPostRequest(String url, final JSONObject params, FailureCallback callback, final MapCallback headerCallback) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(params, "params");
            // Volley posts params as the JSON body, and both listeners get the same callback,
            // which may be null.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, (Response.Listener<JSONObject>)(new JsonSuccessListener(url, params, callback)), new JsonErrorListener(url, params, callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap headers = new HashMap();
                    headers.put("device_type", "Android");
                    headers.put("Via", VIA);
                    // The Authorization header is left out when the stored token equals the empty
                    // string; otherwise the token is sent as it is stored.
                    if (!StringsKt.equals(AppPreferences.accessor.getUserToken(), "", true)) {
                        headers.put("Authorization", AppPreferences.accessor.getUserToken());
                    }

                    // Runs after the defaults are set, so the caller's callback can add headers or
                    // overwrite device_type, Via or Authorization.
                    if (headerCallback != null) {
                        headerCallback.onResult(headers);
                    }

                    return headers;
                }
            };
            // The first timeout is 30000 ms with one retry allowed; Volley adds the timeout times
            // the multiplier on a retry, so the retry allows 60000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            RequestQueue queue = TellApiClient.getRequestQueue();
            // The queue is null until initialize has run; the request is then dropped and neither
            // listener runs.
            if (queue != null) {
                queue.add(request);
            }

        }

        public final void sendGetRequest(String url, FailureCallback callback, final MapCallback headerCallback) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            // Unlike the POST path, the body comes back as text and is parsed in
            // StringSuccessListener, and no params are sent.
            StringRequest request = new StringRequest(Request.Method.GET, url, (Response.Listener<String>)(new StringSuccessListener(url, callback)), new StringErrorListener(url, callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap headers = new HashMap();
                    headers.put("device_type", "Android");
                    headers.put("Via", VIA);
                    // Follows the same header rules as the POST request: the token is added only
                    // when it differs from the empty string, and the header callback runs last.
                    if (!StringsKt.equals(AppPreferences.accessor.getUserToken(), "", true)) {
                        headers.put("Authorization", AppPreferences.accessor.getUserToken());
                    }

                    if (headerCallback != null) {
                        headerCallback.onResult(headers);
                    }

                    return headers;
                }
            };
            // Uses the same timeout and retry rules as the POST request.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            RequestQueue queue = TellApiClient.getRequestQueue();
            if (queue != null) {
                queue.add(request);
            }

        }

        private RequestHelper() {
        }

        public RequestHelper(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
