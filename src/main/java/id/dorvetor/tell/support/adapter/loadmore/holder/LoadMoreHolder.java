/*
 * Footer holder that connects the adapterLoadMoreButton in the load-more layout to a
 * LoadMoreListener, calling onLoadMoreClick when that button is tapped.
 */
package id.dorvetor.tell.support.adapter.loadmore.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.adapter.listener.LoadMoreListener;
import id.dorvetor.tell.support.view.KivoButton;

public final class LoadMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   private final View view;
   private final LoadMoreListener loadMoreListener;

   public LoadMoreHolder(View view, LoadMoreListener listener) {
      super(view);
      this.view = view;
      this.loadMoreListener = listener;
      // The button is looked up once here and given this holder as its click handler, so the
      // inflated layout must contain that id.
      KivoButton loadMoreButton = (KivoButton)this.view.findViewById(R.id.adapterLoadMoreButton);
      loadMoreButton.setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      // Only clicks from the load-more button reach the listener.
      if(view.getId() == R.id.adapterLoadMoreButton) {
         this.loadMoreListener.onLoadMoreClick();
      }

   }
}
