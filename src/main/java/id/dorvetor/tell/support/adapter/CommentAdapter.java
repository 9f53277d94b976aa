/*
 * Lays out a comment list with a fixed first row, an optional load-more row, and then the
 * comments. In mode 10 the first row is the story, and each top-level comment is followed by its
 * child comments in consecutive positions. In mode 11 the first row is a single comment followed
 * by a flat list. countItems, getItemViewType and onBindViewHolder walk the same layout, so the
 * offset of 2 (header shown) or 1 must stay in step across them. The setters for header and
 * loading state redraw everything with notifyDataSetChanged.
 */
package id.dorvetor.tell.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.adapter.listener.ChatItemListener;
import id.dorvetor.tell.support.adapter.listener.IndexListener;
import id.dorvetor.tell.support.viewholder.CommentViewHolder;
import id.dorvetor.tell.support.viewholder.ExpandableCommentViewHolder;
import id.dorvetor.tell.support.viewholder.LoadMoreViewHolder;
import id.dorvetor.tell.support.viewholder.StoryViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    // 10: story header with grouped comments, 11: single comment header with its replies
    private final int mode;
    private final TellCommentModel comment;
    private final TellStoryModel story;
    private List<TellCommentModel> comments;

    /**
     * Starts true; when true, position 1 is the load-more row and comments begin at position 2,
     * otherwise they begin at position 1.
     */
    private boolean showHeader;
    /**
     * Passed together with showHeader to the load-more holder each time it is bound.
     */
    private boolean loadingMore;
    
    /**
     * Holders receive whatever value this field has when they are created, so set it before the
     * list is first laid out.
     */
    public ChatItemListener commentListener;
    private IndexListener detailListener;

    public CommentAdapter(int pageMode, @Nullable TellCommentModel commentItem, @Nullable TellStoryModel storyItem,
                          @NotNull List<TellCommentModel> commentModels) {
        mode = pageMode;
        comment = commentItem;
        story = storyItem;
        comments = commentModels;
        showHeader = true;
    }
    
    /**
     * In mode 10 each top-level comment counts once plus once per child: two comments with 2 and 0
     * children give (1+2)+(1+0)=4. In any other mode only the flat list size counts.
     */
    private int countItems() {
        int itemCount = 0;
        
        if (mode == 10) {
            for (TellCommentModel commentModel : comments) {
                itemCount += 1;
                itemCount += commentModel.getCommentChildList().size();
            }
        } else
            itemCount += comments.size();
        
        return itemCount;
    }
    
    @Override
    public int getItemCount() {
        // Adds one row for position 0 and one more for the load-more row while showHeader is true,
        // so 4 comment rows give 6.
        if (showHeader)
            return countItems() + 2;
        else
            return countItems() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        
        if (position == 1 && showHeader)
            return 2;
        
        // With the header shown and groups of 2 and 0 children, position 2 gives modPosition 0
        // (type 4), and positions 3 and 4 give 1 and 2 (type 5). Position 5 gives 3, which drops
        // by 3 to 0 in the second group (type 4).
        int modPosition = position - (showHeader ? 2 : 1);
        
        if (mode == 10) {
            for (TellCommentModel commentModel : comments) {
                if (modPosition == 0)
                    return 4;
                else if (modPosition <= commentModel.getCommentChildList().size())
                    return 5;
                else
                    modPosition-= commentModel.getCommentChildList().size() + 1;
            }
            return -1;
        } else
            return 5;
    }
    
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int type) {
        // Type 1 is the first row, 2 the load-more row, 4 a top-level comment and 5 a child or
        // flat comment; 5 and any unlisted type take the default branch.
        switch (type) {
            case 4:
                View section = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_section, parent, false);
                return new ExpandableCommentViewHolder(section, commentListener);
            case 2:
                View loadMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_detail_story_load_more, parent, false);
                return new LoadMoreViewHolder(loadMore, commentListener);
            case 1:
                // In mode 11 the first row reuses the top-level comment layout to show the single
                // comment passed in.
                if (mode == 10) {
                    View story = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_detail_story, parent, false);
                    return new StoryViewHolder(story, detailListener);
                } else {
                    View expandableComment = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_section, parent, false);
                    return new ExpandableCommentViewHolder(expandableComment, commentListener);
                }
            default:
                View comment = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_child_comment, parent, false);
                return new CommentViewHolder(comment, commentListener);
        }
    }
    
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        /** Section 1 , position = 0 **/
        if (position == 0) {
            if (mode == 10) {
                // A null story leaves the first row unbound.
                if (story != null)
                    ((StoryViewHolder) holder).bind(story);
                return;
            }
            if (mode == 11) {
                if (comment != null)
                    ((ExpandableCommentViewHolder) holder).bind(comment, 0, false);
                return;
            }
        }
        
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).setLoadMoreVisibility(showHeader, loadingMore);
            return;
        }
        
        // Must equal the offset used in getItemViewType so each cast below meets the holder class
        // created for that type; the offset is also passed to the holders.
        int offset = showHeader ? 2 : 1;
        int modPosition = position - offset;
        if (mode == 10) {
            for (TellCommentModel commentModel : comments) {
                if (modPosition == 0) {
                    ((ExpandableCommentViewHolder) holder).bind(commentModel, offset, true);
                    return;
                } else if (modPosition <= commentModel.getCommentChildList().size()) {
                    // Minus one: the first slot of each group is the parent comment
                    ((CommentViewHolder) holder).bind(commentModel.getCommentChildList().get(modPosition - 1), offset);
                    return;
                } else
                    modPosition -= commentModel.getCommentChildList().size() + 1;
            }
        } else
            ((CommentViewHolder) holder).bind(comments.get(modPosition), offset);
    }

    public final void setCommentListener(@NotNull ChatItemListener listener) {
        commentListener = listener;
    }

    public final void setDetailListener(@NotNull IndexListener listener) {
        detailListener = listener;
    }

    /**
     * Showing or hiding the load-more row shifts every comment by one position, so the whole list
     * is redrawn.
     */
    public final void setShowHeader(boolean show) {
        showHeader = show;
        notifyDataSetChanged();
    }

    public final void startLoading() {
        loadingMore = true;
        notifyDataSetChanged();
    }

    public final void stopLoading() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * Has no members and a private constructor; the companion field holds its only instance.
     */
    public static final class CommentAdapterCompanion {
        private CommentAdapterCompanion() {
        }
    }
    
    public static final CommentAdapter.CommentAdapterCompanion companion = new CommentAdapterCompanion();
}
