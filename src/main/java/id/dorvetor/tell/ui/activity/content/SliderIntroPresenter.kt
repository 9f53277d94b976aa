/*
 * Feeds SupportContent's promptTexts to TellSliderIntroActivity as slides at construction.
 * finishIntro calls markFirstTimeDone on ShareScreenPrefs, opens TellLoginActivity and finishes
 * the intro, so Back does not return to it.
 */
package id.dorvetor.tell.ui.activity.content

import android.content.Intent
import id.dorvetor.tell.data.analytics.ShareScreenPrefs
import id.dorvetor.tell.support.SupportContent
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.TellLoginActivity
import id.dorvetor.tell.ui.activity.TellSliderIntroActivity

class SliderIntroPresenter(activity: BaseActivity) : ActivityController(activity) {
    init {
        showSliderIntro()
    }

    private fun showSliderIntro() {
        castedIntroActivity.setSlides(SupportContent.INSTANCE.promptTexts)
    }

    private val castedIntroActivity: TellSliderIntroActivity
        get() = activity as TellSliderIntroActivity

    fun finishIntro() {
        ShareScreenPrefs.companion.markFirstTimeDone()
        val intent = Intent(activity, TellLoginActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }
}
