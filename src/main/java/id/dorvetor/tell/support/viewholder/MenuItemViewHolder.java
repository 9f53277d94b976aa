/*
 * Binds a TellMenuModel to a two-line menu row, copying its title and value into the row's text
 * views.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.TellMenuModel;
import id.dorvetor.tell.support.view.KivoTextView;

/**
 * Menu row showing the model's title above its value.
 */
public final class MenuItemViewHolder extends RecyclerView.ViewHolder {
    public MenuItemViewHolder(View view) {
        super(view);
    }

    /**
     * The holder keeps no view fields, so both views are looked up again on each bind.
     */
    public final void bind(TellMenuModel model) {
        ((KivoTextView) itemView.findViewById(R.id.textMenuTitleTextView)).setText(model.getTitle());
        ((KivoTextView) itemView.findViewById(R.id.textMenuValueTextView)).setText(model.getValue());
    }
}
