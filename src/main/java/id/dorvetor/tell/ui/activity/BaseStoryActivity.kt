/*
 * Shows a scrollable list of stories with a title, description, empty-state text and optional
 * corner image, all of which subclasses supply through the abstract getters. The controller, cast
 * to StoryListPresenter, drives the screen: it pushes data in through setStories, showNoData,
 * setLoading and stopLoading, and receives refresh, load-more, like, detail-open and
 * activity-result events back from the listeners and overrides here. initController fills the
 * static texts, so the getters are read once at that point.
 */
package id.dorvetor.tell.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.adapter.StoryAdapter
import id.dorvetor.tell.support.adapter.listener.ActionListener
import id.dorvetor.tell.support.adapter.listener.BookmarkListener
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.content.StoryListPresenter

abstract class BaseStoryActivity : BaseActivity() {

    override fun getLayoutResId(): Int
        = R.layout.activity_base_story


    lateinit var adapter: StoryAdapter
    /**
     * Subclasses must make their controller a StoryListPresenter; otherwise each access here
     * throws ClassCastException.
     */
    private val controller: StoryListPresenter
        get() = activityController as StoryListPresenter

    /**
     * Builds a new adapter on every call, so the given list replaces whatever was shown; the item
     * listener and the paging listener are attached together here.
     */
    fun setStories(storyModelList: List<TellStoryModel>, showBestPill: Boolean) {
        adapter = StoryAdapter(storyModelList, showBestPill)
        adapter.setStoryListener(itemClickListener)
        findViewById<KivoLoadMoreRecyclerView>(ViewIds.baseStoryRecyclerView)
            .setAdapter(adapter, pagingListener)
    }

    fun showNoData(isEmpty: Boolean) {
        // True shows the no-data text, false hides it again.
        findViewById<KivoTextView>(ViewIds.baseStoryNoDataFoundTextView)
            .visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Paging callbacks from the recycler view: the click action asks the controller to refresh,
     * and the dismiss action asks it to load more.
     */
    private val pagingListener = object : ActionListener {
        override fun onActionClick() {
            controller.refreshStories()
        }

        override fun onActionDismiss() {
            controller.loadMoreStories()
        }
    }

    /**
     * onIndexChanged carries a story id here and opens that story's detail, while onLoveClick
     * toggles the like on that story.
     */
    private val itemClickListener = object : BookmarkListener {
        override fun onLoveClick(storyId: Int) {
            controller.toggleLike(storyId)
        }

        override fun onIndexChanged(storyId: Int) {
            controller.openDetail(storyId)
        }
    }

    fun setLoading(loading: Boolean) {
        findViewById<KivoLoadMoreRecyclerView>(ViewIds.baseStoryRecyclerView).finishLoadMore(loading)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller.handleResult(requestCode, resultCode, data)
    }

    override fun initController() {
        super.initController()
        setupToolbar()
        findViewById<KivoTextView>(ViewIds.baseStoryTitleTextView).text = getTitleText()
        findViewById<KivoTextView>(ViewIds.baseStoryDescriptionTextView).text = getDescriptionText()
        findViewById<KivoTextView>(ViewIds.baseStoryNoDataFoundTextView).text = getNoDataText()
        // -1 means no top-right image
        if (getTopRightImageRes() != -1)
            findViewById<ImageView>(ViewIds.baseStoryImageTopRightImageView)
                .setImageResource(getTopRightImageRes())
    }

    abstract fun getTitleText(): String
    abstract fun getDescriptionText(): String
    abstract fun getNoDataText(): String
    abstract fun getTopRightImageRes(): Int


    fun stopLoading() {
        findViewById<KivoLoadMoreRecyclerView>(ViewIds.baseStoryRecyclerView).finishRefresh()
    }
}
