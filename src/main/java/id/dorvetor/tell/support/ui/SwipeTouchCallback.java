/*
 * Configures swiping for chat message rows. getSwipeFlags records the swiped row's ChatModel as
 * the pending item and allows one swipe direction per holder type, falling back to the base class
 * for other holders. The touch listener marks the action pending once the finger lifts or the
 * gesture is cancelled.
 */
package id.dorvetor.tell.support.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.support.viewholder.ChatLeftHolder;
import id.dorvetor.tell.support.viewholder.ChatRightHolder;
import id.dorvetor.tell.support.base.SwipeCallback;

public final class SwipeTouchCallback extends SwipeCallback<ChatModel> {

    @Override
    public View.OnTouchListener createTouchListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 3 = cancel, 1 = up: the finger has left the item
                setPendingAction(event != null && event.getAction() == 3 || event != null && event.getAction() == 1);
                // Returning false leaves the event unconsumed, so the RecyclerView and
                // ItemTouchHelper still receive it.
                return false;
            }
        };
    }

    @Override
    public int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags;
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        if (viewHolder instanceof ChatLeftHolder) {
            // Because the item is recorded while flags are requested, the pending item is
            // whichever chat row was queried last.
            setPendingItem(((ChatLeftHolder) viewHolder).getModel());
            // 8 is ItemTouchHelper.RIGHT, so left-side messages can only be swiped to the right.
            swipeFlags = 8;
        } else {
            if (viewHolder instanceof ChatRightHolder) {
                setPendingItem(((ChatRightHolder) viewHolder).getModel());
                // 4 is ItemTouchHelper.LEFT, so right-side messages swipe to the left; the 0
                // allows no drag.
                return ItemTouchHelper.Callback.makeMovementFlags(0, 4);
            }
            return super.getSwipeFlags(recyclerView, viewHolder);
        }
        return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
    }
}
