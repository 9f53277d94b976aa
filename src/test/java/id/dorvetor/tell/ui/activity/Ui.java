package id.dorvetor.tell.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.dialog.PickerDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the story, comment and chat screens: list rows, texts and the picker as a user
 * sees them.
 */
final class Ui {
    private Ui() {
    }

    /** Lets pending layout passes and posted work run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row at " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles of the open picker's items; none while no picker is showing. */
    static List<String> choices() {
        List<String> titles = new ArrayList<>();
        for (View item : pickerItems()) {
            titles.add(((TextView) item).getText().toString());
        }
        return titles;
    }

    /** Taps the open picker's item with this title. */
    static void pick(String title) {
        for (View item : pickerItems()) {
            if (((TextView) item).getText().toString().equals(title)) {
                item.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(title + " not in " + choices());
    }

    private static List<View> pickerItems() {
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> items = new ArrayList<>();
        if (!(picker instanceof PickerDialog) || !picker.isShowing()) {
            return items;
        }
        ViewGroup container = picker.findViewById(R.id.dialogPickerContainerLinearLayout);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextView) {
                items.add(container.getChildAt(i));
            }
        }
        return items;
    }
}
