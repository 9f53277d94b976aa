/*
 * Shows one story with its comment list and a comment input, and hands every user action to a
 * TellDetailStoryController that it creates in createController and reads back through the
 * controller property. initController wires up the views: a character-count watcher on the comment
 * field, click listeners that all lead to onViewClicked, an animated preview card for the comment
 * being replied to, and scroll callbacks on the list. The controller drives the screen back
 * through public methods such as setupCommentList, showStoryPreview, hideLoading,
 * setSendContainerVisible and the dialog helpers. The sending flag is set on a send tap and reset
 * through setSending, and it blocks a second post while one is in flight. Resume and pause pair
 * the watcher with the controller's comment receiver.
 */
package id.dorvetor.tell.ui.activity

import android.animation.LayoutTransition
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.dorvetor.tell.R
import id.dorvetor.tell.ads.CharCountWatcher
import id.dorvetor.tell.model.TellCommentModel
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.adapter.CommentAdapter
import id.dorvetor.tell.support.adapter.listener.ChatItemListener
import id.dorvetor.tell.support.adapter.listener.IndexListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.dialog.ConfirmationDialog
import id.dorvetor.tell.support.dialog.PostStoriesDialog
import id.dorvetor.tell.support.dialog.listener.DualActionCallback
import id.dorvetor.tell.support.dialog.listener.SelectionCallback
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.controller.TellDetailStoryController

class TellDetailStoryActivity : BaseActivity() {

    /**
     * True from the moment a send tap passes the length check until setSending(false) is called.
     * While it is true, further taps on the send button do nothing.
     */
    private var sending = false
    /**
     * A new dialog is created on each showConfirmationDialog call. Reading this property before
     * the first call throws UninitializedPropertyAccessException.
     */
    lateinit var confirmationDialog: ConfirmationDialog
    private lateinit var postStoriesDialog: PostStoriesDialog
    /**
     * Assigned only in setupCommentList, so any reader must run after the controller has supplied
     * the comment list.
     */
    lateinit var adapter: CommentAdapter
    /**
     * Assigned in initController. onResume, onPause and the send check all use it, so it must be
     * set before any of them run.
     */
    private lateinit var textWatcherManager: CharCountWatcher

    override fun getLayoutResId(): Int = R.layout.activity_detail_story

    override fun initController() {
        super.initController()
        val scrollUpButton = findViewById<FloatingActionButton>(R.id.detailStoryScrollUpBottomFab)
        scrollUpButton.scaleType = ImageView.ScaleType.CENTER
        textWatcherManager = CharCountWatcher()
        // The send tap posts only when the watcher reports isMinReached. With a minimum of 4, for
        // example, a 3-character comment shows the please-enter-comment toast instead of posting.
        textWatcherManager.maxLength = 280
        textWatcherManager.minLength = 4
        textWatcherManager.attachTo(findViewById<KivoEditText>(R.id.detailStoryCommentEditText))

        setupToolbar()

        // One listener covers all six views, and each click reaches onViewClicked keyed by view
        // id. The RecyclerView has no branch there, so its clicks fall through the when and do
        // nothing.
        TellUtils.setOnClickListeners(this, *arrayOf<View>(findViewById<KivoTextView>(R.id.detailStorySendButtonTextView),
                findViewById<ImageView>(R.id.toolbarBackImageView),
                findViewById<ImageButton>(R.id.toolbarMenuRightImageButton),
                findViewById<RecyclerView>(R.id.detailStoryListRecyclerView),
                findViewById<FloatingActionButton>(R.id.detailStoryScrollUpBottomFab),
                findViewById<ImageView>(R.id.detailStoryDeletePreviewCommentImageView)))

        findViewById<ImageView>(R.id.toolbarBackImageView).visibility = View.VISIBLE

        findViewById<KivoTextView>(R.id.toolbarTitleTextView).setText(getString(R.string.story))

        // The CHANGING transition animates the preview card when setPreviewCommentVisible switches
        // its height between 0 and WRAP_CONTENT, so the card does not jump.
        val transitioner = LayoutTransition()
        transitioner.enableTransitionType(LayoutTransition.CHANGING)
        val previewCommentCardView = findViewById<CardView>(R.id.detailStoryPreviewCommentCardView)
        previewCommentCardView.layoutTransition = transitioner

        setupListRecyclerView()
    }

    private fun setupListRecyclerView() {
        findViewById<RecyclerView>(R.id.detailStoryListRecyclerView).addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // Both callbacks only forward to the controller. dx and dy are dropped, so the
                    // controller reads any position it needs from the RecyclerView itself.
                    override fun onScrollStateChanged(recyclerView: RecyclerView,
                                                      newState: Int) {
                        controller.handleScrollState(recyclerView, newState)
                        super.onScrollStateChanged(recyclerView, newState)
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int,
                                            dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        controller.handleScroll(recyclerView)
                    }
                })
    }

    override fun createController(): ActivityController {
        return TellDetailStoryController(this)
    }

    /**
     * The cast holds because createController returns a TellDetailStoryController. Returning any
     * other type there would make every access throw ClassCastException.
     */
    private val controller: TellDetailStoryController
        get() = activityController as TellDetailStoryController

    fun hideLoading() {
        findViewById<LinearLayout>(R.id.detailStoryLoadingCommentLinearLayout).visibility = View.GONE
    }

    /**
     * Puts the chosen comment's text in the reply preview and expands the card. The delete icon,
     * through hidePreviewComment, collapses it again.
     */
    fun showStoryPreview(selectedCommentModel: TellCommentModel) {
        val textView = findViewById<KivoTextView>(R.id.detailStoryStoryPreviewTextView)
        textView.text = selectedCommentModel.comment
        setPreviewCommentVisible(true)
    }

    /**
     * Hides the card by setting its height to 0 rather than changing its visibility, so it stays
     * in the layout and the CHANGING transition can animate the size. The cast requires the card's
     * parent to be a RelativeLayout.
     */
    private fun setPreviewCommentVisible(visible: Boolean) {

        val layoutParams = findViewById<View>(R.id.detailStoryPreviewCommentCardView).layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = if (visible) RelativeLayout.LayoutParams.WRAP_CONTENT else 0
        findViewById<View>(R.id.detailStoryPreviewCommentCardView).layoutParams = layoutParams
    }

    fun hidePreviewComment() {
        setPreviewCommentVisible(false)
    }

    fun openCommentScreen(selectedComment: TellCommentModel, selectedTellStory: TellStoryModel) {
        val commentIntent = Intent(this, TellDetailCommentActivity::class.java)
        commentIntent.putExtra("data", selectedComment)
        commentIntent.putExtra("story_data", selectedTellStory)
        // Request code for the comment detail screen
        startActivityForResult(commentIntent, 309)
    }

    /**
     * Builds a fresh dialog on each call, prefilled with the story text and its private flag. The
     * user's choice goes to listener.
     */
    fun showPostStoriesDialog(story: TellStoryModel, listener: SelectionCallback) {
        postStoriesDialog = PostStoriesDialog(this, true)
        postStoriesDialog.setListener(listener)
        postStoriesDialog.setStoriesText(story.post)
        postStoriesDialog.setPrivatePost(story.isPrivate)
        postStoriesDialog.show()
    }

    /**
     * Creates a new adapter on every call, so calling it again replaces the whole list rather than
     * appending to it. Listeners are attached before the adapter reaches the RecyclerView.
     */
    fun setupCommentList(story: TellStoryModel, commentList: List<TellCommentModel>) {
        adapter = CommentAdapter(10, null, story, commentList)
        adapter.setDetailListener(pageListener)
        adapter.setCommentListener(commentActionListener)
        adapter.setShowHeader(false)
        val recyclerView = findViewById<RecyclerView>(R.id.detailStoryListRecyclerView)

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = adapter
    }

    fun showConfirmationDialog(confirmationListener: DualActionCallback) {
        confirmationDialog = ConfirmationDialog(this)
        val message = getString(R.string.confirmation_delete_story)
        confirmationDialog.setMessage(message)
        confirmationDialog.setListener(confirmationListener)
        confirmationDialog.show()
    }

    /**
     * Mirrors onPause: the watcher and the comment receiver are active only while the screen is in
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        textWatcherManager.reattach()
        controller.registerCommentReceiver()
    }

    override fun onPause() {
        super.onPause()
        textWatcherManager.detach()
        controller.unregisterCommentReceiver()
    }

    fun setSending(sending: Boolean) {
        this.sending = sending
    }

    /**
     * The parameter is inverted. Passing true clears isActivated, and passing false sets it. The
     * send tap passes true to dim the button while posting.
     */
    fun setSendButtonActivated(disabled: Boolean) {
        findViewById<KivoTextView>(R.id.detailStorySendButtonTextView).isActivated = !disabled
    }

    override fun onViewClicked(id: Int) {
        when (id) {
            R.id.detailStoryDeletePreviewCommentImageView -> {
                controller.clearReplyTarget()
                hidePreviewComment()
            }
            R.id.detailStorySendButtonTextView -> {
                // The flag is set and the button dimmed before postCommentOrReply, so a repeated
                // tap during the post is ignored. A comment that is too short leaves the flag
                // unchanged.
                if (!this.sending) {
                    if (textWatcherManager.isMinReached) {
                        this.sending = true
                        setSendButtonActivated(true)
                        controller.postCommentOrReply()
                    } else {
                        Toast.makeText(this, R.string.please_enter_comment, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.toolbarBackImageView -> onBackPressed()
            R.id.toolbarMenuRightImageButton -> controller.showUserMenu()
            R.id.detailStoryScrollUpBottomFab -> controller.scrollToEdge()
        }
    }

    /**
     * Exactly one of the send row and the cannot-send notice is shown at a time.
     */
    fun setSendContainerVisible(visible: Boolean) {
        if (!visible) {
            findViewById<LinearLayout>(R.id.detailStorySendContainerLinearLayout).visibility = View.GONE
            findViewById<KivoTextView>(R.id.detailStoryCannotSendCommentTextView).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.detailStorySendContainerLinearLayout).visibility = View.VISIBLE
            findViewById<KivoTextView>(R.id.detailStoryCannotSendCommentTextView).visibility = View.GONE
        }
    }

    fun setMenuButtonVisible(visible: Boolean) {
        if (visible) {
            findViewById<ImageButton>(R.id.toolbarMenuRightImageButton).visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.toolbarMenuRightImageButton).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both the system back key and the toolbar back icon go to controller.goBack instead of super,
     * so whether and how the screen finishes is decided there.
     */
    override fun onBackPressed() {
        controller.goBack()
    }

    /**
     * The adapter's index callback serves only as a trigger to toggle the story like. The index
     * value is ignored.
     */
    private val pageListener = object : IndexListener {
        override fun onIndexChanged(index: Int) {
            controller.toggleStoryLike()
        }
    }

    /**
     * Maps the adapter's generic callbacks to comment actions. onClear loads older comments,
     * onItemSelected picks a reply target, onItemChecked opens replies (checked is ignored),
     * onItemDeselected toggles a like, and onItemToggled opens the comment menu with the activated
     * flag.
     */
    private val commentActionListener = object : ChatItemListener {
        override fun onClear() {
            controller.loadOlderComments()
        }

        override fun onItemSelected(item: TellCommentModel) {
            controller.selectComment(item)
        }

        override fun onItemChecked(item: TellCommentModel, checked: Boolean) {
            controller.openCommentReplies(item)
        }

        override fun onItemDeselected(item: TellCommentModel) {
            controller.toggleCommentLike(item)
        }

        override fun onItemToggled(item: TellCommentModel, activated: Boolean) {
            controller.showCommentMenu(item, activated)
        }
    }
}
