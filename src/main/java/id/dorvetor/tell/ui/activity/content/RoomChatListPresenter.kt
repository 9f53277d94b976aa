/*
 * Keeps the list of chat rooms shown by TellRoomChatListActivity, which receives this same mutable
 * list at construction, so changes here reach the screen once the adapter is notified. Rooms are
 * fetched page by page from RoomApi, keyed by lastTimestamp. firstLoad marks a refresh that
 * replaces the list, and loading marks a load-more that appends to it. A broadcast receiver,
 * active between registerChatReceiver and unregisterChatReceiver, updates a room when a new
 * message arrives. onActivityResult applies what the opened chat screen reports back.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.View
import id.dorvetor.tell.R
import id.dorvetor.tell.chat.api.RoomApi
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.model.ChatModel
import id.dorvetor.tell.model.ChatRoomModel
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.TellChatActivity
import id.dorvetor.tell.ui.activity.TellRoomChatListActivity
import java.util.Collections

class RoomChatListPresenter(activity: BaseActivity) : ActivityController(activity) {
    /**
     * Index of the room last opened; result 500 writes into the row at this index.
     */
    private var selectedPosition = 0
    private val roomChatList: MutableList<ChatRoomModel> = ArrayList()
    /**
     * Cursor sent to fetchRooms: "0" for the first page, otherwise the formatted dateTime of the
     * last listed room.
     */
    private var lastTimestamp = "0"
    private val chatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Acts only when the intent carries a room in "data1" that is already listed and a
            // message in "data"; other broadcasts are ignored.
            if (intent != null && intent.getParcelableExtra<ChatRoomModel>("data1") != null) {
                val chatRoomModel = intent.getParcelableExtra<ChatRoomModel>("data1")!!
                val index = findRoomIndex(chatRoomModel.id)
                if (index != -1 && intent.getParcelableExtra<ChatModel>("data") != null) {
                    val chatModel = intent.getParcelableExtra<ChatModel>("data")!!
                    roomChatList[index].lastMessage = chatModel.message
                    roomChatList[index].timeMillis = chatModel.timeMillis
                    // isPinned is set together with the unread count, and onRoomClicked clears
                    // both.
                    roomChatList[index].isPinned = true
                    roomChatList[index].unreadCount++
                    sortRoomChatList()
                    castedActivity.adapter.notifyDataSetChanged()
                }
            }
        }
    }
    private var firstLoad = false
    private var loading = false

    init {
        castedActivity.setChatRooms(roomChatList)
        castedActivity.showLoading()
        firstLoad = true
        loadRoomChats()
    }

    /**
     * Linear search that ignores case; returns -1 when no room has the id.
     */
    private fun findRoomIndex(id: String): Int {
        val size = roomChatList.size
        for (i in 0 until size) {
            if (roomChatList[i].id.equals(id, true)) {
                return i
            }
        }
        return -1
    }

    private fun updateEmptyView(size: Int) {
        // Ends the refresh indicator only after the first page of a refresh.
        if (firstLoad) {
            firstLoad = false
            castedActivity.findViewById<KivoLoadMoreRecyclerView>(R.id.roomChatListRecyclerView).finishRefresh()
        }

        // Passes false for a page under 15 rooms and true otherwise; for example, a page of 9
        // rooms gives finishLoadMore(false).
        if (size < 15) {
            activity.findViewById<KivoLoadMoreRecyclerView>(R.id.roomChatListRecyclerView).finishLoadMore(false)
        } else {
            activity.findViewById<KivoLoadMoreRecyclerView>(R.id.roomChatListRecyclerView).finishLoadMore(true)
        }

        if (loading) {
            loading = false
            activity.dismissLoading()
        }

        // The empty text depends on the whole list, not on the size of the last page.
        if (roomChatList.size == 0) {
            castedActivity.findViewById<KivoTextView>(R.id.roomChatNoDataTextView).visibility = View.VISIBLE
        } else {
            castedActivity.findViewById<KivoTextView>(R.id.roomChatNoDataTextView).visibility = View.GONE
        }
    }

    private fun openChatRoom(position: Int) {
        val intent = Intent(activity, TellChatActivity::class.java)
        intent.putExtra("data1", roomChatList[position])
        activity.startActivityForResult(intent, 304)
    }

    private val castedActivity: TellRoomChatListActivity
        get() = activity as TellRoomChatListActivity

    private fun loadRoomChats() {
        // A load-more shows the progress dialog; a refresh does not.
        if (loading) {
            activity.showProgressDialog()
        }
        RoomApi.service.fetchRooms(lastTimestamp, object : KeyValueCallback<List<ChatRoomModel>> {
            override fun onSuccess(message: String, model: List<ChatRoomModel>) {
                // A refresh replaces the rows; a load-more appends to them.
                if (firstLoad) {
                    roomChatList.clear()
                }
                roomChatList.addAll(model)
                sortRoomChatList()
                updateEmptyView(model.size)
                addCount(1)
            }

            override fun onError(code: Int, message: String) {
                // Both flags are reset so that a later refresh or load-more can start again, since
                // each is blocked while its flag is set.
                loading = false
                firstLoad = false
                activity.dismissLoading()
                castedActivity.findViewById<KivoLoadMoreRecyclerView>(R.id.roomChatListRecyclerView).finishRefresh()
                activity.showErrorDialog(code, message)
            }
        })
    }

    private fun sortRoomChatList() {
        Collections.sort(roomChatList, ChatRoomTimeComparator)
    }

    // 500: the room got a new latest message, 501: the room was removed
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the chat screen opened with request code 304 are handled.
        if (data != null && requestCode == 304) {
            when (resultCode) {
                500 -> {
                    val newChat = data.getStringExtra("data")
                    roomChatList[selectedPosition].lastMessage = newChat
                    if (data.hasExtra("time")) {
                        // The time is optional; without it the message text changes but the order
                        // stays the same.
                        roomChatList[selectedPosition].timeMillis = data.getLongExtra("time", 0)
                        sortRoomChatList()
                    }
                }

                501 -> if (data.hasExtra("data")) {
                    // Removes the first room with the same id, compared case-sensitively, unlike
                    // findRoomIndex.
                    val roomChatModel = data.getParcelableExtra<Parcelable>("data") as ChatRoomModel
                    val iterator = roomChatList.iterator()
                    while (iterator.hasNext()) {
                        if (roomChatModel.id.equals(iterator.next().id, false)) {
                            iterator.remove()
                            break
                        }
                    }
                } else {
                    // A 501 result without a room leaves the list unchanged and skips the adapter
                    // refresh.
                    return
                }

                else -> return
            }
            castedActivity.adapter.notifyDataSetChanged()
        }
    }

    fun onRoomClicked(position: Int) {
        if (roomChatList[position].isPinned) {
            roomChatList[position].isPinned = false
            roomChatList[position].unreadCount = 0
            castedActivity.adapter.notifyItemChanged(position)
        }
        selectedPosition = position
        openChatRoom(position)
    }

    fun refreshRooms() {
        // Ignored while a refresh is already in flight.
        if (!firstLoad) {
            firstLoad = true
            lastTimestamp = "0"
            loadRoomChats()
        }
    }

    fun loadMore() {
        if (!loading) {
            loading = true
            castedActivity.adapter.notifyDataSetChanged()
            // Uses the last room's dateTime as the cursor, so the list must hold at least one
            // room.
            lastTimestamp = TellUtils.formatDateString(roomChatList[roomChatList.size - 1].dateTime)
            loadRoomChats()
        }
    }

    fun registerChatReceiver() {
        val filter = IntentFilter("chat")
        filter.addAction("chat")
        activity.registerReceiver(chatReceiver, filter)
    }

    fun unregisterChatReceiver() {
        // Must be paired with registerChatReceiver.
        activity.unregisterReceiver(chatReceiver)
    }
}
