/*
 * Owns a StoryListModel and connects its paged loading to a BaseStoryFragment. Construction reads
 * the fragment arguments and configures the list with type, query and listener. It then hands the
 * live items list to the fragment's adapter and loads the first page, unless the "type" argument
 * turned loading off. Loading callbacks end in refreshView, which updates the progress dialog, the
 * empty text and the adapter on the view's queue. Detail screens opened with request code 12
 * report back through handleActivityResult, which edits or removes items in place.
 */
package id.dorvetor.tell.ui.fragment.controller

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.chat.api.StoryApi
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.chat.history.StoryListModel
import id.dorvetor.tell.chat.history.listener.LoadingListener
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.base.BaseFragment
import id.dorvetor.tell.support.base.Presenter
import id.dorvetor.tell.ui.activity.TellDetailStoryActivity
import id.dorvetor.tell.ui.fragment.BaseStoryFragment

abstract class BaseStoryController(fragment: BaseFragment) : Presenter(fragment) {
    /**
     * Holds -1 until readArguments runs; init then replaces it with storyType().
     */
    private var storyType = -1
    /**
     * Lets loadIfNeeded start a load at most once.
     */
    private var autoLoad = true
    /**
     * Counts loadMore calls; every fourth one may show the rate-us dialog.
     */
    private var clickCount = 0
    private var query = ""
    /**
     * Read from the boolean "type" argument and true by default; false defers the first load to
     * loadIfNeeded.
     */
    private var shouldLoad = true
    private val storyList = StoryListModel()
    private val listener: LoadingListener<List<TellStoryModel>> = object :
        LoadingListener<List<TellStoryModel>> {
        override fun onError(code: Int, message: String) {
            storyFragment.setLoadMoreEnabled(true)
            fragment.dismissProgressDialog()
            fragment.showError(code, message)
        }

        override fun onLoadingChanged(loading: Boolean) {
            refreshView()
            incrementCounter()
            storyFragment.setLoadMoreEnabled(loading)
        }

        // A new page load ends the list's refresh state before any data arrives.
        override fun onLoadStart() {
            storyFragment.stopLoadMore()
        }

        override fun onLoadEnd() {
            refreshView()
        }
    }

    abstract fun storyType(): Int
    protected fun currentStoryType(): Int {
        return storyType
    }

    /**
     * A position of -1 means the extra was absent. The check only requires a non-empty list, so
     * position must still be below items.size. For example, removing position 2 from 5 items
     * leaves 4, followed by a refresh.
     */
    private fun removeStory(data: Intent) {
        val position = data.getIntExtra("position", -1)
        if (position > -1) {
            if (storyList.items.size > 0) {
                storyList.items.removeAt(position)
                refreshView()
            }
        }
    }


    /**
     * Runs inside the superclass constructor, before subclass properties such as receivers are
     * initialized, so nothing here may rely on them. readArguments must come first because init
     * uses the type, query and shouldLoad values.
     */
    init {
        readArguments()
        init()
    }

    private fun readArguments() {
        val bundle = fragment.arguments
        if (bundle != null) {
            // getInt returns 0 when "data" is missing.
            storyType = bundle.getInt("data")
            if (bundle.containsKey("type")) {
                // In arguments "type" holds a boolean, while in result intents the same key
                // carries the int story type.
                shouldLoad = bundle.getBoolean("type", true)
            }
            if (bundle.containsKey("q")) {
                bundle.getString("q")?.let {
                    query = it
                }
            }
        }
    }

    private fun setupStories() {
        storyList.setType(storyType)
        storyList.setQuery(query)
        storyList.setListener(listener)
    }

    /**
     * The progress dialog shown here is dismissed by refreshView or by the listener's onError.
     */
    private fun loadStories() {
        fragment.showProgressDialog()
        storyList.fetchPage()
    }


    /**
     * Under request code 12: code 92 replaces the item at "position" with "data_model" when the
     * "type" extra matches storyType, and code 91 removes the item on a type match. Code 93
     * removes it only for story types 4 and 5, whatever the extra says. For example, code 91 with
     * type 2 and position 0 on a type-2 list removes the first item.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            if (requestCode == 12) {
                if (resultCode == 92) {
                    if (storyType == data.getIntExtra("type", -1)) {
                        val newModel = data.getParcelableExtra<TellStoryModel>("data_model")
                        val position = data.getIntExtra("position", -1)
                        if (position > -1) {
                            if (storyList.items.size > 0) {
                                // Throws if the result carries no "data_model" extra.
                                storyList.items.set(position, newModel!!)
                                storyFragment.adapter.notifyDataSetChanged()
                            }
                        }
                    }
                } else if (resultCode == 91) {
                    if (storyType == data.getIntExtra("type", -1)) {
                        removeStory(data)
                    }
                } else if (resultCode == 93) {
                    if (storyType == 5 || storyType == 4) {
                        removeStory(data)
                    }
                }
            }
        }
    }

    /**
     * These extras are the ones handleActivityResult reads back; the index is the adapter position
     * from onIndexChanged.
     */
    fun openDetail(index: Int) {
        val intent = Intent(fragment.activity, TellDetailStoryActivity::class.java)
        intent.putExtra("data", storyList.items[index])
        intent.putExtra("position", index)
        intent.putExtra("type", storyType)
        fragment.activity?.startActivityForResult(intent, 12)
    }

    /**
     * The local like state changes only after the server replies with a message. For example,
     * isLike false with 10 likes becomes true with 11. The index is captured when the call is
     * made.
     */
    fun toggleFavorite(position: Int) {
        StoryApi.requests.likeStory(
            storyList.items[position].storyId,
            object : MessageCallback {
                override fun onError(code: Int, message: String) {
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show()
                }

                override fun onMessage(message: String) {
                    if (storyList.items[position].isLike) {
                        storyList.items[position].isLike = false
                        storyList.items[position].likes = storyList.items[position].likes - 1
                    } else {
                        storyList.items[position].isLike = true
                        storyList.items[position].likes = storyList.items[position].likes + 1
                    }
                    storyFragment.adapter.notifyDataSetChanged()
                    incrementCounter()
                }
            })
    }

    fun init() {
        // Replaces the argument value with the subclass's answer, which StoriesLineController
        // takes from that same value.
        storyType = storyType()
        setupStories()
        // The adapter gets the live items list, so later changes appear after notifyDataSetChanged
        // without a new adapter. bestMode is true only for type 3.
        storyFragment.setStories(storyList.items, storyType() == 3)
        storyFragment.initRateUsDialog()
        if (shouldLoad) {
            loadStories()
        }
    }


    protected fun getStoryList(): StoryListModel {
        return storyList
    }


    fun openStore() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=id.kivo.tell")
        )
        fragment.activity?.startActivity(intent)
    }


    fun refreshStories() {
        fragment.showProgressDialog()
        storyList.refresh()
    }

    /**
     * With isCanAskRateUs true, the dialog appears on the 4th, 8th and 12th calls, and so on.
     */
    fun loadMore() {
        fragment.showProgressDialog()
        storyList.loadMore()
        clickCount += 1
        if (AppPreferences.accessor.isCanAskRateUs()) if (clickCount % 4 == 0) {
            storyFragment.showRateUsDialog()
        }
    }

    /**
     * Posting runs the update on the view's thread after any pending work; with no view nothing
     * runs, and the progress dialog stays shown.
     */
    protected fun refreshView() {
        fragment.view?.post(
            Runnable {
                fragment.dismissProgressDialog()
                storyFragment.setNoStoriesVisible(storyList.items.size == 0)
                storyFragment.adapter.notifyDataSetChanged()
            }
        )
    }

    fun loadIfNeeded() {
        if (autoLoad) {
            autoLoad = false
            loadStories()
        }
    }

    /**
     * Registered as not exported, so other apps cannot deliver to storyList.receiver.
     */
    open fun registerReceivers() {
        fragment.activity?.let {
            ContextCompat.registerReceiver(
                it,
                storyList.receiver,
                storyList.createFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    open fun unregisterReceivers() {
        fragment.activity?.unregisterReceiver(storyList.receiver)
    }

    protected val storyFragment: BaseStoryFragment
        get() = fragment as BaseStoryFragment
}
