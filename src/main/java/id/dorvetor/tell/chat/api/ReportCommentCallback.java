package id.dorvetor.tell.chat.api;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.state.TellState;

public final class ReportCommentCallback implements FailureCallback {

    final MessageCallback listener;

    ReportCommentCallback(MessageCallback listener){
        this.listener = listener;
    }
    @Override
    public void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState response) {
        // Status is not checked: every response reaches onMessage with its title, even a failed
        // one.
        listener.onMessage(response.getTitle());
    }
}
