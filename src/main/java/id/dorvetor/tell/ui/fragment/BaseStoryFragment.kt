/*
 * Base screen for a paged list of stories, driven by the BaseStoryController subclass that the
 * concrete fragment creates. The controller passes its live story list to setStories, which builds
 * a StoryAdapter and routes item taps and list actions back to controller methods. The controller
 * then drives loading state, the empty-state text and the rate-us dialog through the public
 * methods here. Receivers are registered in onResume and removed in onPause, so they run only
 * while the fragment is resumed. Activity results are forwarded so the controller can patch or
 * remove items.
 */
package id.dorvetor.tell.ui.fragment

import android.content.Intent
import android.view.View
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.FragmentPrefs
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.adapter.StoryAdapter
import id.dorvetor.tell.support.adapter.listener.ActionListener
import id.dorvetor.tell.support.adapter.listener.BookmarkListener
import id.dorvetor.tell.support.base.BaseFragment
import id.dorvetor.tell.support.dialog.RateUsDialog
import id.dorvetor.tell.support.dialog.listener.ActionCallback
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.fragment.controller.BaseStoryController
import java.util.HashMap

abstract class BaseStoryFragment : BaseFragment() {

    /**
     * Set only by setStories; the controller's refreshView and toggleFavorite read it, so any use
     * before setStories throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: StoryAdapter
    /**
     * Each callback checks presenter first, because the controller getter casts presenter and
     * would fail on null.
     */
    private val itemListener: BookmarkListener = object : BookmarkListener {
        override fun onLoveClick(position: Int) {
            if (presenter != null) {
                controller.toggleFavorite(position)
            }
        }

        override fun onIndexChanged(position: Int) {
            if (presenter != null) {
                controller.openDetail(position)
            }
        }
    }

    /**
     * onActionClick reloads the list through refreshStories, while onActionDismiss asks for the
     * next page through loadMore.
     */
    private val loadMoreListener: ActionListener = object : ActionListener {
        override fun onActionClick() {
            if (presenter != null) {
                controller.refreshStories()
            }
        }

        override fun onActionDismiss() {
            if (presenter != null) {
                controller.loadMore()
            }
        }
    }
    /**
     * Assigned only when initRateUsDialog finds an attached activity; calling showRateUsDialog
     * before then throws.
     */
    private lateinit var rateUsDialog: RateUsDialog
    /**
     * Dismissing the rate-us dialog sends the user to the store listing through the controller's
     * openStore.
     */
    private val rateUsListener: ActionCallback = object : ActionCallback {
        override fun onDismiss() {
            if (presenter != null) {
                controller.openStore()
            }
        }
    }


    private val controller: BaseStoryController
        get() = presenter as BaseStoryController

    /**
     * Every result is forwarded; the controller itself filters on request code 12 and the result
     * codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each call replaces the adapter. The controller passes its own items list, so later in-place
     * edits appear after notifyDataSetChanged.
     */
    fun setStories(storyModelList: List<TellStoryModel>, bestMode: Boolean) {
        adapter = StoryAdapter(storyModelList, bestMode)
        adapter.setStoryListener(itemListener)
        fragmentView.findViewById<KivoLoadMoreRecyclerView>(ViewIds.storiesLineListLoadMoreRecyclerView)
            .setAdapter(adapter, loadMoreListener)
    }

    // Once the page's view is gone, an answer that comes late finds no list and is dropped.
    fun setLoadMoreEnabled(loading: Boolean) {
        (findViewCached(ViewIds.storiesLineListLoadMoreRecyclerView) as KivoLoadMoreRecyclerView?)?.finishLoadMore(
            loading
        )
    }

    /**
     * The empty-state text comes from the subclass through getNoStoriesText and is set once, after
     * the base presenter setup.
     */
    override fun initPresenter() {
        super.initPresenter()
        fragmentView.findViewById<KivoTextView>(ViewIds.storiesLineNoStoriesFoundTextView)
            .setText(getNoStoriesText())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stories_line
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    /**
     * The controller calls this from onLoadStart to end the list's refresh state; it does nothing
     * once the view is gone.
     */
    fun stopLoadMore() {
        (findViewCached(ViewIds.storiesLineListLoadMoreRecyclerView) as KivoLoadMoreRecyclerView?)?.finishRefresh()
    }

    /**
     * Goes through loadIfNeeded, so only the first call actually starts a load.
     */
    fun reloadStories() {
        if (presenter != null) {
            controller.loadIfNeeded()
        }
    }

    abstract fun getNoStoriesText(): String
    /**
     * Shows the empty-state text, or hides it when false.
     */
    fun setNoStoriesVisible(visible: Boolean) {
        if (visible) {
            fragmentView.findViewById<KivoTextView>(ViewIds.storiesLineNoStoriesFoundTextView).visibility =
                View.VISIBLE
        } else {
            fragmentView.findViewById<KivoTextView>(ViewIds.storiesLineNoStoriesFoundTextView).visibility =
                View.GONE
        }
    }

    /**
     * Without an attached activity, rateUsDialog stays unassigned.
     */
    fun initRateUsDialog() {
        activity?.let {
            rateUsDialog = RateUsDialog(it)
            rateUsDialog.setListener(rateUsListener)
        }
    }

    fun showRateUsDialog() {
        rateUsDialog.show()
    }

    /**
     * The lookup logic matches the subclass override; a null result is never treated as cached.
     */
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

    private var viewCache: HashMap<Int, View?>? = null
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Must stay paired with unregisterReceivers in onPause so the controller's list receiver is
     * registered only once at a time.
     */
    override fun onResume() {
        super.onResume()
        controller.registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        FragmentPrefs.companion.clearFragment()
        controller.unregisterReceivers()
    }
}
