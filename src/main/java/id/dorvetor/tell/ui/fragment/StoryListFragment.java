/*
 * Shows a story list backed by a StoryListPresenter on top of BaseStoryFragment. After the base
 * presenter setup, refreshing is turned off on the list's recycler view and the view is disabled.
 * The empty-list text comes from R.string.no_stories_found. A per-fragment view cache is filled
 * lazily from getView() and emptied when the view is destroyed.
 */
package id.dorvetor.tell.ui.fragment;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.base.Presenter;
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView;
import id.dorvetor.tell.ui.fragment.controller.StoryListPresenter;

import java.util.HashMap;

public final class StoryListFragment extends BaseStoryFragment {
    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Both steps run after super.initPresenter(). The view is looked up twice from
        // getFragmentView(), and each check throws if it is missing.
        KivoLoadMoreRecyclerView storiesLineListLoadMoreRecyclerView = (KivoLoadMoreRecyclerView) getFragmentView().findViewById(R.id.storiesLineListLoadMoreRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(storiesLineListLoadMoreRecyclerView, "fragmentView.storiesLineListLoadMoreRecyclerView");
        storiesLineListLoadMoreRecyclerView.setRefreshing(false);
        KivoLoadMoreRecyclerView storiesLineListLoadMoreRecyclerView2 = (KivoLoadMoreRecyclerView) getFragmentView().findViewById(R.id.storiesLineListLoadMoreRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(storiesLineListLoadMoreRecyclerView2, "fragmentView.storiesLineListLoadMoreRecyclerView");
        storiesLineListLoadMoreRecyclerView2.setEnabled(false);
    }

    @Override
    protected Presenter createPresenter() {
        return new StoryListPresenter(this);
    }

    @Override
    public String getNoStoriesText() {
        String string;
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Falls back to an empty string when getActivity() returns null or the lookup yields null.
        return (activity == null || (string = activity.getString(R.string.no_stories_found)) == null) ? "" : string;
    }

    /**
     * Maps view ids to views of the current fragment view; it stays null until the first
     * findViewCached call.
     */
    private HashMap viewCache;

    @Override
    public void clearViews() {
        // Does nothing while the map has not been created.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            // When getView() returns null, nothing is cached and null is returned.
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            // With a live root view, the findViewById result is stored even when it is null, so a
            // missing id is searched again on each call.
            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after super.onDestroyView() so views are looked up afresh afterwards.
        clearViews();
    }
}
