/*
 * Keeps a paged list of stories whose type chooses the request: type 1 uses fetchMyStories and
 * every other type, including the default -1, uses fetchFeed. refresh resets the cursor to "0" and
 * sets loading. The first response after that, success or error, calls onLoadStart and clears
 * loading, and a successful one also empties the list before adding the new page. loadMore builds
 * the cursor from the last item's date and appends pages. A broadcast on the "story" action puts
 * the new story at the front of the list unless type is 3.
 */
package id.dorvetor.tell.chat.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.chat.api.StoryApi;
import id.dorvetor.tell.callback.ExtendedCallback;
import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.chat.history.listener.LoadingListener;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.click.TellUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class StoryListModel {
    public LoadingListener<List<TellStoryModel>> listener;
    /**
     * True from refresh until the next response. A response that sees it set treats itself as the
     * first page and replaces the list instead of adding to it.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private String lastKey = "0";
    private final List<TellStoryModel> items = (List) (new ArrayList());
    private String query = "";
    private int type = -1;
    /**
     * Stays 0 until a mixed-feed success with a non-empty second list, so an empty second list
     * leaves it open to be set by the next response.
     */
    private int totalCount;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final TellStoryModel model = intent.getParcelableExtra("data");
                if (model != null) {
                    // Type 3 lists ignore live stories.
                    if (StoryListModel.this.getType() != 3) {
                        StoryListModel.this.getItems().add(0, model);
                        // getListener is called here without a null check, so setListener must
                        // come before this receiver receives anything.
                        StoryListModel.this.getListener().onLoadEnd();
                    }
                }
            }
        }
    };

    private final void fetchStories() {
        StoryApi.requests.fetchMyStories(lastKey,
                new KeyValueCallback<List<TellStoryModel>>() {
                    public void onError(int code, String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        // A failed refresh still signals onLoadStart and clears loading, so the
                        // next refresh call goes through.
                        if (loading) {
                            if (listener != null) {
                                getListener().onLoadStart();
                            }

                            loading = false;
                        }

                        if (listener != null) {
                            listener.onError(code, message);
                        }

                    }

                    public void onSuccess(String message, List model) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        Intrinsics.checkParameterIsNotNull(model, "model");
                        // Only the first response after refresh clears the list. Responses to
                        // loadMore add to what is already there.
                        if (loading) {
                            items.clear();
                        }

                        if (loading) {
                            hasMore = true;
                            if (listener != null) {
                                getListener().onLoadStart();
                            }

                            loading = false;
                        }

                        items.addAll((Collection) model);
                        // For example, 15 stories leave hasMore true, while 12 set it to false
                        // until the next refresh sets it back to true.
                        if (model.size() < 15) {
                            hasMore = false;
                        }

                        if (listener != null) {
                            getListener().onLoadingChanged(hasMore);
                        }

                    }
                });
    }

    private final void fetchMixed() {
        StoryApi.requests.fetchFeed(query, lastKey, type,
                new ExtendedCallback() {
                    public void onError(int code, String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        if (loading) {
                            if (listener != null) {
                                getListener().onLoadStart();
                            }

                            loading = false;
                        }

                        if (listener != null) {
                            listener.onError(code, message);
                        }

                    }

                    @Override
                    public void onSuccess(String message, Object model1, Object model2) {
                        // This passes the untyped callback on to the List overload below, which
                        // casts both arguments.
                        this.onSuccess(message, (List)model1, (List)model2);
                    }

                    public void onSuccess(String message, List model1, List model2) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        Intrinsics.checkParameterIsNotNull(model1, "model1");
                        Intrinsics.checkParameterIsNotNull(model2, "model2");
                        if (StoryListModel.isLoading(StoryListModel.this)) {
                            items.clear();
                            StoryListModel.setHasMore(StoryListModel.this, true);
                            if (StoryListModel.this.listener != null) {
                                StoryListModel.this.getListener().onLoadStart();
                            }

                            StoryListModel.setLoading(StoryListModel.this, false);
                        }

                        // The count is taken once, from the first non-empty second list, and is
                        // not reset by refresh.
                        if (StoryListModel.this.getTotalCount() == 0) {
                            StoryListModel.this.setTotalCount(model2.size());
                        }

                        // In every page, the second list's entries come before the first list's
                        // entries. Only the first list's size decides whether more pages exist.
                        items.addAll((Collection)model2);
                        items.addAll((Collection)model1);
                        if (model1.size() < 15) {
                            StoryListModel.setHasMore(StoryListModel.this, false);
                        }

                        if (StoryListModel.this.listener != null) {
                            StoryListModel.this.getListener().onLoadingChanged(StoryListModel.hasMore(StoryListModel.this));
                        }

                    }
                });
    }

    public final List<TellStoryModel> getItems() {
        return this.items;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setListener(LoadingListener<List<TellStoryModel>> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.listener = listener;
    }

    public final void setQuery(String query) {
        Intrinsics.checkParameterIsNotNull(query, "<set-?>");
        this.query = query;
    }

    public final int getType() {
        return this.type;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final LoadingListener<List<TellStoryModel>> getListener() {
        LoadingListener<List<TellStoryModel>> listener = this.listener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
        }
        return listener;
    }

    public final BroadcastReceiver getReceiver() {
        return this.receiver;
    }

    public final void refresh()
    {
        // A refresh made while an earlier refresh still awaits its response is ignored.
        if(!loading) {
            lastKey = "0";
            loading = true;
            fetchPage();
        }
    }


    public final void loadMore()
    {
        // loadMore has no loading guard. It needs a non-empty list, since on an empty list get(-1)
        // throws IndexOutOfBoundsException.
        lastKey = TellUtils.INSTANCE.formatDateString(items.get(items.size() - 1).getDateTime());
        fetchPage();
    }

    public final void fetchPage()
    {
        // type 1 uses the stories-only request, every other type the mixed one
        if (type == 1) {
            fetchStories();
        } else {
            fetchMixed();
        }
    }

    public final IntentFilter createFilter() {
        // Register the receiver with this filter to receive "story" broadcasts.
        IntentFilter filter = new IntentFilter("story");
        filter.addAction("story");
        return filter;
    }

    /**
     * These static accessors give the anonymous feed callback read and write access to the private
     * flags.
     */
    public static final void setLoading(StoryListModel listModel, boolean loading) {
        listModel.loading = loading;
    }

    public static final boolean isLoading(StoryListModel listModel) {
        return listModel.loading;
    }

    public static final void setHasMore(StoryListModel listModel, boolean hasMore) {
        listModel.hasMore = hasMore;
    }

    public static final boolean hasMore(StoryListModel listModel) {
        return listModel.hasMore;
    }
}
