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
     * Shows the count as plain decimal text: 1200 shows as "1200" and -3 as "-3", with no
     * grouping.
     */
    private final void displayLoveCount(int i) {
        String valueOf = String.valueOf(i);
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.loveCountTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "loveCountTextView");
        kivoTextView.setText(valueOf);
    }

    @Override
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    /**
     * Writes the count text here and then again through displayLoveCount, with the same value both
     * times.
     */
    public final void setLoveCount(int i) {
        String string = String.valueOf(i);
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.loveCountTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "loveCountTextView");
        kivoTextView.setText(string);
        displayLoveCount(i);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onClick(view);
        // Only the toolbar back image is handled here. Other ids are left to super.onClick.
        if (view.getId() == R.id.toolbarBackImageView) {
            onBackPressed();
        }
    }

    @Override
    protected void initController() {
        super.initController();
        // initToolbar runs before the title and back image are set, so these values are applied on
        // top of it.
        setupToolbar();
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.toolbarTitleTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "toolbarTitleTextView");
        kivoTextView.setText(getString(R.string.love));
        ImageView imageView = (ImageView) findCachedView(R.id.toolbarBackImageView);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "toolbarBackImageView");
        // Visibility 0 is View.VISIBLE.
        imageView.setVisibility(0);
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
