/*
 * Shows a loading dialog that cannot be cancelled, with a transparent, title-less window and one
 * line of text. The text defaults to a random quote chosen when the dialog is constructed and is
 * written into the view once in onCreate. So setMessage only takes effect before the first show.
 */
package id.dorvetor.tell.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.SupportContent;
import id.dorvetor.tell.support.view.KivoTextView;

public final class ProgressDialog extends AlertDialog {
    /**
     * Fetched again for each new instance.
     */
    private String message = SupportContent.INSTANCE.getRandomQuote();

    public final void setMessage(@NotNull String message) {
        Intrinsics.checkParameterIsNotNull(message, "<set-?>");
        this.message = message;
    }

    protected void onCreate(@Nullable Bundle bundle) {
        Window window = this.getWindow();
        // Both window calls come before super.onCreate and setContentView, because requestFeature
        // must precede adding content.
        if (window != null) {
            window.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
            // 1: no title bar
            window.requestFeature(1);
        }

        super.onCreate(bundle);
        this.setContentView(R.layout.dialog_fragment_progress_dialog);
        // Back presses and outside taps do not close it; the owner must call dismiss.
        this.setCancelable(false);
        KivoTextView loadingTextView = (KivoTextView)this.findViewById(R.id.loadingTextView);
        Intrinsics.checkExpressionValueIsNotNull(loadingTextView, "loadingTextView");
        loadingTextView.setText(this.message);
    }

    public ProgressDialog(@NotNull Context appContext) {
        super(appContext);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
    }
}
