package id.dorvetor.tell.chat.api;

import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.state.TellState;

public final class InsertSubCommentCallback implements FailureCallback {

    final KeyValueCallback<TellCommentModel> listener;
    /**
     * Submitted reply text, passed to parseComment so it replaces the comment field of the
     * response.
     */
    final String comment;

    InsertSubCommentCallback(KeyValueCallback<TellCommentModel> listener, String comment){
        this.listener = listener;
        this.comment = comment;
    }
    @Override
    public void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState response) {
        if (response.getStatus() == 200) {
            try {
                TellCommentModel tellCommentModel = CommentApi.INSTANCE.parseComment(new JSONObject(response.getMessage()), comment);

                listener.onSuccess("", tellCommentModel);
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON prints its stack trace and then becomes 4008 "Something failed";
                // a non-200 status instead becomes 4006 carrying the title.
                listener.onError(4008, "Something failed");
            }
        } else {
            listener.onError(4006, response.getTitle());
        }
    }
}
