/*
 * Shows the love count screen, driven by a LovePresenter, with a toolbar titled from R.string.love
 * and a visible back image. setLoveCount is the public entry for updating the count text. A tap on
 * the back image reaches onBackPressed through the onClick override.
 */
package id.dorvetor.tell.ui.activity;

import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;
import id.dorvetor.tell.ui.activity.content.LovePresenter;

import java.util.HashMap;

public final class TellLoveActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    /**
     * Writes the decimal form of count, so 42 becomes "42" and -1 becomes "-1"; the not-null check
     * throws if the layout has no loveCountTextView.
     */
    private final void displayLoveCount(int count) {
        String countText = String.valueOf(count);
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.loveCountTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "loveCountTextView");
        kivoTextView.setText(countText);
    }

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

    /**
     * Writes the count text itself and then calls displayLoveCount, which writes the same string
     * again, so the view ends up showing String.valueOf(count).
     */
    public final void setLoveCount(int count) {
        String countText = String.valueOf(count);
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.loveCountTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "loveCountTextView");
        kivoTextView.setText(countText);
        displayLoveCount(count);
    }

    @Override
    public void onClick(View view) {
        // The view is checked for null before super.onClick runs, and only the back image's id is
        // acted on here.
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onClick(view);
        if (view.getId() == R.id.toolbarBackImageView) {
            onBackPressed();
        }
    }

    @Override
    protected void initController() {
        super.initController();
        // setupToolbar runs before the title and back image are set, so these values are applied on
        // top of it.
        setupToolbar();
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.toolbarTitleTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "toolbarTitleTextView");
        kivoTextView.setText(getString(R.string.love));
        ImageView imageView = (ImageView) findCachedView(R.id.toolbarBackImageView);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "toolbarBackImageView");
        imageView.setVisibility(View.VISIBLE);
        // Passes this activity and the back image to TellUtils.setOnClickListeners; onClick then
        // handles that image's id.
        TellUtils.INSTANCE.setOnClickListeners(this, findCachedView(R.id.toolbarBackImageView));
    }

    @Override
    protected ActivityController createController() {
        return new LovePresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_love;
    }
}
