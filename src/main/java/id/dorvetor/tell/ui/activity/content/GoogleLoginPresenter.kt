package id.dorvetor.tell.ui.activity.content

import android.content.Intent
import android.widget.Toast
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.data.analytics.ShareScreenPrefs
import id.dorvetor.tell.chat.api.AuthApi
import id.dorvetor.tell.chat.api.LoginApi
import id.dorvetor.tell.callback.MessageCallback
import id.dorvetor.tell.model2.TellTextConfig
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.click.AppInfo
import id.dorvetor.tell.ui.activity.TellLoginActivity

/**
 * Sign-in presenter for the login screen. Both backend calls must succeed before the user is sent
 * home.
 */
class GoogleLoginPresenter(activity: TellLoginActivity) : ActivityController(activity) {
    private var client: GoogleSignInClient? = null
    private val loginActivity: TellLoginActivity = activity

    init {
        // Runs before the client is built and may already navigate home. The init block does not
        // stop there, so the client is still created.
        checkLoginState()
        initGoogleClient()
    }

    /**
     * Shows the loading dialog. Every callback path below dismisses it.
     */
    private fun handleSignInAccount(account: GoogleSignInAccount) {
        activity.showProgressDialog()
        val loginModel = TellTextConfig()
        // Each account field is copied only when non-null, so the model keeps its defaults
        // otherwise.
        if (account.id != null) {
            loginModel.buttonText = account.id
        }

        if (account.email != null) {
            loginModel.imageUrl = account.email
        }

        if (account.displayName != null) {
            loginModel.subtitle = account.displayName
        }

        // The same value is passed as the first argument to AuthApi.checkLoginWithKey below.
        loginModel.headerText = AppInfo.getPatternHash(activity)
        AppPreferences.accessor.deviceId = AppInfo.getAndroidId(activity) ?: ""
        val token = FirebaseInstanceId.getInstance().token
        if (token != null) {
            loginModel.buttonUrl = token
        }

        // Two steps in sequence: AuthApi.checkLoginWithKey runs only after LoginApi.login succeeds. A failure at
        // either step signs out of the Google client and clears AppPreferences before reporting.
        LoginApi.Companion.login(loginModel, object : MessageCallback {
            override fun onError(code: Int, message: String) {
                activity.dismissLoading()
                signOut()
                AppPreferences.accessor.clear()
                activity.showErrorDialog(code, message)
            }

            override fun onMessage(message: String) {
                AuthApi.checkLoginWithKey(
                    loginModel.headerText,
                    AppInfo.getCheckKey(activity),
                    object : MessageCallback {
                        override fun onError(code: Int, message: String) {
                            activity.dismissLoading()
                            signOut()
                            AppPreferences.accessor.clear()
                            Toast.makeText(activity, R.string.error_failed_login, Toast.LENGTH_SHORT).show()
                        }

                        override fun onMessage(message: String) {
                            // The stored email is read from imageUrl, which was filled from
                            // account.email above.
                            AppPreferences.accessor.email = loginModel.imageUrl
                            ShareScreenPrefs.companion.setMustChangeLocation(false)
                            activity.dismissLoading()
                            loginActivity.navigateToHome()
                        }
                    })
            }
        })
    }

    private fun signOut() {
        client?.signOut()
    }

    /**
     * Acts only when a non-empty token is stored. If isMustChangeLocation is set, the flag is
     * reset and plain home is opened. Otherwise, when isFromLogin is false, home is opened with
     * the flag variant instead.
     */
    private fun checkLoginState() {
        if (AppPreferences.accessor.userToken != "") {
            if (ShareScreenPrefs.companion.isMustChangeLocation()) {
                ShareScreenPrefs.companion.setMustChangeLocation(false)
            } else {
                if (!AppPreferences.accessor.isFromLogin) {
                    loginActivity.navigateToHomeWithFlag()
                    return
                }
            }

            loginActivity.navigateToHome()
        }
    }

    /**
     * When the status is not SUCCESS, the library's error dialog (request code 0) is shown if one
     * exists, and sign-in is not started.
     */
    private fun checkPlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            val dialog = googleApiAvailability.getErrorDialog(activity, status, 0)
            dialog?.show()
            return false
        }

        return true
    }

    private fun initGoogleClient() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        client = GoogleSignIn.getClient(activity, gso)
    }

    // 11 is the request code used for the Google sign-in intent
    fun onActivityResult(requestCode: Int, data: Intent?) {
        // 11 matches the request code in signIn. Unsuccessful results, or results without an
        // account, are dropped without feedback.
        if (data != null && requestCode == 11) {
            val signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (signInResult.isSuccess) {
                val account = signInResult.signInAccount
                if (account != null) {
                    handleSignInAccount(account)
                }
            }
        }
    }

    fun signIn() {
        // The sign-in intent starts only after the terms are approved and Play services are
        // available.
        if (loginActivity.isTocApproved && checkPlayServices()) {
            val signInIntent = client!!.signInIntent
            activity.startActivityForResult(signInIntent, 11)
        }
    }
}
