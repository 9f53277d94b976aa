/*
 * Shows the home menu list and sends menu taps to other screens through IntentFactory. setMenu
 * installs a MenuAdapter whose PageHost opens screens by numeric code and launches the location
 * picker for a result. A returned request code 307 with result 502 redraws the menu. onResume
 * closes the screen when no user token is stored and otherwise marks it as the active home
 * container. initController also asks once per call to exempt the app from battery optimization.
 */
package id.dorvetor.tell.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.model.TellPopUpModel
import id.dorvetor.tell.model2.TellMenuModel
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.adapter.MenuAdapter
import id.dorvetor.tell.support.adapter.listener.PageHost
import id.dorvetor.tell.support.navigation.IntentFactory
import id.dorvetor.tell.support.navigation.ResultCallback
import id.dorvetor.tell.ui.activity.content.DashboardPresenter as TellDashboardController
import androidx.recyclerview.widget.RecyclerView

class TellDashboardActivity : BaseActivity() {

    lateinit var menuAdapter: MenuAdapter
    /**
     * The return inside also exits the method; the cast throws if the controller is of another
     * type.
     */
    private fun getPresenter(): TellDashboardController { activityController.also { return it as TellDashboardController } }

    private val resultCallback = object : ResultCallback<TellPopUpModel> {
        override fun onResult(model: TellPopUpModel) {
            // A null or empty link does nothing; any other link opens a URL-viewing intent.
            model.link?.let { if(it.isNotEmpty()) startActivity(intentFactory.viewUrlIntent(it)) }
        }
    }

    /**
     * Replaces any earlier adapter; onActivityResult needs this to have run, because menuAdapter
     * is lateinit.
     */
    fun setMenu(menuList: List<TellMenuModel>) {
        menuAdapter = MenuAdapter(menuList, pageHost, resultCallback)
        homeRecyclerView.itemAnimator = DefaultItemAnimator()
        homeRecyclerView.layoutManager = LinearLayoutManager(this)
        homeRecyclerView.adapter = menuAdapter
    }

    @SuppressLint("BatteryLife")
    private fun requestBatteryOptimization() {
        // isIgnoringBatteryOptimizations exists only from API 23, and the settings request is sent
        // only while the app is not yet exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent()
            val packageName = packageName
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        }
    }

    /**
     * Built at construction with this activity and shared by pageHost, resultCallback and
     * openScreen.
     */
    val intentFactory = IntentFactory(this)

    private val pageHost = object : PageHost {
        override fun onPageSelected(position: Int) { openScreen(position) }
        // Request code 307 is the one onActivityResult checks.
        override fun onRefresh() { startActivityForResult(intentFactory.locationPickerIntent(false, true), 307) }
        override fun getFragmentManager(): FragmentManager {return supportFragmentManager}
    }

    /**
     * Underscores are digit separators, so 1_01 is 101; codes outside 101–106 are ignored.
     */
    fun openScreen(index: Int) {
        when(index) {
            1_01 -> startActivity(intentFactory.storyIntent())
            1_02 -> startActivity(intentFactory.bookmarkIntent())
            1_03 -> startActivity(intentFactory.subscribeIntent())
            1_04 -> startActivity(intentFactory.loveIntent())
            1_05 -> startActivity(intentFactory.roomChatListIntent())
            1_06 -> startActivity(intentFactory.settingIntent())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 502 from request 307 triggers a full redraw.
        if(requestCode == 307)
            if(resultCode == 502)
                menuAdapter.notifyDataSetChanged()
    }

    /**
     * Back handling belongs to the presenter; the default finish is never called here.
     */
    override fun onBackPressed() { getPresenter().exitOnSecondTap() }

    // Pairs with setHomeContainerActive(true) in onResume.
    override fun onDestroy() { super.onDestroy(); ActivityPrefs.companion.setHomeContainerActive(false) }

    override fun onPause() { super.onPause(); ActivityPrefs.companion.clearActivity() }

    override fun onResume() {
        super.onResume()
        // With an empty token the screen finishes and returns before marking itself active.
        if(AppPreferences.accessor.getUserToken().isEmpty()) { finish(); return }
        ActivityPrefs.companion.setActiveActivity("TellDashboardActivity"); ActivityPrefs.companion.setHomeContainerActive(true)
    }

    override fun getLayoutResId(): Int = R.layout.activity_dashboard
    private val homeRecyclerView get() = findViewById<RecyclerView>(R.id.homeRecyclerView)

    /**
     * Base setup comes first, then the battery request, then the toolbar.
     */
    override fun initController() { super.initController(); requestBatteryOptimization(); setupToolbar() }

    override fun createController(): ActivityController { return TellDashboardController(this) }
}
