/*
 * Fetches report reasons and files reports against posts and chats through the shared
 * TellApiClient helper. getReports (a GET) and getChatReports (a POST with an empty body) deliver
 * lists built by parseReportList, while reportPost and reportChat post a small JSON body and
 * deliver the reply title through a MessageCallback. Each request gets its own callback object
 * that forwards transport errors unchanged and turns the reply into a listener call; the list
 * callbacks parse the reply message as a JSON array.
 */
package id.dorvetor.tell.chat.api;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.model2.ActionItem;
import id.dorvetor.tell.state.TellState;

public final class ReportApi extends TellApiClient {

    /**
     * Single helper instance; the nested callbacks pass it to parseReports because they are static
     * and have no enclosing instance.
     */
    public static final ReportApiHelper Companion = new ReportApiHelper(null);

    protected ReportApi() {
        super(null);
    }

    public static final class ReportApiHelper {
        private ReportApiHelper() {
        }

        public ReportApiHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Static bridge that lets the static nested callbacks reach the private parseReportList
         * through a given helper instance.
         */
        public static final ArrayList parseReports(ReportApiHelper companion, JSONArray jSONArray) throws JSONException {
            return companion.parseReportList(jSONArray);
        }

        /**
         * Builds one ActionItem per array element, in array order. The action id is the 1-based
         * position, the element's "id" becomes the description and its "name" the title; for
         * [{"id":"7","name":"Spam"}] the result holds one item with action id 1, description "7"
         * and title "Spam". An empty array gives an empty list, and an element that is not an
         * object or lacks either key throws JSONException, discarding the partial list.
         */
        private final ArrayList<ActionItem> parseReportList(JSONArray jSONArray) throws JSONException {
            ArrayList<ActionItem> arrayList = new ArrayList<>();
            int length = jSONArray.length();
            int i = 0;
            while (i < length) {
                JSONObject jsonReport = jSONArray.getJSONObject(i);
                ActionItem actionItem = new ActionItem();
                actionItem.setActionId(i + 1);
                String id = jsonReport.getString("id");
                Intrinsics.checkNotNullExpressionValue(id, "jsonReport.getString(TellConstant.KEY_ID)");
                actionItem.setDescription(id);
                String name = jsonReport.getString("name");
                Intrinsics.checkNotNullExpressionValue(name, "jsonReport.getString(TellConstant.KEY_NAME)");
                actionItem.setActionTitle(name);
                arrayList.add(actionItem);
                i++;
            }
            return arrayList;
        }

        /**
         * A checked JSONException from put is rethrown unchanged through sneakyThrow.
         */
        private final JSONObject buildReportJson(String postId, String reportId) {
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject();
                jSONObject.put("post_id", postId);
                jSONObject.put("report_id", reportId);
                return jSONObject;
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        public final void getReports(KeyValueCallback<ArrayList<ActionItem>> keyValueCallback) {
            Intrinsics.checkNotNullParameter(keyValueCallback, "listener");
            // The header callback is left to its default.
            TellApiClient.RequestHelper.sendGetRequestWithDefaults(TellApiClient.helper, "https://rest-story.service.example/v1/report", new ReportListCallback(keyValueCallback), null, 4, null);
        }

        public final void reportPost(String postId, String reportId, MessageCallback messageCallback) {
            Intrinsics.checkNotNullParameter(postId, "postId");
            Intrinsics.checkNotNullParameter(reportId, "reportId");
            Intrinsics.checkNotNullParameter(messageCallback, "listener");
            // Posts to the same URL that getReports reads from. The mask 8 with the trailing null
            // lets the fourth argument, the header callback, take its default, as in the other
            // POST calls here.
            TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper, "https://rest-story.service.example/v1/report", buildReportJson(postId, reportId), new ReportStatusCallback(messageCallback), null, 8, null);
        }

        public final void getChatReports(KeyValueCallback<ArrayList<ActionItem>> keyValueCallback) {
            Intrinsics.checkNotNullParameter(keyValueCallback, "listener");
            // The chat report reasons are fetched with a POST carrying an empty JSON object rather
            // than a GET.
            TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper, "https://rest-chat.service.example/v1/report/chats/get", new JSONObject(), new ReportChatsCallback(keyValueCallback), null, 8, null);
        }

        /**
         * Here the null checks sit inside the try, so their exceptions also pass through
         * sneakyThrow, which rethrows them unchanged.
         */
        public final void reportChat(String reportId, String chatId, MessageCallback messageCallback) {
            JSONObject jSONObject;
            try {
                Intrinsics.checkNotNullParameter(reportId, "reportId");
                Intrinsics.checkNotNullParameter(chatId, "chatId");
                Intrinsics.checkNotNullParameter(messageCallback, "listener");
                jSONObject = new JSONObject();
                jSONObject.put("report_id", reportId);
                jSONObject.put("chat_id", chatId);
                TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper, "https://rest-chat.service.example/v1/report/chats", jSONObject, new ReportResultCallback(messageCallback), null, 8, null);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Delivers the parsed reason list with the reply title as the key argument. It does not
         * look at the status, so any reply whose message parses as a JSON array is delivered as
         * success.
         */
        public static final class ReportListCallback implements FailureCallback {
            final KeyValueCallback listener;

            ReportListCallback(KeyValueCallback keyValueCallback) {
                this.listener = keyValueCallback;
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // Errors from the client reach the listener with their code and message unchanged.
                this.listener.onError(code, message);
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onResponse(TellState tellState) {
                Intrinsics.checkNotNullParameter(tellState, "model");
                try {
                    KeyValueCallback keyValueCallback = this.listener;
                    String title = tellState.getTitle();
                    JSONArray jSONArray = new JSONArray(tellState.getMessage());
                    keyValueCallback.onSuccess(title, parseReports(ReportApi.Companion, jSONArray));
                } catch (JSONException unused) {
                    this.listener.onError(4008, "Something failed");
                }
            }
        }

        /**
         * Same flow as ReportListCallback, used for the chat report reasons.
         */
        public static final class ReportChatsCallback implements FailureCallback {
            final KeyValueCallback listener;

            ReportChatsCallback(KeyValueCallback keyValueCallback) {
                this.listener = keyValueCallback;
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                this.listener.onError(code, message);
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onResponse(TellState tellState) throws JSONException {
                Intrinsics.checkNotNullParameter(tellState, "model");
                KeyValueCallback keyValueCallback = this.listener;
                String title = tellState.getTitle();
                JSONArray jSONArray = new JSONArray(tellState.getMessage());
                keyValueCallback.onSuccess(title, parseReports(ReportApi.Companion, jSONArray));
            }
        }

        /**
         * Used by reportChat; maps the reply status to either onMessage or onError.
         */
        public static final class ReportResultCallback implements FailureCallback {
            final MessageCallback listener;

            ReportResultCallback(MessageCallback messageCallback) {
                this.listener = messageCallback;
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                this.listener.onError(code, message);
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onResponse(TellState tellState) {
                Intrinsics.checkNotNullParameter(tellState, "model");
                // Only status 200 counts as success. Other statuses report 4008 with the title.
                if (tellState.getStatus() == 200) {
                    this.listener.onMessage(tellState.getTitle());
                } else {
                    this.listener.onError(4008, tellState.getTitle());
                }
            }
        }

        /**
         * Used by reportPost; like ReportResultCallback, it reports a non-200 reply as error 4008
         * with the reply title and a 200 reply through onMessage.
         */
        public static final class ReportStatusCallback implements FailureCallback {
            final MessageCallback listener;

            ReportStatusCallback(MessageCallback messageCallback) {
                this.listener = messageCallback;
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                this.listener.onError(code, message);
            }

            @Override // id.dorvetor.tell.callback.FailureCallback
            public void onResponse(TellState tellState) {
                Intrinsics.checkNotNullParameter(tellState, "model");
                if (tellState.getStatus() == 200) {
                    this.listener.onMessage(tellState.getTitle());
                } else {
                    this.listener.onError(4008, tellState.getTitle());
                }
            }
        }
    }
}
