/*
 * Hosts a RecyclerView in reverse layout for chat items and asks the listener for more items when
 * the user scrolls to the far end. setAdapter must be called first, because it wires the adapter,
 * the reversed layout manager and the scroll listener. The loading flag stays set from a request
 * until finishLoading, which blocks repeat requests, and a false canLoadMore skips the scroll
 * check altogether.
 */
package id.dorvetor.tell.support.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.dorvetor.tell.R
import id.dorvetor.tell.model.ChatModel
import id.dorvetor.tell.support.adapter.base.LoadMoreAdapter
import id.dorvetor.tell.support.adapter.listener.RetryListener
import id.dorvetor.tell.support.base.listener.Callback
import id.dorvetor.tell.support.ui.SwipeTouchCallback

class KivoChatRecyclerView : LinearLayout {

    private var loading = false
    private var canLoadMore = true

    private val scrollListener = ChatScrollListener()

    private val loadMoreListRecyclerView: RecyclerView
        get() = findViewById(R.id.loadMoreListRecyclerView)

    private lateinit var adapter: LoadMoreAdapter<*>

    private lateinit var listener: RetryListener

    var swipeListener: Callback<ChatModel>? = null

    constructor (context: Context) : super(context) {
        initView()
    }

    constructor (
        context: Context,
        attributeSet: AttributeSet
    ) : super(context, attributeSet) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.recycler_view_load_more, this)
    }

    /**
     * The adapter call and onRetry are posted so they run after the current scroll callback rather
     * than inside it.
     */
    private fun requestLoadMore() {
        if (loading) return
        loading = true
        loadMoreListRecyclerView.post {
            adapter.setActionVisible(true)
            listener.onRetry()
        }
    }

    /**
     * Passes the current value of swipeListener, so it must be set before this call; later
     * assignments do not reach the callback.
     */
    fun setupSwipe() {
        val callback = SwipeTouchCallback()
        callback.setListener(swipeListener)
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(loadMoreListRecyclerView)
    }


    fun setAdapter(adapter: LoadMoreAdapter<*>, listener: RetryListener) {
        this.adapter = adapter
        this.adapter.setChatListener(listener)
        // With reverseLayout set to true, position 0 sits at the bottom, so the highest position
        // is at the top edge.
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)

        loadMoreListRecyclerView.adapter = this.adapter
        loadMoreListRecyclerView.layoutManager = layoutManager

        loadMoreListRecyclerView.addOnScrollListener(scrollListener)
        this.listener = listener
    }

    fun finishLoading(canLoadMore: Boolean) {
        loading = false
        this.canLoadMore = canLoadMore
        loadMoreListRecyclerView.post {
            adapter.setLoadMoreVisible(canLoadMore)
        }
    }

    /**
     * Changes only the flag, unlike finishLoading, which also clears loading and updates the
     * adapter's load-more state.
     */
    fun setCanLoadMoreData(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Do nothing
        return false
    }


    inner class ChatScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
            if (!canLoadMore) return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            // Fires only with at least 30 items, the last position visible and content taller than
            // the view. For example, 30 items with position 29 on screen qualifies, while 29 items
            // never do.
            if (adapter.getDataSize() >= 30 &&
                lastVisiblePosition == adapter.getDataSize() - 1
                && recyclerView.computeVerticalScrollRange() > recyclerView.height
            ) {
                requestLoadMore()
            }
        }
    }


}
