/*
 * Login screen that wires a Google sign-in button and a terms link to click handling, and passes
 * sign-in work to the GoogleLoginPresenter made in createController. activityController is cast to
 * that presenter on every access, so it must be that type whenever loginController is read.
 * Activity results go back to the presenter. isTocApproved and the two navigate methods are public
 * for callers outside this class. onResume and onPause set and clear this screen as the active one
 * in ActivityPrefs.
 */
package id.dorvetor.tell.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.widget.CheckBox
import com.google.android.gms.common.SignInButton
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.navigation.IntentFactory
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.content.GoogleLoginPresenter

class TellLoginActivity : BaseActivity() {

    private val router = IntentFactory(this)

    private val loginController: GoogleLoginPresenter
        get() = activityController as GoogleLoginPresenter

    override fun onViewClicked(viewId: Int) {
        when (viewId) {
            // Sign-in is not started here. The click is passed to the presenter's signIn.
            R.id.loginButtonSignInbutton -> loginController.signIn()
            // The terms link opens an in-app web view with the localized terms title.
            R.id.loginTOCTextView -> startActivity(router.webViewIntent("https://app.example/terms-condition", getString(R.string.terms_and_condition)))
            else -> return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When no controller exists the result is dropped, because the cast in loginController
        // would fail on null.
        if (activityController != null) {
            loginController.onActivityResult(requestCode, data)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with setActiveActivity in onResume.
        ActivityPrefs.companion.clearActivity()
    }

    override fun onResume() {
        super.onResume()
        ActivityPrefs.companion.setActiveActivity("TellLoginActivity")
    }

    override fun initController() {
        setupToolbar()
        TellUtils.setOnClickListeners(this, findViewById<SignInButton>(ViewIds.loginButtonSignInbutton),
                findViewById<KivoTextView>(ViewIds.loginTOCTextView))
        // The sign-in button is shrunk to its icon-only size.
        findViewById<SignInButton>(ViewIds.loginButtonSignInbutton).setSize(SignInButton.SIZE_ICON_ONLY)
        // Underline the terms link
        findViewById<KivoTextView>(ViewIds.loginTOCTextView).paintFlags = findViewById<KivoTextView>(ViewIds.loginTOCTextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The base initialization runs last, after listeners and styling are in place.
        super.initController()
    }

    override fun createController(): ActivityController = GoogleLoginPresenter(this)

    /**
     * The checkbox is read fresh on each access. When it is unchecked, this also shows an error
     * dialog before returning false, so reading the property has a visible side effect.
     */
    val isTocApproved: Boolean
        get() {
            val checkBox = findViewById<CheckBox>(ViewIds.loginCheckBoxApproval)
            if (!checkBox.isChecked) {
                showErrorDialog(0, getString(R.string.error_agree_toc))
                return false
            }
            return true
        }

    override fun getLayoutResId(): Int = R.layout.activity_login

    fun navigateToHome() {
        // The location picker replaces this screen, so Back does not return to login.
        startActivity(router.locationPickerIntent(true, null))
        finish()
    }

    fun navigateToHomeWithFlag() {
        // Same as navigateToHome, but opens the dashboard instead.
        startActivity(router.dashboardIntent(true))
        finish()
    }

}
