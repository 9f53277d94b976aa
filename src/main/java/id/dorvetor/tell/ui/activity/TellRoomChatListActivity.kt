/*
 * Lists chat rooms in a load-more recycler view and forwards list events to a
 * RoomChatListPresenter. Rooms arrive through setChatRooms, which builds a new adapter on every
 * call. Row clicks reach the presenter as positions. The load-more listener maps its action
 * callback to refreshRooms and its dismiss callback to loadMore. The chat receiver is registered
 * in onResume and unregistered in onPause, so it is active only while the screen is in the
 * foreground.
 */
package id.dorvetor.tell.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.model.ChatRoomModel
import id.dorvetor.tell.support.adapter.ChatRoomAdapter
import id.dorvetor.tell.support.adapter.listener.ActionListener
import id.dorvetor.tell.support.adapter.listener.IndexListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView
import id.dorvetor.tell.ui.activity.content.RoomChatListPresenter

class TellRoomChatListActivity : BaseActivity() {

    private val controller: RoomChatListPresenter
        get() = activityController as RoomChatListPresenter

    /**
     * Each call swaps in a whole new adapter over the given list rather than updating the old one.
     */
    fun setChatRooms(chatRooms: List<ChatRoomModel>) {
        adapter = ChatRoomAdapter(chatRooms, chatRoomClickListener)
        findViewById<KivoLoadMoreRecyclerView>(ViewIds.roomChatListRecyclerView).setAdapter(adapter, loadMoreListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No null check here, unlike the login screen: a missing controller makes the cast throw.
        controller.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.roomChatBackImageView -> onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        controller.unregisterChatReceiver()
        ActivityPrefs.companion.clearActivity()
    }

    override fun onResume() {
        super.onResume()
        controller.registerChatReceiver()
        // Under this name the push service hands new chats to this list instead of notifying.
        ActivityPrefs.companion.setActiveActivity("TellListChatRoomFragment")
    }


    override fun initController() {
        super.initController()
        setupToolbar()
        TellUtils.setOnClickListeners(this, findViewById<ImageView>(ViewIds.roomChatBackImageView))
    }

    override fun createController(): ActivityController = RoomChatListPresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_room_chat_list

    /**
     * Assigned only in setChatRooms; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ChatRoomAdapter

    private val chatRoomClickListener: IndexListener = object : IndexListener {
        override fun onIndexChanged(position: Int) {
            controller.onRoomClicked(position)
        }
    }

    /**
     * The action callback triggers a refresh and the dismiss callback loads the next items.
     */
    private val loadMoreListener: ActionListener = object : ActionListener {
        override fun onActionClick() {
            controller.refreshRooms()
        }

        override fun onActionDismiss() {
            controller.loadMore()
        }
    }

    /**
     * Only turns the refresh indicator on; nothing in this class turns it off.
     */
    fun showLoading() {
        findViewById<KivoLoadMoreRecyclerView>(ViewIds.roomChatListRecyclerView).setRefreshing(true)
    }

}
