/*
 * Handles a failed GET the same way as the JSON error path, passing the Volley error and the
 * callback to ErrorMapper.
 */
package id.dorvetor.tell.chat.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.errors.ErrorMapper;

import kotlin.jvm.internal.Intrinsics;

final class StringErrorListener implements Response.ErrorListener {
    final String url;
    final FailureCallback callback;

    @Override
    public final void onErrorResponse(VolleyError error) {
        ErrorMapper mapper = ErrorMapper.instance;
        Intrinsics.checkExpressionValueIsNotNull(error, "error");
        mapper.mapError(error, callback);
    }

    StringErrorListener(String url, FailureCallback callback) {
        this.url = url;
        this.callback = callback;
    }
}
