/*
 * Shows the bookmark story list on top of BaseStoryActivity and supplies its texts, its top-right
 * image and a WebPage controller. From onResume until onDestroy, ActivityPrefs holds the bookmark
 * flag as true. After the base setup in initController, the shared story recycler view is
 * disabled.
 */
package id.dorvetor.tell.ui.activity;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.ActivityPrefs;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView;
import id.dorvetor.tell.ui.activity.content.WebPage;

import java.util.HashMap;

public final class TellBookmarkActivity extends BaseStoryActivity {
    /**
     * Lazily created map from view id to View, used by findCachedView; entries are only ever
     * added, never removed.
     */
    private HashMap _$_findViewCache;

    /**
     * Returns the cached view for id, otherwise calls findViewById and stores the result. A null
     * result is stored too, but get then returns null again, so a missing id is looked up on every
     * call.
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
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only after super.onDestroy(); onPause does not reset it, so the flag stays true
        // while the activity is paused or stopped.
        ActivityPrefs.companion.setBookmark(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityPrefs.companion.setBookmark(true);
    }

    @Override
    protected void initController() {
        super.initController();

        // Runs after super.initController(), so whatever the base setup did with this view, it
        // ends disabled; the not-null check throws if the layout has no view with this id.
        KivoLoadMoreRecyclerView kivoLoadMoreRecyclerView = (KivoLoadMoreRecyclerView) findCachedView(R.id.baseStoryRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(kivoLoadMoreRecyclerView, "baseStoryRecyclerView");
        kivoLoadMoreRecyclerView.setEnabled(false);
    }

    @Override
    protected ActivityController createController() {
        return new WebPage((BaseActivity) this);
    }

    @Override
    public String getTitleText() {
        String string = getString(R.string.bookmark);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.bookmark)");
        return string;
    }

    @Override
    public String getDescriptionText() {
        String string = getString(R.string.here_s_your_bookmark_you_can_manage_your_bookmark);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.here_…can_manage_your_bookmark)");
        return string;
    }

    @Override
    public String getNoDataText() {
        String string = getString(R.string.no_data_bookmark);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.no_data_bookmark)");
        return string;
    }

    @Override
    public int getTopRightImageRes() {
        return R.drawable.ic_book_big;
    }
}
