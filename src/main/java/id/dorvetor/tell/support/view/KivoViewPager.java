/*
 * A ViewPager whose swiping can be turned on and off. swipeEnabled starts false, so paging by
 * touch stays blocked until setEnableToSwipe(true) is called.
 */
package id.dorvetor.tell.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class KivoViewPager extends ViewPager {
    private boolean swipeEnabled;

    public KivoViewPager(Context context) {
        super( context );
    }

    public KivoViewPager(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false when swiping is off keeps the pager from taking touch streams away from
        // its children.
        return this.isSwipeEnabled() && super.onInterceptTouchEvent( ev );
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no child takes reach the pager itself, so they are dropped here too.
        return this.isSwipeEnabled() && super.onTouchEvent( ev );
    }

    private boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setEnableToSwipe( boolean swipeEnabled ) {
        this.swipeEnabled = swipeEnabled;
    }
}
