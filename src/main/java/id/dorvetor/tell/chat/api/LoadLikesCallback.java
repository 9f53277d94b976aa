package id.dorvetor.tell.chat.api;

import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.state.TellState;

public final class LoadLikesCallback implements FailureCallback {

    final KeyValueCallback<Integer> listener;

    LoadLikesCallback(KeyValueCallback<Integer> listener){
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
                // An object without count_likes still succeeds with a count of 0, because
                // parseLikeCount falls back to its starting value.
                int value = LikeApi.requests.parseLikeCount(new JSONObject(response.getMessage()));
                listener.onSuccess(response.getTitle(), Integer.valueOf(value));
            } catch (JSONException e) {
                listener.onError(4008, "Something failed");
            }
        } else {
            listener.onError(4006, response.getTitle());
        }
    }
}
