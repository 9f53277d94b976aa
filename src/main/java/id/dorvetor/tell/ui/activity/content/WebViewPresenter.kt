/*
 * Sets up the web view screen from its launch intent. An optional "title" extra sets the toolbar
 * title, and an optional "url" extra is loaded; when the URL is absent, nothing loads. The client
 * that cancels on certificate errors is set just before loadUrl, so it covers the first request.
 */
package id.dorvetor.tell.ui.activity.content

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import id.dorvetor.tell.R
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.TellWebViewActivity

class WebViewPresenter(activity: BaseActivity) : ActivityController(activity) {

    init {
        loadFromIntent()
    }

    private fun loadUrl(url: String?) {
        castedActivity.findViewById<WebView>(R.id.webViewContainer).webViewClient = StrictSslWebViewClient()
        castedActivity.findViewById<WebView>(R.id.webViewContainer).loadUrl(url)
    }

    private fun loadFromIntent() {
        if (activity.intent.hasExtra("title")) {
            castedActivity.setToolbarTitle(activity.intent.getStringExtra("title"))
        }
        if (activity.intent.hasExtra("url")) {
            loadUrl(activity.intent.getStringExtra("url"))
        }
    }

    /**
     * Requires the activity to be a TellWebViewActivity, or the cast throws.
     */
    private val castedActivity: TellWebViewActivity
        get() = activity as TellWebViewActivity


    private class StrictSslWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Reject pages with certificate errors
            handler?.cancel()
        }

    }
}
