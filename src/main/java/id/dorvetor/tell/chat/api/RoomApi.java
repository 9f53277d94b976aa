/*
 * Wraps the messaging room endpoints: listing rooms from a start date, creating a room for a post,
 * marking a room seen and muting a post. Each public method checks its arguments, builds a small
 * JSON body and posts it through the shared TellApiClient helper. An anonymous FailureCallback
 * then turns the TellState reply into calls on the caller's listener, parsing the reply body into
 * ChatRoomModel objects where a model is returned. The callbacks reach the private parsers through
 * the single static service instance and its static access methods. Any throwable raised while the
 * request is being set up is rethrown unchecked.
 */
package id.dorvetor.tell.chat.api;

import java.util.ArrayList;
import java.util.List;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.callback.MessageCallback;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.state.TellState;
import id.dorvetor.tell.support.click.TellUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only holds the shared RoomService; the protected constructor passes null to the base client.
 */
public final class RoomApi extends TellApiClient {
    /**
     * Single instance used both by callers and by the response callbacks below to reach the
     * private parsers.
     */
    public static final RoomService service = new RoomService(null);

    protected RoomApi() {
        super(null);
    }


    public static final class RoomService {
        private RoomService() {

        }

        /**
         * Ignores its argument and delegates to the private constructor, so the outer class can
         * create the shared instance.
         */
        public RoomService(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds one room from a single JSON object; each key is read only if present, so a
         * missing key keeps the value the model was built with. The name comes from room_name
         * here, while parseRooms reads name.
         */
        private ChatRoomModel parseRoom(JSONObject jsonObject) throws JSONException {
            ChatRoomModel chat;
            chat = new ChatRoomModel(null, null, null, false, 0, null,
                    0L, null, 0L, 511, null);

            if (jsonObject.has("id")) {
                String id = jsonObject.getString("id");
                Intrinsics.checkExpressionValueIsNotNull(id, "jsonObject.getString(TellConstant.KEY_ID)");
                chat.setId(id);
            }
            if (jsonObject.has("room_name")) {
                String roomName = jsonObject.getString("room_name");
                Intrinsics.checkExpressionValueIsNotNull(roomName, "jsonObject.getString(TellConstant.KEY_ROOM_NAME)");
                chat.setRoomName(roomName);
            }
            if (jsonObject.has("last_message")) {
                String lastMessage = jsonObject.getString("last_message");
                Intrinsics.checkExpressionValueIsNotNull(lastMessage, "jsonObject.getString(Tel\u2026onstant.KEY_LAST_MESSAGE)");
                chat.setLastMessage(lastMessage);
            }
            if (jsonObject.has("date_time")) {
                String dateTime = jsonObject.getString("date_time");
                Intrinsics.checkExpressionValueIsNotNull(dateTime, "jsonObject.getString(TellConstant.KEY_DATE_TIME)");
                chat.setDateTime(dateTime);
                // The raw dateTime string is already stored before parsing, so it survives even
                // when the timestamp cannot be parsed.
                try {
                    chat.setLastUpdated(
                            TellUtils.INSTANCE.parseTimestamp(chat.getDateTime()));
                } catch (Exception e) {
                    // an unparsable date leaves the room's last update unset
                }
            }
            if (jsonObject.has("post")) {
                String post = jsonObject.getString("post");
                Intrinsics.checkExpressionValueIsNotNull(post, "jsonObject.getString(TellConstant.KEY_POST)");
                chat.setPost(post);
            }
            return chat;
        }

        /**
         * Static entry point the createRoom callback uses to call the private single-room parser
         * on a given service.
         */
        public static final ChatRoomModel access$parseRoom(RoomService roomService, JSONObject jsonObject)
                throws JSONException {
            return roomService.parseRoom(jsonObject);
        }

        /**
         * Converts a JSON array of rooms into models in the same order, and returns an empty list
         * for an empty array. Unlike parseRoom, id and name are read without a has check, so an
         * element lacking either makes getString throw JSONException and no list is returned.
         */
        private List<ChatRoomModel> parseRooms(JSONArray jsonArray) throws JSONException {
            ArrayList arrayList = new ArrayList();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonChat = jsonArray.getJSONObject(i);
                Intrinsics.checkExpressionValueIsNotNull(jsonChat, "jsonArray.getJSONObject(a)");
                ChatRoomModel chat = new ChatRoomModel(null, null, null, false, 0, null,
                        0L, null, 0L, 511, null);
                // id and name are required here; every key below stays optional.
                String id = jsonChat.getString("id");
                Intrinsics.checkExpressionValueIsNotNull(id, "jsonChat.getString(TellConstant.KEY_ID)");
                chat.setId(id);
                String name = jsonChat.getString("name");
                Intrinsics.checkExpressionValueIsNotNull(name,
                        "jsonChat.getString(TellConstant.KEY_NAME)");
                chat.setRoomName(name);
                if (jsonChat.has("last_message")) {
                    String lastMessage = jsonChat.getString("last_message");
                    Intrinsics.checkExpressionValueIsNotNull(lastMessage, "jsonChat.getString(TellConstant.KEY_LAST_MESSAGE)");
                    chat.setLastMessage(lastMessage);
                }
                if (jsonChat.has("date_time")) {
                    String dateTime = jsonChat.getString("date_time");
                    Intrinsics.checkExpressionValueIsNotNull(dateTime,
                            "jsonChat.getString(TellConstant.KEY_DATE_TIME)");
                    chat.setDateTime(dateTime);
                    // This parse has no try block, so an exception from parseTimestamp ends the
                    // loop and no list is returned.
                    chat.setLastUpdated(
                            TellUtils.INSTANCE.parseTimestamp(chat.getDateTime()));
                }
                if (jsonChat.has("is_unread")) {
                    // The pinned flag becomes true only when is_unread is exactly 1; for example 0
                    // or 2 both give false.
                    chat.setPinned(1 == jsonChat.getInt("is_unread"));
                }
                if (jsonChat.has("unread_messages")) {
                    chat.setUnreadCount(jsonChat.getInt("unread_messages"));
                }
                if (jsonChat.has("post")) {
                    String post = jsonChat.getString("post");
                    Intrinsics.checkExpressionValueIsNotNull(post,
                            "jsonChat.getString(TellConstant.KEY_POST)");
                    chat.setPost(post);
                }
                // last_message_time is stored separately in timeMillis, while date_time above
                // feeds lastUpdated.
                if (jsonChat.has("last_message_time")) {
                    TellUtils utils = TellUtils.INSTANCE;
                    String lastMessageTime = jsonChat.getString("last_message_time");
                    Intrinsics.checkExpressionValueIsNotNull(lastMessageTime,
                            "jsonChat.getString(TellC\u2026nt.KEY_LAST_MESSAGE_TIME)");
                    chat.setTimeMillis(utils.parseTimestamp(lastMessageTime));
                }
                arrayList.add(chat);
            }
            return arrayList;
        }

        /**
         * Static entry point the fetchRooms callback uses to call the private list parser.
         */
        public static final List access$parseRooms(RoomService roomService, JSONArray jsonArray)
                throws JSONException {
            return roomService.parseRooms(jsonArray);
        }


        /**
         * Posts the start date and reports either the parsed room list or an error code to the
         * listener.
         */
        public final void fetchRooms(String startDate, KeyValueCallback<List<ChatRoomModel>> listener) {
            try {
                Intrinsics.checkParameterIsNotNull(startDate, "startDate");
                Intrinsics.checkParameterIsNotNull(listener, "listener");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("start", startDate);
                TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper, "https://messaging.example/v1/rooms", jsonObject, new FailureCallback() {


                    @Override
                    public void onResponse(TellState model) {
                        Intrinsics.checkParameterIsNotNull(model, "model");
                        // Only status 200 is parsed; the reply body in getMessage is expected to
                        // be a JSON array of rooms.
                        if (model.getStatus() == 200) {
                            try {
                                listener.onSuccess("Success",
                                        RoomService.access$parseRooms(RoomApi.service,
                                                new JSONArray(model.getMessage()))
                                );
                                // Returning here keeps the parse-failure error below from also
                                // firing after a success.
                                return;
                            } catch (JSONException e) {

                            }
                            // Reached only when the array or one of its rooms could not be parsed
                            // as JSON; the listener gets code 4008.
                            listener.onError(4008, "Something failed");
                            return;
                        }
                        // Any status other than 200 reports the reply title under code 4006.
                        listener.onError(4006, model.getTitle());
                    }

                    @Override
                    public void onError(int code, String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        // Errors raised by the request layer keep their own code and message.
                        listener.onError(code, message);
                    }
                }, null, 8, null);
            } catch (Throwable e) {
                // Rethrows anything thrown while the request is being set up, such as a
                // JSONException from put, as an unchecked throwable.
                throw sneakyThrow(e);
            }
        }

        /**
         * Asks the server to create a room with the given user for a post and hands the parsed
         * room to the listener. The postId null check reports the name storyId.
         */
        public final void createRoom(String userId, String postId, String post,
                KeyValueCallback<ChatRoomModel> listener) {
            try {
                Intrinsics.checkParameterIsNotNull(userId, "userId");
                Intrinsics.checkParameterIsNotNull(postId, "storyId");
                Intrinsics.checkParameterIsNotNull(post, "post");
                Intrinsics.checkParameterIsNotNull(listener, "listener");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("receiver", userId);
                jsonObject.put("post_id", postId);
                jsonObject.put("post", post);
                TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper,
                        "https://messaging.example/v1/rooms/create", jsonObject,
                        new FailureCallback() {


                            @Override
                            public void onResponse(TellState model) throws JSONException {
                                Intrinsics.checkParameterIsNotNull(model, "model");
                                if (model.getStatus() == 200) {
                                    // A malformed body makes the JSONException leave onResponse
                                    // instead of reaching the listener.
                                    listener.onSuccess("Success",
                                            RoomService.access$parseRoom(RoomApi.service,
                                                    new JSONObject(model.getMessage())));
                                    return;
                                }
                                // Here a status other than 200 is reported as 4008, not the 4006
                                // used by fetchRooms and mutePost.
                                listener.onError(4008, model.getTitle());
                            }

                            @Override
                            public void onError(int code, String message) {
                                Intrinsics.checkParameterIsNotNull(message, "message");
                                // Request-layer errors are forwarded unchanged.
                                listener.onError(code, message);
                            }
                        }, null, 8, null);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Tells the server the room has been seen. There is no listener, and both callback methods
         * only null-check their argument, so the outcome is never reported.
         */
        public final void markSeen(String roomId) {
            try {
                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("room_id",
                        roomId);
                TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper,
                        "https://messaging.example/v1/rooms/seen", jsonObject,
                        new FailureCallback() {


                            @Override
                            public void onResponse(TellState model) {
                                Intrinsics.checkParameterIsNotNull(model, "model");
                            }

                            @Override
                            public void onError(int code, String message) {
                                Intrinsics.checkParameterIsNotNull(message, "message");
                            }
                        }, null, 8, null);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Only status 200 reaches onMessage; any other status sends the title as error 4006.
         */
        public final void mutePost(String storyId, MessageCallback listener) {
            // Unlike the room calls, this request goes to the feed host.
            try {
                Intrinsics.checkParameterIsNotNull(storyId, "storyId");
                Intrinsics.checkParameterIsNotNull(listener, "listener");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("post_id", storyId);
                TellApiClient.RequestHelper.sendPostRequestWithDefaults(TellApiClient.helper,
                        "https://feed.example/v1/story/mute", jsonObject,
                        new FailureCallback() {


                            @Override
                            public void onResponse(TellState model) {
                                Intrinsics.checkParameterIsNotNull(model, "model");
                                if (model.getStatus() == 200) {
                                    // On success the caller gets the reply title, not the message
                                    // body.
                                    listener.onMessage(model.getTitle());
                                } else {
                                    listener.onError(4006, model.getTitle());
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                Intrinsics.checkParameterIsNotNull(message, "message");
                                // Request-layer errors are forwarded unchanged.
                                listener.onError(code, message);
                            }
                        }, null, 8, null);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked, so the original throwable is thrown as is. The declared
            // return type only lets callers write throw, which marks the end of the catch block.
            throw (T) thrown;
        }
    }

}
