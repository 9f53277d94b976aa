/*
 * Adapts the block-user reply for a MessageCallback. Transport errors pass through unchanged.
 * Status 200 delivers the response title as a message, and any other status becomes error 4006
 * carrying that title.
 */
package id.dorvetor.tell.chat.api;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.state.TellState;

public final class BlockUserCallback implements FailureCallback {

    final MessageCallback listener;

    BlockUserCallback(MessageCallback listener){
        this.listener = listener;
    }
    @Override
    public void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState response) {
        if (response.getStatus() == 200) {
            listener.onMessage(response.getTitle());
        } else {
            listener.onError(4006, response.getTitle());
        }
    }
}
