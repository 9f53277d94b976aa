/*
 * Drives the story feed container. It loads the tab list once, keeps exactly one tab enabled, and
 * either moves the view pager or, when the current tab is chosen again, asks the activity to send
 * its key-to-top broadcast. Tab choices arrive directly or through a "button_switcher" broadcast,
 * whose receiver the activity must register and unregister in pairs. Posting shows progress, calls
 * the story API, and on success broadcasts the new story under the "story" action and switches to
 * tab 1.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast
import id.dorvetor.tell.R
import id.dorvetor.tell.chat.api.StoryApi
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.model2.TellSwitchItem
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.support.view.KivoViewPager
import id.dorvetor.tell.ui.activity.TellSearchStoryContainerActivity
import id.dorvetor.tell.ui.activity.TellStoryContainerActivity

class StoryPresenter(activity: TellStoryContainerActivity) : ActivityController(activity) {

    /**
     * Starts at 1, so a first switchTo(1) is treated as choosing the current tab again.
     */
    private var currentIndex = 1

    private val tabs = mutableListOf<TellSwitchItem>()

    private val buttonReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action?.equals("button_switcher", true) == true) {
                // A missing extra gives -1, which is ignored. Any other value must be a valid tab
                // index, or applySelection throws.
                val value = intent.getIntExtra("position", -1)
                if (value > -1) {
                    switchTo(value)
                }
            }
        }
    }

    init {
        tabs.addAll(SupportContent.INSTANCE.getFeedTabs(activity))
        activity.setupViewPager(tabs)
        activity.setupButtonSwitcher(tabs)
    }

    fun submitStory(story: String, isAnonymous: Boolean) {
        activity.showProgressDialog()
        postStory(story, isAnonymous)
    }

    fun switchTo(position:Int)
    {
        applySelection(position)

        // Choosing the tab that is already shown does not move the pager; it asks for the
        // key-to-top broadcast instead.
        if(currentIndex == position){
            castedActivity.sendKeyToTopBroadcast()
        }else{
            castedActivity.findViewById<KivoViewPager>(R.id.timeLineContentViewPager).currentItem = position
        }
        currentIndex = position
    }

    fun searchStories() {
        // Text shorter than 3 characters, untrimmed, is refused with a toast. Otherwise the raw
        // text goes to the search screen as extra "q".
        if(castedActivity.findViewById<KivoEditText>(R.id.searchEditText).text.toString().length < 3){
            Toast.makeText(activity, activity.getString(R.string.error_search),Toast.LENGTH_SHORT).show()
        }else{
            val intent = Intent(activity, TellSearchStoryContainerActivity::class.java)
            intent.putExtra("q", castedActivity.findViewById<KivoEditText>(R.id.searchEditText).text.toString())
            activity.startActivity(intent)
        }
    }

    /**
     * Unlike switchTo, this leaves the pager and the key-to-top broadcast alone.
     */
    fun selectTab(tabIndex: Int) {
        applySelection(tabIndex)
        currentIndex = tabIndex
    }

    private fun applySelection(index: Int) {
        tabs.forEach {
            it.isEnabled = false
        }
        // An index outside tabs throws IndexOutOfBoundsException after every tab has already been
        // disabled.
        tabs[index].isEnabled = true
        castedActivity.resetButtonSwitcher()
    }

    private fun postStory(story: String, isAnonymous: Boolean) {
        StoryApi.requests.insertStory(story, isAnonymous, object : KeyValueCallback<TellStoryModel> {
            override fun onError(code: Int, message: String) {
                // Dismissed on both outcomes, ending the progress shown by submitStory.
                activity.dismissLoading()
                Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(message: String, model: TellStoryModel) {
                activity.dismissLoading()
                sendStoryBroadcast(model)
                Toast.makeText(activity, R.string.success_create_story, Toast.LENGTH_SHORT).show()
                switchTo(1)
            }
        })
    }

    private fun sendStoryBroadcast(content: TellStoryModel) {
        val intent = Intent("story")
        intent.putExtra("data", content)
        activity.sendBroadcast(intent)
    }

    fun registerSwitcherReceiver() {
        val filter = IntentFilter("button_switcher")
        activity.registerReceiver(buttonReceiver, filter)
    }

    fun unregisterSwitcherReceiver() {
        // Android throws if this receiver was never registered, so call it only after
        // registerSwitcherReceiver.
        activity.unregisterReceiver(buttonReceiver)
    }

    private val castedActivity: TellStoryContainerActivity
        get() = activity as TellStoryContainerActivity


}
