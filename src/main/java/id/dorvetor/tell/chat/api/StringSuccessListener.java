/*
 * Handles a GET reply, which arrives as raw text, by parsing it into a JSON object and then into a
 * TellState for the callback.
 */
package id.dorvetor.tell.chat.api;

import com.android.volley.Response;

import id.dorvetor.tell.callback.FailureCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class StringSuccessListener<T> implements Response.Listener<String> {
    final String url;
    final FailureCallback callback;

    @Override
    public final void onResponse(String response) {
        try {
            // A body that is not JSON fails here, and one without an int result_code fails in
            // parseResponse; either way an existing callback gets code 4008.
            JSONObject jsonObject = new JSONObject(response);
            if (this.callback != null) {
                this.callback.onResponse(TellApiClient.RequestHelper.parseResponse(TellApiClient.helper, jsonObject));
            }
        } catch (JSONException e) {
            if (this.callback != null) {
                this.callback.onError(4008, "Something failed");
            }
        }
    }

    StringSuccessListener(String url, FailureCallback callback) {
        this.url = url;
        this.callback = callback;
    }
}
