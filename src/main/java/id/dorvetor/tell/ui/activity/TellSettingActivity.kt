/*
 * Settings screen that shows the account email, the app version and the push switch, links to
 * about, privacy policy and store rating pages, and offers a text-size picker and logout. onClick
 * collects at most one intent and starts it at the end. Logout instead runs an asynchronous
 * AuthApi call. Only its success callback wipes preferences, the local database and ads state,
 * signs out through SettingPresenter and returns to login. The router is assigned in
 * initController, so every click path that uses it depends on that having run. Text-size options
 * come in through setTextSizeOptions, and picker choices go back to the presenter.
 */
package id.dorvetor.tell.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.ads.AdsManager
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.chat.api.AuthApi
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.database.TellDatabase
import id.dorvetor.tell.model2.TellSwitchItem
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.AppInfo
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.navigation.IntentFactory
import id.dorvetor.tell.support.view.KivoButtonPicker
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.support.view.listener.IndexListener
import id.dorvetor.tell.ui.activity.content.SettingPresenter

class TellSettingActivity : BaseActivity() {

    private val controller: SettingPresenter
        get() = activityController as SettingPresenter


    /**
     * Every call sets the items and reattaches the same listener object.
     */
    fun setTextSizeOptions(list: MutableList<TellSwitchItem>) {
        findViewById<KivoButtonPicker>(ViewIds.settingTextSizeButtonPicker).setItems(list)
        findViewById<KivoButtonPicker>(ViewIds.settingTextSizeButtonPicker).setListener(textSizeListener)
    }

    override fun onClick(view: View) {
        var intent: Intent? = null
        when (view.id) {
            R.id.settingLogoutTextView -> {
                showProgressDialog()
                // Both callbacks dismiss the progress dialog shown just above.
                AuthApi.logout(AppInfo.getPatternHash(this), "", object : MessageCallback {
                    // On failure the server message is shown as a toast and no local data is
                    // touched, so the user stays signed in.
                    override fun onError(code: Int, message: String) {
                        dismissLoading()
                        Toast.makeText(this@TellSettingActivity, message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onMessage(message: String) {
                        dismissLoading()
                        // Local state is wiped only after the server confirms the logout:
                        // preferences first, then every database table, then ads.
                        AppPreferences.accessor.clear()
                        TellDatabase.factory.create(this@TellSettingActivity).clearAllTables()
                        AdsManager.release(this@TellSettingActivity)
                        controller.signOutAndClearNotifications()
                        startActivity(router.loginIntent())
                        // Finishing keeps Back from returning to settings after logout.
                        finish()
                    }
                })
            }
            R.id.toolbarBackImageView -> finish()

            R.id.settingAboutUsTextView -> intent = router.viewUrlIntent("https://app.example")

            R.id.settingPrivacyPolicyTextView -> intent = router.webViewIntent("https://app.example/privacy-policy", getString(R.string.privacy_policy))

            R.id.settingRateUsTextView -> intent = router.viewUrlIntent("https://play.google.com/store/apps/details?id=id.kivo.tell")
        }
        // Only the three link entries assign an intent; logout and back leave it null.
        if (null != intent) {
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with setActiveFragment in onResume, so each visible stretch is handled as its own
        // session.
        controller.clearActiveFragment()
    }

    override fun onResume() {
        super.onResume()
        controller.setActiveFragment()
    }

    override fun initController() {
        super.initController()
        setupToolbar()
        router = IntentFactory(this)
        findViewById<ImageView>(ViewIds.toolbarBackImageView).visibility = View.VISIBLE
        findViewById<KivoTextView>(ViewIds.toolbarTitleTextView).text = getString(R.string.settings)
        TellUtils.setOnClickListeners(this, findViewById<KivoTextView>(ViewIds.settingPrivacyPolicyTextView),
                findViewById<KivoTextView>(ViewIds.settingAboutUsTextView),
                findViewById<KivoTextView>(ViewIds.settingLogoutTextView),
                findViewById<ImageView>(ViewIds.toolbarBackImageView),
                findViewById<KivoTextView>(ViewIds.settingRateUsTextView))
        // The stored value is applied before the listener is attached at the end of this method,
        // so loading it does not fire a write back to preferences.
        findViewById<Switch>(ViewIds.settingPushNotificationSwitch).isChecked = AppPreferences.accessor.isPushNotifActive()
        findViewById<KivoTextView>(ViewIds.settingEmailTextView).text = AppPreferences.accessor.getEmail()
        val pm = packageManager
        // If versionName is null, the version view ends up showing empty text.
        val packageInfo = pm?.getPackageInfo(packageName, 0)
        findViewById<KivoTextView>(ViewIds.settingVersionTextView).text = packageInfo?.versionName
        findViewById<Switch>(ViewIds.settingPushNotificationSwitch).setOnCheckedChangeListener(PushNotificationListener)
    }

    override fun createController(): ActivityController = SettingPresenter(this)

    /**
     * Assigned in initController; using it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var router: IntentFactory

    fun refreshTextSizePicker() {
        findViewById<KivoButtonPicker>(ViewIds.settingTextSizeButtonPicker).rebuildButtons()
    }

    override fun getLayoutResId(): Int = R.layout.activity_setting

    /**
     * Forwards the index of the chosen text-size button to the presenter.
     */
    private val textSizeListener: IndexListener = object : IndexListener {
        override fun onPositionChanged(index: Int) {
            controller.onTextSizeSelected(index)
        }

    }

}
