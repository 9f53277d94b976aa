/*
 * Extends the base story controller with two broadcast receivers. One inserts a newly posted story
 * into the list, and the other scrolls the list to the top. StoriesLineFragment registers them on
 * resume and removes them on pause, alongside the base list receiver. The story type is taken as
 * is from the "data" argument.
 */
package id.dorvetor.tell.ui.fragment.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.base.BaseFragment
import id.dorvetor.tell.support.view.KivoLoadMoreRecyclerView
import id.dorvetor.tell.ui.fragment.StoriesLineFragment

class StoriesLineController(fragment: BaseFragment) : BaseStoryController(fragment) {
    /**
     * Reacts only to the "stories" action and only for story types 1 and 2. It inserts the story
     * at index totalCount, so with totalCount 3 the new story becomes the fourth item. An index
     * above items.size, or a missing "data_model", throws.
     */
    private val newStoryReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    if (intent.action.equals("stories", ignoreCase = true)) {
                        val newModel = intent.getParcelableExtra<TellStoryModel>("data_model")
                        if (currentStoryType() == 2 || currentStoryType() == 1) {
                            getStoryList().items
                                .add(getStoryList().totalCount, newModel!!)
                            storiesLineFragment.adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    /**
     * Fires for both "key_to_top" and "button_switcher". The non-null cast needs the list view,
     * which exists while the receiver is registered during resume.
     */
    private val scrollToTopReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            (storiesLineFragment.findViewCached(ViewIds.storiesLineListLoadMoreRecyclerView) as KivoLoadMoreRecyclerView).scrollToPosition(
                0
            )
        }
    }

    private val storiesLineFragment: StoriesLineFragment
        get() = fragment as StoriesLineFragment

    /**
     * Returning the argument value keeps base init from changing it; for example, a "data" of 2
     * stays 2.
     */
    override fun storyType(): Int {
        return currentStoryType()
    }

    // Story type 3 disables the stories list
    fun setupListState() {
        // Type 3 is also the type whose adapter is built with bestMode true.
        if (storyType() == 3) {
            storiesLineFragment.disableStoriesList()
        }
    }

    /**
     * Both receivers must have been registered in registerStoryReceivers, since unregistering one
     * that is not registered throws.
     */
    fun unregisterStoryReceivers() {
        fragment.activity?.unregisterReceiver(newStoryReceiver)
        fragment.activity?.unregisterReceiver(scrollToTopReceiver)
    }

    /**
     * Not exported, so only broadcasts from within this app reach these receivers.
     */
    fun registerStoryReceivers() {
        val storiesFilter = IntentFilter("stories")
        fragment.activity?.let {
            ContextCompat.registerReceiver(
                it,
                newStoryReceiver,
                storiesFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        val scrollToTopFilter = IntentFilter("key_to_top")
        scrollToTopFilter.addAction("button_switcher")
        fragment.activity?.let {
            ContextCompat.registerReceiver(
                it,
                scrollToTopReceiver,
                scrollToTopFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }
}
