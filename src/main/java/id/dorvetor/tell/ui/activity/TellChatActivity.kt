/*
 * Runs one chat conversation screen: it shows the message list, checks and sends typed text, and
 * offers a menu for leaving the room. createController supplies a TellChatController, which
 * getPresenter casts back for every action. initController wires the ad banner, dialogs, toolbar
 * clicks and a 1–280 character watcher, then calls the base setup. setMessages, hideLoadingData,
 * showSending and hideSending let other code replace the list and swap the loading and sending
 * indicators. onResume and onPause form a pair: they reattach or detach the watcher, mark or clear
 * this screen as active and register or unregister the chat receiver, and both mark the chat read.
 */
package id.dorvetor.tell.ui.activity

import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.data.analytics.ShareScreenPrefs
import id.dorvetor.tell.ads.AdsManager
import id.dorvetor.tell.ads.CharCountWatcher
import id.dorvetor.tell.model.ChatModel
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.base.listener.Callback
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.dialog.ConfirmationDialog
import id.dorvetor.tell.support.dialog.PickerDialog
import id.dorvetor.tell.support.dialog.listener.DualActionCallback
import id.dorvetor.tell.support.adapter.ChatMessageAdapter
import id.dorvetor.tell.support.adapter.listener.ChatMessageListener
import id.dorvetor.tell.support.adapter.listener.IndexListener
import id.dorvetor.tell.support.adapter.listener.RetryListener
import id.dorvetor.tell.ui.activity.content.ChatPresenter as TellChatController
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import id.dorvetor.tell.support.view.KivoChatRecyclerView
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.support.view.KivoTextView

class TellChatActivity : BaseActivity() {

    /**
     * Replaced on every setMessages call; it is uninitialised until the first call.
     */
    lateinit var adapter: ChatMessageAdapter
    /**
     * Assigned only in initController, so onPause and onResume throw on this lateinit if either
     * runs before initController.
     */
    lateinit var textWatcherManager: CharCountWatcher

    private lateinit var dialogPicker: PickerDialog
    private lateinit var confirmationDialog: ConfirmationDialog
    /**
     * True while the post text is shown in full; it flips on each tap of the expander.
     */
    private var expanded = false

    private fun getPresenter(): TellChatController {
        // The return inside the inline also block exits getPresenter itself; the cast throws if
        // the controller is not a TellChatController.
        activityController.also { return it as TellChatController }
    }

    private fun initDialogs() {
        // Picker choices come from SupportContent, and each selection is reported to
        // indexListener.
        dialogPicker = PickerDialog(this).also {
            it.setItems(SupportContent.INSTANCE.getEndChatItems(this))
            it.setListener(indexListener)
        }

        confirmationDialog = ConfirmationDialog(this).also{
            it.setMessage(getString(R.string.leave_conversation))
            it.setListener(dualActionCallback)
        }
    }


    /**
     * Builds a fresh adapter over the given list; long-presses and swipes both end up in the
     * presenter's updatePost with the chosen ChatModel.
     */
    fun setMessages(messages: MutableList<ChatModel>) {
        adapter = ChatMessageAdapter(messages, chatMessageListener)
        chatListChatRecyclerView.swipeListener = modelCallback
        // The retry listener goes in with the adapter, and its onRetry asks the presenter to
        // reload the chat.
        chatListChatRecyclerView.setAdapter(adapter, retryListener)
        chatListChatRecyclerView.setupSwipe()
    }

    override fun initController() {
        if (ShareScreenPrefs.companion.isAds()) {
            AdsManager.loadBanner(chatAdView)
        } else {
            // Collapse the banner to nothing when ads are off
            val params = RelativeLayout.LayoutParams(0, 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            chatAdView.layoutParams = params
        }
        // Must run before any click opens the picker, since dialogPicker and confirmationDialog
        // are lateinit.
        initDialogs()

        toolbarTitleTextView.visibility = View.VISIBLE
        toolbarBackImageView.visibility = View.VISIBLE
        toolbarMenuRightImageButton.visibility = View.VISIBLE

        TellUtils.setOnClickListeners(
            this,
            toolbarMenuRightImageButton,
            toolbarBackImageView,
            chatSendButtonTextView,
            chatPostExpanderImageView
        )

        setupToolbar()
        textWatcherManager = CharCountWatcher().also {
            // With min 1 and max 280, a one-character message counts as sendable.
            it.setMaxLength(280)
            it.setMinLength(1)
            it.attachTo(chatMessageEditText)
        }
        // The base setup runs last, after views, dialogs and the watcher exist.
        super.initController()
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            R.id.chatSendButtonTextView -> {
                // An empty box shows a toast instead of reaching the presenter.
                if (textWatcherManager.isMinReached()) {
                    getPresenter().sendMessage(chatMessageEditText.text.toString())
                } else {
                    Toast.makeText(this, getString(R.string.please_type_a_message), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.toolbarMenuRightImageButton -> dialogPicker.show()
            R.id.toolbarBackImageView -> onBackPressed()
            R.id.chatPostExpanderImageView -> {
                // Collapsed shows one line; expanded allows up to 99. The icon shows which way the
                // next tap goes.
                expanded = if (expanded) {
                    chatInfoPostTextView.maxLines = 1
                    chatPostExpanderImageView.setImageResource(R.drawable.ic_scroll_down)
                    false
                } else {
                    chatInfoPostTextView.maxLines = 99
                    chatPostExpanderImageView.setImageResource(R.drawable.ic_scroll_up)
                    true
                }
            }
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only if the presenter finishes
        // it.
        getPresenter().finishWithResult()
    }

    private val retryListener = object : RetryListener {
        override fun onRetry() {
            getPresenter().refreshChat()
        }
    }

    private val chatMessageListener = object : ChatMessageListener {
        override fun onMessageLongClick(position: Int, model: ChatModel) {
            getPresenter().updatePost(model)
        }
    }

    private val indexListener = object : IndexListener {
        override fun onIndexChanged(index: Int) {
            // Index 1 asks for confirmation before leaving the conversation
            if (index == 1) {
                // Other indices are ignored and leave the picker open.
                dialogPicker.dismiss()
                confirmationDialog.show()
            }
        }
    }

    private val modelCallback = object : Callback<ChatModel> {
        override fun onResult(data: ChatModel?) {
            // A null result is dropped.
            data?.let { getPresenter().updatePost(it) }
        }
    }

    private val dualActionCallback = object : DualActionCallback {
        override fun onConfirm() {
            // The dialog closes before the room deletion is requested.
            confirmationDialog.dismiss(); getPresenter().deleteRoom()
        }
        override fun onCancel() { confirmationDialog.dismiss() }
    }

    override fun onPause() {
        // Stops counting characters and clears the active-screen mark before the receiver is
        // removed, then marks messages read as the user leaves.
        super.onPause(); textWatcherManager.detach(); ActivityPrefs.companion.clearActivity(); getPresenter().unregisterChatReceiver(); getPresenter().markRead()
    }

    override fun onResume() {
        // Records this screen's name as active, then registers the receiver and marks messages
        // read, so messages seen while open count as read.
        super.onResume(); textWatcherManager.reattach(); ActivityPrefs.companion.setActiveActivity("TellChatActivity"); getPresenter().trackView(); getPresenter().registerChatReceiver(); getPresenter().markRead()
    }

    override fun getLayoutResId(): Int = R.layout.activity_chat
    /**
     * Each getter calls findViewById on every access; nothing is cached.
     */
    private val chatListChatRecyclerView get() = findViewById<KivoChatRecyclerView>(R.id.chatListChatRecyclerView)
    private val chatAdView get() = findViewById<View>(R.id.chatAdView)
    private val toolbarTitleTextView get() = findViewById<KivoTextView>(R.id.toolbarTitleTextView)
    private val toolbarBackImageView get() = findViewById<ImageView>(R.id.toolbarBackImageView)
    private val toolbarMenuRightImageButton get() = findViewById<ImageButton>(R.id.toolbarMenuRightImageButton)
    private val chatSendButtonTextView get() = findViewById<KivoTextView>(R.id.chatSendButtonTextView)
    private val chatPostExpanderImageView get() = findViewById<ImageView>(R.id.chatPostExpanderImageView)
    private val chatMessageEditText get() = findViewById<KivoEditText>(R.id.chatMessageEditText)
    private val chatInfoPostTextView get() = findViewById<KivoTextView>(R.id.chatInfoPostTextView)
    private val chatLoadingDataTextWrapper get() = findViewById<View>(R.id.chatLoadingDataTextWrapper)
    private val chatSendProgressBar get() = findViewById<ProgressBar>(R.id.chatSendProgressBar)
    override fun createController(): ActivityController = TellChatController(this)

    fun hideLoadingData() { chatLoadingDataTextWrapper.visibility = View.GONE }
    /**
     * The progress bar and send button replace each other, and hideSending restores the button.
     */
    fun showSending() { chatSendProgressBar.visibility = View.VISIBLE; chatSendButtonTextView.visibility = View.GONE }
    fun hideSending() { chatSendProgressBar.visibility = View.GONE; chatSendButtonTextView.visibility = View.VISIBLE }
}
