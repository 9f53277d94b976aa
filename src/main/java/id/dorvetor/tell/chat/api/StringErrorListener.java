package id.dorvetor.tell.chat.api;

import com.a.a.p;
import com.a.a.u;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.errors.ErrorMapper;

/**
 * Sends GET transport failures to ErrorMapper along with the caller's callback. That callback is
 * null when mask bit 2 was set.
 */
final class StringErrorListener implements p.a_2 {
    final String url;
    final FailureCallback callback;

    @Override
    public final void a(u error) {
        ErrorMapper mapper = ErrorMapper.INSTANCE;
        b.c.b.d_2.a(error, "error");
        mapper.mapError(error, callback);
    }

    StringErrorListener(String url, FailureCallback callback) {
        this.url = url;
        this.callback = callback;
    }
}
