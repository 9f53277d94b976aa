/*
 * Keeps the ordered comment list for one room, combining pages of older comments fetched through
 * CommentApi with live comments delivered by broadcast. loadHistory picks a cursor from the first
 * comment in the list and fetches a page, and each page is put at the front of the list.
 * Broadcasts that arrive before the first page are held in pendingChats and appended once that
 * page lands, so the list holds history first and live comments last. The callbacks skip a null
 * listener, so it must be set before results arrive.
 */
package id.dorvetor.tell.chat.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import id.dorvetor.tell.chat.api.CommentApi;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.chat.history.listener.ChatHistoryListener;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.support.click.TellUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ChatHistoryPresenter {

    private TellCommentModel room = new TellCommentModel(null, null, null, false, null, null, null, false, false, 0L, false, 0, null, 8191, null);
    private String roomId = "";
    private final ArrayList<TellCommentModel> pendingChats = new ArrayList<>();
    private final List<TellCommentModel> chats = (List)(new ArrayList());
    public ChatHistoryListener listener;
    /**
     * Sent as it stands on the first request; after that, loadHistory replaces it with the
     * formatted date of the first comment in the list.
     */
    private String cursor = "0";
    private boolean historyLoaded;
    private boolean loading;
    /**
     * Starts true before any page is seen; each page then sets it from its size.
     */
    private boolean hasMore = true;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {
                // Only the first child of the broadcast comment is kept. A comment with no
                // children adds nothing, though the listener is still told the history was
                // updated.
                TellCommentModel chat = (TellCommentModel)intent.getParcelableExtra("data");
                if (isHistoryLoaded()) {
                    if (chat.getCommentChildList().size() > 0) {
                        chats.add(chat.getCommentChildList().get(0));
                    }

                    if (listener != null) {
                        listener.onHistoryUpdated();
                    }
                } else if (chat.getCommentChildList().size() > 0) {
                    // The same first child is held back, so that live chats land after the loaded
                    // history rather than before it.
                    pendingChats.add(chat.getCommentChildList().get(0));
                }
            }

        }
    };

    private final void fetchChats() {
        CommentApi.INSTANCE.loadSubComments(this.roomId, this.cursor, new KeyValueCallback() {
            @Override
            public void onError(int errorCode, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Clears the flag that loadHistory set before it passes the error on.
                setLoading(false);
                if (listener != null) {
                    listener.onError(errorCode, message);
                }

            }

            @Override
            public void onSuccess(String message, Object model) {
                // Bridges from the untyped callback by casting the value to a list, without
                // checking its element type.
                onSuccess(message, (List) model);
            }

            public void onSuccess(String message, List<TellCommentModel> model) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                Intrinsics.checkParameterIsNotNull(model, "model");
                // A page of 10 or more means more comments may remain: 10 items sets hasMore to
                // true, and 7 sets it to false.
                setHasMore(model.size() >= 10);
                int index = 0;

                // Each older chat is put in front of the ones already loaded
                for(int size = model.size(); index < size; ++index) {
                    // Inserting each item at index 0 reverses the page: a reply [c, b, a] makes
                    // the list start a, b, c. chats.get(0) is therefore the last item the page
                    // returned, and its date becomes the next cursor.
                    chats.add(0, model.get(index));
                }

                setLoading(false);
                // Only the first page flushes pendingChats, appending them after the history;
                // later pages only prepend.
                if (!isHistoryLoaded()) {
                    setHistoryLoaded(true);
                    chats.addAll(pendingChats);
                    pendingChats.clear();
                }

                if (listener != null) {
                    // Page results go through onLoadingChanged, while onHistoryUpdated is fired
                    // only for live comments.
                    listener.onLoadingChanged(isHasMore());
                }

            }
        });
    }

    public final TellCommentModel getRoom() {
        return this.room;
    }

    public final void setListener(ChatHistoryListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.listener = listener;
    }

    public final void setRoom(TellCommentModel room) {
        Intrinsics.checkParameterIsNotNull(room, "<set-?>");
        this.room = room;
    }

    public final void setRoomId(String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "<set-?>");
        this.roomId = roomId;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final ArrayList<TellCommentModel> getPendingChats() {
        return this.pendingChats;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final List<TellCommentModel> getChats() {
        return this.chats;
    }

    public final void setHistoryLoaded(boolean historyLoaded) {
        this.historyLoaded = historyLoaded;
    }

    public final boolean isHasMore() {
        return this.hasMore;
    }

    public final boolean isHistoryLoaded() {
        return this.historyLoaded;
    }

    /**
     * Throws when no listener was set, unlike the callbacks above, which just skip a null
     * listener.
     */
    public final ChatHistoryListener getListener() {
        ChatHistoryListener current = this.listener;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }

        return current;
    }

    /**
     * The caller registers this receiver; nothing in this class does.
     */
    public final BroadcastReceiver getReceiver() {
        return this.receiver;
    }

    /**
     * Sets the loading flag, which the callbacks in fetchChats clear on success or on error.
     */
    public final void loadHistory() {
        this.loading = true;
        if (this.chats.size() > 0) {
            // With comments loaded, the cursor becomes the first comment's date run through
            // formatDateString; an empty list keeps the previous cursor, which is "0" at first.
            this.cursor = TellUtils.INSTANCE.formatDateString(this.chats.get(0).getDateTime());
        }

        this.fetchChats();
    }
}
