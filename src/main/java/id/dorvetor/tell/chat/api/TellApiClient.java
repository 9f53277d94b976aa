package id.dorvetor.tell.chat.api;

import android.content.Context;

import com.a.a.a.k;
import com.a.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.r;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MapCallback;
import id.dorvetor.tell.state.TellState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one process-wide request queue. Constructing any instance replaces that static queue.
 */
public class TellApiClient {
    private static o requestQueue;
    private static TellApiClient instance;
    public static final RequestHelper helper;

    public TellApiClient(Context context) {
        b.c.b.d_2.b(context, "context");
        requestQueue = com.a.a.a.o.a(context);
    }

    public static final TellApiClient getInstance() {
        return instance;
    }

    public static final void setInstance(TellApiClient client) {
        instance = client;
    }

    public static final o getRequestQueue() {
        return requestQueue;
    }

    static {
        helper = new RequestHelper(null);
    }

    public static final class RequestHelper {

        public static final TellState parseResponse(RequestHelper requestHelper, JSONObject response) throws JSONException {
            return requestHelper.buildResponse(response);
        }

        // A set bit in mask replaces the matching argument with null
        public static void sendGetRequestWithDefaults(RequestHelper requestHelper, String url, FailureCallback callback, MapCallback headerCallback, int mask, Object marker) {
            // For example, mask 6 sends with neither callback. The marker argument is not read.
            requestHelper.sendGetRequest(url, (mask & 2) != 0 ? (FailureCallback) null : callback, (mask & 4) != 0 ? (MapCallback) null : headerCallback);
        }

        // A set bit in mask replaces the matching argument with null
        public static void sendPostRequestWithDefaults(RequestHelper requestHelper, String url, JSONObject params, FailureCallback callback, MapCallback headerCallback, int mask, Object marker) {
            // Bit 2 is skipped here. Mask 12 sends with neither callback, and the marker is not
            // read.
            requestHelper.sendPostRequest(url, params, (mask & 4) != 0 ? (FailureCallback) null : callback, (mask & 8) != 0 ? (MapCallback) null : headerCallback);
        }

        /**
         * Only "result_code" is read unconditionally. If it is missing or not an int, the
         * exception is caught, "message" and "values" are never read, and the state is returned as
         * it stands.
         */
        private final TellState buildResponse(JSONObject response) {
            TellState state = new TellState();

            try {
                state.setStatus(response.getInt("result_code"));
                if (response.has("message")) {
                    String message = response.getString("message");
                    b.c.b.d_2.a(message, "jsonObject.getString(TellConstant.KEY_MESSAGE)");
                    state.setTitle(message);
                }

                // "values" is stored as its raw string. The chat callbacks parse it as JSON later.
                if (response.has("values")) {
                    String values = response.getString("values");
                    b.c.b.d_2.a(values, "jsonObject.getString(TellConstant.KEY_VALUES)");
                    state.setMessage(values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return state;
        }

        public final void initialize(Context context) {
            b.c.b.d_2.b(context, "context");
            // Only the first call creates the client. Contexts passed after that are ignored.
            if (TellApiClient.getInstance() == null) {
                TellApiClient.setInstance(new TellApiClient(context));
            }

        }

        public final void sendPostRequest(String url, final JSONObject params, FailureCallback callback, final MapCallback headerCallback) {
            b.c.b.d_2.b(url, "url");
            b.c.b.d_2.b(params, "params");
            k request = new k(1, url, params, (p.b_2)(new JsonSuccessListener(url, params, callback)), (p.a_2)(new JsonErrorListener(url, params, callback))) {
                @Override
                public Map<String, String> g() {
                    Map headers = (Map)(new HashMap());
                    headers.put("device_type", "Android");
                    headers.put("Via", AppPreferences.INSTANCE.getVia());
                    if (!b.g.f.a(AppPreferences.INSTANCE.getAuthToken(), "", true)) {
                        headers.put("Authorization", AppPreferences.INSTANCE.getAuthToken());
                    }

                    // The header callback runs last, so it can add to or overwrite any default
                    // header.
                    MapCallback mapCallback = headerCallback;
                    if (mapCallback != null) {
                        mapCallback.onResult(headers);
                    }

                    return headers;
                }
            };
            request.a((r)(new com.a.a.e(30000, 1, 1.0F)));
            o queue = TellApiClient.getRequestQueue();
            // With no client initialized there is no queue. The request is then dropped and no
            // callback ever fires.
            if (queue != null) {
                queue.a((com.a.a.n)request);
            }

        }

        public final void sendGetRequest(String url, FailureCallback callback, final MapCallback headerCallback) {
            b.c.b.d_2.b(url, "url");
            n request = (n)(new n(0, url, (p.b_2)(new StringSuccessListener(url, callback)), (p.a_2)(new StringErrorListener(url, callback))) {
                @Override
                public Map<String, String> g() {
                    Map headers = (Map)(new HashMap());
                    headers.put("device_type", "Android");
                    headers.put("Via", AppPreferences.INSTANCE.getVia());
                    if (!b.g.f.a(AppPreferences.INSTANCE.getAuthToken(), "", true)) {
                        headers.put("Authorization", AppPreferences.INSTANCE.getAuthToken());
                    }

                    MapCallback mapCallback = headerCallback;
                    if (mapCallback != null) {
                        mapCallback.onResult(headers);
                    }

                    return headers;
                }
            });
            request.a((r)(new com.a.a.e(30000, 1, 1.0F)));
            // Same as for posts: without a queue the request is never sent and no callback runs.
            o queue = TellApiClient.getRequestQueue();
            if (queue != null) {
                queue.a((com.a.a.n)request);
            }

        }

        private RequestHelper() {
        }

        public RequestHelper(b.c.b.b_2 constructorMarker) {
            this();
        }
    }
}
