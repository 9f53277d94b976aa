/*
 * Shared base for story list screens; a subclass supplies storyType and the host must be a
 * BaseStoryActivity. The init block binds a StoryListModel of that type to a loading listener,
 * gives its list to the activity and fetches the first page. Detail screens opened with request
 * code 12 report back through handleResult, which replaces or removes items in the shared list.
 * Likes are sent to the server and change the local item only on success.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.Intent
import android.widget.Toast
import id.dorvetor.tell.chat.api.StoryApi
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.chat.history.StoryListModel
import id.dorvetor.tell.chat.history.listener.LoadingListener
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.BaseStoryActivity
import id.dorvetor.tell.ui.activity.TellDetailStoryActivity

abstract class StoryListPresenter(activity: BaseActivity) : ActivityController(activity) {
    private val stories = StoryListModel()

    /**
     * onLoadingChanged and onError both dismiss the progress dialog shown by the init block,
     * refreshStories and loadMoreStories.
     */
    private val listener = object : LoadingListener<List<TellStoryModel>> {
        override fun onLoadingChanged(loading: Boolean) {
            updateView()
            addCount(1)
            storyActivity.setLoading(loading)
        }

        override fun onLoadStart() {
            storyActivity.stopLoading()
        }

        override fun onLoadEnd() {
            storyActivity.adapter.notifyDataSetChanged()
        }

        override fun onError(code: Int, message: String) {
            storyActivity.setLoading(true)
            activity.dismissLoading()
            activity.showErrorDialog(code, message)
        }
    }

    /**
     * Read during this class's init, before subclass fields are set, so an override must not
     * depend on subclass state.
     */
    abstract val storyType: Int

    private val storyActivity: BaseStoryActivity
        get() = activity as BaseStoryActivity

    init {
        initStories()
        // The list passed here is the model's own item list, so later edits appear after
        // notifyDataSetChanged; the flag is true only for storyType 3.
        storyActivity.setStories(stories.items, storyType == 3)
        activity.showProgressDialog()
        stories.fetchPage()
    }

    private fun onStoryDeleted(intent: Intent) {
        // A missing "position" gives -1, which leaves the list unchanged; position 2 removes the
        // third story.
        val position: Int = intent.getIntExtra("position", -1)
        if (position > -1 && stories.items.size > 0) {
            stories.items.removeAt(position)
            updateView()
        }
    }

    private fun updateView() {
        activity.dismissLoading()
        // Shows the empty state exactly when the list has no items.
        storyActivity.showNoData(stories.items.size == 0)
        storyActivity.adapter.notifyDataSetChanged()
    }

    private fun initStories() {
        stories.type = storyType
        stories.listener = listener
    }

    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from openDetail, which uses request code 12, and carrying data are handled.
        if (data != null && requestCode == 12) {
            when (resultCode) {
                // story changed in the detail screen
                92 -> {
                    // Each list applies the change only when the "type" extra matches its own
                    // storyType, so other lists ignore it.
                    if (storyType == data.getIntExtra("type", -1)) {
                        val model = data.getParcelableExtra<TellStoryModel>("data_model")
                        val position: Int = data.getIntExtra("position", -1)
                        if (position > -1 && stories.items.size > 0) {
                            stories.items[position] = model
                            storyActivity.adapter.notifyDataSetChanged()
                        }
                    }
                }
                // story removed from the list
                91 -> {
                    if (storyType == data.getIntExtra("type", -1)) {
                        onStoryDeleted(data)
                    }
                }
                93 -> {
                    // Result 93 removes the item only in lists of type 4 or 5, whatever the "type"
                    // extra holds.
                    if (storyType == 4 || storyType == 5) {
                        onStoryDeleted(data)
                    }
                }
            }
        }
    }

    fun openDetail(position: Int) {
        // Sends the story, its position and this list's type, the same keys handleResult reads
        // back.
        val intent = Intent(activity, TellDetailStoryActivity::class.java)
        intent.putExtra("data", stories.items[position])
        intent.putExtra("position", position)
        intent.putExtra("type", storyType)
        activity.startActivityForResult(intent, 12)
    }

    fun refreshStories() {
        activity.showProgressDialog()
        stories.refresh()
    }

    fun loadMoreStories() {
        activity.showProgressDialog()
        stories.loadMore()
    }

    /**
     * The position is captured when the call starts, and the item at that index is updated when
     * the reply arrives.
     */
    fun toggleLike(position: Int) {
        StoryApi.requests.likeStory(stories.items[position].storyId, object : MessageCallback {
            override fun onError(code: Int, message: String) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }

            override fun onMessage(message: String) {
                // Flips the like state and moves the count by one, so a liked story with 5 likes
                // becomes unliked with 4.
                if (stories.items[position].isLike) {
                    stories.items[position].isLike = false
                    stories.items[position].likes = stories.items[position].likes - 1
                } else {
                    stories.items[position].isLike = true
                    stories.items[position].likes = stories.items[position].likes + 1
                }
                storyActivity.adapter.notifyDataSetChanged()
                addCount(1)
            }
        })
    }
}
