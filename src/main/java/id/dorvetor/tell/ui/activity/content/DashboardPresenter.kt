/*
 * Sets up the dashboard screen: builds the navigation menu, gives it to TellDashboardActivity,
 * then fills menu entries from the server's dashboard data and refreshes the adapter. Closing
 * takes a second back tap within two seconds of the first, with a background thread resetting the
 * counter.
 */
package id.dorvetor.tell.ui.activity.content

import android.widget.Toast
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.chat.api.DashboardApi
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.model2.TellDashboardDataModel
import id.dorvetor.tell.model2.TellMenuModel
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.TellDashboardActivity

class DashboardPresenter(activity: BaseActivity) : ActivityController(activity) {
    private val dashboardActivity: TellDashboardActivity
    /**
     * Initialised before the init block runs, because property initializers and init blocks run in
     * declaration order.
     */
    private val menuItems: List<TellMenuModel> = SupportContent.INSTANCE.buildNavigationMenu(activity)
    /**
     * Volatile because the reset thread writes it while the UI thread reads it.
     */
    @Volatile private var exitTapCount: Int = 0

    init {
        dashboardActivity = activity as TellDashboardActivity
        dashboardActivity.setMenu(menuItems)
        loadDashboard()
    }

    private fun loadDashboard() {
        DashboardApi.fetchDashboard(object : KeyValueCallback<TellDashboardDataModel> {
            override fun onSuccess(message: String, model: TellDashboardDataModel) {
                // Needs at least three menu entries, or these index reads throw
                // IndexOutOfBoundsException.
                menuItems[0].value = AppPreferences.accessor.userName
                menuItems[1].title = model.title
                menuItems[1].value = model.description

                var counter: Int = 0
                // Each banner becomes a child of entry 2 with ids counting from 0, so three
                // banners get ids 0, 1 and 2; nothing is added when childList is null.
                model.banner.forEach { announcement ->
                    menuItems[2].childList?.add(TellMenuModel(counter++, null, null, null,
                        announcement.urlClick, 0, announcement.urlImage, null))
                }

                refreshDashboard()
            }

            override fun onError(code: Int, message: String) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun refreshDashboard() {
        dashboardActivity.menuAdapter.notifyDataSetChanged()
    }

    /**
     * The first tap sets the count to 1 and starts a thread that puts it back to 0 after 2000 ms;
     * a tap before that reset finishes the activity.
     */
    fun exitOnSecondTap() {
        if (exitTapCount == 1) {
            activity.finish()
        } else {
            exitTapCount++
            Toast.makeText(activity, R.string.tap_twice_to_exit, Toast.LENGTH_SHORT).show()
            val resetThread: Thread = Thread {
                try {
                    Thread.sleep(2000)
                } catch (interruptException: InterruptedException) {
                    interruptException.printStackTrace()
                } finally {
                    exitTapCount = 0
                }
            }
            resetThread.start()
        }
    }
}
