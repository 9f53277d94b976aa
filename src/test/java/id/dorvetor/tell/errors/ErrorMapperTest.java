/*
 * Passes each Volley error type to ErrorMapper and checks the code it hands to the callback's
 * onError.
 */
package id.dorvetor.tell.errors;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.state.TellState;

import org.junit.Test;

public class ErrorMapperTest {

    /**
     * The one-element array lets the anonymous callback write the code; 0 remains if onError is
     * never called.
     */
    private static int codeOf(VolleyError error) {
        final int[] code = {0};
        ErrorMapper.instance.mapError(error, new FailureCallback() {
            @Override
            public void onResponse(TellState tellState) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                code[0] = errorCode;
            }
        });
        return code[0];
    }

    @Test
    public void eachTransportErrorGetsItsCode() {
        assertEquals(4004, codeOf(new TimeoutError()));
        // a NetworkError subtype, still reported as no connection
        assertEquals(4004, codeOf(new NoConnectionError()));
        // An authentication failure gets its own code, 4005.
        assertEquals(4005, codeOf(new AuthFailureError()));
        assertEquals(4006, codeOf(new ServerError()));
        // In Volley, ClientError extends ServerError, and it gets the same 4006.
        assertEquals(4006, codeOf(new ClientError()));
        assertEquals(4007, codeOf(new NetworkError()));
        // A plain VolleyError, matching none of the types above, falls back to 4010.
        assertEquals(4010, codeOf(new VolleyError()));
    }
}
