/*
 * Limits list rows to left and right swipes with no dragging, and turns a swipe into a callback
 * result in two steps. While ItemTouchHelper draws a row in the swipe state, onChildDraw installs
 * a touch listener that the subclass builds on the RecyclerView. That listener records the row's
 * item with setPendingItem and arms setPendingAction. The next time ItemTouchHelper asks for the
 * direction, convertToAbsoluteDirection consumes the flag, hands the item to the Callback once and
 * reports that no movement is allowed.
 */
package id.dorvetor.tell.support.base;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import id.dorvetor.tell.support.base.listener.Callback;

public abstract class SwipeCallback<T> extends ItemTouchHelper.Callback {
    /**
     * Subclasses set this flag, and convertToAbsoluteDirection clears it after a single delivery.
     */
    private boolean pendingAction;
    private T pendingItem;
    private SwipeState swipeState = SwipeState.GONE;

    protected final void setPendingAction(boolean pendingAction) {
        this.pendingAction = pendingAction;
    }

    private Callback<T> listener;

    /**
     * This runs on every swipe frame, and setOnTouchListener keeps only the newest listener, so
     * older ones stop receiving touches.
     */
    private void attachTouchListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(createTouchListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive));
    }

    protected final void setPendingItem(@Nullable T pendingItem) {
        this.pendingItem = pendingItem;
    }

    public abstract View.OnTouchListener createTouchListener(@NotNull Canvas canvas, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

    @Override
    public int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // Subclasses change the allowed directions by overriding getSwipeFlags.
        return getSwipeFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder target) {
        // Returning false means no row is ever moved to a new position.
        return false;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Example: after setPendingAction(true), the next call reports the item and returns 0, and
        // the call after that falls through to the default conversion.
        if (pendingAction) {
            pendingAction = false;
            Callback<T> currentListener = listener;
            if (currentListener != null) {
                currentListener.onResult(pendingItem);
            }
            return 0;
        } else {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }
    }

    /**
     * With a null listener a pending action is still consumed, but no result is delivered.
     */
    public final void setListener(@Nullable Callback<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {
        // swipes are handled by the touch listener attached while drawing
    }

    @Override
    public void onChildDraw(@NotNull Canvas canvas, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // action state 1 is swiping
        if(actionState == 1) {
            attachTouchListener(canvas, recyclerView, viewHolder, dX, dY,actionState, isCurrentlyActive);
        }
        // This runs after the listener is attached, so the row is still drawn at its swipe offset.
        super.onChildDraw(canvas,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive);
    }

    public int getSwipeFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // no drag, swipe left (4) and right (8)
        return ItemTouchHelper.Callback.makeMovementFlags(0, 12);
    }

    public enum SwipeState {
        GONE,
        LEFT_VISIBLE,
        RIGHT_VISIBLE;
    }

}
