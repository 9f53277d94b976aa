/*
 * Combines pull-to-refresh with paging for a RecyclerView backed by a BaseLoadMoreAdapter. A swipe
 * reaches listener.onActionClick through RefreshTrigger, while reaching the last item, or the
 * adapter's load-more click through LoadMoreTrigger, reaches listener.onActionDismiss. Each path
 * has its own flag, set on request and cleared only by finishRefresh or finishLoadMore, so the
 * owner must call these when its work ends or no further requests go out.
 */
package id.dorvetor.tell.support.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.dorvetor.tell.R
import id.dorvetor.tell.support.adapter.base.BaseLoadMoreAdapter
import id.dorvetor.tell.support.adapter.listener.ActionListener
import id.dorvetor.tell.support.adapter.listener.LoadMoreListener

class KivoLoadMoreRecyclerView : SwipeRefreshLayout {

    private var refreshing = false
    private var loadingMore = false
    private var canLoadMore = true
    private var listener: ActionListener? = null
    /**
     * Null until setAdapter, so the safe calls below skip adapter work before then.
     */
    private var adapter: BaseLoadMoreAdapter<*>? = null

    private val refreshListener: SwipeRefreshLayout.OnRefreshListener = RefreshTrigger()
    private val loadMoreTrigger = LoadMoreTrigger()
    private val scrollListener = LoadMoreScrollListener()

    private val loadMoreListRecyclerView: RecyclerView
        get() = findViewById(R.id.loadMoreListRecyclerView)

    inner class LoadMoreTrigger : LoadMoreListener {
        override fun onLoadMoreClick() {
            requestLoadMore()
        }
    }

    private inner class RefreshTrigger : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            requestRefresh()
        }
    }

    constructor (context: Context) : super(context) {
        initView()
    }

    constructor (
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.recycler_view_load_more, this, true)
        setupRefresh()
    }

    private fun setupRefresh() {
        setOnRefreshListener(refreshListener)
    }

    /**
     * A second swipe during a refresh is ignored until finishRefresh is called.
     */
    private fun requestRefresh() {
        if (refreshing) return
        refreshing = true
        listener?.onActionClick()
    }

    /**
     * Shared by scrolling and the adapter's load-more click, so the flag keeps either one from
     * starting a duplicate request. The work is posted to run after the current callback.
     */
    private fun requestLoadMore() {
        if (loadingMore) return
        loadingMore = true
        loadMoreListRecyclerView.post {
            adapter?.setActionVisible(true)
            listener?.onActionDismiss()
        }
    }

    fun scrollToPosition(position: Int) {
        loadMoreListRecyclerView.scrollToPosition(position)
    }

    fun setAdapter(
        adapter: BaseLoadMoreAdapter<*>,
        listener: ActionListener
    ) {
        this.adapter = adapter
        // Registers LoadMoreTrigger so the adapter's onLoadMoreClick leads to requestLoadMore.
        adapter.setLoadMoreListener(loadMoreTrigger)
        // This layout manager is not reversed, unlike the chat list, so the last position is at
        // the bottom.
        val layoutManager = LinearLayoutManager(context)

        loadMoreListRecyclerView.adapter = adapter
        loadMoreListRecyclerView.layoutManager = layoutManager

        loadMoreListRecyclerView.addOnScrollListener(scrollListener)
        this.listener = listener
    }

    fun finishLoadMore(canLoadMore: Boolean) {
        loadingMore = false
        this.canLoadMore = canLoadMore
        loadMoreListRecyclerView.post {
            adapter?.setLoadMoreVisible(canLoadMore)
        }
    }

    /**
     * Clears both the guard and the spinner, since clearing only the guard would leave the refresh
     * indicator showing.
     */
    fun finishRefresh() {
        refreshing = false
        isRefreshing = false
    }

    /**
     * Returns false without calling the superclass, so touches that reach this layout itself are
     * reported as unhandled.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Do nothing
        return false
    }

    inner class LoadMoreScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
            if (!canLoadMore) return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            val loadMoreAdapter = adapter
            // Any non-empty list qualifies as long as its content is taller than the view. For
            // example, 5 items with position 4 visible triggers a request.
            if (loadMoreAdapter != null
                && loadMoreAdapter.getDataSize() > 0
                && loadMoreAdapter.getDataSize() - 1 == lastVisiblePosition
                && recyclerView.computeVerticalScrollRange() > recyclerView.height
            ) {
                requestLoadMore()
            }
        }
    }
}
