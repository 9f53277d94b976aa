/*
 * Callback for a long press on a chat message, with its position and model.
 */
package id.dorvetor.tell.support.adapter.listener;

import id.dorvetor.tell.model.ChatModel;

public interface ChatMessageListener {
   void onMessageLongClick(int position, ChatModel model);
}
