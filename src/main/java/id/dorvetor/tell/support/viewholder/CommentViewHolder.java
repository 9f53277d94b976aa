/*
 * Fills a single comment row and forwards its gestures to a ChatItemListener. The constructor
 * wires a long press on the whole item and a tap on the love icon; both read the comment kept by
 * the latest bind through getComment, so they do nothing before the first bind. bind writes the
 * comment text and relative time, with an author suffix when isAuthor is true. It also sets the
 * love icon and hands avatar and background styling to TellUtils.applyCommentStyle.
 */
package id.dorvetor.tell.support.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.support.adapter.listener.ChatItemListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;

public final class CommentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until the first bind and replaced on each rebind, so the click handlers always act on
     * the item currently shown.
     */
    private TellCommentModel commentModel;
    private final View view;
    private final ChatItemListener listener;
    private int position;

    /**
     * Returns the model from the latest bind, or null if bind has not run yet.
     */
    public TellCommentModel getComment() {
        return commentModel;
    }

    public CommentViewHolder(View view, ChatItemListener listener) {
        super(view);

        this.view = view;
        this.listener = listener;

        // Returning true consumes the long press, so a normal click is not also delivered for the
        // same gesture.
        this.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TellCommentModel commentModel = getComment();
                // This holder passes true as the second argument, whereas
                // ExpandableCommentViewHolder passes false for the same gesture.
                if(commentModel!=null) listener.onItemToggled(commentModel, true);
                return true;
            }
        });

        ImageView imageView = (ImageView) this.view.findViewById(R.id.adapterCommentLoveImageView);
        // A tap on the love icon reports the bound comment through onItemDeselected; the icon's
        // image itself is only changed by the next bind.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TellCommentModel commentModel = getComment();
                if(commentModel!=null) listener.onItemDeselected(commentModel);
            }
        });
    }

    public final void bind(TellCommentModel commentModel, int position) {
        String timeText;
        this.commentModel = commentModel;
        this.position = position;
        KivoTextView commentTextView = this.view.findViewById(R.id.adapterCommentTextView);
        commentTextView.setText(commentModel.getComment());
        // For the author's own comment the label is the timeAgo text, a space, then the
        // author_text string; if timeAgo returns T, the label is "T " followed by that string.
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
        // Both icon states are set explicitly so a recycled holder never keeps the previous
        // comment's icon.
        if (commentModel.isLove()) {
            ((ImageView) this.view.findViewById(R.id.adapterCommentLoveImageView)).setImageResource(R.drawable.ic_love_ketupat);
        } else {
            ((ImageView) this.view.findViewById(R.id.adapterCommentLoveImageView)).setImageResource(R.drawable.ic_unlove_ketupat);
        }

        TellUtils util = TellUtils.INSTANCE;

        View itemView = this.itemView;
        Context context = itemView.getContext();

        CircleImageView iconImageView = this.view.findViewById(R.id.adapterCommentProfileCircleImageView);

        ImageView backgroundImageView = this.view.findViewById(R.id.adapterCommentBackgroundImageView);

        // The profile icon and background are styled from the comment's icon id and color id.
        util.applyCommentStyle(context, iconImageView, backgroundImageView, commentModel.getIconId(), commentModel.getColorId());
    }

}
