/*
 * Backs the settings screen. It builds a Google sign-in client that requests email, and loads the
 * text-size options from SupportContent, marked against the stored textTheme, into a list it
 * shares with TellSettingActivity. Selecting a size flips the enabled flags in that list, stores
 * the theme in AppPreferences and asks the activity to redraw the picker. Signing out also cancels
 * the app's notifications, and the active-fragment methods record or clear the settings fragment's
 * name in FragmentPrefs.
 */
package id.dorvetor.tell.ui.activity.content

import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.data.analytics.FragmentPrefs
import id.dorvetor.tell.model2.TellSwitchItem
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.TellSettingActivity

class SettingPresenter(activity: BaseActivity) : ActivityController(activity) {
    private var googleClient: GoogleSignInClient? = null
    private val themeItems = ArrayList<TellSwitchItem>()
    /**
     * Cast at construction, so a host other than TellSettingActivity fails here.
     */
    private val settingActivity = activity as TellSettingActivity

    init {
        initGoogleClient()
        loadThemeItems()
    }

    private fun saveTheme(theme: String) {
        AppPreferences.accessor.textTheme = theme
    }

    private fun cancelNotifications() {
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    private fun initGoogleClient() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        googleClient = GoogleSignIn.getClient(activity, gso)
    }

    private fun loadThemeItems() {
        themeItems.clear()
        themeItems.addAll(SupportContent.INSTANCE.getTextSizeOptions(activity, AppPreferences.accessor.textTheme))
        settingActivity.setTextSizeOptions(themeItems)
    }

    private fun signOut() {
        googleClient?.signOut()
    }

    private fun clearSelections() {
        val size = themeItems.size
        for (i in 0 until size) {
            themeItems[i].isEnabled = false
        }
    }

    fun onTextSizeSelected(position: Int) {
        clearSelections()
        // Positions are one above the list index: 1 enables item 0 and saves text_theme_normal,
        // and 2 enables item 1 and saves text_theme_large. Any other position clears every item
        // but still shows the success toast.
        when (position) {
            1 -> {
                themeItems[0].isEnabled = true
                saveTheme("text_theme_normal")
            }

            2 -> {
                themeItems[1].isEnabled = true
                saveTheme("text_theme_large")
            }
        }

        Toast.makeText(activity, activity.getString(R.string.success_change_text_size), Toast.LENGTH_SHORT).show()
        settingActivity.refreshTextSizePicker()
    }

    fun signOutAndClearNotifications() {
        signOut()
        cancelNotifications()
    }

    fun setActiveFragment() {
        FragmentPrefs.companion.setActiveFragment("TellSettingFragment")
    }

    fun clearActiveFragment() {
        FragmentPrefs.companion.clearFragment()
    }
}
