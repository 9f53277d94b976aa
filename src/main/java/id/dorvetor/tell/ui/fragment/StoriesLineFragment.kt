/*
 * Concrete stories list screen backed by StoriesLineController. Once the view exists, it asks the
 * controller to set the list's enabled state. On resume and pause it adds and removes the
 * controller's two extra receivers, in addition to the receivers the base class handles.
 */
package id.dorvetor.tell.ui.fragment

import android.os.Bundle
import android.view.View
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.R
import id.dorvetor.tell.support.base.Presenter
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView
import id.dorvetor.tell.ui.fragment.controller.StoriesLineController
import java.util.HashMap

/**
 * findViewCached and clearViews are overridden, so base-class calls such as stopLoadMore and
 * setLoadMoreEnabled go through viewCache.
 */
class StoriesLineFragment : BaseStoryFragment() {
    private val storiesLineController: StoriesLineController
        get() = presenter as StoriesLineController

    /**
     * setupListState runs after the view exists, because disableStoriesList reaches the list
     * through findViewCached, which returns null without a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storiesLineController.setupListState()
    }

    override fun createPresenter(): Presenter {
        return StoriesLineController(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stories_line
    }

    override fun getNoStoriesText(): String {
        return getString(R.string.no_stories_found)
    }

    /**
     * The cast is to a non-null type, so this throws if the list view cannot be found.
     */
    fun disableStoriesList() {
        (findViewCached(ViewIds.storiesLineListLoadMoreRecyclerView) as KivoLoadMoreRecyclerView).setEnabled(
            false
        )
    }

    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache =
            HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * This field, not the base class's private one, holds the cached views, because this class
     * overrides both lookup and clearing.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    /**
     * super.onResume registers the base list receiver first; the story receivers are added after
     * it.
     */
    override fun onResume() {
        super.onResume()
        if (presenter != null) {
            storiesLineController.registerStoryReceivers()
        }
    }

    /**
     * Removing them here mirrors onResume, so the receivers never outlive the resumed state.
     */
    override fun onPause() {
        super.onPause()
        if (presenter != null) {
            storiesLineController.unregisterStoryReceivers()
        }
    }
}
