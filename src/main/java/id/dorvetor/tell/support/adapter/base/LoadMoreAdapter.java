/*
 * Uses the same single-footer scheme as the base adapter, with the footer view types fixed at 101
 * and 102 and a load-more listener built in the constructor. A tap on the load-more button goes
 * from that listener to the RetryListener stored by setChatListener, so that listener is expected
 * to be set before the footer can be tapped. The setters keep at most one footer kind switched on
 * and redraw every row.
 */
package id.dorvetor.tell.support.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.adapter.listener.LoadMoreListener;
import id.dorvetor.tell.support.adapter.listener.RetryListener;
import id.dorvetor.tell.support.adapter.loadmore.holder.LoadMoreActionHolder;
import id.dorvetor.tell.support.adapter.loadmore.holder.LoadMoreHolder;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private final List<T> dataList;
   private LoadMoreListener loadMoreListener;
   private boolean loadMoreVisible;
   private boolean actionVisible;
   private RetryListener chatListener;
   public static final LoadMoreAdapter.Companion COMPANION = new LoadMoreAdapter.Companion();

   /**
    * The constructor's anonymous listener reads the field through this accessor at click time, so
    * a RetryListener set after construction still receives the clicks.
    */
   public static final RetryListener getChatListener(LoadMoreAdapter adapter) {
      return adapter.chatListener;
   }

   @Override
   public int getItemCount() {
      // One extra row is counted only when data exists and a flag is on, e.g. five messages with
      // load-more visible gives 6.
      return !this.dataList.isEmpty() && (this.loadMoreVisible || this.actionVisible)?this.dataList.size() + 1:this.dataList.size();
   }

   @Override
   public int getItemViewType(int position) {
      // The position equal to the data size is the footer slot; positions inside the data fall
      // through to RecyclerView.Adapter's default type 0.
      return !this.dataList.isEmpty() && position == this.dataList.size()?(this.loadMoreVisible?101:(this.actionVisible?102:super.getItemViewType(position))):super.getItemViewType(position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      View itemView;
      // Subclass rows must use view types other than 101 and 102, since those are matched before
      // createItemViewHolder is asked.
      if(viewType == 101) {
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_more, parent, false);
         holder = new LoadMoreHolder(itemView, this.loadMoreListener);
      } else if(viewType == 102) {
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_more_action, parent, false);
         holder = new LoadMoreActionHolder(itemView);
      } else {
         holder = this.createItemViewHolder(parent, viewType);
      }

      return holder;
   }

   public final void setChatListener(RetryListener listener) {
      this.chatListener = listener;
   }

   public LoadMoreAdapter(List<? extends T> datalist) {
      super();
      // The list is kept by reference through an unchecked cast, and this adapter never adds to it
      // itself.
      this.dataList = (List<T>) datalist;
      // the load more button forwards its click to the chat listener
      this.loadMoreListener = new LoadMoreListener() {
         @Override
         public void onLoadMoreClick() {
           getChatListener(LoadMoreAdapter.this).onRetry();
         }
      };
   }

   public final void setActionVisible(boolean actionVisible) {
      // Turning the action row on or off switches load-more off, and setLoadMoreVisible does the
      // reverse.
      this.actionVisible = actionVisible;
      this.loadMoreVisible = false;
      this.notifyDataSetChanged();
   }

   public final void setLoadMoreVisible(boolean loadMoreVisible) {
      this.loadMoreVisible = loadMoreVisible;
      this.actionVisible = false;
      this.notifyDataSetChanged();
   }

   protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

   public final int getDataSize() {
      return this.dataList.size();
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
