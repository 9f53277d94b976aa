/*
 * Asks the user to rate the app and offers three choices plus a tappable star row. Later closes
 * the dialog. Don't-ask-again stores false for the can-ask-rate-us preference and then closes.
 * Rate now and the stars call the ActionCallback's onDismiss and leave the dialog open, so closing
 * it is left to the callback.
 */
package id.dorvetor.tell.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.support.dialog.listener.ActionCallback;
import id.dorvetor.tell.support.view.KivoTextView;

public final class RateUsDialog extends AlertDialog implements View.OnClickListener {
    private ActionCallback listener;

    /**
     * Without a listener, a rate-now tap has no effect at all.
     */
    private final void onRateNowClicked() {
        if (listener != null) {
            ActionCallback callback = listener;
            if (callback != null) {
                callback.onDismiss();
            }
        }

    }

    private final void onLaterClicked() {
        this.dismiss();
    }

    private final void onDontAskAgain() {
        // Only this path writes the preference; Later leaves it unchanged.
        AppPreferences.accessor.setCanAskRateUs(false);
        this.dismiss();
    }

    public final void setListener(@NotNull ActionCallback listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    public void onClick(@Nullable View v) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        Integer clickedId = v != null ? Integer.valueOf(v.getId()) : null;
        Integer id = clickedId;
        if (id != null && id == R.id.dialogRateUsLaterTextView) {
            this.onLaterClicked();
        } else if (id != null && id == R.id.dialogRateUsRateNowTextView || id != null && id == R.id.dialogRateUsStarContainerLinearLayout) {
            this.onRateNowClicked();
        } else if (id != null && id == R.id.dialogRateDontAskMeAgainTextView) {
            this.onDontAskAgain();
        }

    }

    protected void onCreate(@Nullable Bundle bundle) {
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
        }

        // The window is set up before super.onCreate, because requestFeature must come before
        // content is added.
        Window featureWindow = this.getWindow();
        if (featureWindow != null) {
            // 1: no title bar
            featureWindow.requestFeature(1);
        }

        super.onCreate(bundle);
        // Click handlers are attached after the layout is set, since the four views come from it.
        this.setContentView(R.layout.dialog_rate_us);
        ((KivoTextView)this.findViewById(R.id.dialogRateUsRateNowTextView)).setOnClickListener((View.OnClickListener) this);
        ((KivoTextView)this.findViewById(R.id.dialogRateUsLaterTextView)).setOnClickListener((View.OnClickListener) this);
        ((KivoTextView)this.findViewById(R.id.dialogRateDontAskMeAgainTextView)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout)this.findViewById(R.id.dialogRateUsStarContainerLinearLayout)).setOnClickListener((View.OnClickListener) this);
    }

    public RateUsDialog(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
