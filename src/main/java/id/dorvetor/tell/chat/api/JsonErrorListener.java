package id.dorvetor.tell.chat.api;

import com.a.a.p;
import com.a.a.u;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.errors.ErrorMapper;

import org.json.JSONObject;

/**
 * Sends POST transport failures to ErrorMapper with the callback given for that post. The callback
 * may be null.
 */
final class JsonErrorListener implements p.a_2 {
    final String url;
    final JSONObject params;
    final FailureCallback callback;

    @Override
    public final void a(u error) {
        ErrorMapper mapper = ErrorMapper.INSTANCE;
        b.c.b.d_2.a(error, "error");
        mapper.mapError(error, callback);
    }

    JsonErrorListener(String url, JSONObject params, FailureCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }
}
