/*
 * Shows the subscription story list on BaseStoryActivity with a LovePage controller and its own
 * texts and top-right image. From onResume until onDestroy, ActivityPrefs holds the subscribe flag
 * as true. After the base setup, the shared story recycler view is disabled.
 */
package id.dorvetor.tell.ui.activity;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.ActivityPrefs;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView;
import id.dorvetor.tell.ui.activity.content.LovePage;

import java.util.HashMap;

public final class TellSubscribeActivity extends BaseStoryActivity {
    /**
     * Id-to-View cache for findCachedView, created on the first lookup.
     */
    private HashMap _$_findViewCache;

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
    protected void onDestroy() {
        super.onDestroy();
        // Reset only on destroy, so the flag stays true while the activity is paused or stopped.
        ActivityPrefs.companion.setSubscribe(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityPrefs.companion.setSubscribe(true);
    }

    @Override
    protected void initController() {
        super.initController();

        // Looked up after super.initController(); the not-null check throws if the layout has no
        // baseStoryRecyclerView, and setEnabled(false) leaves the view disabled.
        KivoLoadMoreRecyclerView kivoLoadMoreRecyclerView = (KivoLoadMoreRecyclerView) findCachedView(R.id.baseStoryRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(kivoLoadMoreRecyclerView, "baseStoryRecyclerView");
        kivoLoadMoreRecyclerView.setEnabled(false);
    }

    @Override
    protected ActivityController createController() {
        return new LovePage(this);
    }

    @Override
    public String getTitleText() {
        // Reads the string resource named subscibe; the check throws only if getString returns
        // null.
        String string = getString(R.string.subscibe);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.subscibe)");
        return string;
    }

    @Override
    public String getDescriptionText() {
        String string = getString(R.string.subscribe_description);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.subscribe_description)");
        return string;
    }

    @Override
    public String getNoDataText() {
        String string = getString(R.string.no_data_subsription);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.no_data_subsription)");
        return string;
    }

    @Override
    public int getTopRightImageRes() {
        return R.drawable.ic_subscribe_big;
    }
}
