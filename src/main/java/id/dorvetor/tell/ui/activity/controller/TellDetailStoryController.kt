/*
 * Controls TellDetailStoryActivity around one story taken from the launching intent and a
 * MessageListModel of its comments. The activity's adapter displays that model's items list, so
 * changes are made in place to the list or to the story and then followed by notifyDataSetChanged.
 * Likes, posts, deletions and other menu actions change local state only after the server answers
 * with success; errors go to the activity's error dialog. Fields hold which comment a reply, menu
 * or report refers to between the tap and the later callback, and resultCode records what goBack
 * reports to the opener.
 */
package id.dorvetor.tell.ui.activity.controller

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.dorvetor.tell.R
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.chat.api.CommentApi
import id.dorvetor.tell.chat.api.ReportApi
import id.dorvetor.tell.chat.api.RoomApi
import id.dorvetor.tell.chat.api.StoryApi
import id.dorvetor.tell.chat.history.MessageListModel
import id.dorvetor.tell.chat.history.listener.ChatHistoryListener
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.model.ChatRoomModel
import id.dorvetor.tell.model.TellCommentModel
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.model2.ActionItem
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.adapter.listener.IndexListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.dialog.listener.DualActionCallback
import id.dorvetor.tell.support.dialog.listener.SelectionCallback
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.ui.activity.TellChatActivity
import id.dorvetor.tell.ui.activity.TellDetailStoryActivity

/**
 * Drives the story-detail screen: the story's comments page by page ("load previous" brings older
 * ones), a comment or a reply to the selected comment, likes on the story and on comments, the
 * story and comment menus, and the story handed back to the list that opened it: result 92
 * (updated), 91 (deleted) or 93 (taken out of the bookmarks), with the launching intent's "type"
 * and "position" and the story under "data_model".
 */
class TellDetailStoryController(activity: BaseActivity) : ActivityController(activity) {

    /**
     * The cast means this controller only works when it is hosted by TellDetailStoryActivity.
     */
    private val detailActivity: TellDetailStoryActivity
        get() = activity as TellDetailStoryActivity
    /**
     * A missing "data" extra throws here. This one object is changed by likes, edits, bookmarks
     * and comment counts, and goBack returns it.
     */
    private val story: TellStoryModel = activity.intent.getParcelableExtra<TellStoryModel>("data")!!
    /**
     * Its items list is passed to the screen in init, so adding to or removing from it changes
     * what the adapter shows.
     */
    private val comments = MessageListModel()
    /**
     * Starts at 92. Removing the bookmark sets 93, adding it sets 92 again, and deleting the story
     * sets 91 just before goBack.
     */
    private var resultCode = 92
    // The comment a reply goes to, and the comment whose menu is open.
    private var selectedComment: TellCommentModel? = null
    /**
     * Set by showCommentMenu and read by commentMenuListener. menuIsReply is passed to
     * deleteComment so the server knows whether a reply or a top-level comment is removed.
     */
    private var menuComment: TellCommentModel? = null
    private var menuIsReply = false
    // Report reasons, fetched once; reportedComment is null when the story itself is reported.
    private val reportItems = ArrayList<ActionItem>()
    private var reportedComment: TellCommentModel? = null
    /**
     * Chooses the FAB icon and whether scrollToEdge jumps to the top or the bottom.
     */
    private var scrollUp = false
    /**
     * The first visible position from the previous scroll event, used to tell the scroll
     * direction.
     */
    private var lastFirstVisible = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks can cancel a pending
     * hide.
     */
    private val hideFabRunnable = Runnable { fab.hide() }

    /**
     * Both views are found again on each access rather than stored.
     */
    private val fab: FloatingActionButton
        get() = detailActivity.findViewById(R.id.detailStoryScrollUpBottomFab)
    private val commentEditText: KivoEditText
        get() = detailActivity.findViewById(R.id.detailStoryCommentEditText)

    /**
     * Receives the paging events of the comment model and keeps the loading state, the FAB and the
     * "load previous" header in step with it.
     */
    private val commentListener = object : ChatHistoryListener {
        override fun onHistoryUpdated() {
            detailActivity.adapter.notifyDataSetChanged()
        }

        override fun onLoadStart() {}

        // more switches the header that loads older comments. The FAB appears only above 10
        // comments, so 11 loaded comments show it and 10 do not.
        override fun onLoadingChanged(more: Boolean) {
            detailActivity.hideLoading()
            fab.visibility = if (comments.items.size > 10) View.VISIBLE else View.GONE
            detailActivity.adapter.setShowHeader(more)
            detailActivity.adapter.stopLoading()
            addCount(1)
        }

        override fun onLoadEnd() {
            detailActivity.adapter.notifyDataSetChanged()
        }

        // stopLoading also runs here, so a failed page does not leave the header spinning.
        override fun onError(code: Int, message: String) {
            detailActivity.hideLoading()
            detailActivity.adapter.stopLoading()
            activity.showErrorDialog(code, message)
        }
    }

    /**
     * The model gets its query and listener and the list is wired to the adapter before refresh
     * asks for the first page.
     */
    init {
        comments.setQuery(story.storyId)
        comments.setListener(commentListener)
        detailActivity.setupCommentList(story, comments.items)
        detailActivity.setMenuButtonVisible(true)
        // A user the story's author has blocked sees "cannot send comment" instead of the box.
        detailActivity.setSendContainerVisible(!story.isBlocked)
        comments.refresh()
    }

    /**
     * Shows a toast with the server's message and runs onDone after a menu request succeeds; an
     * error goes to the error dialog.
     */
    private fun messageCallback(onDone: () -> Unit) = object : MessageCallback {
        override fun onMessage(message: String) {
            activity.dismissLoading()
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            onDone()
            detailActivity.adapter.notifyDataSetChanged()
            addCount(1)
        }

        override fun onError(code: Int, error: String) {
            activity.dismissLoading()
            activity.showErrorDialog(code, error)
        }
    }

    /**
     * Does nothing at 10 comments or fewer. Each idle state cancels the pending hide before
     * posting a new one, so only the last pause starts the two-second timer.
     */
    fun handleScrollState(recyclerView: RecyclerView, newState: Int) {
        // As in the comment thread: the FAB shows while scrolling and hides two seconds after.
        if (comments.items.size > 10) if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            handler.removeCallbacks(hideFabRunnable)
            handler.postDelayed(hideFabRunnable, 2000)
        } else {
            fab.show()
        }
    }

    /**
     * The checks run in order. Reaching the last item always offers scrolling up, and being at the
     * top (first visible 0 or 1) offers scrolling down. Otherwise the direction decides, for
     * example a first visible position going from 8 to 5 sets up; an unchanged position keeps the
     * current icon.
     */
    fun handleScroll(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        when {
            layoutManager.findLastVisibleItemPosition() >= detailActivity.adapter.itemCount - 1 -> setScrollUp(true)
            firstVisible <= 1 -> setScrollUp(false)
            firstVisible < lastFirstVisible -> setScrollUp(true)
            firstVisible > lastFirstVisible -> setScrollUp(false)
        }
        lastFirstVisible = firstVisible
    }

    private fun setScrollUp(up: Boolean) {
        scrollUp = up
        fab.setImageResource(if (up) R.drawable.ic_scroll_up else R.drawable.ic_scroll_down)
    }

    /**
     * scrollToPosition jumps without animation, to item 0 or to the last adapter item.
     */
    fun scrollToEdge() {
        detailActivity.findViewById<RecyclerView>(R.id.detailStoryListRecyclerView)
            .scrollToPosition(if (scrollUp) 0 else detailActivity.adapter.itemCount - 1)
    }

    /**
     * Clears the reply target; the screen hides the preview card.
     */
    fun clearReplyTarget() {
        selectedComment = null
    }

    /**
     * While this is set, the next postCommentOrReply sends a reply to this comment instead of a
     * new comment on the story.
     */
    fun selectComment(comment: TellCommentModel) {
        selectedComment = comment
        detailActivity.showStoryPreview(comment)
    }

    /**
     * The reply target is read once here and used by the callback, so a later change of selection
     * does not change where the answer is stored. A new comment is appended to the end of the list
     * and raises the story's count; a reply goes into the target's children, raises its
     * sub-comment total, and clears the target and its preview.
     */
    fun postCommentOrReply() {
        val target = selectedComment
        activity.showProgressDialog()
        val callback = object : KeyValueCallback<TellCommentModel> {
            override fun onSuccess(message: String, comment: TellCommentModel) {
                activity.dismissLoading()
                if (target == null) {
                    comments.items.add(comment)
                    story.comments = story.comments + 1
                } else {
                    target.commentChildList.add(comment)
                    target.totalSubComment = target.totalSubComment + 1
                    selectedComment = null
                    detailActivity.hidePreviewComment()
                }
                commentEditText.setText("")
                detailActivity.setSending(false)
                detailActivity.setSendButtonActivated(false)
                detailActivity.adapter.notifyDataSetChanged()
                addCount(2)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                // The text stays in the box, so it can be sent again.
                activity.dismissLoading()
                detailActivity.setSending(false)
                detailActivity.setSendButtonActivated(false)
                activity.showErrorDialog(errorCode, errorMessage)
            }
        }
        // The text is read only after the callback is built, and it is sent as it stands.
        val text = commentEditText.text.toString()
        if (target == null) CommentApi.INSTANCE.insertComment(text, story.storyId, callback)
        else CommentApi.INSTANCE.insertSubComment(text, target.commentId, callback)
    }

    /**
     * No progress dialog is shown. The count and flag flip only on success and use the old flag: a
     * liked story with 10 likes becomes unliked with 9.
     */
    fun toggleStoryLike() {
        StoryApi.requests.likeStory(story.storyId, object : MessageCallback {
            override fun onMessage(message: String) {
                story.likes = if (story.isLike) story.likes - 1 else story.likes + 1
                story.isLike = !story.isLike
                detailActivity.adapter.notifyDataSetChanged()
                addCount(1)
            }

            override fun onError(code: Int, error: String) {
                activity.showErrorDialog(code, error)
            }
        })
    }

    /**
     * Only the isLove flag flips on success; no like count is changed on the comment.
     */
    fun toggleCommentLike(comment: TellCommentModel) {
        CommentApi.INSTANCE.likeComment(comment.commentId, object : MessageCallback {
            override fun onMessage(message: String) {
                comment.isLove = !comment.isLove
                detailActivity.adapter.notifyDataSetChanged()
                addCount(1)
            }

            override fun onError(code: Int, error: String) {
                activity.showErrorDialog(code, error)
            }
        })
    }

    /**
     * Loads the next older page of comments.
     */
    fun loadOlderComments() {
        // The adapter's loading state ends in onLoadingChanged or onError of commentListener.
        detailActivity.adapter.startLoading()
        comments.refresh()
    }

    fun openCommentReplies(comment: TellCommentModel) {
        detailActivity.openCommentScreen(comment, story)
    }

    /**
     * The comment thread (request 309) returns its comment under "data": 500 updated, 501 deleted.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request, or no data, is ignored. The comment is matched by commentId and not
        // by object identity, and a comment not in the top-level list changes nothing.
        if (requestCode != 309 || data == null) return
        val comment = data.getParcelableExtra<TellCommentModel>("data") ?: return
        val index = comments.items.indexOfFirst { it.commentId == comment.commentId }
        if (index < 0) return
        // A result code other than 500 or 501 leaves the list as it is and only redraws it.
        if (resultCode == 500) {
            comments.items[index] = comment
        } else if (resultCode == 501) {
            comments.items.removeAt(index)
            story.comments = story.comments - 1
        }
        detailActivity.adapter.notifyDataSetChanged()
    }

    /**
     * The launching intent is reused, so whatever extras it carried go back with the story.
     */
    fun goBack() {
        val intent = activity.intent
        intent.putExtra("data_model", story as Parcelable)
        activity.setResult(resultCode, intent)
        activity.finish()
    }

    /**
     * While the screen is in front it receives the story's new comments ("comment" broadcasts),
     * and the push service, seeing this screen and story as the active ones, shows no
     * notification for them.
     */
    fun registerCommentReceiver() {
        // Must be paired with unregisterCommentReceiver; Android throws IllegalArgumentException
        // when a receiver that is not registered is unregistered.
        activity.registerReceiver(comments.receiver, IntentFilter("comment"))
        ActivityPrefs.companion.setActiveActivity("TellDetailStoryActivity")
        ActivityPrefs.companion.setActivityState(story.storyId)
    }

    fun unregisterCommentReceiver() {
        activity.unregisterReceiver(comments.receiver)
        // Clears the active screen and story, so notifications for the story can show again.
        ActivityPrefs.companion.clearActivity()
    }

    fun showUserMenu() {
        // A subscribed story can be muted.
        activity.showPicker(
            SupportContent.INSTANCE.getStoryMenuItems(activity, story.isMyPost, story.isSubscribe, story.isBookmark, true),
            storyMenuListener
        )
    }

    /**
     * Positions are the action ids of the story menu, and ids not listed here do nothing. The
     * picker is closed before any action starts.
     */
    private val storyMenuListener = object : IndexListener {
        override fun onIndexChanged(position: Int) {
            activity.dismissPicker()
            when (position) {
                1 -> showReportReasons(null)
                3 -> detailActivity.showConfirmationDialog(deleteListener)
                4 -> detailActivity.showPostStoriesDialog(story, editListener)
                5 -> {
                    activity.showProgressDialog()
                    // With isSubscribe false, the next menu no longer offers muting.
                    RoomApi.service.mutePost(story.storyId, messageCallback { story.isSubscribe = false })
                }
                6 -> copyText(story.post)
                7 -> {
                    activity.showProgressDialog()
                    StoryApi.requests.removeBookmark(story.storyId, messageCallback {
                        story.isBookmark = false
                        // 93 tells the opener to drop the story from a bookmark list; adding the
                        // bookmark again restores 92.
                        resultCode = 93
                    })
                }
                8 -> {
                    activity.showProgressDialog()
                    StoryApi.requests.addBookmark(story.storyId, messageCallback {
                        story.isBookmark = true
                        resultCode = 92
                    })
                }
            }
        }
    }

    /**
     * The story is deleted only after confirmation; on success the screen closes at once with
     * result 91 through goBack.
     */
    private val deleteListener = object : DualActionCallback {
        override fun onCancel() {
            detailActivity.confirmationDialog.dismiss()
        }

        override fun onConfirm() {
            detailActivity.confirmationDialog.dismiss()
            activity.showProgressDialog()
            StoryApi.requests.deleteStory(story, messageCallback {
                resultCode = 91
                goBack()
            })
        }
    }

    /**
     * The post text and privacy are changed locally only after the server accepts the update.
     */
    private val editListener = object : SelectionCallback {
        override fun onSelect(post: String, isPrivate: Boolean) {
            activity.showProgressDialog()
            StoryApi.requests.updateStory(post, story.storyId, isPrivate, messageCallback {
                story.post = post
                story.isPrivate = isPrivate
            })
        }
    }

    /**
     * The menu of a comment (isReply false) or of a reply under one (true).
     */
    fun showCommentMenu(comment: TellCommentModel, isReply: Boolean) {
        // Remembered so that the picker's answer, which carries only a position, knows which
        // comment it acts on.
        menuComment = comment
        menuIsReply = isReply
        // Only the story's author may block a commenter.
        activity.showPicker(
            SupportContent.INSTANCE.getCommentMenuItems(
                activity, story.isMyPost, comment.userId == AppPreferences.accessor.idUser, true
            ),
            commentMenuListener
        )
    }

    private val commentMenuListener = object : IndexListener {
        override fun onIndexChanged(position: Int) {
            activity.dismissPicker()
            // With no comment remembered, the choice is dropped.
            val comment = menuComment ?: return
            when (position) {
                6 -> openChat(comment)
                7 -> {
                    activity.showProgressDialog()
                    CommentApi.INSTANCE.deleteComment(menuIsReply, comment.commentId, messageCallback {
                        // remove answers true only for a top-level comment, which alone lowers the
                        // story's count; otherwise the comment is removed from every top-level
                        // comment's replies.
                        if (comments.items.remove(comment)) story.comments = story.comments - 1
                        else comments.items.forEach { it.commentChildList.remove(comment) }
                    })
                }
                8 -> {
                    activity.showProgressDialog()
                    // The empty action means success only shows the server's message and redraws
                    // the list.
                    CommentApi.INSTANCE.blockUser(story.storyId, comment.userId, messageCallback {})
                }
                9 -> showReportReasons(comment)
                10 -> copyText(comment.comment)
            }
        }
    }

    /**
     * A private chat with the comment's writer about this story.
     */
    private fun openChat(comment: TellCommentModel) {
        // The room is created with the commenter, the story id and its text. On success the chat
        // opens with the room under "data1"; on failure only a toast appears, since no progress
        // dialog was opened.
        RoomApi.service.createRoom(comment.userId, story.storyId, story.post, object : KeyValueCallback<ChatRoomModel> {
            override fun onSuccess(message: String, room: ChatRoomModel) {
                val intent = Intent(activity, TellChatActivity::class.java)
                intent.putExtra("data1", room as Parcelable)
                activity.startActivity(intent)
                addCount(2)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The target is stored before either branch, so reasonListener always reports the story or
     * comment of the latest request. Reasons are fetched only while the cache is empty, and later
     * calls reuse it.
     */
    private fun showReportReasons(comment: TellCommentModel?) {
        reportedComment = comment
        if (reportItems.size > 0) {
            activity.showPicker(reportItems, reasonListener)
            return
        }
        activity.showProgressDialog()
        ReportApi.Companion.getReports(object : KeyValueCallback<ArrayList<ActionItem>> {
            override fun onSuccess(message: String, reasons: ArrayList<ActionItem>) {
                activity.dismissLoading()
                reportItems.addAll(reasons)
                activity.showPicker(reportItems, reasonListener)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                activity.dismissLoading()
                activity.showErrorDialog(errorCode, errorMessage)
            }
        })
    }

    private val reasonListener = object : IndexListener {
        override fun onIndexChanged(position: Int) {
            activity.dismissPicker()
            // The reasons' action ids count from 1; the server's reason id is the description.
            val reasonId = reportItems[position - 1].description
            val comment = reportedComment
            activity.showProgressDialog()
            // A null reportedComment means the story itself is reported.
            if (comment == null) ReportApi.Companion.reportPost(story.storyId, reasonId, messageCallback {})
            else CommentApi.INSTANCE.reportComment(reasonId, comment.commentId, messageCallback {})
        }
    }

    private fun copyText(text: String?) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is labelled with the R.string.text string and holds the text as given.
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.text), text))
        Toast.makeText(activity, activity.getString(R.string.text_copied), Toast.LENGTH_SHORT).show()
    }
}
