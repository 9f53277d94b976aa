/*
 * Shows the message screen, backed by a MessagePresenter, with a visible toolbar back image that
 * leads to onBackPressed when tapped.
 */
package id.dorvetor.tell.ui.activity;

import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.ui.activity.content.MessagePresenter;

import java.util.HashMap;

public final class TellMessageActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected void onViewClicked(int id) {
        super.onViewClicked(id);
        // Uses onBackPressed, unlike the maintenance screen, whose back button calls finish.
        if (id == R.id.toolbarBackImageView) {
            onBackPressed();
        }
    }

    /**
     * Returns a cached view, or looks the view up with findViewById and caches the result; the map
     * is created on first use and never emptied.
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
    protected void initController() {
        super.initController();
        // The listener is attached and the back image shown before setupToolbar(), which runs last
        // here.
        TellUtils.INSTANCE.setOnClickListeners(this, findCachedView(R.id.toolbarBackImageView));
        ImageView imageView = (ImageView) findCachedView(R.id.toolbarBackImageView);
        // Throws if the layout has no view with this id, and this happens before the toolbar is
        // set up.
        Intrinsics.checkExpressionValueIsNotNull(imageView, "toolbarBackImageView");
        imageView.setVisibility(View.VISIBLE);
        setupToolbar();
    }

    @Override
    protected ActivityController createController() {
        // Each call returns a new MessagePresenter bound to this activity.
        return new MessagePresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }
}
