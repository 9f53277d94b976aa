/*
 * Shows a story list on top of BaseLoadMoreAdapter, with one row layout for the whole adapter
 * chosen by bestMode. That layout is StoryLineViewHolder on adapter_story or StoryBookmarkHolder
 * on adapter_best_story. getItemViewType gives every tenth story type 200, but
 * createItemViewHolder ignores the type, so those rows look the same. onBindViewHolder skips the
 * index equal to the list size and binds every other story to its holder.
 */
package id.dorvetor.tell.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.adapter.base.BaseLoadMoreAdapter;
import id.dorvetor.tell.support.adapter.listener.BookmarkListener;
import id.dorvetor.tell.support.viewholder.StoryBookmarkHolder;
import id.dorvetor.tell.support.viewholder.StoryLineViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StoryAdapter extends BaseLoadMoreAdapter<TellStoryModel> {
    
    private final boolean bestMode;
    /**
     * Starts null and is read only when a holder is created, so setStoryListener must be called
     * before rows are built.
     */
    private BookmarkListener storyListener;

    public StoryAdapter(@NotNull List<TellStoryModel> storyModelList, boolean bestStory) {
        super(storyModelList);
        
        bestMode = bestStory;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every tenth story row after 0 (10, 20, 30, …) gets type 200, while the footer row past the
        // last story keeps its footer type. RecyclerView keeps those holders in their own pool.
        if (position != 0 && (position % 10) == 0 && position < getDataSize())
            return 200;
        
        return super.getItemViewType(position);
    }
    
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // No story exists at the index equal to the list size, so binding stops before get would
        // go out of range.
        if (position == getDataList().size())
            return;
        
        if (holder instanceof StoryLineViewHolder)
            ((StoryLineViewHolder) holder).bind(getDataList().get(position), position);
        else if (holder instanceof StoryBookmarkHolder)
            ((StoryBookmarkHolder) holder).bind(getDataList().get(position), position);
    }
    
    public final void setStoryListener(@NotNull BookmarkListener listener) {
        storyListener = listener;
    }

    @NotNull
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is ignored, so type 200 rows and ordinary rows share the layout chosen by
        // bestMode.
        if (!bestMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_story, parent, false);
            return new StoryLineViewHolder(view, storyListener, false);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_best_story, parent, false);
            return new StoryBookmarkHolder(view, storyListener);
        }
    }
}
