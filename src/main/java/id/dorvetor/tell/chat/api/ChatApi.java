/*
 * Sends the chat-room requests (delete a room, post a message, fetch messages from a start point)
 * and turns the server's JSON into ChatModel objects. Each request method builds a JSON body and
 * hands it to the shared helper's sendPostRequest, wrapping the caller's listener in a callback
 * class. When the reply arrives, SendChatCallback and ChatHistoryCallback call back into parseChat
 * or parseChatList through the static requests instance. The helper only queues a request once its
 * request queue exists, so the client must be initialized before any of these calls.
 */
package id.dorvetor.tell.chat.api;

import java.util.ArrayList;

import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.support.click.TellUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChatApi extends TellApiClient {
    /**
     * Single shared instance that the response callbacks use to reach the parsing methods;
     * ChatRequests holds no fields of its own.
     */
    public static final ChatRequests requests = new ChatRequests(null);

    protected ChatApi() {
        super(null);
    }

    public static final class ChatRequests {

        /**
         * Static entry point so the callback classes can reach the private buildChat; it adds
         * nothing to the parse itself.
         */
        public static final ChatModel parseChat(ChatRequests chatRequests, JSONObject response) throws JSONException {
            return chatRequests.buildChat(response);
        }

        /**
         * Static entry point to the private buildChatList, used by ChatHistoryCallback.
         */
        public static final ArrayList parseChatList(ChatRequests chatRequests, JSONArray response) throws JSONException {
            return chatRequests.buildChatList(response);
        }

        /**
         * Every key is optional: a missing key leaves the matching field at its ChatModel default,
         * so an empty object yields a chat made only of defaults.
         */
        private final ChatModel buildChat(JSONObject response) throws JSONException {
            ChatModel chat = new ChatModel(null, null, null, null, 0, null, 0L, 127, null);
            if (response.has("id")) {
                String value = response.getString("id");
                Intrinsics.checkExpressionValueIsNotNull(value, "jsonChatData.getString(TellConstant.KEY_ID)");
                chat.setId(value);
            }

            if (response.has("receiver")) {
                String value = response.getString("receiver");
                Intrinsics.checkExpressionValueIsNotNull(value, "jsonChatData.getString(TellConstant.KEY_RECEIVER)");
                chat.setReceiver(value);
            }

            if (response.has("sender")) {
                String value = response.getString("sender");
                Intrinsics.checkExpressionValueIsNotNull(value, "jsonChatData.getString(TellConstant.KEY_SENDER)");
                chat.setSender(value);
            }

            if (response.has("message")) {
                String value = response.getString("message");
                Intrinsics.checkExpressionValueIsNotNull(value, "jsonChatData.getString(TellConstant.KEY_MESSAGE)");
                chat.setMessage(value);
            }

            if (response.has("date_time")) {
                String value = response.getString("date_time");
                Intrinsics.checkExpressionValueIsNotNull(value, "jsonChatData.getString(TellConstant.KEY_DATE_TIME)");
                chat.setDateTime(value);

                // The raw date_time text is kept even when it can't be parsed, because any failure
                // in parseTimestamp is swallowed and the time in millis keeps its default.
                try {
                    chat.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(chat.getDateTime()));
                } catch (Exception ignored) {
                }
            }

            return chat;
        }

        /**
         * Order is kept, so element i becomes list entry i, and an empty array gives an empty
         * list. The first element that is not a JSON object makes getJSONObject throw, and then no
         * partial list is returned.
         */
        private final ArrayList<ChatModel> buildChatList(JSONArray response) throws JSONException {
            ArrayList data = new ArrayList();
            int i = 0;

            for(int length = response.length(); i < length; ++i) {
                JSONObject item = response.getJSONObject(i);
                Intrinsics.checkExpressionValueIsNotNull(item, "jsonArrayData.getJSONObject(a)");
                ChatModel chat = this.buildChat(item);
                data.add(chat);
            }

            return data;
        }

        /**
         * Through RoomDeleteCallback the listener gets the reply's message text via onMessage, or
         * a code and text via onError when the request fails.
         */
        public final void deleteRoom(String roomId, MessageCallback listener) {
            try {
                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                Intrinsics.checkParameterIsNotNull(listener, "listener");
                JSONObject params = new JSONObject();
                params.put("room_id", roomId);
                // No header callback is passed, so only the helper's default headers go out.
                helper.sendPostRequest("https://rest-chat.chatservice.example/v1/rooms/delete", params, new RoomDeleteCallback(listener), null);
            } catch (Throwable thrown) {
                // A checked JSONException from put is rethrown unchanged without being declared,
                // and the null checks' own exceptions pass through the same way.
                throw sneakyThrow(thrown);
            }
        }

        public final void sendChat(String roomId, String message, KeyValueCallback<ChatModel> listener) {
            try {
                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                Intrinsics.checkParameterIsNotNull(message, "message");
                Intrinsics.checkParameterIsNotNull(listener, "listener");
                JSONObject params = new JSONObject();
                params.put("room_id", roomId);
                params.put("message", message);
                // On a status of 200 the listener receives one ChatModel, parsed by
                // SendChatCallback from the reply's values field.
                helper.sendPostRequest("https://rest-chat.chatservice.example/v1/chats", params, new SendChatCallback(listener), null);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public final void loadChats(String roomId, String startDate, KeyValueCallback<ArrayList<ChatModel>> listener) {
            try {
                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                Intrinsics.checkParameterIsNotNull(startDate, "startDate");
                Intrinsics.checkParameterIsNotNull(listener, "listener");
                JSONObject params = new JSONObject();
                params.put("room_id", roomId);
                params.put("start", startDate);
                // The end field is always sent empty; only roomId and startDate vary between
                // calls.
                params.put("end", "");
                // The reply's values field must hold a JSON array, which ChatHistoryCallback turns
                // into a list through parseChatList.
                helper.sendPostRequest("https://rest-chat.chatservice.example/v1/chats/get", params, new ChatHistoryCallback(listener), null);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private ChatRequests() {
        }

        public ChatRequests(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
