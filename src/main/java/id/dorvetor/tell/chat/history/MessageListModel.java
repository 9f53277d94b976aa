/*
 * Holds the comment history for one query, loaded page by page from CommentApi, with live comments
 * arriving by broadcast. Until the first page comes back, broadcast comments wait in the pending
 * list. On the first success they are appended after the history, so live comments always follow
 * the loaded ones. Later pages are put in front of the existing items, and refresh uses the date
 * of the first item as the cursor for the next request.
 */
package id.dorvetor.tell.chat.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.chat.api.CommentApi;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.chat.history.listener.ChatHistoryListener;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.support.click.TellUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class MessageListModel
{
    private final BroadcastReceiver receiver;
    private String lastKey;
    /**
     * Stays false until the first successful page. It decides whether the receiver appends a
     * comment to items or holds it in the pending list.
     */
    private boolean historyLoaded;
    private boolean loading;
    private final ArrayList<TellCommentModel> items;
    private final ArrayList<TellCommentModel> pendingItems;
    private String query;
    private boolean moreAvailable;
    public ChatHistoryListener listener;


    public MessageListModel()
    {
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Only the presence of "data" is checked before the comment is added.
                if (intent != null && intent.hasExtra("data")) {
                    TellCommentModel comment =  (TellCommentModel) intent.getParcelableExtra("data");
                    if (isHistoryLoaded()) {
                        getItems().add(comment);
                        if (listener != null) {
                            getListener().onHistoryUpdated();
                        }
                    } else {
                        getPending().add(comment);
                    }

                }
            }
        };
        lastKey = "0";
        items = new ArrayList();
        pendingItems = new ArrayList();
        query = "";
        moreAvailable = true;
    }

    private void fetchPage() {
        CommentApi.INSTANCE.loadComments(query, lastKey, new KeyValueCallback<ArrayList<TellCommentModel>>() {
            public void onSuccess(String message, ArrayList model) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                Intrinsics.checkParameterIsNotNull(model, "model");
                // A full page of 10 leaves more available. A page of 9 or fewer ends it.
                moreAvailable = model.size() >= 10;
                Iterator iterator = model.iterator();

                // Each comment is inserted at index 0 in turn, which reverses the page. For a page
                // [a, b, c] the list begins c, b, a, followed by the earlier items.
                while(iterator.hasNext()) {
                    getItems().add(0, (TellCommentModel)iterator.next());
                }

                loading = false;
                // The pending list is flushed only on the first success. After an error,
                // historyLoaded stays false and broadcast comments keep collecting in pending
                // until a request succeeds.
                if (!isHistoryLoaded()) {
                    setHistoryLoaded(true);
                    getItems().addAll(getPending());
                    getPending().clear();
                }

                if (listener != null) {
                    getListener().onLoadingChanged(isMoreAvailable());
                }

            }

            public void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                // Clearing the flag lets the caller retry after a failure.
                loading = false;
                if (listener != null) {
                    getListener().onError(code, message);
                }
            }
        });
    }

    public ArrayList<TellCommentModel> getItems() {
        return items;
    }

    public void setListener(ChatHistoryListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.listener = listener;
    }

    public void setQuery(String query) {
        Intrinsics.checkParameterIsNotNull(query, "<set-?>");
        this.query = query;
    }

    public void setMoreAvailable(boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    public final ArrayList<TellCommentModel> getPending() {
        return this.pendingItems;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setHistoryLoaded(boolean historyLoaded) {
        this.historyLoaded = historyLoaded;
    }

    public boolean isMoreAvailable() {
        return this.moreAvailable;
    }

    public boolean isHistoryLoaded() {
        return this.historyLoaded;
    }

    public final ChatHistoryListener getListener() {
        ChatHistoryListener  current = listener;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }
        return current;
    }

    public final BroadcastReceiver getReceiver() {
        return this.receiver;
    }

    public final void refresh() {
        // The loading flag is set without being checked first, so a refresh always sends a
        // request.
        loading = true;
        // With an empty list the cursor keeps its last value, which is "0" the first time.
        // Otherwise it is the formatted date of the current front item.
        if (!items.isEmpty()) {
            lastKey = TellUtils.INSTANCE.formatDateString(items.get(0).getDateTime());
        }
        fetchPage();
    }
}
