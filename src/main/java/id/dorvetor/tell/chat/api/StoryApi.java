/*
 * Wraps the story operations of a backend (delete, like, insert, update, bookmark add/remove,
 * personal and feed listings) as POST requests, and turns each response into calls on a
 * caller-supplied listener. Each public method in Requests builds a JSON body, picks an endpoint,
 * wraps the listener in an operation-specific FailureCallback and hands all three to
 * RequestHelper.sendPostRequestWithDefaults together with the inherited helper. Several bodies
 * read location and profile values from AppPreferences.accessor at the moment the request is
 * built. Every callback accepts only HTTP 200; any other status goes to the listener as error 4006
 * with the response title. The listing and insert callbacks parse the response through parseStory
 * and report error 4008 if the JSON cannot be read.
 */
package id.dorvetor.tell.chat.api;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.callback.ExtendedCallback;
import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.state.TellState;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.extension.StringsKt;

/**
 * Holds no request logic of its own; all calls go through the nested Requests instance.
 */
public final class StoryApi extends TellApiClient {

    /**
     * Protected and passing null to the base constructor, so the API is reached through the static
     * requests field rather than through a StoryApi instance.
     */
    protected StoryApi() {
        super(null);
    }

    /**
     * The one Requests instance, since its constructor is private; the callbacks below also reach
     * parseStory through this field.
     */
    public static final Requests requests = new Requests();

    /**
     * Groups the body builders, the per-operation callbacks and the public request methods that
     * tie them together.
     */
    public static final class Requests {

        /**
         * Produces the same one-key post_id shape as buildPostIdBody, but only deleteStory uses
         * it.
         */
        private JSONObject buildDeleteBody(String postId) {

            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("post_id", postId);

                return jsonObject;

            } catch (JSONException e) {

                // The catch turns the checked JSONException into an unchecked throw, so the
                // builder needs no throws clause; sneakyThrow itself always throws, so the return
                // value is never used.
                throw sneakyThrow(e);

            }

        }

        /**
         * Used by fetchFeed for every feed type, so the query and start value always travel with
         * the user's current coordinates and a fixed radius.
         */
        private JSONObject buildSearchBody(String startDate, String queryString) {

            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(
                        "long",
                        StringsKt.truncateAfter(AppPreferences.accessor.getLongitude(), ".", 6)
                );

                jsonObject.put(
                        "lat",
                        StringsKt.truncateAfter(AppPreferences.accessor.getLatitude(), ".", 6)
                );

                // The radius is fixed at 50 here and in buildMineBody; callers cannot change it.
                jsonObject.put("dist", 50);

                jsonObject.put("start", startDate);

                jsonObject.put("q", queryString);

                return jsonObject;

            } catch (JSONException e) {

                throw sneakyThrow(e);

            }

        }

        /**
         * Parameter order here is postId then postBody, while updateStory takes postBody first; a
         * caller that swaps them sends the wrong values.
         */
        private JSONObject buildUpdateBody(String postId, String postBody, boolean isPrivate) {

            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("post_id", postId);

                jsonObject.put("post", postBody);

                // The flag is sent as an int, true becoming 1 and false 0, which matches
                // parseStory reading is_private back as an int equal to 1.
                jsonObject.put("is_private", (isPrivate) ? 1 : 0);

                return jsonObject;

            } catch (JSONException e) {

                throw sneakyThrow(e);

            }

        }

        /**
         * Everything except the text and privacy flag comes from AppPreferences at call time, so a
         * story is tagged with whatever location is stored when insertStory runs.
         */
        private JSONObject buildInsertBody(String postBody, boolean isPrivate) {

            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("post", postBody);

                jsonObject.put("district", AppPreferences.accessor.getDistrict());

                jsonObject.put("town", AppPreferences.accessor.getTown());

                jsonObject.put("country", AppPreferences.accessor.getCountry());

                jsonObject.put(
                        "long",
                        StringsKt.truncateAfter(AppPreferences.accessor.getLongitude(), ".", 6)
                );

                jsonObject.put(
                        "lat",
                        StringsKt.truncateAfter(AppPreferences.accessor.getLatitude(), ".", 6)
                );

                // The stored email is compared case-insensitively with one fixed account, and the
                // result is put as a JSON boolean, unlike is_private, which goes as 1 or 0.
                jsonObject.put(
                        "is_official",
                        kotlin.text.StringsKt.equals(AppPreferences.accessor.getEmail(), "official@mail.example", true)
                );

                jsonObject.put("is_private", (isPrivate) ? 1 : 0);

                return jsonObject;

            } catch (JSONException e) {

                throw sneakyThrow(e);

            }

        }

        /**
         * Shared by likeStory, addBookmark and removeBookmark, which all send only the post id.
         */
        private JSONObject buildPostIdBody(String postId) {

            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("post_id", postId);

                return jsonObject;

            } catch (JSONException e) {

                throw sneakyThrow(e);

            }

        }

        /**
         * Same coordinates, radius and start as buildSearchBody, but with no q key.
         */
        private JSONObject buildMineBody(String startDate) {

            try {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(
                        "long",
                        StringsKt.truncateAfter(AppPreferences.accessor.getLongitude(), ".", 6)
                );

                jsonObject.put(
                        "lat",
                        StringsKt.truncateAfter(AppPreferences.accessor.getLatitude(), ".", 6)
                );

                jsonObject.put("dist", 50);

                jsonObject.put("start", startDate);

                return jsonObject;

            } catch (JSONException e) {

                throw sneakyThrow(e);

            }

        }

        /**
         * Relays transport errors unchanged and reports only the server's title text on success.
         */
        private class DeleteCallback implements FailureCallback {

            private final MessageCallback listener;

            DeleteCallback(MessageCallback listener) {
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse (TellState model) {

                // Only status 200 counts as success; any other status, even another 2xx, is
                // reported as error 4006 carrying the server title.
                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    listener.onMessage(model.getTitle());

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Builds one story from a JSON object; id and post are required, while every other key is
         * read only if present, and absent keys leave the model's own defaults.
         */
        public final TellStoryModel parseStory(JSONObject jsonObject) throws JSONException {

            final TellStoryModel story = new TellStoryModel();

            //parse id
            String id = jsonObject.getString("id");

            // id and post are read with getString without a has() check, so a missing key throws
            // JSONException, which the list and insert callbacks turn into error 4008.
            story.setStoryId(id);

            String post = jsonObject.getString("post");

            story.setPost(post);


            //parse district

            if (jsonObject.has("district")) {

                String district = jsonObject.getString("district");

                story.setDistrict(district);

            }


            //parse user id

            if (jsonObject.has("user_id")) {

                String userId = jsonObject.getString("user_id");

                story.setUserId(userId);

                // Runs after setUserId, so the comparison uses the stored value; a story counts as
                // the user's own only if this id equals the id held in AppPreferences.
                story.setMyPost(story.getUserId().equals(AppPreferences.accessor.getIdUser()));

            }


            //parse isLike

            if (jsonObject.has("is_like")) {

                // Flags are ints where only 1 means true; for example 0 or 2 both give false, and
                // a non-numeric value throws JSONException.
                boolean isLike = (jsonObject.getInt("is_like") == 1);

                story.setLike(isLike);

            }


            //parse comments

            if (jsonObject.has("comments")) {

                int commentCount = jsonObject.getInt("comments");

                story.setComments(commentCount);

            }


            //parse likes

            if (jsonObject.has("likes")) {

                int likes = jsonObject.getInt("likes");

                story.setLikes(likes);

            }


            //parse isPrivate

            if (jsonObject.has("is_private")) {

                boolean isPrivate = (jsonObject.getInt("is_private") == 1);

                story.setPrivate(isPrivate);

            }


            //parse isSubscribe

            if (jsonObject.has("is_subscribe")) {

                boolean isSubscribe = (jsonObject.getInt("is_subscribe") == 1);

                story.setSubscribe(isSubscribe);

            }


            //parse dateTime

            if (jsonObject.has("date_time")) {

                String dateTime = jsonObject.getString("date_time");

                story.setDateTime(dateTime);

                // A timestamp that cannot be parsed does not fail the story: dateTime keeps the
                // raw string, timeMillis stays at the model's default, and the stack trace is
                // printed.
                try {

                    long timeInMillis = TellUtils.INSTANCE
                            .parseTimestamp(story.getDateTime());

                    story.setTimeMillis(timeInMillis);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            if (jsonObject.has("is_blocked")) {

                boolean isBlocked = (jsonObject.getInt("is_blocked") == 1);

                story.setBlocked(isBlocked);

            }

            if (jsonObject.has("is_bookmark")) {

                boolean isBookmarked = (jsonObject.getInt("is_bookmark") == 1);

                story.setBookmark(isBookmarked);

            }


            //parse isOfficial

            if (jsonObject.has("is_official")) {

                boolean isOfficial = (jsonObject.getInt("is_official") == 1);

                story.setOfficial(isOfficial);

            }

            // Returns a fresh model each call; nothing here caches or shares it.
            return story;

        }

        /**
         * Same success and failure handling as DeleteCallback, used for the like request.
         */
        private class LikeCallback implements FailureCallback {

            private final MessageCallback listener;

            LikeCallback(MessageCallback listener) {
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    listener.onMessage(model.getTitle());

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Fills the list it was given, which fetchMyStories creates empty for each call, and
         * passes that same list to the listener.
         */
        private class MyStoriesCallback implements FailureCallback {

            private final ArrayList<TellStoryModel> stories;

            private final KeyValueCallback<List<TellStoryModel>> listener;

            MyStoriesCallback(ArrayList<TellStoryModel> modelArrayList,
                              KeyValueCallback<List<TellStoryModel>> listener) {
                this.stories = modelArrayList;
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    try {

                        JSONArray array = new JSONObject(model.getMessage())
                                .getJSONArray("data");

                        // If an entry fails to parse partway through, the stories before it stay
                        // in the list, but the listener only receives the 4008 error.
                        for (int a = 0; a < array.length(); a++) {

                            stories.add(requests.parseStory(array.getJSONObject(a)));

                        }

                        listener.onSuccess("Success", stories);

                    } catch (JSONException e) {

                        listener.onError(4008, "Something failed");

                    }

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Parses a feed page and, for some feed types, marks each story with state the server
         * response does not carry.
         */
        private class FeedCallback implements FailureCallback {

            private final int type;

            private final ArrayList<TellStoryModel> stories;

            private final ExtendedCallback<List<TellStoryModel>, List<TellStoryModel>> listener;

            private final ArrayList<TellStoryModel> otherStories;

            FeedCallback(int type, ArrayList<TellStoryModel> stories,
                         ExtendedCallback<List<TellStoryModel>, List<TellStoryModel>> listener,
                         ArrayList<TellStoryModel> otherStories) {
                this.type = type;
                this.stories = stories;
                this.listener = listener;
                this.otherStories = otherStories;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    try {

                        JSONArray array = new JSONObject(model.getMessage())
                                .getJSONArray("data");

                        for (int a = 0; a < array.length(); a++) {

                            final TellStoryModel story = requests.parseStory(array.getJSONObject(a));

                            // Type 5 (subscribed feed) forces isSubscribe true and type 4
                            // (bookmarked feed) forces isBookmark true, overriding any value
                            // parseStory read; other types keep the parsed flags.
                            if (type == 5) {
                                story.setSubscribe(true);
                            } else if (type == 4) {
                                story.setBookmark(true);
                            }

                            stories.add(story);

                        }

                        // otherStories is created empty by fetchFeed and nothing here adds to it,
                        // so the listener receives it empty.
                        listener.onSuccess("Success", stories, otherStories);

                    } catch (JSONException e) {

                        listener.onError(4008, "Something failed");

                    }

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        private class UpdateCallback implements FailureCallback {

            private final MessageCallback listener;

            UpdateCallback(MessageCallback listener) {
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    listener.onMessage(model.getTitle());

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Unlike the list callbacks, the response body is parsed as a single story object, not as
         * a data array, and the server title becomes the success message.
         */
        private class InsertCallback implements FailureCallback {

            private final KeyValueCallback<TellStoryModel> listener;

            InsertCallback(KeyValueCallback<TellStoryModel> listener) {
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    try {

                        listener.onSuccess(model.getTitle(),
                                requests.parseStory(new JSONObject(model.getMessage())));

                    } catch (JSONException e) {

                        listener.onError(4008, "Something failed");

                    }

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Same handling as DeleteCallback, for adding a bookmark.
         */
        private class AddBookmarkCallback implements FailureCallback {

            private final MessageCallback listener;

            AddBookmarkCallback(MessageCallback listener) {
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    listener.onMessage(model.getTitle());

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Same handling as DeleteCallback, for removing a bookmark.
         */
        private class RemoveBookmarkCallback implements FailureCallback {

            private final MessageCallback listener;

            RemoveBookmarkCallback(MessageCallback listener) {
                this.listener = listener;
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onResponse(TellState model) {

                if (model.getStatus() == HttpsURLConnection.HTTP_OK) {

                    listener.onMessage(model.getTitle());

                }  else {

                    listener.onError(4006, model.getTitle());

                }

            }

        }

        /**
         * Only the story's id is sent; the other fields of the model are ignored.
         */
        public final void deleteStory(TellStoryModel story, final MessageCallback listener) {

            // mask 8 leaves the fourth argument at its default value
            RequestHelper.sendPostRequestWithDefaults(

                    helper,

                    "https://backend.example/v1/story/delete",

                    buildDeleteBody(story.getStoryId()),

                    new DeleteCallback(listener),

                    null, 8, null

            );

        }

        /**
         * Sends the post id through the same builder as the bookmark calls; the outcome arrives on
         * the listener as a message or an error.
         */
        public final void likeStory(String postId, final MessageCallback listener) {

            RequestHelper.sendPostRequestWithDefaults(
                    helper,
                    "https://backend.example/v1/likes",
                    requests.buildPostIdBody(postId),
                    new LikeCallback(listener),
                    null, 8, null
            );


        }

        /**
         * A new list is made per call, so overlapping requests never share results.
         */
        public final void fetchMyStories(String startDate,
                                         final KeyValueCallback<List<TellStoryModel>> callback) {

            final ArrayList<TellStoryModel> stories = new ArrayList<>();

            RequestHelper.sendPostRequestWithDefaults(

                    helper,

                    "https://backend.example/v1/story/mine",

                    buildMineBody(startDate),

                    new MyStoriesCallback(stories, callback),

                    null, 8, null

            );

        }

        /**
         * type selects the endpoint; types 2 and 6 hit the same endpoint and differ only in that
         * FeedCallback treats neither specially.
         */
        public final void fetchFeed(String queryString, String start,
                                    int type, final ExtendedCallback<List<TellStoryModel>,

                    List<TellStoryModel>> callback) {

            String endPoint;

            switch (type) {

                case 2:

                    endPoint = "https://backend.example/v1/story/new";

                    break;

                case 3:

                    endPoint = "https://backend.example/v1/story/best";

                    break;

                case 4:

                    endPoint = "https://backend.example/v1/story/bookmarked";

                    break;

                case 5:

                    endPoint = "https://backend.example/v1/story/subscribed";

                    break;

                case 6:

                    endPoint = "https://backend.example/v1/story/new";

                    break;

                default:

                    // Any type outside 2 to 6 leaves the endpoint empty, yet the request is still
                    // sent.
                    endPoint = "";

            }

            // Both lists are new for each call and are owned by the FeedCallback until it hands
            // them to the listener.
            final ArrayList<TellStoryModel> stories = new ArrayList<>();

            final ArrayList<TellStoryModel> otherStories = new ArrayList<>();

            RequestHelper.sendPostRequestWithDefaults(
                    helper,
                    endPoint,
                    buildSearchBody(start, queryString),
                    new FeedCallback(type, stories, callback, otherStories),
                    null, 8, null
            );

        }

        /**
         * Forwards to buildUpdateBody with postId and postBody reordered to match that builder's
         * signature.
         */
        public final void updateStory(String postBody, String postId, boolean isPrivate,
                                      final MessageCallback listener) {

            RequestHelper.sendPostRequestWithDefaults(

                    helper,

                    "https://backend.example/v1/story/update",

                    requests.buildUpdateBody(postId, postBody, isPrivate),

                    new UpdateCallback(listener),

                    null, 8, null

            );

        }

        /**
         * Location, country and the official flag are added by buildInsertBody; on success the
         * listener gets the story parsed from the response.
         */
        public final void insertStory(String postBody, boolean isPrivate,
                                      final KeyValueCallback<TellStoryModel> listener) {

            RequestHelper.sendPostRequestWithDefaults(

                    helper,

                    "https://backend.example/v1/story/insert",

                    buildInsertBody(postBody, isPrivate),

                    new InsertCallback(listener),

                    null, 8, null

            );

        }

        /**
         * Sends only the post id; the listener gets the server's title on success.
         */
        public final void addBookmark(String postId, final MessageCallback listener) {

            RequestHelper.sendPostRequestWithDefaults(

                    helper,

                    "https://backend.example/v1/story/bookmark/post",

                    requests.buildPostIdBody(postId),

                    new AddBookmarkCallback(listener),

                    null, 8, null

            );

        }

        /**
         * Mirrors addBookmark against the remove endpoint.
         */
        public final void removeBookmark(String postId, final MessageCallback listener) {

            RequestHelper.sendPostRequestWithDefaults(
                    helper,
                    "https://backend.example/v1/story/bookmark/remove",
                    requests.buildPostIdBody(postId),
                    new RemoveBookmarkCallback(listener),
                    null, 8, null
            );

        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original JSONException propagates
            // unchanged while the compiler treats it as unchecked; the RuntimeException return
            // type only lets callers write throw in front of the call.
            throw (T) thrown;
        }

        /**
         * Private so that the static requests field stays the only instance.
         */
        private Requests() {
        }

    }

}
