/*
 * A horizontal strip of buttons, one KivoButton for each TellSwitchItem. setItems stores the list
 * and rebuilds every child. Each button sizes itself from the screen width and density. Clicks
 * report the item's type, not its index, to the current IndexListener.
 */
package id.dorvetor.tell.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.TellSwitchItem;
import id.dorvetor.tell.support.view.listener.IndexListener;

import java.util.ArrayList;
import java.util.List;

public final class KivoButtonPicker extends LinearLayout {
    /**
     * These fields hold resource ids, not resolved colors or drawables. They are resolved through
     * ContextCompat each time the buttons are rebuilt.
     */
    private int activeTextColor = R.color.white;
    private int inactiveTextColor = R.color.transparent_white;
    private List<TellSwitchItem> items = new ArrayList<>();
    private int activeBackground = R.drawable.button_switcher_background_active;
    private IndexListener listener;

    public KivoButtonPicker(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public KivoButtonPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        setBackground( ContextCompat.getDrawable( context, R.drawable.background_button_switcher ) );
    }

    private int getHeightPerItem() {
        // 30 dp in pixels, so a density of 2 gives 60 pixels.
        return ( int ) ( 30 * getResources().getDisplayMetrics().density );
    }

    private int getTextSize() {
        float dimension = getResources().getDimension( R.dimen.large_text );
        // Divides the pixel dimension by the density. At density 3, a 36-pixel dimension becomes
        // 12, which setTextSize(float) then reads in sp.
        return ( int ) ( dimension / getResources().getDisplayMetrics().density );
    }

    private int getWidthPerItem() {
        // One third of half the screen width, so a 1080-pixel screen gives 180 pixels per button.
        return ( int ) ( ( double ) getResources().getDisplayMetrics().widthPixels * 0.5 ) / 3;
    }

    public void rebuildButtons() {
        // Clears the old buttons first, so calling this again does not add duplicates.
        removeAllViews();
        for ( final TellSwitchItem item : items ) {
            KivoButton buttonPicker = new KivoButton( getContext() );
            LinearLayout.LayoutParams params = new LayoutParams( getWidthPerItem(), getHeightPerItem() );

            buttonPicker.setText( item.getTitle() );
            params.setMargins( 2, 2, 2, 2 );
            buttonPicker.setLayoutParams( params );
            buttonPicker.setPadding( 1, 1, 1, 1 );
            buttonPicker.setTextSize( getTextSize() );
            buttonPicker.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
            buttonPicker.setGravity( Gravity.CENTER );
            // Every button gets the same background. Whether an item is enabled changes only the
            // activated state and the text color.
            buttonPicker.setBackground( ContextCompat.getDrawable( getContext(), activeBackground ) );
            buttonPicker.setLayoutParams( params );
            buttonPicker.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so setListener works whether it
                    // is called before or after the buttons are built.
                    if ( listener != null ) {
                        listener.onPositionChanged( item.getItemType() );
                    }
                }
            } );

            if ( item.isEnabled() ) {
                buttonPicker.setActivated( true );
                buttonPicker.setTextColor( ContextCompat.getColor( getContext(), activeTextColor ) );
            } else {
                buttonPicker.setActivated( false );
                buttonPicker.setTextColor( ContextCompat.getColor( getContext(), inactiveTextColor ) );
            }

            addView( buttonPicker );
        }
    }

    public void setItems( List<TellSwitchItem> items ) {
        // The list is kept by reference, so later changes to it show up only after another
        // rebuildButtons call.
        this.items = items;
        rebuildButtons();
    }

    public void setListener( @NonNull IndexListener listener ) {
        this.listener = listener;
    }
}
