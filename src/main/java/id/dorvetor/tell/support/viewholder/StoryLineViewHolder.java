/*
 * Binds a TellStoryModel to a timeline row and sends taps on the love icon and the card to a
 * BookmarkListener. bind saves the adapter position it is given, and onClick reports that saved
 * value, so a row always reports the position of its latest bind. The row shows the post, the
 * district with a relative time, a like count and a comment count, with icons for a private story
 * and for the user's own like.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.adapter.listener.BookmarkListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;

/**
 * Binds one story row of a timeline list. Love icon and card clicks go to the listener with the
 * position saved by bind.
 */
public final class StoryLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   /**
    * Written only by bind and read by onClick, so it stays 0 until the first bind.
    */
   private int position;
   private final BookmarkListener listener;

   public StoryLineViewHolder(View view, BookmarkListener listener, boolean flag) {
      super(view);
      this.listener = listener;
      // The holder itself listens to both views; onClick tells them apart by view id.
      TellUtils.INSTANCE.setOnClickListeners(this, view.findViewById(R.id.storyLineLoveImageView),
              view.findViewById(R.id.storyLineBaseCardView));
   }

   public final void bind(TellStoryModel model, int position) {
      this.position = position;
      String timeAgo;
      try {
         // Any exception from this call or from timeAgo below ends in the catch block, so the row
         // still shows some date text.
         TellUtils.INSTANCE.parseTimestamp(model.getDateTime());
         timeAgo = TellUtils.INSTANCE.timeAgo(model.getTimeMillis());
      } catch (Exception e) {
         // fall back to the raw date text when it cannot be parsed
         timeAgo = model.getDateTime();
      }
      ((KivoTextView) itemView.findViewById(R.id.storyLineTextView)).setText(model.getPost());
      ((KivoTextView) itemView.findViewById(R.id.storyLineLocationAndPlaceTextView)).setText(model.getDistrict() + ", " + timeAgo);
      // Counts of 1000 or more are shortened, so 25400 shows as "25k".
      String countLike = model.getLikes() >= 1000 ? (model.getLikes() / 1000) + "k" : String.valueOf(model.getLikes());
      ((KivoTextView) itemView.findViewById(R.id.storyLineLoveCounterTextView)).setText(countLike);

      KivoTextView commentCountTextView = itemView.findViewById(R.id.storyLineCommentCountTextView);
      // Zero comments hides both the count and the comment icon; any other value shows them
      // together.
      int commentVisibility = model.getComments() != 0 ? View.VISIBLE : View.GONE;
      commentCountTextView.setVisibility(commentVisibility);
      commentCountTextView.setText(String.valueOf(model.getComments()));
      itemView.findViewById(R.id.storyLineCommentImageView).setVisibility(commentVisibility);

      itemView.findViewById(R.id.storyLineLockImageView).setVisibility(model.isPrivate() ? View.VISIBLE : View.GONE);
      ((ImageView) itemView.findViewById(R.id.storyLineLoveImageView))
              .setImageResource(model.isLike() ? R.drawable.ic_love_ketupat : R.drawable.ic_unlove_ketupat);
   }

   @Override
   public void onClick(View view) {
      // With no listener, taps on either view do nothing.
      if (listener == null) {
         return;
      }
      if (view.getId() == R.id.storyLineLoveImageView) {
         listener.onLoveClick(position);
      } else if (view.getId() == R.id.storyLineBaseCardView) {
         listener.onIndexChanged(position);
      }
   }
}
