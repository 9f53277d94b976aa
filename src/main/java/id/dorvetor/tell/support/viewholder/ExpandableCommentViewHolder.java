/*
 * Fills a threaded comment row, which may be a root or a reply, and offers reply and load-more
 * actions in addition to the love icon. The constructor registers five handlers on four views: a
 * long press and a tap on the inner constraintLayout, and taps on the load-more text, the reply
 * text and the love icon. Each handler reads the comment stored by the latest bind and is skipped
 * while none is bound. bind repeats CommentViewHolder's text, time, icon and style steps. It also
 * shows a load-more label only for root comments with more than three sub comments.
 */
package id.dorvetor.tell.support.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.support.adapter.listener.ChatItemListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;

public final class ExpandableCommentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until bind runs; every handler goes through getComment and checks for null before
     * calling the listener.
     */
    private TellCommentModel commentModel;
    private final View view;
    private final ChatItemListener listener;
    private int position;

    public TellCommentModel getComment() {
        return commentModel;
    }

    public ExpandableCommentViewHolder(View view, ChatItemListener listener) {
        super(view);

        this.view = view;
        this.listener = listener;

        // Gestures are attached to the inner constraintLayout rather than the item view, and the
        // long press passes false as the second argument to onItemToggled.
        ConstraintLayout constraintLayout = this.view.findViewById(R.id.constraintLayout);
        constraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TellCommentModel commentModel = getComment();
                if(commentModel!=null) listener.onItemToggled(commentModel, false);
                return true;
            }
        });

        // A tap on the body and a tap on the load-more text both call onItemChecked with false, so
        // the listener cannot tell the two apart.
        ConstraintLayout cl = this.view.findViewById(R.id.constraintLayout);
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TellCommentModel commentModel = getComment();
                if(commentModel!=null) listener.onItemChecked(commentModel, false);
            }
        });

        KivoTextView loadMoreTextView = this.view.findViewById(R.id.adapterCommentLoadMoreTextView);
        loadMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TellCommentModel commentModel = getComment();
                if(commentModel!=null) listener.onItemChecked(commentModel, false);
            }
        });

        // A tap on the reply text reports the bound comment through onItemSelected.
        KivoTextView replyTextView = this.view.findViewById(R.id.adapterCommentReplyTextView);
        replyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TellCommentModel commentModel = getComment();
                if(commentModel!=null) listener.onItemSelected(commentModel);
            }
        });

        // A tap on the love icon reports through onItemDeselected; the icon only changes on the
        // next bind.
        ImageView imageView = (ImageView) this.view.findViewById(R.id.adapterCommentLoveImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TellCommentModel commentModel = getComment();
                if(commentModel!=null) listener.onItemDeselected(commentModel);
            }
        });
    }

    /**
     * isRoot affects only the load-more label; all other fields are filled the same way for roots
     * and replies.
     */
    public final void bind(TellCommentModel commentModel, int position, boolean isRoot) {
        String timeText;
        this.commentModel = commentModel;
        this.position = position;
        KivoTextView commentTextView = this.view.findViewById(R.id.adapterCommentTextView);
        commentTextView.setText(commentModel.getComment());
        // Authors get the timeAgo text, a space, and the author_text string appended.
        if (commentModel.isAuthor()) {
            StringBuilder stringBuilder = new StringBuilder();
            String timeAgo = TellUtils.INSTANCE.timeAgo(commentModel.getTimeMillis());
            stringBuilder.append(timeAgo + " ");
            stringBuilder.append(this.view.getContext().getString(R.string.author_text));
            timeText = stringBuilder.toString();
        } else {
            timeText = TellUtils.INSTANCE.timeAgo(commentModel.getTimeMillis());
        }
        KivoTextView timeTextView = this.view.findViewById(R.id.adapterCommentTimeTextView);
        timeTextView.setText(timeText);
        if (commentModel.isLove()) {
            ((ImageView) this.view.findViewById(R.id.adapterCommentLoveImageView)).setImageResource(R.drawable.ic_love_ketupat);
        } else {
            ((ImageView) this.view.findViewById(R.id.adapterCommentLoveImageView)).setImageResource(R.drawable.ic_unlove_ketupat);
        }

        // Only root comments with more than three replies offer loading the rest
        if(isRoot && commentModel.getTotalSubComment() > 3) {
            // With isRoot true and five sub comments, the label becomes visible and reads "Load
            // More ... (5)", showing the total count, not how many remain hidden.
            KivoTextView viewLoadMore = itemView.findViewById(R.id.adapterCommentLoadMoreTextView);
            viewLoadMore.setVisibility(View.VISIBLE);
            KivoTextView tvLoadMore = itemView.findViewById(R.id.adapterCommentLoadMoreTextView);
            tvLoadMore.setText("Load More ... (" +commentModel.getTotalSubComment() + ")");
        } else {
            // Three or fewer sub comments, or any reply, sets GONE so the label takes no space;
            // this must be set explicitly because recycled holders may have shown it.
            KivoTextView viewLoadMore = itemView.findViewById(R.id.adapterCommentLoadMoreTextView);
            viewLoadMore.setVisibility(View.GONE);
        }

        TellUtils util = TellUtils.INSTANCE;

        View itemView = this.itemView;
        Context context = itemView.getContext();

        CircleImageView iconImageView = this.view.findViewById(R.id.adapterCommentProfileCircleImageView);

        ImageView backgroundImageView = this.view.findViewById(R.id.adapterCommentBackgroundImageView);

        // The avatar and background are styled from the comment's icon id and color id, as in
        // CommentViewHolder.
        util.applyCommentStyle(context, iconImageView, backgroundImageView, commentModel.getIconId(), commentModel.getColorId());
    }

}
