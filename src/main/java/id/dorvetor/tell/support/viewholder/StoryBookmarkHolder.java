/*
 * Binds one bookmarked TellStoryModel to a list row: its ordinal, text, district with time, like
 * count, comment count and like icon. The constructor hands this holder to
 * TellUtils.setOnClickListeners along with the love icon and the card, and onClick tells the two
 * apart by view id. Clicks report the position saved by the last bind to the BookmarkListener,
 * either as a love click or as an index change, so bind must run before clicks carry a meaningful
 * position.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.adapter.listener.BookmarkListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;

public final class StoryBookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   /**
    * Position passed to the most recent bind; clicks report this value rather than a live adapter
    * position.
    */
   private int position;
   private final BookmarkListener listener;

   public final void bind(TellStoryModel model, int position) {
      this.position = position;
      View itemView = this.itemView;
      KivoTextView numberTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkNumberTextView);
      // Shows the adapter position plus one, so the first row reads "1".
      numberTextView.setText(String.valueOf(this.getAdapterPosition() + 1));

      String timeAgo;
      try {
         // The parsed result is not used; if this call or timeAgo throws, the catch below takes
         // over.
         TellUtils.INSTANCE.parseTimestamp(model.getDateTime());
         timeAgo = TellUtils.INSTANCE.timeAgo(model.getTimeMillis());
      } catch (Exception e) {
         // fall back to the raw date text when it cannot be parsed
         timeAgo = model.getDateTime();
      }

      // Joins the district and the time text with a comma and space.
      String contentLocation = model.getDistrict() + ", " + timeAgo;
      KivoTextView storyTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkTextView);
      storyTextView.setText(model.getPost());
      KivoTextView locationTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkLocationAndPlaceTextView);
      locationTextView.setText(contentLocation);
      String countLike;
      // Counts of 1000 or more are shown in whole thousands by integer division, so 1999 becomes
      // "1k" and 25400 becomes "25k"; 999 stays "999".
      if(model.getLikes() >= 1000) {
         StringBuilder builder = new StringBuilder();
         builder.append("");
         builder.append(model.getLikes() / 1000);
         builder.append("k");
         countLike = builder.toString();
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("");
         builder.append(model.getLikes());
         countLike = builder.toString();
      }

      KivoTextView loveCounterTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkLoveCounterTextView);
      loveCounterTextView.setText(countLike);
      // Both branches set visibility because holders are reused; without the else branch, a row
      // first bound to a story with comments would keep the icon and count for a story with none.
      if(model.getComments() != 0) {
         ImageView commentImageView = (ImageView)itemView.findViewById(R.id.storyBookmarkCommentImageView);
         commentImageView.setVisibility(View.VISIBLE);
         KivoTextView commentCountTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkCommentCountTextView);
         commentCountTextView.setVisibility(View.VISIBLE);
         commentCountTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkCommentCountTextView);
         commentCountTextView.setText(String.valueOf(model.getComments()));
      } else {
         KivoTextView commentCountTextView = (KivoTextView)itemView.findViewById(R.id.storyBookmarkCommentCountTextView);
         commentCountTextView.setVisibility(View.GONE);
         ImageView commentImageView = (ImageView)itemView.findViewById(R.id.storyBookmarkCommentImageView);
         commentImageView.setVisibility(View.GONE);
      }

      ImageView loveImageView;
      int loveIconRes;
      // The icon is set on every bind for the same reuse reason, picking the love or unlove
      // drawable from isLike.
      if(model.isLike()) {
         loveImageView = (ImageView)itemView.findViewById(R.id.storyBookmarkLoveImageView);
         loveIconRes = R.drawable.ic_love_ketupat;
      } else {
         loveImageView = (ImageView)itemView.findViewById(R.id.storyBookmarkLoveImageView);
         loveIconRes = R.drawable.ic_unlove_ketupat;
      }

      loveImageView.setImageResource(loveIconRes);
   }

   @Override
   public void onClick(View view) {
      // Copied into a local and null-checked, so a holder built with a null listener ignores
      // clicks.
      BookmarkListener listener = this.listener;
      if(listener != null) {
         Integer viewId;
         if(view != null) {
            viewId = Integer.valueOf(view.getId());
         } else {
            viewId = null;
         }

         // Love icon clicks go to onLoveClick and card clicks to onIndexChanged; a null view or
         // any other id is ignored.
         if(viewId != null && viewId.intValue() == R.id.storyBookmarkLoveImageView) {
            listener.onLoveClick(this.position);
         } else if(viewId != null && viewId.intValue() == R.id.storyBookmarkBaseCardView) {
            listener.onIndexChanged(this.position);
         }
      }

   }

   public StoryBookmarkHolder(View view, BookmarkListener listener) {
      super(view);
      this.listener = listener;
      TellUtils utils = TellUtils.INSTANCE;
      View.OnClickListener clickListener = this;
      // Both views are gathered into one array so a single call can register this holder on each
      // of them.
      View[] views = new View[2];
      ImageView loveImageView = (ImageView)this.itemView.findViewById(R.id.storyBookmarkLoveImageView);
      views[0] = loveImageView;
      ConstraintLayout baseCardView = (ConstraintLayout)this.itemView.findViewById(R.id.storyBookmarkBaseCardView);
      views[1] = baseCardView;
      utils.setOnClickListeners(clickListener, views);
   }
}
