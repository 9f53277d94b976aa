/*
 * Wraps a caller-supplied list in a RecyclerView adapter that can add one footer row after the
 * data, either a load-more button or an action row. Subclasses build the ordinary rows through
 * createItemViewHolder, and this class reserves view types 101 and 102 for the footer. The two
 * visibility flags decide whether the footer exists, and each setter redraws the whole list after
 * changing them.
 */
package id.dorvetor.tell.support.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.adapter.listener.LoadMoreListener;
import id.dorvetor.tell.support.adapter.loadmore.holder.LoadMoreActionHolder;
import id.dorvetor.tell.support.adapter.loadmore.holder.LoadMoreHolder;

import java.util.List;

public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private List<? extends T> dataList;
   private final int LOAD_MORE_TYPE;
   private final int ACTION_TYPE;
   private boolean loadMoreVisible;
   private boolean actionVisible;
   public LoadMoreListener loadMoreListener;

   @Override
   public int getItemCount() {
      // With three items and either flag on, the count is 4, the extra slot being the footer; an
      // empty list never gets a footer and reports 0.
      return !this.dataList.isEmpty() && (this.loadMoreVisible || this.actionVisible)?this.dataList.size() + 1:this.dataList.size();
   }

   @Override
   public int getItemViewType(int position) {
      // Only the slot just past the data (position 3 for three items) can be a footer, and
      // load-more wins when both flags are true.
      return !this.dataList.isEmpty() && position == this.dataList.size()?(this.loadMoreVisible?this.LOAD_MORE_TYPE:(this.actionVisible?this.ACTION_TYPE:super.getItemViewType(position))):super.getItemViewType(position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      View itemView;
      // Footer types are checked first, so subclass view types must avoid 101 and 102.
      if(viewType == this.LOAD_MORE_TYPE) {
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_more, parent, false);
         // The holder keeps the listener set at creation time; a later setLoadMoreListener does
         // not reach holders already built.
         holder = new LoadMoreHolder(itemView, this.loadMoreListener);
      } else if(viewType == this.ACTION_TYPE) {
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_more_action, parent, false);
         holder = new LoadMoreActionHolder(itemView);
      } else {
         holder = this.createItemViewHolder(parent, viewType);
      }

      return holder;
   }

   protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

   public final void setLoadMoreListener(LoadMoreListener listener) {
      this.loadMoreListener = listener;
   }

   public final void setActionVisible(boolean actionVisible) {
      this.actionVisible = actionVisible;
      this.loadMoreVisible = false;
      this.notifyDataSetChanged();
   }

   public final void setLoadMoreVisible(boolean loadMoreVisible) {
      this.loadMoreVisible = loadMoreVisible;
      this.actionVisible = false;
      this.notifyDataSetChanged();
   }

   protected final List<T> getDataList() {
      return (List<T>) this.dataList;
   }

   public final int getDataSize() {
      return this.dataList.size();
   }

   /**
    * Unlike setActionVisible, this leaves loadMoreVisible as it is, so an active load-more footer
    * keeps showing.
    */
   public final void showActionItem() {
      this.actionVisible = true;
      this.notifyDataSetChanged();
   }

   public BaseLoadMoreAdapter(List<? extends T> dataList) {
      super();
      this.LOAD_MORE_TYPE = 101;
      this.ACTION_TYPE = 102;
      this.dataList = CollectionsKt.emptyList();
      this.dataList = dataList;
   }
}
