/*
 * Asks the user to confirm or cancel a message and reports the choice to a DualActionCallback.
 * Callers set the message and listener before the first show, because onCreate inflates the layout
 * and bindViews copies the texts into it only once. A tap on the yes or no view calls onConfirm or
 * onCancel. The dialog does not dismiss itself, so closing it is left to the callback or the
 * caller.
 */
package id.dorvetor.tell.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.dialog.listener.DualActionCallback;
import id.dorvetor.tell.support.view.KivoTextView;

public final class ConfirmationDialog extends AlertDialog implements View.OnClickListener {
    private String message = "";
    /**
     * An empty value leaves the layout's own label on the button.
     */
    private String yesText = "";
    private String noText = "";
    private DualActionCallback listener;

    /**
     * Registers this dialog as the click handler for both buttons before filling in the texts.
     */
    private final void bindViews() {
        findViewById(R.id.dialogConfirmationYesTextView).setOnClickListener(this);
        findViewById(R.id.dialogConfirmationNoTextView).setOnClickListener(this);
        KivoTextView dialogConfirmationMessageTextView = (KivoTextView)findViewById(R.id.dialogConfirmationMessageTextView);
        Intrinsics.checkExpressionValueIsNotNull(dialogConfirmationMessageTextView, "dialogConfirmationMessageTextView");
        dialogConfirmationMessageTextView.setText(message);
        // The case-insensitive compare with "" is true only for the empty string, so any non-empty
        // label replaces the layout text.
        if (!StringsKt.equals(yesText, "", true)) {
            KivoTextView dialogConfirmationYesTextView = (KivoTextView)findViewById(R.id.dialogConfirmationYesTextView);
            Intrinsics.checkExpressionValueIsNotNull(dialogConfirmationYesTextView, "dialogConfirmationYesTextView");
            dialogConfirmationYesTextView.setText(yesText);
        }

        if (!StringsKt.equals(noText, "", true)) {
            KivoTextView dialogConfirmationNoTextView = (KivoTextView)findViewById(R.id.dialogConfirmationNoTextView);
            Intrinsics.checkExpressionValueIsNotNull(dialogConfirmationNoTextView, "dialogConfirmationNoTextView");
            dialogConfirmationNoTextView.setText(noText);
        }
    }

    /**
     * Replaces any earlier listener; without one, taps do nothing.
     */
    public final void setListener(@NotNull DualActionCallback listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    /**
     * Has no effect on a dialog that is already created, since the text is read only in onCreate.
     */
    public final void setMessage(@NotNull String message) {
        Intrinsics.checkParameterIsNotNull(message, "<set-?>");
        this.message = message;
    }

    public void onClick(@NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Ids other than the two buttons are ignored.
        switch(view.getId()) {
            case R.id.dialogConfirmationNoTextView:
                if (listener != null) {
                    DualActionCallback callback = listener;
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
                break;
            case R.id.dialogConfirmationYesTextView:
                if (listener != null) {
                    DualActionCallback callback = listener;
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
        }

    }

    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_fragment_confirmation);
        // Must follow setContentView, since the views it looks up exist only after the layout is
        // inflated.
        bindViews();
    }

    public ConfirmationDialog(@NotNull Context appContext) {
        super(appContext);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
    }
}
