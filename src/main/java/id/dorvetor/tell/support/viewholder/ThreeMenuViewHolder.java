/*
 * Builds a row of menu tiles from the children of a TellMenuModel, one MenuItemView per child in
 * list order. Each tile's click reports that child's id to the PageHost through onPageSelected, so
 * the host decides which page opens.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.TellMenuModel;
import id.dorvetor.tell.support.adapter.listener.PageHost;
import id.dorvetor.tell.support.view.MenuItemView;

/**
 * Menu row of three tiles, one per child of the model. A tile tap reports the child's id to the
 * host.
 */
public final class ThreeMenuViewHolder extends RecyclerView.ViewHolder {
    private final PageHost listener;

    public ThreeMenuViewHolder(View view, PageHost listener) {
        super(view);
        this.listener = listener;
    }

    public final void bindMenu(TellMenuModel model) {
        LinearLayout container = itemView.findViewById(R.id.threeMenuContainerLinearLayout);
        // Recycled holders keep the tiles of their last bind, so they are cleared first; without
        // this, each rebind would append another set.
        container.removeAllViews();
        for (final TellMenuModel child : model.getChildList()) {
            MenuItemView tile = new MenuItemView(itemView.getContext(), null, 0);
            // Width 0 with weight 1 gives every tile an equal share of the row, for example a
            // third each when there are three children.
            tile.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            tile.setUpData(child);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View it) {
                    // child is captured per loop pass, so each tile reports its own id and not the
                    // last child's.
                    listener.onPageSelected(child.getId());
                }
            });
            container.addView(tile);
        }
    }
}
