/*
 * Runs one chat room screen: reads the room from the launching intent, loads its messages, sends
 * new ones, and handles the message menu, report, copy, delete and exit actions.
 * ChatMessageListener callbacks from messageStore update the list and loading UI. The same
 * messageStore.items list is handed to the activity's adapter, so every insert here shows after
 * notifyDataSetChanged. currentModel is set only in initFromIntent or onChatReceived, so
 * sendMessage, deleteRoom, trackView, markRead and cancelNotification need a ChatRoomModel in the
 * intent extra "data1" first.
 */
package id.dorvetor.tell.ui.activity.content

import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.chat.api.ChatApi
import id.dorvetor.tell.chat.api.ReportApi
import id.dorvetor.tell.chat.api.RoomApi
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.chat.history.ContentListModel
import id.dorvetor.tell.chat.history.listener.ChatMessageListener
import id.dorvetor.tell.model.ChatModel
import id.dorvetor.tell.model.ChatRoomModel
import id.dorvetor.tell.model2.ActionItem
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.adapter.listener.IndexListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.view.KivoChatRecyclerView
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.TellChatActivity
import id.dorvetor.tell.ui.activity.TellRoomChatListActivity

class ChatPresenter(activity: BaseActivity) : ActivityController(activity) {
    /**
     * lateinit, so reading it before the intent or onChatReceived has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentModel: ChatRoomModel
    /**
     * True only when the intent carried a ChatRoomModel; finishWithResult uses it to choose
     * between returning a result and opening the room list.
     */
    private var fromDetail: Boolean = false
    /**
     * An empty ChatModel until updatePost sets it; bindPost and copyToClipboard read the sender
     * and message from it.
     */
    private var postModel: ChatModel = ChatModel()
    private val reportReasons = ArrayList<ActionItem>()
    /**
     * Holds the loaded messages for the room set by bindModel; index 0 is the newest, because
     * sendMessage inserts there and finishWithResult reads it as the last message.
     */
    private val messageStore = ContentListModel()
    /**
     * Id of the message last passed to bindPost; reportChat sends it as the reported chat.
     */
    private var chatId: String = ""

    /**
     * Receives load events from messageStore once bindModel has attached it; onLoadStart does
     * nothing.
     */
    private val chatListener = object : ChatMessageListener {
        override fun onChatReceived(model: ChatRoomModel) {
            currentModel = model
        }

        override fun onLoadingChanged(loading: Boolean) {
            // Passes messageStore.hasMore so the list view knows whether to offer another page.
            requireChatActivity().findViewById<KivoChatRecyclerView>(ViewIds.chatListChatRecyclerView)
                .finishLoading(messageStore.hasMore)
            requireChatActivity().hideLoadingData()
            addCount(1)
        }

        override fun onLoadStart() {

        }

        override fun onLoadEnd() {
            requireChatActivity().adapter.notifyDataSetChanged()
        }

        override fun onError(code: Int, message: String) {
            // After a failed load the view is told more data exists, so the user can try loading
            // again.
            requireChatActivity().findViewById<KivoChatRecyclerView>(ViewIds.chatListChatRecyclerView)
                .finishLoading(true)
            requireChatActivity().hideLoadingData()
            activity.showErrorDialog(code, message)
        }
    }

    init {
        initFromIntent()
    }

    /**
     * Every caller assumes the host is a TellChatActivity; any other BaseActivity makes this cast
     * throw ClassCastException.
     */
    private fun requireChatActivity(): TellChatActivity {
        return activity as TellChatActivity
    }

    /**
     * Points the store at this room's id and attaches the listener; this has to happen before
     * loadMore so results reach chatListener.
     */
    private fun bindModel(model: ChatRoomModel) {
        messageStore.setQuery(model.id)
        messageStore.listener = chatListener
    }

    /**
     * Called with the reason the user picked from the reason picker; its description is sent as
     * the report id.
     */
    private val reasonListener = object : IndexListener {
        override fun onIndexChanged(index: Int) {
            requireChatActivity().dismissPicker()
            // Picker indexes start at 1 for this list, so index 1 reports reportReasons[0].
            reportChat(reportReasons[index - 1].description)
        }
    }

    /**
     * Index 10 opens the report reasons and index 11 copies the message; any other index only
     * closes the picker.
     */
    private val actionListener = object : IndexListener {
        override fun onIndexChanged(index: Int) {
            activity.dismissPicker()
            when (index) {
                10 -> showReportReasons()
                11 -> copyToClipboard()
            }
        }
    }

    /**
     * Opens the message action menu, asking for the owner's items when the message sender equals
     * the logged-in user id.
     */
    private fun bindPost(model: ChatModel) {
        chatId = model.id
        activity.showPicker(
            SupportContent.INSTANCE.getChatMenuItems(
                activity,
                postModel.sender == AppPreferences.accessor.idUser
            ),
            actionListener
        )
    }

    fun updatePost(model: ChatModel) {
        // postModel must be set before bindPost, which reads postModel.sender to build the menu.
        postModel = model
        bindPost(model)
    }

    /**
     * When "data1" holds a ChatRoomModel, this fills the toolbar and post text, clears that room's
     * notification, binds the store and starts the first load.
     */
    private fun initFromIntent() {
        if (activity.intent != null) {
            if (activity.intent.getParcelableExtra<Parcelable>("data1") is ChatRoomModel) {
                currentModel = activity.intent.getParcelableExtra("data1")
                fromDetail = true
                adjustPostExpander()
                cancelNotification()
                activity.findViewById<KivoTextView>(ViewIds.toolbarTitleTextView).text =
                    currentModel.roomName
                activity.findViewById<KivoTextView>(ViewIds.chatInfoPostTextView).text =
                    currentModel.post
                bindModel(currentModel)
                messageStore.loadMore()
            }
            // Runs even without a room model, so the adapter always gets the store's list, which
            // stays empty in that case.
            requireChatActivity().setMessages(messageStore.items)
        }
    }

    private fun adjustPostExpander() {
        // post defers the check until after layout, when lineCount is known; a two-line post is
        // clamped to one line and shows the expander, a one-line post hides it.
        activity.findViewById<KivoTextView>(ViewIds.chatInfoPostTextView).post {
            if (activity.findViewById<KivoTextView>(ViewIds.chatInfoPostTextView).lineCount > 1) {
                activity.findViewById<KivoTextView>(ViewIds.chatInfoPostTextView).maxLines = 1
                activity.findViewById<ImageView>(ViewIds.chatPostExpanderImageView).visibility =
                    View.VISIBLE
            } else {
                activity.apply {
                    findViewById<ImageView>(ViewIds.chatPostExpanderImageView).visibility =
                        View.GONE
                }
            }
        }
    }

    private fun fetchReportReasons() {
        activity.showProgressDialog()
        // Shows a progress dialog that both callbacks dismiss; on success the reason picker opens
        // with the fetched list.
        ReportApi.Companion.getChatReports(object : KeyValueCallback<ArrayList<ActionItem>> {
            override fun onSuccess(message: String, model: ArrayList<ActionItem>) {
                activity.dismissLoading()
                // Reasons are fetched once and cached. showReportReasons fetches again only while the
                // cache is empty.
                reportReasons.addAll(model)
                activity.showPicker(reportReasons, reasonListener)
            }

            override fun onError(code: Int, message: String) {
                activity.dismissLoading()
                activity.showErrorDialog(code, message)
            }

        })
    }

    private fun showReportReasons() {
        // Uses the cached reasons when any exist, otherwise fetches them, and the fetch opens the
        // picker when it returns.
        if (reportReasons.size > 0) {
            activity.showPicker(reportReasons, reasonListener)
        } else fetchReportReasons()
    }

    private fun reportChat(reportId: String) {
        activity.showProgressDialog()
        // Reports the message whose id bindPost stored in chatId.
        ReportApi.Companion.reportChat(reportId, chatId, object : MessageCallback {
            override fun onMessage(message: String) {
                activity.dismissLoading()
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                addCount(1)
            }

            override fun onError(code: Int, message: String) {
                activity.dismissLoading()
                activity.showErrorDialog(code, message)
            }

        })
    }

    private fun copyToClipboard() {
        // Puts the current post's message on the clipboard as plain text, labelled with
        // R.string.text, then confirms with a toast.
        val myClipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val myClip: ClipData =
            ClipData.newPlainText(activity.getString(R.string.text), postModel.message)
        myClipboard.setPrimaryClip(myClip)
        Toast.makeText(
            activity,
            activity.getString(R.string.text_copied),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun cancelNotification() {
        val manager: NotificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification id is currentModel.lastUpdated converted with toInt().
        manager.cancel(currentModel.lastUpdated.toInt())
    }

    fun sendMessage(message: String) {
        requireChatActivity().showSending()
        // On success the returned message goes to index 0 of the shared list, the input is cleared
        // and the sending state hidden; on error only the sending state is hidden and a dialog
        // shown.
        ChatApi.requests.sendChat(currentModel.id, message, object : KeyValueCallback<ChatModel> {
            override fun onSuccess(message: String, model: ChatModel) {
                messageStore.items.add(0, model)
                requireChatActivity().adapter.notifyDataSetChanged()
                requireChatActivity().findViewById<KivoEditText>(ViewIds.chatMessageEditText)
                    .setText("")
                requireChatActivity().hideSending()
                addCount(2)
            }

            override fun onError(code: Int, message: String) {
                requireChatActivity().hideSending()
                activity.showErrorDialog(code, message)
            }

        })
    }

    fun deleteRoom() {
        activity.showProgressDialog()
        ChatApi.requests.deleteRoom(currentModel.id, object : MessageCallback {
            override fun onMessage(message: String) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                requireChatActivity().dismissLoading()
                val intent: Intent = activity.intent
                intent.putExtra("data", currentModel)
                // Returns result code 501 with the deleted room under "data" and closes the
                // screen.
                activity.setResult(501, intent)
                activity.finish()
                addCount(2)
            }

            override fun onError(code: Int, message: String) {
                requireChatActivity().dismissLoading()
                activity.showErrorDialog(code, message)
            }

        })
    }

    fun trackView() {
        ActivityPrefs.companion.setActivityState(currentModel.id)
    }

    /**
     * Registers the store's refresh receiver for the "chat" action; each call must be matched by
     * unregisterChatReceiver.
     */
    fun registerChatReceiver() {
        val filter = IntentFilter("chat")
        filter.addAction("chat")
        activity.registerReceiver(messageStore.refreshReceiver, filter)
    }

    fun unregisterChatReceiver() {
        // Android throws IllegalArgumentException if the receiver is not currently registered.
        activity.unregisterReceiver(messageStore.refreshReceiver)
    }

    fun markRead() {
        RoomApi.service.markSeen(currentModel.id)
    }

    fun refreshChat() {
        messageStore.loadMore()
    }

    /**
     * From detail the result is 500 with "data" set to the newest message text, plus "time" when
     * any message exists; with an empty list "data" is the no_message_found string and "time" is
     * left out.
     */
    fun finishWithResult() {
        if (fromDetail) {
            val intent = activity.intent
            var last = activity.getString(R.string.no_message_found)
            if (messageStore.items.size > 0) {
                last = messageStore.items[0].message
                intent.putExtra(
                    "time",
                    messageStore.items[0].timeMillis
                )
            }
            intent.putExtra("data", last)
            activity.setResult(500, intent)
        } else {
            // Without a room from the intent, this opens the room list with "is_from_chat" set to
            // true, then finishes the screen.
            val intent = Intent(activity, TellRoomChatListActivity::class.java)
            intent.putExtra("is_from_chat", true)
            activity.startActivity(intent)
        }
        activity.finish()
    }
}
