/*
 * Shows a bottom sheet describing an error chosen by the intent's "type" extra, sliding the sheet
 * in on start and out before finishing. initController attaches the click listeners, fills the
 * texts through showErrorState and starts the slide-in. onViewClicked starts the slide-out when
 * the background or the back text is tapped. Both animations share the isDismissing flag: it is
 * true while either one runs, so taps during an animation are ignored, and the animation callbacks
 * clear it through the static setDismissing.
 */
package id.dorvetor.tell.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.ui.AnimationHelper;
import id.dorvetor.tell.support.listener.ClickListener;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;
import id.dorvetor.tell.ui.activity.content.ActivityPresenter;

import java.util.HashMap;

public final class TellBottomMenuActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    /**
     * True while a slide animation is running; onViewClicked checks it so that only one slide-out
     * can start.
     */
    private boolean isDismissing;

    /**
     * Used by the anonymous animation callbacks to clear the flag on the enclosing activity.
     */
    public static final void setDismissing(TellBottomMenuActivity activity, boolean dismissing) {
        activity.isDismissing = dismissing;
    }

    private final void showErrorState() {
        // Matched case-insensitively, so "No_Connection" selects the first branch. A missing extra
        // gives null, which equals none of the three values; then no view is changed and the
        // layout keeps its own content.
        String type = getIntent().getStringExtra("type");
        if (StringsKt.equals(type, "no_connection", true)) {
            ((ImageView) findCachedView(R.id.bottomMenuImageView)).setImageResource(R.drawable.ic_connection_error);
            KivoTextView bottomMenuErrorTitleTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorTitleTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorTitleTextView, "bottomMenuErrorTitleTextView");
            bottomMenuErrorTitleTextView.setText(getString(R.string.you_seem_to_be_offline));
            KivoTextView bottomMenuErrorFirstLineTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorFirstLineTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorFirstLineTextView, "bottomMenuErrorFirstLineTextView");
            bottomMenuErrorFirstLineTextView.setText(getString(R.string.check_your_wi_fi_connection));
            KivoTextView bottomMenuErrorSecondLineTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorSecondLineTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorSecondLineTextView, "bottomMenuErrorSecondLineTextView");
            bottomMenuErrorSecondLineTextView.setText(getString(R.string.or_cellular_data_and_try_again));
        } else if (StringsKt.equals(type, "server_error", true)) {
            ((ImageView) findCachedView(R.id.bottomMenuImageView)).setImageResource(R.drawable.ic_broken_house);
            // These three strings are the same as in the unidentified_error branch below; the two
            // branches differ only in the image set just above.
            KivoTextView bottomMenuErrorTitleTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorTitleTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorTitleTextView, "bottomMenuErrorTitleTextView");
            bottomMenuErrorTitleTextView.setText(getString(R.string.we_got_some_trouble_here));
            KivoTextView bottomMenuErrorFirstLineTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorFirstLineTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorFirstLineTextView, "bottomMenuErrorFirstLineTextView");
            bottomMenuErrorFirstLineTextView.setText(getString(R.string.please_wait_until));
            KivoTextView bottomMenuErrorSecondLineTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorSecondLineTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorSecondLineTextView, "bottomMenuErrorSecondLineTextView");
            bottomMenuErrorSecondLineTextView.setText(getString(R.string.our_team_fix_this_problem));
        } else if (StringsKt.equals(type, "unidentified_error", true)) {
            ((ImageView) findCachedView(R.id.bottomMenuImageView)).setImageResource(R.drawable.ic_unidentified_error);
            KivoTextView bottomMenuErrorTitleTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorTitleTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorTitleTextView, "bottomMenuErrorTitleTextView");
            bottomMenuErrorTitleTextView.setText(getString(R.string.we_got_some_trouble_here));
            KivoTextView bottomMenuErrorFirstLineTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorFirstLineTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorFirstLineTextView, "bottomMenuErrorFirstLineTextView");
            bottomMenuErrorFirstLineTextView.setText(getString(R.string.please_wait_until));
            KivoTextView bottomMenuErrorSecondLineTextView = (KivoTextView) findCachedView(R.id.bottomMenuErrorSecondLineTextView);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuErrorSecondLineTextView, "bottomMenuErrorSecondLineTextView");
            bottomMenuErrorSecondLineTextView.setText(getString(R.string.our_team_fix_this_problem));
        }
    }

    @Override
    protected void onViewClicked(int id) {
        super.onViewClicked(id);
        // Taps are ignored while isDismissing is true, which covers both the slide-in started by
        // initController and a slide-out already under way; for example, a second tap on the
        // background during the slide-out does nothing.
        if ((id == R.id.bottomMenuBaseRelativeLayout || id == R.id.bottomMenuBackTextView) && !this.isDismissing) {
            // Set before slideOut starts, so a tap that arrives before the callback cannot start a
            // second slide-out.
            this.isDismissing = true;
            AnimationHelper.Animations animations = AnimationHelper.animations;
            Context context = this;
            LinearLayout bottomMenuConnectionErrorContainerLinearLayout = (LinearLayout) findCachedView(R.id.bottomMenuConnectionErrorContainerLinearLayout);
            Intrinsics.checkExpressionValueIsNotNull(bottomMenuConnectionErrorContainerLinearLayout, "bottomMenuConnectionErrorContainerLinearLayout");
            animations.slideOut(context, bottomMenuConnectionErrorContainerLinearLayout, new ClickListener() {
                @Override
                public void onSelected() {
                    // Runs when slideOut reports completion, so the activity finishes only after
                    // the sheet has left the screen.
                    TellBottomMenuActivity.setDismissing(TellBottomMenuActivity.this, false);
                    TellBottomMenuActivity.this.finish();
                }
            });
        }
    }

    /**
     * The same lazy id-to-View cache as the other screens: findViewById runs on a miss and its
     * result is stored, so a null result leads to a fresh lookup on the next call.
     */
    @Override
    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation 1 is the platform's portrait constant. It is requested only below API level
        // 26, and before super.onCreate, so it applies from the start of creation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initController() {
        super.initController();

        // Both views get listeners, and a tap on either slides the sheet away.
        TellUtils.INSTANCE.setOnClickListeners(this, findCachedView(R.id.bottomMenuBackTextView), findCachedView(R.id.bottomMenuBaseRelativeLayout));
        // Applies the platform's translucent no-title theme after the base setup, and the error
        // texts are then filled before the sheet animates in.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        showErrorState();
        // Set before slideIn, so taps on the background or the back text are ignored until the
        // slide-in callback clears the flag.
        this.isDismissing = true;
        AnimationHelper.Animations animations = AnimationHelper.animations;
        Context context = this;
        LinearLayout bottomMenuConnectionErrorContainerLinearLayout = (LinearLayout) findCachedView(R.id.bottomMenuConnectionErrorContainerLinearLayout);
        Intrinsics.checkExpressionValueIsNotNull(bottomMenuConnectionErrorContainerLinearLayout, "bottomMenuConnectionErrorContainerLinearLayout");
        animations.slideIn(context, bottomMenuConnectionErrorContainerLinearLayout, new ClickListener() {
            @Override
            public void onSelected() {
                TellBottomMenuActivity.setDismissing(TellBottomMenuActivity.this, false);
            }
        });
    }

    @Override
    protected ActivityController createController() {
        return new ActivityPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bottom_menu;
    }
}
