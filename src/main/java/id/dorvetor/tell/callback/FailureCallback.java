/*
 * Callback that gets a TellState response, whose handler may throw JSONException, or an int error
 * code with message; ErrorMapper reports mapped Volley errors through onError.
 */
package id.dorvetor.tell.callback;

import id.dorvetor.tell.state.TellState;

import org.json.JSONException;

public interface FailureCallback {
    void onResponse(TellState tellState) throws JSONException;
    void onError(int errorCode, String errorMessage);
}
