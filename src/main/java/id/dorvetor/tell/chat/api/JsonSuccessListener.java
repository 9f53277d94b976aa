/*
 * Turns a successful JSON POST reply into a TellState through the helper's parseResponse and gives
 * that state to the request's callback.
 */
package id.dorvetor.tell.chat.api;

import com.android.volley.Response;

import id.dorvetor.tell.callback.FailureCallback;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

final class JsonSuccessListener<T> implements Response.Listener<JSONObject> {
    final String url;
    final JSONObject params;
    final FailureCallback callback;

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // A null callback means the caller asked for no result, and the reply is then dropped
            // without being parsed.
            if (this.callback != null) {
                TellApiClient.RequestHelper requestHelper = TellApiClient.helper;
                Intrinsics.checkExpressionValueIsNotNull(response, "response");
                this.callback.onResponse(TellApiClient.RequestHelper.parseResponse(requestHelper, response));
            }
        } catch (JSONException e) {
            if (this.callback != null) {
                // Reached when the reply has no int result_code; the callback gets code 4008
                // instead of a state.
                this.callback.onError(4008, "Something failed");
            }
        }

    }

    JsonSuccessListener(String url, JSONObject params, FailureCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }
}
