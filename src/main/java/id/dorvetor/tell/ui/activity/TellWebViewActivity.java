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
    private HashMap viewCache18;

    public final void setToolbarTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        KivoTextView view = (KivoTextView) findCachedView(R.id.toolbarTitleTextView);
        Intrinsics.checkExpressionValueIsNotNull(view, "toolbarTitleTextView");
        view.setText((CharSequence) title);
    }

    @Override
    protected void onViewClicked(int i) {
        // The toolbar arrow acts the same as the system back button.
        if (i == R.id.toolbarBackImageView) {
            onBackPressed();
        }
    }

    // Looks views up once by id and keeps them for later calls.
    @Override
    public View findCachedView(int i) {
        // Created on first use, so views are looked up only after the layout is set.
        if (this.viewCache18 == null) {
            this.viewCache18 = new HashMap();
        }
        View view = (View) this.viewCache18.get(Integer.valueOf(i));
        // A missing view is stored as null, so the next call looks it up again instead of staying
        // cached.
        if (view == null) {
            view = findViewById(i);
            this.viewCache18.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void initController() {
        // The base setup runs first, then the toolbar, before the back arrow is looked up.
        super.initController();
        setupToolbar();
        ImageView toolbarBack = (ImageView) findCachedView(R.id.toolbarBackImageView);
        Intrinsics.checkExpressionValueIsNotNull((Object) toolbarBack, "toolbarBackImageView");
        // 0 is View.VISIBLE.
        toolbarBack.setVisibility(0);
        TellUtils.INSTANCE.setOnClickListeners((View.OnClickListener) this, (ImageView) findCachedView(R.id.toolbarBackImageView));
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
