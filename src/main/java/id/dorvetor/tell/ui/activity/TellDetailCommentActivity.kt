/*
 * Shows one comment with its replies in a list and lets the user post a reply, while a
 * DetailCommentPresenter, reached by casting the base activity's controller, holds the logic. The
 * presenter drives the screen through showComments, setSending, setSendButtonActivated,
 * hideLoading and finishWithComment. Clicks, adapter events and scroll events are all forwarded to
 * the presenter. While resumed, the activity records itself and the comment's id in ActivityPrefs
 * and listens for "child_comment" broadcasts through the presenter's receiver. onPause unregisters
 * that receiver and clears the active-activity record, but the detail flag is reset only in
 * onDestroy.
 */
package id.dorvetor.tell.ui.activity

import android.content.IntentFilter
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.ads.CharCountWatcher
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.model.TellCommentModel
import id.dorvetor.tell.support.adapter.CommentAdapter
import id.dorvetor.tell.support.adapter.listener.ChatItemListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.content.DetailCommentPresenter

class TellDetailCommentActivity : BaseActivity() {
    /**
     * Guards against double posting: set to true on a send tap and cleared only when the presenter
     * calls setSending(false), so if the presenter never resets it, later taps do nothing.
     */
    private var sending = false
    /**
     * Its minimum-length check gates sending; the bounds of 4 to 280 characters are set in
     * initController.
     */
    private val textLimiter = CharCountWatcher()
    private val adapterListener = AdapterListener()
    lateinit var adapter: CommentAdapter

    /**
     * Casts on every access, so it only works because createController returns a
     * DetailCommentPresenter.
     */
    private val controller: DetailCommentPresenter
        get() = activityController as DetailCommentPresenter

    /**
     * Passes list events to the presenter; the selected and checked callbacks are intentionally
     * empty.
     */
    private inner class AdapterListener : ChatItemListener {
        override fun onClear() {
            controller.refreshComments()
        }

        override fun onItemSelected(model: TellCommentModel) {
        }

        override fun onItemChecked(model: TellCommentModel, checked: Boolean) {
        }

        /**
         * A deselect event from the adapter is forwarded as a like of that comment.
         */
        override fun onItemDeselected(model: TellCommentModel) {
            controller.likeComment(model)
        }

        override fun onItemToggled(model: TellCommentModel, toggled: Boolean) {
            controller.bindComment(model, toggled)
        }
    }

    /**
     * Reuses the launching intent, so its original extras go back to the caller together with the
     * model under "data" and result code 501. The cast requires TellCommentModel to be Parcelable.
     */
    fun finishWithComment(model: TellCommentModel) {
        val intent = intent
        intent.putExtra("data", model as Parcelable)
        setResult(501, intent)
        finish()
    }

    /**
     * Creates a new adapter on each call and replaces any earlier one, with the parent model, its
     * replies and the header hidden.
     */
    fun showComments(model: TellCommentModel, commentList: List<TellCommentModel>) {
        adapter = CommentAdapter(11, model, null, commentList)
        adapter.setCommentListener(adapterListener)
        adapter.setShowHeader(false)
        val recyclerView = findViewById<RecyclerView>(ViewIds.detailCommentRecyclerView)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(adapter)
    }

    fun setSending(sending: Boolean) {
        this.sending = sending
    }

    /**
     * The parameter is inverted: passing true clears the activated state, and passing false sets
     * it.
     */
    fun setSendButtonActivated(disabled: Boolean) {
        val sendButton = findViewById<KivoTextView>(ViewIds.detailCommentSendButtonTextView)
        sendButton.setActivated(!disabled)
    }

    /**
     * Back navigation, including the toolbar back icon, goes through the presenter instead of
     * finishing directly.
     */
    override fun onBackPressed() {
        controller.finishScreen()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.getId()) {
            R.id.detailCommentScrollUpBottomFab -> {
                controller.scrollToEdge()
            }
            R.id.detailCommentSendButtonTextView -> {
                // Too-short text only shows a toast, and while a send is in flight, extra taps are
                // ignored.
                if (textLimiter.isMinReached()) {
                    if (!sending) {
                        sending = true
                        val presenter = controller
                        val commentEditText = findViewById<KivoEditText>(ViewIds.detailCommentEditText)
                        presenter.postComment(commentEditText.getText().toString())
                    }
                } else {
                    Toast.makeText(this, R.string.please_enter_comment, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.toolbarBackImageView -> {
                onBackPressed()
            }
            R.id.toolbarMenuRightImageButton -> {
                controller.bindCurrentComment()
            }
        }
    }

    override fun onDestroy() {
        // The detail flag is reset only here, so it stays true while the screen is merely paused.
        ActivityPrefs.companion.setDetailStory(false)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // This must mirror the registration in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(controller.commentManager.receiver)
        // Once left, this comment's replies are notified again.
        ActivityPrefs.companion.clearActivity()
    }

    override fun onResume() {
        // Records this screen and the open comment's id before the receiver starts listening for
        // reply broadcasts.
        ActivityPrefs.companion.setDetailStory(true)
        ActivityPrefs.companion.setActiveActivity("TellDetailCommentActivity")
        ActivityPrefs.companion.setActivityState(controller.model.commentId)
        super.onResume()
        val filter = IntentFilter("child_comment")
        registerReceiver(controller.commentManager.receiver, filter)
    }

    override fun initController() {
        super.initController()
        val scrollUpButton = findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
        scrollUpButton.setScaleType(ImageView.ScaleType.CENTER)
        setupToolbar()
        val title = findViewById<KivoTextView>(ViewIds.toolbarTitleTextView)
        title.setText(getString(R.string.detail_comment))
        val backImage = findViewById<ImageView>(ViewIds.toolbarBackImageView)
        backImage.setVisibility(View.VISIBLE)
        val menuButton = findViewById<ImageButton>(ViewIds.toolbarMenuRightImageButton)
        menuButton.setVisibility(View.VISIBLE)
        // With these bounds, a 3-character comment shows the toast, while a 4-character one is
        // posted.
        textLimiter.setMaxLength(280)
        textLimiter.setMinLength(4)
        val commentEditText = findViewById<KivoEditText>(ViewIds.detailCommentEditText)
        textLimiter.attachTo(commentEditText)
        // The activity itself handles these clicks through its onClick override.
        val listener = this as View.OnClickListener
        val views: Array<View> = arrayOf(
            findViewById<KivoTextView>(ViewIds.detailCommentSendButtonTextView),
            findViewById<ImageView>(ViewIds.toolbarBackImageView),
            findViewById<ImageButton>(ViewIds.toolbarMenuRightImageButton),
            findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
        )
        TellUtils.setOnClickListeners(listener, *views)
        setupScrollListener()
    }

    private fun setupScrollListener() {
        findViewById<RecyclerView>(ViewIds.detailCommentRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The presenter sees the new state before the base implementation runs.
                controller.onScrollStateChanged(recyclerView, newState)
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on every scroll step, so the presenter can update the scroll-up button from
                // the list's current position.
                controller.updateScrollButton(recyclerView)
            }
        })
    }

    override fun createController(): ActivityController = DetailCommentPresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_detail_comment

    /**
     * GONE removes the loading layout from the layout pass as well as hiding it.
     */
    fun hideLoading() {
        val layout = findViewById<LinearLayout>(ViewIds.detailCommentLoadingLinearLayout)
        layout.setVisibility(View.GONE)
    }
}
