/*
 * Turns a Volley request error into an int code and a user-facing message, then hands them to a
 * FailureCallback's onError. A shared singleton does the mapping. Unrecognised error types,
 * including a null error, fall back to 4010 with Undefined Error.
 */
package id.dorvetor.tell.errors;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import id.dorvetor.tell.callback.FailureCallback;

public final class ErrorMapper {


    public static final ErrorMapper instance = new ErrorMapper();

    private ErrorMapper() {
    }

    public final void mapError(VolleyError volleyError, FailureCallback failureCallback) {

        int errorCode = 4010;
        String errorMessage = "Undefined Error";

        // Volley's NoConnectionError extends NetworkError, so it must be tested before the
        // NetworkError branch to yield 4004 rather than 4007.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            errorCode = 4004;
            errorMessage = "Please turn on your connectivity";
        } else if (volleyError instanceof AuthFailureError) {
            errorCode = 4005;
            errorMessage = "Authentication Error";
        } else if (volleyError instanceof ServerError) {
            errorCode = 4006;
            errorMessage = "Server Error";
        } else if (volleyError instanceof NetworkError) {
            errorCode = 4007;
            errorMessage = "Network Error";
        } else if (volleyError instanceof ParseError) {
            errorCode = 409;
            errorMessage = "Parse Error";
        }

        // With a null callback the mapped code and message are discarded.
        if (failureCallback != null) {
            failureCallback.onError(errorCode, errorMessage);
        }
    }
}
