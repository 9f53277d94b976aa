/*
 * Runs the splash start-up sequence. Init starts crash reporting and requests the server's version
 * info. That info either opens the maintenance screen, shows an update prompt, or leads on to the
 * session check; a failed request goes straight to the session check. A successful check hides the
 * loader and, after a 1.5 second delay on a worker thread, opens the intro slider on first run or
 * the login screen otherwise. The fetched info is kept in versionInfo so the dialog's cancel
 * handler can read its count.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.data.analytics.ShareScreenPrefs
import id.dorvetor.tell.chat.api.AuthApi
import id.dorvetor.tell.chat.api.DashboardApi
import id.dorvetor.tell.callback.KeyValueCallback
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.model2.TellPageState
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.click.AppInfo
import id.dorvetor.tell.support.dialog.listener.DualActionCallback
import id.dorvetor.tell.ui.activity.TellLoginActivity
import id.dorvetor.tell.ui.activity.TellMaintenanceActivity
import id.dorvetor.tell.ui.activity.TellSliderIntroActivity
import id.dorvetor.tell.ui.activity.TellSplashScreenActivity
import io.fabric.sdk.android.Fabric

class SplashPresenter(activity: TellSplashScreenActivity) : ActivityController(activity) {

    /**
     * Null until the version request succeeds, and the cancel handler below does nothing while it
     * is null.
     */
    var versionInfo: TellPageState? = null

    /**
     * Confirm opens the store listing without finishing the splash. Cancel on the normal prompt
     * (count 0) dismisses it and continues to navigation, while cancel on any other count finishes
     * the splash.
     */
    private val updateListener = object : DualActionCallback {
        override fun onConfirm() {
            launchPlayStore()
        }

        override fun onCancel() {
            versionInfo?.let {
                if (it.count == 0)
                {
                    activity.dismissMessageDialog()
                    hideLoadingAndNavigate()
                }else{
                    activity.finish()
                }
            }
        }

    }

    init {
        Fabric.with(activity, Crashlytics())
        fetchVersion()
    }

    /**
     * Shows the prompt only when the version is unsupported. The normal prompt shows once for a
     * position; the urgent one every time.
     */
    private fun processUpdate(response: TellPageState) {
        //is need update?
        if (!AppInfo.isVersionSupported(activity, response) && (response.count == 1 || AppPreferences.accessor.version != response.position || !AppPreferences.accessor.isAskedLatestVersion)) {
            // Example: with count 0, the stored version equal to position and the asked flag true,
            // the condition above is false and the flow goes to verifySession. Count 1 ignores
            // both stored values.
            val message: String
            if (response.count == 0) {
                // Storing the position and the flag here is what stops this normal prompt from
                // showing again for the same position.
                AppPreferences.accessor.version = response.position
                AppPreferences.accessor.isAskedLatestVersion = true
                message = activity.getString(R.string.update_normal_message)
            } else if (response.count == 1) {
                message = activity.getString(R.string.update_urgent_message)
            } else {
                return
            }
            activity.showMessageDialog(message, updateListener)
        } else {
            verifySession()
        }
    }

    private fun verifySession() {
        // An empty token means there is no stored session, so no server check is made.
        if (AppPreferences.accessor.userToken.equals("", ignoreCase = true)) {
            hideLoadingAndNavigate()
        } else {
            // The pattern-hash check comes first, and its error falls back to the keyed check.
            // Only if both fail does the splash stay open, with the loader hidden and a toast
            // shown.
            AuthApi.checkLogin(AppInfo.getPatternHash(activity), activity, object : MessageCallback {
                override fun onError(code: Int, message: String) {
                    AuthApi.checkLoginWithKey(AppInfo.getPatternHash(activity), AppInfo.getCheckKey(activity), object : MessageCallback {
                        override fun onError(code: Int, message: String) {
                            castedActivity.hideLoadingState()
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        }

                        override fun onMessage(message: String) {
                            hideLoadingAndNavigate()
                        }
                    })
                }

                override fun onMessage(message: String) {
                    hideLoadingAndNavigate()
                }
            })
        }
    }

    private fun hideLoadingAndNavigate() {
        castedActivity.findViewById<LinearLayout>(R.id.splashScreenLoadingWrapperLinearLayout).visibility = View.GONE
        scheduleNavigation()
    }

    private fun scheduleNavigation() {
        // The choice sits in finally, so navigation still happens if the 1500 ms sleep is
        // interrupted.
        Thread  {
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()

                    } finally {
                        if(ShareScreenPrefs.companion.isFirstTime()){
                            val intent = Intent(activity, TellSliderIntroActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }else{
                            val intent = Intent(activity, TellLoginActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }

                    }
            }.start()
    }

    private fun openMaintenanceScreen() {
        val intent = Intent(activity, TellMaintenanceActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    private fun launchPlayStore() {
        val marketIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=id.kivo.tell"))
        activity.startActivity(marketIntent)
    }

    /**
     * The constructor only accepts a TellSplashScreenActivity, so this cast holds.
     */
    private val castedActivity: TellSplashScreenActivity
        get() = activity as TellSplashScreenActivity

    fun fetchVersion() {
        DashboardApi.getVersion(object : KeyValueCallback<TellPageState> {
            override fun onError(code: Int, message: String) {
                verifySession()
            }

            override fun onSuccess(message: String, model: TellPageState) {
                versionInfo = model
                // Maintenance takes priority over any update check.
                if (model.isSelected) {
                    openMaintenanceScreen()
                } else {
                    processUpdate(model)
                }
            }
        })
    }


}
