/*
 * Intro slider screen. setSlides turns the given slide strings into a fragment adapter for the
 * ViewPager and binds the circle indicator to that pager. When the adapter reports that the user
 * moved past a slide, this is forwarded to the presenter's finishIntro.
 */
package id.dorvetor.tell.ui.activity

import androidx.viewpager.widget.ViewPager
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.support.pager.SliderFragmentAdapter
import id.dorvetor.tell.support.pager.listener.SliderNextListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.ui.activity.content.SliderIntroPresenter
import me.relex.circleindicator.CircleIndicator

class TellSliderIntroActivity : BaseActivity() {

    private val controller: SliderIntroPresenter
        get() = activityController as SliderIntroPresenter

    fun setSlides(slides: ArrayList<String>) {
        // The support fragment manager owns the slide fragments.
        val fragmentAdapter = SliderFragmentAdapter(supportFragmentManager, slides)
        fragmentAdapter.setListener(pageListener)
        findViewById<ViewPager>(ViewIds.sliderIntroContentViewPager).adapter = fragmentAdapter
        // The indicator is bound after the adapter is set, because it builds its dots from the
        // pager's current adapter.
        findViewById<CircleIndicator>(ViewIds.sliderIntroCircleIndicator).setViewPager(findViewById(ViewIds.sliderIntroContentViewPager))
    }

    override fun initController() {
        super.initController()
        setupToolbar()
    }

    override fun createController(): ActivityController = SliderIntroPresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_slider_intro

    /**
     * Each next event ends the intro through the presenter.
     */
    private val pageListener: SliderNextListener = object : SliderNextListener {
        override fun onNext() {
            controller.finishIntro()
        }

    }

}
