/*
 * Reports the reply to a room deletion to a MessageCallback. Errors pass through with their code
 * and text, and a reply hands over the text that buildResponse read from the message key.
 */
package id.dorvetor.tell.chat.api;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.state.TellState;

import kotlin.jvm.internal.Intrinsics;

public final class RoomDeleteCallback implements FailureCallback {
    final MessageCallback listener;

    @Override
    public void onError(int code, String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        // getTitle holds the reply's message key, not its values field.
        this.listener.onMessage(model.getTitle());
    }

    RoomDeleteCallback(MessageCallback listener) {
        this.listener = listener;
    }
}
