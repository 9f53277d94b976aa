/*
 * Drives a screen that shows one comment with its replies and handles the actions a user can take
 * on them. At construction it reads the comment and story from the intent, points a
 * ChatHistoryPresenter at that comment and starts loading replies; the listener callbacks then
 * update the adapter, loading views and scroll FAB. The screen calls bindComment to open an action
 * menu. The picked index goes through actionListener, and for reports also through reasonListener,
 * into a network call whose callback updates the shared chats list. finishScreen packs the latest
 * replies back into the model before closing.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.chat.api.CommentApi.INSTANCE as CommentApi
import id.dorvetor.tell.chat.api.ReportApi
import id.dorvetor.tell.chat.api.RoomApi
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.chat.history.ChatHistoryPresenter
import id.dorvetor.tell.chat.history.listener.ChatHistoryListener
import id.dorvetor.tell.model.ChatRoomModel
import id.dorvetor.tell.model.TellCommentModel
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.model2.ActionItem
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.adapter.listener.IndexListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.ui.activity.TellChatActivity
import id.dorvetor.tell.ui.activity.TellDashboardActivity
import id.dorvetor.tell.ui.activity.TellDetailCommentActivity

class DetailCommentPresenter(
    activity: BaseActivity
) : ActivityController(
    activity
) {

    private val detailActivity: TellDetailCommentActivity
        get() = activity as TellDetailCommentActivity
    private lateinit var story: TellStoryModel
    /**
     * Set only when the intent carries the "data" extra; postComment, finishScreen and
     * bindCurrentComment read it, so they need that extra too.
     */
    lateinit var model: TellCommentModel
    /**
     * Holds the reply list (chats) and the room; it is public, and every method here reads or
     * changes the same chats list.
     */
    val commentManager = ChatHistoryPresenter()
    private var isReply = false

    /**
     * The comment last passed to bindComment; null until then, and each menu action works on it.
     */
    private var comment: TellCommentModel? = null
    private var lastScrollY = 0
    /**
     * Filled once by fetchReportReasons and kept for the screen's lifetime.
     */
    private var reportReasons = ArrayList<ActionItem>()
    private var commentUserId = ""
    private var reportType = "report_comment"
    private var reportLabel = "report"
    /**
     * Only "scroll_down" or "scroll_up" are assigned; scrollToEdge reads it to pick the target
     * position.
     */
    private var scrollDirection = "scroll_down"


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter;
     * postDelayed runs hideFabRunnable there.
     */
    private val handler = Handler()
    private val hideFabRunnable = object : Runnable {
        override fun run() {
            detailActivity.findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
                .hide()
        }
    }

    private val commentListener = object : ChatHistoryListener {
        override fun onHistoryUpdated() {
            detailActivity.adapter.notifyDataSetChanged()
        }

        override fun onLoadStart() {}

        override fun onLoadingChanged(more: Boolean) {
            detailActivity.dismissLoading()
            detailActivity.hideLoading()
            // The FAB is shown only above 10 loaded replies, the same threshold
            // onScrollStateChanged checks. With 10 or fewer it is GONE.
            if (commentManager.chats.size > 10) detailActivity.findViewById<FloatingActionButton>(
                ViewIds.detailCommentScrollUpBottomFab
            ).visibility = View.VISIBLE
            else detailActivity.findViewById<FloatingActionButton>(
                ViewIds.detailCommentScrollUpBottomFab
            ).visibility = View.GONE
            // The `more` flag from the manager is passed straight to the adapter header.
            detailActivity.adapter.setShowHeader(more)
            detailActivity.adapter.stopLoading()
            addCount(1)
        }

        override fun onLoadEnd() {
            detailActivity.adapter.notifyDataSetChanged()
        }

        override fun onError(
            code: Int,
            message: String
        ) {
            detailActivity.dismissLoading()
            // On failure the header is forced on rather than taking a value from the manager.
            detailActivity.adapter.setShowHeader(true)
            detailActivity.showErrorDialog(code, message)
        }
    }

    init {
        // story is only set when this extra is present; openChat and blockCommentUser read
        // it, so both need the extra.
        if (activity.intent.hasExtra("story_data")) {
            story = activity.intent.getParcelableExtra("story_data") as TellStoryModel
        }

        if (activity.intent.hasExtra("data")) {
            model = activity.intent.getParcelableExtra("data") as TellCommentModel
            // Preview children that came with the model are dropped; finishScreen refills this
            // list from the loaded chats before the model is returned.
            model.commentChildList.clear()
            bindCommentManager()
            // The screen gets the manager's room and chats list objects before loading starts, so
            // later callbacks only need to notify the adapter.
            detailActivity.showComments(commentManager.room, commentManager.chats)
            // The progress dialog opened here is closed by onLoadingChanged or onError.
            activity.showProgressDialog()
            commentManager.loadHistory()
        }
    }

    private fun bindCommentManager() {
        commentManager.listener = commentListener
        commentManager.room = model
        // The reply thread is keyed by the comment's id.
        commentManager.setRoomId(model.commentId)
    }

    private fun showScrollDownButton() {
        scrollDirection = "scroll_down"
        detailActivity.findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
            .setImageResource(R.drawable.ic_scroll_down)
    }

    private fun showScrollUpButton() {
        scrollDirection = "scroll_up"
        detailActivity.findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
            .setImageResource(R.drawable.ic_scroll_up)
    }

    fun updateScrollButton(recyclerView: RecyclerView) {
        // The first visible adapter position is what the method compares between calls, and it is
        // stored in lastScrollY.
        val scrollY = (recyclerView.layoutManager as LinearLayoutManager)
            .findFirstVisibleItemPosition()

        // Reaching position chats.size or beyond counts as the bottom. For example, with 20
        // replies, a last visible position of 20 switches the FAB to scroll up.
        if ((recyclerView.layoutManager as LinearLayoutManager)
                .findLastVisibleItemPosition() >= commentManager.chats.size
        )
            showScrollUpButton()
        else if (scrollY <= 1)
            showScrollDownButton()
        else if (scrollY < lastScrollY) {
            scrollDirection = "scroll_up"
            detailActivity.findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
                .setImageResource(R.drawable.ic_scroll_up)
        } else if (scrollY > lastScrollY) {
            scrollDirection = "scroll_down"
            detailActivity.findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
                .setImageResource(R.drawable.ic_scroll_down)
        }

        lastScrollY = scrollY
    }

    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Once scrolling is idle, the FAB runnable fires after two seconds
        if (commentManager.chats.size > 10) if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removing the pending runnable first restarts the two-second timer on each idle state
            // instead of stacking several hides.
            handler.removeCallbacks(hideFabRunnable)
            handler.postDelayed(hideFabRunnable, 2000)
        } else {
            detailActivity.findViewById<FloatingActionButton>(ViewIds.detailCommentScrollUpBottomFab)
                .show()
        }
    }

    private fun showReportReasons() {
        // reportType is reset before each report flow because reasonListener only acts when it
        // equals "report_comment".
        reportType = "report_comment"
        reportLabel = "report"
        // Report reasons are fetched once and cached in reportReasons; later calls reuse the cache.
        if (reportReasons.size > 0) {
            showReasonPicker(reportReasons)
            return
        }

        fetchReportReasons()
    }

    private fun deleteComment() {
        // The dialog is dismissed in both callbacks.
        activity.showProgressDialog()

        // The picked comment is deleted; isReply is the flag stored by bindComment.
        CommentApi.deleteComment(isReply, comment!!.commentId, object : MessageCallback {

            override fun onMessage(message: String) {
                activity.dismissLoading()
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                // With isReply false, as bindCurrentComment passes, the screen closes and
                // hands model back.
                if (!isReply)
                    detailActivity.finishWithComment(model)
                else
                    commentManager.chats.remove(comment)
                detailActivity.adapter.notifyDataSetChanged()
                addCount(1)
            }

            override fun onError(
                code: Int,
                message: String
            ) {
                activity.dismissLoading()
                activity.showErrorDialog(code, message)
            }
        })
    }

    private fun openChat() {
        // commentUserId holds the userId of the comment picked in bindComment.
        RoomApi.service.createRoom(
            commentUserId, story.storyId, story.post,
            object : KeyValueCallback<ChatRoomModel> {
                override fun onSuccess(
                    message: String,
                    model: ChatRoomModel
                ) {
                    val intent = Intent(activity, TellChatActivity::class.java)
                    // The cast selects the Parcelable overload of putExtra.
                    intent.putExtra("data1", model as Parcelable)
                    activity.startActivity(intent)
                    // Runs only on success; on error there is just a toast.
                    addCount(2)
                }

                override fun onError(
                    code: Int,
                    message: String
                ) {
                    Toast.makeText(
                        activity.applicationContext, message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    private fun fetchReportReasons() {
        // The dialog opened here is closed in both callbacks before the picker or the error is
        // shown.
        activity.showProgressDialog()
        ReportApi.Companion.getReports(object : KeyValueCallback<ArrayList<ActionItem>> {

            override fun onError(
                code: Int,
                message: String
            ) {
                activity.dismissLoading()
                activity.showErrorDialog(code, message)
            }

            override fun onSuccess(
                message: String,
                model: ArrayList<ActionItem>
            ) {
                activity.dismissLoading()
                // Only reached while reportReasons is empty, since showReportReasons returns early once
                // it has items.
                reportReasons.addAll(model)
                showReasonPicker(reportReasons)
            }
        })
    }

    private fun copyComment() {
        val clipboard = activity.getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        // If no comment is bound, comment?.comment gives null as the clip text.
        val clip = ClipData.newPlainText(
            activity.getString(R.string.text),
            comment?.comment
        )
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            activity, activity.getString(R.string.text_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun showReasonPicker(reportReasons: List<ActionItem>) {
        activity.showPicker(reportReasons, reasonListener)
    }

    private val actionListener: IndexListener = object : IndexListener {

        override fun onIndexChanged(index: Int) {
            activity.dismissPicker()
            // Only indices 6 to 10 have an action; any other picked index just closes the picker.
            when (index) {
                6 -> openChat()
                7 -> deleteComment()
                // Nothing happens when no comment is bound.
                8 -> comment?.let { blockCommentUser(it) }
                9 -> showReportReasons()
                10 -> copyComment()
            }
        }
    }

    private fun blockCommentUser(comment: TellCommentModel) {
        activity.showProgressDialog()

        // The block is scoped to the story's id and targets the author of the picked comment, not
        // the current user.
        CommentApi.blockUser(
            story.storyId, comment.userId,
            object : MessageCallback {
                override fun onError(
                    code: Int,
                    message: String
                ) {
                    activity.dismissLoading()
                    activity.showErrorDialog(code, message)
                }

                override fun onMessage(message: String) {
                    activity.dismissLoading()
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    addCount(1)
                }
            }
        )
    }

    private fun reportComment(
        reportId: String,
        comment: TellCommentModel
    ) {
        activity.showProgressDialog()

        // reportId here is the chosen reason's description, as passed in by reasonListener.
        CommentApi.reportComment(
            reportId, comment.commentId,
            object : MessageCallback {
                override fun onError(
                    code: Int,
                    message: String
                ) {
                    activity.dismissLoading()
                    activity.showErrorDialog(code, message)
                }

                override fun onMessage(message: String) {
                    activity.dismissLoading()
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    addCount(1)
                }
            }
        )
    }


    private val reasonListener: IndexListener = object : IndexListener {

        override fun onIndexChanged(index: Int) {
            activity.dismissPicker()
            if ("report_comment" == reportType) {
                // The picker index is 1-based here: index 1 uses reportReasons[0], and its
                // description is sent as the report reason.
                comment?.let { reportComment(reportReasons[index - 1].description, it) }
            }
        }
    }

    fun likeComment(comment: TellCommentModel) {
        // No progress dialog is shown, and isLove is flipped only after the server replies, so a
        // failed call leaves the heart unchanged.
        CommentApi.likeComment(
            comment.commentId, object : MessageCallback {
                override fun onError(
                    code: Int,
                    message: String
                ) {
                    activity.showErrorDialog(code, message)
                }

                override fun onMessage(message: String) {
                    comment.isLove = !comment.isLove
                    // The list shows this very model (the root or a loaded reply), so a refresh
                    // shows its new heart. The root's child list searched below stays empty while
                    // the screen is open.
                    detailActivity.adapter.notifyDataSetChanged()
                    // The search goes two levels deep. The labeled break@loop ends both loops once
                    // a nested match is replaced, and a top-level match ends the outer loop
                    // directly.
                    loop@ for (i in 0 until commentManager.room.commentChildList.size) {
                        if (commentManager.room.commentChildList[i].commentId
                            == comment.commentId
                        ) {
                            commentManager.room.commentChildList[i] = comment
                            detailActivity.adapter.notifyDataSetChanged()
                            break
                        } else {
                            for (j in 0 until commentManager.room.commentChildList[i].commentChildList.size) {
                                if (commentManager.room.commentChildList[i].commentChildList[j].commentId == comment.commentId) {
                                    commentManager.room.commentChildList[i].commentChildList[j] = comment
                                    detailActivity.adapter.notifyDataSetChanged()
                                    break@loop
                                }
                            }
                        }
                    }
                }
            })
    }

    fun bindComment(
        comment: TellCommentModel,
        isReply: Boolean
    ) {
        // This flag later decides which branch deleteComment takes.
        this.isReply = isReply
        commentUserId = comment.userId
        this.comment = comment

        // The menu items depend on whether the comment is from the author and whether its userId
        // equals the logged-in user's id.
        activity.showPicker(
            SupportContent.INSTANCE
                .getCommentMenuItems(activity, comment.isAuthor, comment.userId == AppPreferences.accessor.idUser, true),
            actionListener
        )
    }

    fun postComment(commentText: String) {
        activity.showProgressDialog()
        // New replies are posted under the screen's root comment, whichever comment is bound.
        CommentApi.insertSubComment(commentText, model.commentId,
            object : KeyValueCallback<TellCommentModel> {

                override fun onError(
                    code: Int,
                    message: String
                ) {
                    // On failure the sending state and send button are reset and the typed text is
                    // kept.
                    detailActivity.setSending(false)
                    activity.dismissLoading()
                    detailActivity.setSendButtonActivated(false)
                    activity.showErrorDialog(code, message)
                }

                override fun onSuccess(
                    message: String,
                    model: TellCommentModel
                ) {
                    activity.dismissLoading()
                    // The new reply is appended to the end of chats, so it shows last in the list.
                    commentManager.chats.add(model)
                    detailActivity.setSending(false)
                    detailActivity.setSendButtonActivated(false)
                    // The input is cleared only after a successful post.
                    detailActivity.findViewById<KivoEditText>(ViewIds.detailCommentEditText).setText("")
                    detailActivity.adapter.notifyDataSetChanged()
                    addCount(2)
                }
            })
    }

    fun scrollToEdge() {
        val view: RecyclerView
        val index: Int

        when {
            scrollDirection.equals("scroll_down", ignoreCase = true) -> {
                view = detailActivity.findViewById<RecyclerView>(ViewIds.detailCommentRecyclerView)
                // The bottom target is one past chats.size. For example, 20 replies scroll to
                // position 21.
                index = commentManager.chats.size+1
            }

            // Matching ignores case, so only the two set values ever match; anything else returns
            // without scrolling.
            scrollDirection.equals("scroll_up", ignoreCase = true) -> {
                view = detailActivity.findViewById<RecyclerView>(ViewIds.detailCommentRecyclerView)
                index = 0
            }

            else -> return
        }
        view.scrollToPosition(index)
    }

    fun finishScreen() {
        if (ActivityPrefs.companion.isHomeContainerActive()) {
            model.commentChildList.clear()
            // At most the last 3 replies go back into the model. With 5 chats the loop copies
            // indices 2 to 4, with 2 chats it copies indices 0 and 1, and with none it copies
            // nothing.
            val last = if (commentManager.chats.size < 3) {
                commentManager.chats.size
            } else 3
            for (i in commentManager.chats.size - last until commentManager.chats.size) {
                model.commentChildList.add(commentManager.chats[i])
            }
            // The total is the full loaded count, not the up to 3 copied children.
            model.totalSubComment = commentManager.chats.size
            val intent = activity.intent

            // The updated model is returned under the same "data" key it was read from, with
            // result code 500.
            intent.putExtra("data", model as Parcelable)
            activity.setResult(500, intent)
        } else {
            // When the home container is not active, the dashboard is started instead and no
            // result is set.
            val intent = Intent(activity, TellDashboardActivity::class.java)
            activity.startActivity(intent)
        }
        activity.finish()
    }

    fun refreshComments() {
        // Each reload goes through the same listener, so onLoadingChanged runs its FAB and header
        // updates again.
        commentManager.loadHistory()
    }

    fun bindCurrentComment() {
        // The root comment is bound with isReply false, so deleting it closes the screen through
        // finishWithComment.
        bindComment(model, false)
    }
}
