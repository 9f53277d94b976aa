/*
 * Footer row that holds a load-more button and an action wrapper used for an error state. A tap on
 * the button calls the listener's onClear. setLoadMoreVisibility toggles the button and the
 * wrapper between the normal and error layouts.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.adapter.listener.ChatItemListener;
import id.dorvetor.tell.support.view.KivoButton;

public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public LoadMoreViewHolder(View view, final ChatItemListener listener) {
        super(view);

        ((KivoButton) view.findViewById(R.id.adapterDetailStoryLoadMoreButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The button tap is forwarded as onClear with no item or position attached.
                listener.onClear();
            }
        });
    }

    public final void setLoadMoreVisibility(boolean loadMore, boolean error) {
        if (loadMore) {
            KivoButton loadMoreButton = this.itemView.findViewById(R.id.adapterDetailStoryLoadMoreButton);
            loadMoreButton.setVisibility(View.VISIBLE);
        } else {
            KivoButton loadMoreButton = this.itemView.findViewById(R.id.adapterDetailStoryLoadMoreButton);
            loadMoreButton.setVisibility(View.INVISIBLE);
        }

        // In the error case the button is hidden and the action wrapper is shown, then the method
        // returns.
        if (error) {
            KivoButton loadMoreButton = this.itemView.findViewById(R.id.adapterDetailStoryLoadMoreButton);
            loadMoreButton.setVisibility(View.INVISIBLE);
            LinearLayout actionWrapper = this.itemView.findViewById(R.id.adapterDetailStoryLoadMoreActionWrapper);
            actionWrapper.setVisibility(View.VISIBLE);
            return;
        }
        // Without an error the button is shown and the wrapper is made INVISIBLE, which keeps its
        // layout space.
        KivoButton loadMoreButton = this.itemView.findViewById(R.id.adapterDetailStoryLoadMoreButton);
        loadMoreButton.setVisibility(View.VISIBLE);
        LinearLayout actionWrapper = this.itemView.findViewById(R.id.adapterDetailStoryLoadMoreActionWrapper);
        actionWrapper.setVisibility(View.INVISIBLE);
    }

}
