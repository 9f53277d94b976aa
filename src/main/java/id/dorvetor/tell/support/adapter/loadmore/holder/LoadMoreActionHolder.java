/*
 * Holder for the action footer row; it only wraps the inflated view and binds nothing.
 */
package id.dorvetor.tell.support.adapter.loadmore.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadMoreActionHolder extends RecyclerView.ViewHolder {
   public LoadMoreActionHolder(View itemView) {
      super(itemView);
   }
}
