/*
 * Loading callbacks for ChatModel data, plus onChatReceived, which hands over a single
 * ChatRoomModel.
 */
package id.dorvetor.tell.chat.history.listener;

import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.model.ChatRoomModel;

public interface ChatMessageListener extends LoadingListener<ChatModel> {
    void onChatReceived(ChatRoomModel chat);
}
