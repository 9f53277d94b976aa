/*
 * Splash screen that shows a random quote and the app version. It switches between a loading panel
 * and a refresh link while a SplashPresenter fetches the version. Tapping refresh shows the
 * loading state and asks the presenter to fetch again. hideLoadingState is public so callers
 * outside this class can bring the refresh link back.
 */
package id.dorvetor.tell.ui.activity

import android.view.View
import android.widget.LinearLayout
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.content.SplashPresenter

class TellSplashScreenActivity : BaseActivity() {

    private val controller: SplashPresenter
        get() = activityController as SplashPresenter

    override fun onViewClicked(viewId: Int) {
        // The base click handling runs before the refresh case.
        super.onViewClicked(viewId)
        when (viewId) {
            R.id.splashScreenRefreshTextView -> {
                // Loading is shown before the fetch starts, so the refresh link is hidden and
                // cannot be tapped again while the request is pending.
                showLoadingState()
                controller.fetchVersion()
            }
        }
    }

    fun hideLoadingState() {
        findViewById<LinearLayout>(ViewIds.splashScreenLoadingWrapperLinearLayout).visibility = View.GONE
        findViewById<KivoTextView>(ViewIds.splashScreenRefreshTextView).visibility = View.VISIBLE
    }

    override fun initController() {
        super.initController()
        setupToolbar()
        showSmartText()
        showVersion()
        TellUtils.setOnClickListeners(this, findViewById<KivoTextView>(ViewIds.splashScreenRefreshTextView))
    }

    override fun createController(): ActivityController = SplashPresenter(this)

    private fun showSmartText() {
        // A new random quote is picked each time initController runs.
        findViewById<KivoTextView>(ViewIds.splashScreenSmartTextView).text = SupportContent.INSTANCE.getRandomQuote()
    }

    private fun showVersion() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // The label and the version name are joined with no separator between them.
        findViewById<KivoTextView>(ViewIds.splashScreenVersionTextView).text = String.format("%s%s", getString(R.string.tell_v), packageInfo.versionName)
    }

    override fun getLayoutResId(): Int = R.layout.activity_splash_screen

    /**
     * This is the exact inverse of hideLoadingState; each method toggles both views so only one is
     * ever visible.
     */
    private fun showLoadingState() {
        findViewById<LinearLayout>(ViewIds.splashScreenLoadingWrapperLinearLayout).visibility = View.VISIBLE
        findViewById<KivoTextView>(ViewIds.splashScreenRefreshTextView).visibility = View.GONE
    }
}
