package id.dorvetor.tell.chat.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.support.click.TellUtils;
import kotlin.text.StringsKt;

/**
 * CommentApi only holds the helper: its protected constructor passes null to TellApiClient, and
 * callers go through the static INSTANCE.
 */
public final class CommentApi extends TellApiClient {

    /**
     * Used both by the request methods below and by the callbacks that parse replies; the helper
     * keeps no state, so one instance serves every call.
     */
    public static final CommentApiHelper INSTANCE = new CommentApiHelper();

    protected CommentApi(){
        super(null);
    }

    public static final class CommentApiHelper {
        /**
         * Body for insertSubComment: the parent comment's id under comment_id, plus the text.
         */
        private final JSONObject buildCommentJson(String commentId, String comment){
            try {
                JSONObject json = new JSONObject();
                json.put("comment_id", commentId);
                json.put("comment", comment);
                return json;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Body for insertComment: the post id under post_id, plus the text.
         */
        private final JSONObject buildSubCommentJson(String id, String comment){
            try {
                JSONObject json = new JSONObject();
                json.put("post_id", id);
                json.put("comment", comment);
                return json;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        private final JSONObject buildBlockJson(String postId, String userId){
            try {
                JSONObject json = new JSONObject();
                json.put("post_id", postId);
                json.put("user_id", userId);
                return json;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * The key follows the flag, so a sub comment id goes out as sub_comment_id and a top-level
         * id as comment_id.
         */
        private final JSONObject buildDeleteJson(boolean isSubComment, String commentId){
            try {
                JSONObject json = new JSONObject();
                json.put(isSubComment ? "sub_comment_id" : "comment_id", commentId);
                return json;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * reportingChoiceId goes under report_id and the reported comment under comment_id.
         */
        private final JSONObject buildReportJson(String reportingChoiceId, String commentId){
            try {
                JSONObject json = new JSONObject();
                json.put("report_id", reportingChoiceId);
                json.put("comment_id", commentId);

                return json;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Maps one comment object. id, user_id and, when myComment is null, comment are required,
         * and getString throws JSONException if any is absent. Every other field is set only when
         * its key is present, so the model keeps its defaults otherwise.
         */
        public final TellCommentModel parseComment(JSONObject jsonObject, String myComment) throws JSONException {
            TellCommentModel tellCommentModel = new TellCommentModel();

            tellCommentModel.setCommentId(jsonObject.getString("id"));
            tellCommentModel.setUserId(jsonObject.getString("user_id"));
            // A non-null myComment replaces the server text; the insert callbacks pass the text
            // the user submitted.
            tellCommentModel.setComment(myComment == null ? jsonObject.getString("comment") : myComment);

            if (jsonObject.has("is_author")){
                // The flag arrives as an integer, so only exactly 1 gives true and any other
                // number gives false.
                tellCommentModel.setAuthor(jsonObject.getInt("is_author") == 1); //boolean
            }

            if (jsonObject.has("icon_id")){
                tellCommentModel.setIconId(jsonObject.getString("icon_id"));
            }

            if (jsonObject.has("color_id")){
                tellCommentModel.setColorId(jsonObject.getString("color_id"));
            }

            if (jsonObject.has("is_blocked")){
                tellCommentModel.setBlocked(jsonObject.getBoolean("is_blocked"));
            }

            if (jsonObject.has("time_stamp")){
                tellCommentModel.setTimeMillis(jsonObject.getLong("time_stamp"));
            }

            // Runs after the time_stamp step, so when both keys exist the time parsed from
            // date_time overwrites timeMillis last and wins.
            if (jsonObject.has("date_time")){
                tellCommentModel.setDateTime(jsonObject.getString("date_time"));
                tellCommentModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellCommentModel.getDateTime())); //update timeMillis if datetime is exist
            }

            if (jsonObject.has("is_official")){
                tellCommentModel.setOfficial(jsonObject.getInt("is_official") ==  1);
            }

            if (jsonObject.has("total_sub_comment")){
                tellCommentModel.setTotalSubComment(jsonObject.getInt("total_sub_comment"));
            }

            if (jsonObject.has("sub_comment")){
                //set all comment
                List<TellCommentModel> list = tellCommentModel.getCommentChildList();
                // The nested array is turned back into text and reparsed with isSubComment true,
                // so children come out reversed, and each child's own sub_comment array goes
                // through the same recursion.
                list.addAll(parseComments(jsonObject.getJSONArray("sub_comment").toString(), true));
            }

            return tellCommentModel;
        }

        // sub comments are added in reverse order
        final ArrayList<TellCommentModel> parseComments(String response, boolean isSubComment) throws JSONException {
            // Trace for isSubComment true with array [A, B, C]: A gives [A], B inserted at index 0
            // gives [B, A], and C gives [C, B, A]. With false the result stays [A, B, C].
            ArrayList<TellCommentModel> list = new ArrayList<>();

            // An empty response yields an empty list instead of a JSONException from the JSONArray
            // constructor; any other text that is not an array still throws.
            if (StringsKt.equals(response, "", true)) return list;
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0, total = jsonArray.length(); i < total; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!isSubComment) {
                    //normal comment
                    list.add(parseComment(jsonObject, null));
                } else {
                    list.add(0, parseComment(jsonObject, null));
                }
            }

            return list;
        }

        /**
         * Sends the post id, startDate as start and a constant "0" as end; LoadCommentsCallback
         * parses the reply into top-level comments in server order.
         */
        public final void loadComments(String id, String startDate, final KeyValueCallback<ArrayList<TellCommentModel>> listener){
            try {
                JSONObject json = new JSONObject();
                json.put("post_id", id);
                json.put("start", startDate);
                json.put("end", "0");

                TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/comments", json, new LoadCommentsCallback(listener), null);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Same body shape as loadComments but keyed by comment_id. LoadSubCommentsCallback parses
         * the reply itself, so these replies keep server order, unlike the reversed children
         * nested inside parseComment.
         */
        public final void loadSubComments(String commentId, String startDate, final KeyValueCallback<List<TellCommentModel>> listener){
            try {
                JSONObject json = new JSONObject();
                json.put("comment_id", commentId);
                json.put("start", startDate);
                json.put("end", "0");

                TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/comments/sub", json, new LoadSubCommentsCallback(listener), null);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        public final void insertComment(final String comment, String postId, final KeyValueCallback<TellCommentModel> listener){
            // The submitted text travels in the callback so that parseComment uses it in place of
            // the reply's comment field.
            TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/comments/insert", INSTANCE.buildSubCommentJson(postId, comment), new InsertCommentCallback(listener, comment), null);

        }

        public final void insertSubComment(final String comment, String commentId, final KeyValueCallback<TellCommentModel> listener){
            TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/comments/sub/insert", INSTANCE.buildCommentJson(commentId, comment), new InsertSubCommentCallback(listener, comment), null);
        }

        public final void reportComment(String reportingChoiceId, String commentId, final MessageCallback listener){
            TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/report/comment", INSTANCE.buildReportJson(reportingChoiceId, commentId), new ReportCommentCallback(listener), null);

        }

        /**
         * The one isSubComment flag picks both the endpoint and the id key in buildDeleteJson, so
         * the two always match.
         */
        public final void deleteComment(boolean isSubComment, String commentId, final MessageCallback listener){
            String endpoint = isSubComment ? "https://rest-comment.service.example/v1/comments/sub/delete"
                    : "https://rest-comment.service.example/v1/comments/delete";

            TellApiClient.helper.sendPostRequest(endpoint, INSTANCE.buildDeleteJson(isSubComment, commentId), new DeleteCommentCallback(listener), null);
        }

        public final void blockUser(String postId, String userId, final MessageCallback listener){
            TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/comments/block", INSTANCE.buildBlockJson(postId, userId), new BlockUserCallback(listener), null);
        }

        /**
         * Builds its body inline, with the comment id under comment_id.
         */
        public final void likeComment(String id, final MessageCallback listener){
            try {
                JSONObject json = new JSONObject();
                json.put("comment_id", id);

                TellApiClient.helper.sendPostRequest("https://rest-comment.service.example/v1/comments/like", json, new LikeCommentCallback(listener), null);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // At each call site T is inferred as RuntimeException, so the compiler lets a checked
            // JSONException escape undeclared. The method never returns, and callers write throw
            // before it only so flow analysis sees the branch end.
            throw (T) throwable;
        }

    }
}
