/*
 * Shows the district and town stored in AppPreferences, and passes taps on the change control to
 * the PageHost given at construction by calling its onRefresh.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.support.adapter.listener.PageHost;
import id.dorvetor.tell.support.view.KivoTextView;

/**
 * Menu row with the stored district and town. Its change control asks the host to change the
 * location.
 */
public final class LocationViewHolder extends RecyclerView.ViewHolder {
    public LocationViewHolder(View view, final PageHost listener) {
        super(view);
        view.findViewById(R.id.locationHeaderChangeTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                listener.onRefresh();
            }
        });
    }

    /**
     * Reads both preferences on every call, so binding again after the location changes shows the
     * new values; a null field prints as "null" through string concatenation.
     */
    public final void bindLocationText() {
        ((KivoTextView) itemView.findViewById(R.id.locationHeaderTextView))
                .setText(AppPreferences.accessor.getDistrict() + ", " + AppPreferences.accessor.getTown());
    }
}
