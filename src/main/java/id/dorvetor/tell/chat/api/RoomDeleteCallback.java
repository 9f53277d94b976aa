package id.dorvetor.tell.chat.api;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.state.TellState;

/**
 * Passes the reply title to onMessage for every reply, whatever its status code.
 */
public final class RoomDeleteCallback implements FailureCallback {
    final MessageCallback listener;

    @Override
    public void onError(int code, String message) {
        b.c.b.d_2.b(message, "message");
        this.listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState model) {
        b.c.b.d_2.b(model, "model");
        this.listener.onMessage(model.getTitle());
    }

    RoomDeleteCallback(MessageCallback listener) {
        this.listener = listener;
    }
}
