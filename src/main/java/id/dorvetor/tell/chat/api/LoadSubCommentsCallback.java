package id.dorvetor.tell.chat.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.state.TellState;

public final class LoadSubCommentsCallback implements FailureCallback {

    final KeyValueCallback<List<TellCommentModel>> listener;

    LoadSubCommentsCallback(KeyValueCallback<List<TellCommentModel>> listener){
        this.listener = listener;
    }
    @Override
    public void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState response) {
        if (response.getStatus() == 200) {
            try {

                List<TellCommentModel> list = new ArrayList<>();

                // Elements are appended, so replies keep server order instead of the reversal
                // parseComments applies; an empty message is not special-cased and ends as 4008.
                JSONArray jsonArray = new JSONArray(response.getMessage());
                for (int i = 0, total = jsonArray.length(); i < total; i++) {
                    list.add(CommentApi.INSTANCE.parseComment(jsonArray.getJSONObject(i), null));
                }

                listener.onSuccess(response.getTitle(), list);
            } catch (JSONException e) {
                listener.onError(4008, "Something failed");
            }
        } else {
            listener.onError(4006, "");
        }
    }
}
