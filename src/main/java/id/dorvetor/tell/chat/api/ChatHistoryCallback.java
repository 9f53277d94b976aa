/*
 * Adapts the reply to a history fetch for a KeyValueCallback that wants a list of ChatModel. On a
 * status of 200 its values text is parsed as a JSON array of chats, and any other status becomes
 * an error carrying the server's message.
 */
package id.dorvetor.tell.chat.api;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.state.TellState;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ChatHistoryCallback implements FailureCallback {
    final KeyValueCallback<ArrayList<ChatModel>> listener;

    @Override
    public void onError(int code, String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        // Only status 200 counts as success; for any other status, code 4006 goes out with the
        // title, which buildResponse fills from the reply's message key.
        if (model.getStatus() == 200) {
            try {
                JSONArray jsonArray = new JSONArray(model.getMessage());
                KeyValueCallback callback = this.listener;
                ChatApi.ChatRequests chatRequests = ChatApi.requests;
                callback.onSuccess("Success", ChatApi.ChatRequests.parseChatList(chatRequests, jsonArray));
            } catch (JSONException e) {
                this.listener.onError(4008, "Something failed");
            }
        } else {
            this.listener.onError(4006, model.getTitle());
        }

    }

    ChatHistoryCallback(KeyValueCallback listener) {
        this.listener = listener;
    }
}
