/*
 * At construction, reads the "q" extra from the launching intent and keeps it as query. It hands
 * the query to TellSearchStoryContainerActivity as the keyword and as the search to show; without
 * "q", nothing happens.
 */
package id.dorvetor.tell.ui.activity.content

import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.TellSearchStoryContainerActivity

class SearchPresenter(activity: BaseActivity) : ActivityController(activity) {
    private var query = ""

    init {
        searchFromIntent()
    }

    private fun searchFromIntent() {
        if (activity.intent.hasExtra("q")) {
            query = activity.intent.getStringExtra("q")
            getCastedActivity().setSearchKeyword(query)
            getCastedActivity().showSearchResult(query)
        }
    }

    private fun getCastedActivity(): TellSearchStoryContainerActivity {
        return activity as TellSearchStoryContainerActivity
    }
}
