/*
 * Keeps a paged, in-memory list of chat entries for one query, loaded through ChatApi.loadChats
 * and updated live by broadcasts. loadMore lets only one request run at a time, builds the cursor
 * from the last item's timestamp and appends the page that comes back. Any page of fewer than 15
 * entries ends paging. The receiver passes a room from "data1" to the listener and puts a chat
 * from "data" at the front of the list. The callbacks and the receiver check the listener field
 * before calling getListener, which throws when no listener is set.
 */
package id.dorvetor.tell.chat.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.chat.api.ChatApi;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.chat.history.listener.ChatMessageListener;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.support.click.TellUtils;

import java.util.ArrayList;

public final class ContentListModel
{
    /**
     * "0" is the cursor for the first request. After that, loadMore replaces it with the formatted
     * timestamp of the last item.
     */
    private String lastKey;
    private boolean loading;
    private String query;
    private ArrayList<ChatModel> items;
    private ArrayList<Object> pendingItems;
    private boolean hasMore;
    private final BroadcastReceiver refreshReceiver;
    public ChatMessageListener listener;

    public ContentListModel()
    {
        lastKey = "0";
        query = "";
        items = new ArrayList();
        pendingItems = new ArrayList();
        hasMore = true;
        refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The two extras are handled on their own, so one intent can both notify a room
                // and prepend a chat.
                if (intent != null && (ChatRoomModel)intent.getParcelableExtra("data1") != null && listener != null) {
                    ChatMessageListener chatListener = getListener();
                    Parcelable room = intent.getParcelableExtra("data1");
                    Intrinsics.checkExpressionValueIsNotNull(room, "intent.getParcelableExtra(TellConstant.KEY_DATA_1)");
                    chatListener.onChatReceived((ChatRoomModel)room);
                }

                if (intent != null && (ChatModel)intent.getParcelableExtra("data") != null) {
                    // New chats go to index 0, so the last element still drives the next cursor.
                    getItems().add(0, intent.getParcelableExtra("data"));
                    if (listener != null) {
                        getListener().onLoadEnd();
                    }
                }

            }
        };
    }

    private void loadItems() {
        ChatApi.requests.loadChats(query, lastKey, new KeyValueCallback<ArrayList<ChatModel>>() {
            public void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // The flag is cleared on failure as well, so a later loadMore can retry with the
                // same cursor.
                loading = false;
                if (listener != null) {
                    getListener().onError(code, message);
                }

            }

            public void onSuccess(String message, ArrayList<ChatModel> model) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                Intrinsics.checkParameterIsNotNull(model, "model");
                getItems().addAll(model);
                // A full page of 15 leaves paging open. A page of 14 or fewer sets hasMore to
                // false.
                hasMore = model.size() >= 15;
                loading = false;
                if (listener != null) {
                    getListener().onLoadingChanged(getHasMore());
                }

            }
        });
    }

    public ArrayList<ChatModel> getItems() {
        return this.items;
    }

    public void setListener(ChatMessageListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.listener = listener;
    }

    public void setQuery(String query) {
        Intrinsics.checkParameterIsNotNull(query, "<set-?>");
        this.query = query;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasMore() {
        return this.hasMore;
    }

    public final ChatMessageListener getListener() {
        ChatMessageListener chatListener = this.listener;
        if (chatListener == null) {
            // This call throws, so the method never returns null.
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }

        return chatListener;
    }

    public final BroadcastReceiver getRefreshReceiver() {
        return this.refreshReceiver;
    }

    public final void loadMore() {
        // A call made while a request is in flight is dropped without effect.
        if (!this.loading) {
            this.loading = true;
            // With an empty list, lastKey keeps its current value, which is "0" on first use.
            if (!this.items.isEmpty()) {
                this.lastKey = TellUtils.INSTANCE.formatTimestamp(this.items.get(this.items.size() - 1).getTimeMillis());
            }

            this.loadItems();
        }

    }
}
