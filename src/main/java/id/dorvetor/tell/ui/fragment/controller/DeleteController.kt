/*
 * Reads a deleted story, a message and a title from the fragment arguments during construction and
 * shows them on DeletedStoryFragment. The story's timestamp is parsed and reformatted as day,
 * month name, year and 24-hour time. Missing keys keep the defaults: an empty TellStoryModel and
 * empty strings.
 */
package id.dorvetor.tell.ui.fragment.controller

import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.base.BaseFragment
import id.dorvetor.tell.support.base.Presenter
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.ui.fragment.DeletedStoryFragment

class DeleteController(fragment: BaseFragment) : Presenter(fragment) {
    private var storyModel = TellStoryModel()
    private var message = ""
    private var title = ""

    init {
        bindDeletedStory()
    }

    /**
     * Every value is displayed, so absent arguments produce empty title and message rather than a
     * failure here.
     */
    private fun bindDeletedStory() {
        val bundle = fragment.arguments
        if (bundle != null) {
            bundle.getParcelable<TellStoryModel>("data")?.let {
                storyModel = it
            }
            bundle.getString("message")?.let {
                message = it
            }
            bundle.getString("title")?.let {
                title = it
            }
        }
        // When "data" is absent, this parses dateTime from the default model.
        val dateTime =
            TellUtils.parseTimestamp(storyModel.dateTime)
        deletedStoryFragment.showDeletedStory(
            title,
            message,
            storyModel,
            TellUtils.formatDate("dd MMMM yyyy HH:mm", dateTime)
        )
    }

    private val deletedStoryFragment: DeletedStoryFragment
        get() = fragment as DeletedStoryFragment
}
