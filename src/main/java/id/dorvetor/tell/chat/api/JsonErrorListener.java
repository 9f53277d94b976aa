/*
 * Handles a failed JSON POST by passing the Volley error and the request's callback to
 * ErrorMapper, which decides what reaches the callback.
 */
package id.dorvetor.tell.chat.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.errors.ErrorMapper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

final class JsonErrorListener implements Response.ErrorListener {
    final String url;
    final JSONObject params;
    final FailureCallback callback;

    @Override
    public final void onErrorResponse(VolleyError error) {
        ErrorMapper mapper = ErrorMapper.instance;
        Intrinsics.checkExpressionValueIsNotNull(error, "error");
        // The callback can be null when the caller passed none to sendPostRequest, and it is
        // handed on as it is.
        mapper.mapError(error, callback);
    }

    JsonErrorListener(String url, JSONObject params, FailureCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }
}
