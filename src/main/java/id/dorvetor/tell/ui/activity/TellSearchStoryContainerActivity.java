/*
 * Hosts search results. showSearchResult places a new StoryListFragment carrying the query into
 * the container, and setSearchKeyword shows the query text in the header. These are separate
 * calls, so a caller that wants both must make both. Tapping the cancel text finishes the
 * activity.
 */
package id.dorvetor.tell.ui.activity;

import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;
import id.dorvetor.tell.ui.activity.content.SearchPresenter;
import id.dorvetor.tell.ui.fragment.StoryListFragment;

import java.util.HashMap;

public final class TellSearchStoryContainerActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    public final void showSearchResult(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Bundle bundle = new Bundle();
        // The query travels as the "q" argument; for example, showSearchResult("rain") gives the
        // fragment a bundle holding q = "rain". Each call replaces the previous fragment in
        // containerFrameLayout with a fresh one.
        bundle.putString("q", query);
        StoryListFragment storyListFragment = new StoryListFragment();
        storyListFragment.setArguments(bundle);
        replaceFragment(R.id.containerFrameLayout, storyListFragment, null);
    }

    @Override
    protected void onViewClicked(int id) {
        super.onViewClicked(id);
        if (id == R.id.cancelTextView) {
            finish();
        }
    }

    public final void setSearchKeyword(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        KivoTextView kivoTextView = (KivoTextView) findCachedView(R.id.searchResultKeywordTextView);
        Intrinsics.checkExpressionValueIsNotNull(kivoTextView, "searchResultKeywordTextView");
        kivoTextView.setText(query);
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

    @Override
    protected void initController() {
        // Toolbar setup and the cancel listener come before super.initController(), the reverse of
        // the other screens here, so both are already in place while the base setup runs.
        setupToolbar();

        TellUtils.INSTANCE.setOnClickListeners(this, findCachedView(R.id.cancelTextView));
        super.initController();
    }

    @Override
    protected ActivityController createController() {
        return new SearchPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_result_search_story;
    }
}
