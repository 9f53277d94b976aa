package id.dorvetor.tell.ads

import android.content.Context
import android.view.View
import id.dorvetor.tell.ads.listener.AdListener

/**
 * Stand-in for the ad network, an outside service: it shows no ad. Every interstitial request
 * tells its listener that the load failed; banners stay empty.
 */
class AdsManager {
    companion object {
        fun initialize(context: Context) {
        }

        fun loadInterstitial(context: Context, listener: AdListener) {
            listener.onLoadFailed()
        }

        fun loadBanner(view: View) {
        }

        fun release(context: Context) {
        }
    }
}
