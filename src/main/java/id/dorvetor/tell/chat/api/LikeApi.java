package id.dorvetor.tell.chat.api;

import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.callback.KeyValueCallback;

public final class LikeApi extends TellApiClient {

    public static final LikeApiHelper requests = new LikeApiHelper();

    protected LikeApi(){
        super(null);
    }

    public static final class LikeApiHelper {
        final int parseLikeCount(JSONObject jsonObject) throws JSONException {
            int value = 0;
            // A reply without count_likes yields 0 instead of an error; a present but non-numeric
            // value still throws JSONException.
            if (jsonObject.has("count_likes")){
                value = jsonObject.getInt("count_likes");
            }
            return value;
        }

        public final void fetchLikes(final KeyValueCallback<Integer> listener){
            TellApiClient.helper.sendGetRequest("https://rest-story.service.example/v1/likes", new LoadLikesCallback(listener), null);
        }
    }
}
