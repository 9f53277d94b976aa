package id.dorvetor.tell.chat.api;

import java.util.ArrayList;

import org.json.JSONException;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.state.TellState;

public final class LoadCommentsCallback implements FailureCallback {

    final KeyValueCallback<ArrayList<TellCommentModel>> listener;

    LoadCommentsCallback(KeyValueCallback<ArrayList<TellCommentModel>> listener){
        this.listener = listener;
    }
    @Override
    public void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState response) {
        // Top-level comments keep server order. An empty body gives an empty list rather than an
        // error.
        if (response.getStatus() == 200) {
            try {
                listener.onSuccess(response.getTitle(), CommentApi.INSTANCE.parseComments(response.getMessage(), false));
            } catch (JSONException e) {
                // 4008 marks a body that is not a valid comment array. Non-200 replies get 4006
                // with an empty message.
                listener.onError(4008, "Something failed");
            }
        } else {
            listener.onError(4006, "");
        }

    }
}
