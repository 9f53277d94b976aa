/*
 * Shows a vertical list of action buttons and reports which action the user taps. setItems
 * supplies ActionItem entries before the first show. onCreate makes the window background
 * transparent and then builds one text button plus a thin divider per item. A tap passes the
 * item's action id, not its list position, to the IndexListener, and the dialog stays open.
 */
package id.dorvetor.tell.support.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.ActionItem;
import id.dorvetor.tell.support.adapter.listener.IndexListener;
import id.dorvetor.tell.support.view.KivoTextView;

import java.util.ArrayList;
import java.util.List;

public final class PickerDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Starts empty, so showing the dialog without setItems gives an empty container.
     */
    private List<ActionItem> items = new ArrayList();
    private IndexListener listener;

    /**
     * Clears the container first, so a second call rebuilds the list instead of appending
     * duplicates.
     */
    private final void populateButtons() {
        ((LinearLayout)findViewById(R.id.dialogPickerContainerLinearLayout)).removeAllViews();

        for (final ActionItem item : items) {
            // Full width and wrap-content height, with 15 px margins above and below each button.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, 15, 0, 15);
            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            KivoTextView buttonView = new KivoTextView(context);
            buttonView.setText(item.getActionTitle());
            buttonView.setLayoutParams(layoutParams);
            buttonView.setFontType(KivoTextView.FontType.NORMAL);
            buttonView.setPadding(10, 10, 10, 10);
            buttonView.setBackgroundResource(R.drawable.background_button_picker);
            // The anonymous listener captures the loop's item, so each button reports its own
            // action id.
            buttonView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (listener != null) {
                        IndexListener indexListener = listener;
                        if (indexListener != null) {
                            indexListener.onIndexChanged(item.getActionId());
                        }
                    }

                }
            });
            // A full-width divider 3 px high in the primary color follows every button, including
            // the last one.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 3);
            View divider = new View(this.getContext());
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimary));
            ((LinearLayout)findViewById(R.id.dialogPickerContainerLinearLayout)).addView(buttonView);
            ((LinearLayout)findViewById(R.id.dialogPickerContainerLinearLayout)).addView(divider);
        }

    }

    public final void setListener(@NotNull IndexListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    public final void setItems(@NotNull List<ActionItem> titleButton) {
        Intrinsics.checkParameterIsNotNull(titleButton, "titleButton");
        // Keeps the given list itself. Changes made after onCreate are not shown, because the
        // buttons are built only there.
        items = titleButton;
    }

    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_fragment_picker);
        Window window = this.getWindow();
        if ((Window)window != null) {
            // Color 0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
        }

        this.populateButtons();
    }

    public PickerDialog(@NotNull Context appContext) {
        super(appContext);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
    }
}
