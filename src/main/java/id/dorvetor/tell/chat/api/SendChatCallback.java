/*
 * Adapts the reply to a sent chat for a KeyValueCallback that expects one ChatModel. On a status
 * of 200 its values text is parsed as a JSON object, and anything else becomes code 4006 with the
 * server's message.
 */
package id.dorvetor.tell.chat.api;

import id.dorvetor.tell.callback.FailureCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.state.TellState;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendChatCallback implements FailureCallback {
    final KeyValueCallback<ChatModel> listener;

    @Override
    public void onError(int code, String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Failures mapped by the error listeners arrive here and go to the listener unchanged.
        this.listener.onError(code, message);
    }

    @Override
    public void onResponse(TellState model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        if (model.getStatus() == 200) {
            try {
                // Here values must be a single JSON object, unlike the array that
                // ChatHistoryCallback expects; any other text lands in the catch below as code
                // 4008.
                JSONObject jsonObject = new JSONObject(model.getMessage());
                KeyValueCallback callback = this.listener;
                ChatApi.ChatRequests chatRequests = ChatApi.requests;
                ChatModel chat = ChatApi.ChatRequests.parseChat(chatRequests, jsonObject);
                callback.onSuccess("", chat);
            } catch (JSONException e) {
                this.listener.onError(4008, "Something failed");
            }
        } else {
            this.listener.onError(4006, model.getTitle());
        }

    }

    SendChatCallback(KeyValueCallback listener) {
        this.listener = listener;
    }
}
