/*
 * Hosts a web-view screen whose controller is a WebViewPresenter and whose layout is
 * activity_web_view. During setup it shows the toolbar back image and registers this activity as
 * its click listener, so a tap reaches onViewClicked, which calls onBackPressed. Views are fetched
 * through a lazily built map from id to view.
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
import id.dorvetor.tell.ui.activity.content.WebViewPresenter;

import java.util.HashMap;

public final class TellWebViewActivity extends BaseActivity {
    /**
     * Created on first lookup; maps boxed view ids to the views found for them.
     */
    private HashMap viewCache;

    public final void setToolbarTitle(String title) {
        // A null title throws here before any view is touched.
        Intrinsics.checkParameterIsNotNull(title, "title");
        KivoTextView view = (KivoTextView) findCachedView(R.id.toolbarTitleTextView);
        Intrinsics.checkExpressionValueIsNotNull(view, "toolbarTitleTextView");
        view.setText(title);
    }

    @Override
    protected void onViewClicked(int id) {
        // Only the back image is handled; clicks on any other registered id are ignored.
        if (id == R.id.toolbarBackImageView) {
            onBackPressed();
        }
    }

    // Looks views up once by id and keeps them for later calls.
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null result from findViewById is stored too, but it reads back as a miss, so that id
        // is searched again on the next call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void initController() {
        // The base setup runs before the toolbar is set up and the back image is wired.
        super.initController();
        setupToolbar();
        ImageView toolbarBack = (ImageView) findCachedView(R.id.toolbarBackImageView);
        Intrinsics.checkExpressionValueIsNotNull(toolbarBack, "toolbarBackImageView");
        toolbarBack.setVisibility(View.VISIBLE);
        // Registering this activity as the listener routes taps on the back image into
        // onViewClicked.
        TellUtils.INSTANCE.setOnClickListeners(this, findCachedView(R.id.toolbarBackImageView));
    }

    @Override
    protected ActivityController createController() {
        return new WebViewPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }
}
