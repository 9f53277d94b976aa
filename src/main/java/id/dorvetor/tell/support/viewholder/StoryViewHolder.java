/*
 * Fills one story detail row: the post text, district plus time, like and comment counts, a
 * privacy lock and a like icon. bind reads everything from a TellStoryModel. The only click
 * handler is on the love icon, and it reports index 0 to IndexListener.onIndexChanged.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.adapter.listener.IndexListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;

public final class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View view;
    private final IndexListener listener;

    public StoryViewHolder(View view, IndexListener listener) {
        super(view);
        this.view = view;
        this.listener = listener;
        ((ImageView) this.view.findViewById(R.id.adapterDetailStoryLoveImageView)).setOnClickListener(this);
    }

    public final void bind(TellStoryModel model) {
        String dateTime;
        // Falls back to the raw date text when it cannot be parsed
        try {
            // The parsed value is discarded; parsing only checks the date string, and the time
            // shown comes from getTimeMillis. Any exception, including one from timeAgo, falls
            // through to the raw getDateTime text.
            TellUtils.INSTANCE.parseTimestamp(model.getDateTime());

            dateTime = TellUtils.INSTANCE.timeAgo(model.getTimeMillis());
        } catch (Exception e) {
            dateTime = model.getDateTime();
        }

        KivoTextView storyTextView = this.view.findViewById(R.id.adapterDetailStoryTextView);
        storyTextView.setText(model.getPost());

        // For district D and time T the label reads "D, T".
        String placeAndTime = model.getDistrict() + ", " + dateTime;
        KivoTextView placeAndTimeTextView = this.view.findViewById(R.id.adapterDetailStoryPlaceAndTimeTextView);
        placeAndTimeTextView.setText(placeAndTime);

        // Only counts above 1 take the plural: 0 gives "0 Like", 1 gives "1 Like", and 2 gives "2
        // Likes".
        String likeCountText = model.getLikes() + " " + (model.getLikes() > 1 ? "Likes" : "Like");
        KivoTextView likeCountTextView = this.view.findViewById(R.id.adapterDetailStoryLoveCountTextView);
        likeCountTextView.setText(likeCountText);

        // Comments follow the same rule as likes, but take their words from the comments and
        // comment string resources.
        String commentCount = (String.valueOf(model.getComments()) + " ") + (model.getComments() > 1 ? itemView.getResources().getString(R.string.comments) :
                itemView.getResources().getString(R.string.comment));

        KivoTextView commentCountTextView = this.view.findViewById(R.id.adapterDetailStoryCommentCountTextView);
        commentCountTextView.setText(commentCount);

        if (model.isPrivate()) {
            ImageView lockImageView = this.view.findViewById(R.id.adapterDetailStoryLockImageView);
            lockImageView.setVisibility(View.VISIBLE);
        } else {
            ImageView lockImageView = this.view.findViewById(R.id.adapterDetailStoryLockImageView);
            // GONE removes the lock's space entirely for public stories.
            lockImageView.setVisibility(View.GONE);
        }

        if (model.isLike()) {
            ((ImageView) this.view.findViewById(R.id.adapterDetailStoryLoveImageView)).setImageResource(R.drawable.ic_love_ketupat);
        } else {
            ((ImageView) this.view.findViewById(R.id.adapterDetailStoryLoveImageView)).setImageResource(R.drawable.ic_unlove_ketupat);
        }
    }

    @Override
    public void onClick(View view) {
        // The reported index is always 0, whatever position this holder occupies.
        listener.onIndexChanged(0);
    }
}
