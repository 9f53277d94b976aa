/*
 * Adds a callback that the presenter fires when a live comment reaches an already loaded history.
 */
package id.dorvetor.tell.chat.history.listener;

import id.dorvetor.tell.model.TellCommentModel;

public interface ChatHistoryListener extends LoadingListener<TellCommentModel> {
    void onHistoryUpdated();
}
