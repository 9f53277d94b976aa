package id.dorvetor.tell.support.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

import b.c.b.d_2;

import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.support.viewholder.ChatLeftHolder;
import id.dorvetor.tell.support.viewholder.ChatRightHolder;
import id.dorvetor.tell.support.base.SwipeCallback;

public final class SwipeTouchCallback extends SwipeCallback<ChatModel> {

    @Override
    public View.OnTouchListener createTouchListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        d_2.b(canvas, "canvas");
        d_2.b(recyclerView, "recyclerView");
        d_2.b(viewHolder, "viewHolder");
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 3 = cancel, 1 = up: the finger has left the item
                setSwipeBack(event != null && event.getAction() == 3 || event != null && event.getAction() == 1);
                // Returning false leaves the event unconsumed, so the recycler view still handles
                // it.
                return false;
            }
        };
    }

    @Override
    public int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags;
        d_2.b(recyclerView, "recyclerView");
        d_2.b(viewHolder, "viewHolder");
        if (viewHolder instanceof ChatLeftHolder) {
            setPendingItem(((ChatLeftHolder) viewHolder).getModel());
            // Left-side chat holders use flag 8 and right-side holders flag 4, each passed with 0
            // as the first argument.
            swipeFlags = 8;
        } else {
            if (viewHolder instanceof ChatRightHolder) {
                setPendingItem(((ChatRightHolder) viewHolder).getModel());
                return f.a_2.b(0, 4);
            }
            // Other holder types leave the pending item unchanged and defer to the base class.
            return super.getSwipeFlags(recyclerView, viewHolder);
        }
        return f.a_2.b(0, swipeFlags);
    }
}
