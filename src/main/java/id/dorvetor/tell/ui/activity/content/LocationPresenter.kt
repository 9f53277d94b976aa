/*
 * Controls a location picker screen. At construction it reads two boolean intent flags, sets the
 * back button's visibility and then starts the maps manager. Showing an address always ends with
 * finishPicking. That method either opens the dashboard, when the login flag is set, or sets
 * result code 502.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.Intent
import android.widget.Toast
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.TellDashboardActivity
import id.dorvetor.tell.ui.activity.TellLocationPickerActivity

class LocationPresenter(activity: BaseActivity) :
    ActivityController(activity) {

    /**
     * Read from "is_first_time" and passed on to the dashboard only on the login path.
     */
    private var isFirstTime = false

    private val locationActivity: TellLocationPickerActivity
        get() = activity as TellLocationPickerActivity

    init {
        initView()
        locationActivity.initMapsManager()
    }

    private fun initView() {
        isFirstTime = activity.intent.getBooleanExtra("is_first_time", false)
        val isVisible = activity.intent.getBooleanExtra("is_show_back_button", false)
        locationActivity.setBackButtonVisible(isVisible)
    }

    fun showAddress(address: String) {
        Toast.makeText(activity, "You are in : $address", Toast.LENGTH_SHORT).show()
        // Every shown address ends the screen through finishPicking.
        finishPicking()
    }

    fun finishPicking() {
        if (AppPreferences.accessor.isFromLogin()) {
            // The flag is cleared before leaving, so later pickers return a result instead of
            // opening the dashboard.
            AppPreferences.accessor.setFromLogin(false)
            val intent = Intent(activity, TellDashboardActivity::class.java)
            intent.putExtra("is_first_time", isFirstTime)
            activity.startActivity(intent)
        } else {
            activity.setResult(502)
        }
        activity.finish()
    }


}
