package id.dorvetor.tell.support.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty menu row for a type the menu adapter does not know. Never bound.
 */
public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
