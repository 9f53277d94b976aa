/*
 * A LinearLayout that inflates the menu item layout into itself and fills its image and title from
 * a TellMenuModel. Child views are found through a small cache keyed by view id.
 */
package id.dorvetor.tell.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.TellMenuModel;

import java.util.HashMap;

public final class MenuItemView extends LinearLayout {
    private HashMap viewCache;
    private View rootView;
    private TellMenuModel model;

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        inflateLayout();
    }

    private void inflateLayout() {
        // attachToRoot is true, so the inflated views become children of this view.
        rootView = LayoutInflater.from( getContext() ).inflate( R.layout.adapter_menu, this, true );
    }

    private void bindModel() {
        if ( model != null ) {
            // When the model has no image id, the image view keeps whatever it showed before.
            if ( model.getImageId() != null ) {
                ( ( ImageView ) findViewCached( R.id.adapterMenuImageView ) ).setImageResource(
                        model.getImageId() );
            }

            KivoTextView adapterMenuTitleTextView =
                    ( KivoTextView ) findViewCached( R.id.adapterMenuTitleTextView );

            adapterMenuTitleTextView.setText( model.getTitle() );
        }
    }

    public View findViewCached( int id ) {
        View v;
        if ( viewCache == null ) {
            viewCache = new HashMap();
        }

        // The int id is boxed to an Integer key. A null lookup result is stored, but it reads back
        // as null, so the search runs again on the next call.
        v = ( View ) viewCache.get( id );
        if ( v == null ) {
            v = findViewById( id );
            viewCache.put( id, v );
        }

        return v;
    }

    public void setUpData( TellMenuModel model ) {
        this.model = model;
        // Binding happens right away. A null model leaves the current views unchanged.
        bindModel();
    }
}
