/*
 * Hosts the timeline screen: a swipeable pager of story fragments, a button switcher shown with
 * it, a collapsible search bar and a dialog for posting a story. StoryPresenter is the controller,
 * and the listeners here pass it tab selection, switcher moves, searches and new posts.
 * setupViewPager and setupButtonSwitcher are public, so the pages and buttons can be filled from
 * TellSwitchItem lists. initController builds the dialog and the search bar and starts the pager
 * and the switcher indicator at index 1. onResume and onPause pair the switcher receiver, and
 * onResume sets the active-screen flags in ActivityPrefs that onDestroy clears.
 */
package id.dorvetor.tell.ui.activity

import android.animation.LayoutTransition
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import id.dorvetor.tell.R
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.model2.TellSwitchItem
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.dialog.PostStoriesDialog
import id.dorvetor.tell.support.dialog.listener.SelectionCallback
import id.dorvetor.tell.support.pager.SliderPagerAdapter
import id.dorvetor.tell.support.view.KivoButtonSwitcher
import id.dorvetor.tell.support.view.KivoEditText
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.support.view.KivoViewPager
import id.dorvetor.tell.support.view.listener.IndexListener
import id.dorvetor.tell.ui.activity.content.StoryPresenter

class TellStoryContainerActivity : BaseActivity() {

    override fun getLayoutResId(): Int
        = R.layout.activity_story_container
    override fun createController(): ActivityController = StoryPresenter(this)
    private val controller: StoryPresenter
        get() = activityController as StoryPresenter

    lateinit var adapter: SliderPagerAdapter
    /**
     * The search bar starts collapsed; toggleSearch flips this flag, and updateSearchLayout turns
     * it into a height.
     */
    private var searchCollapsed = true
    /**
     * Created in initController, so onViewClicked can show it only after that method has run.
     */
    private lateinit var postStoriesDialog: PostStoriesDialog


    override fun initController() {
        super.initController()
        setupToolbar()
        findViewById<KivoTextView>(ViewIds.timeLineTitleNameTextView).text = getString(R.string.timeline)
        TellUtils.setOnClickListeners(
            this,
            findViewById<ImageView>(ViewIds.searchImageView),
            findViewById<ImageView>(ViewIds.timeLineAddPostImageView)
        )
        setupPostStoriesDialog()
        setupSearch()


        // The pager opens on item 1 and the switcher indicator is moved to index 1 of 3 to match;
        // that move is posted to the switcher's queue, so it runs after initController returns
        // rather than inside it.
        findViewById<KivoViewPager>(ViewIds.timeLineContentViewPager).currentItem = 1
        findViewById<KivoButtonSwitcher>(ViewIds.timeLineButtonSwitcher).post(object : Runnable {
            override fun run() {
                findViewById<KivoButtonSwitcher>(ViewIds.timeLineButtonSwitcher).moveIndicator(1, 3)
            }
        })
    }

    private fun setupPostStoriesDialog() {
        postStoriesDialog = PostStoriesDialog(this)
        postStoriesDialog.setListener(postStoriesListener)
    }


    private fun setupSearch() {

        findViewById<ImageView>(ViewIds.timeLineSearchImageView).visibility = View.VISIBLE
        TellUtils.setOnClickListeners(this, findViewById<ImageView>(ViewIds.timeLineSearchImageView))
        // A transition with CHANGING enabled on the search bar, so its height change animates. The
        // pager has none: the fragment library leaves pages added under one at alpha 0.
        val transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<ConstraintLayout>(ViewIds.timeLineSearchConstraintLayout).layoutTransition = transition

        // Search / done IME actions and the hardware enter key trigger the search
        findViewById<KivoEditText>(ViewIds.searchEditText).setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Returning true consumes the action so the field does not handle it itself;
                    // for a hardware enter key only the down event triggers a search, so the up
                    // event of the same press does not search again.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                        controller.searchStories()
                        return true
                    }
                    return false

                }
            }
        )


    }

    private fun toggleSearch() {
        // Each call flips the state and then syncs icon and height: the icon is blue while the bar
        // is collapsed and gray while it is open.
        searchCollapsed = !searchCollapsed

        findViewById<ImageView>(ViewIds.timeLineSearchImageView)
            .setImageResource(
                if (searchCollapsed)
                    R.drawable.ic_search_blue
                else
                    R.drawable.ic_search_gray
            )

        updateSearchLayout()


    }

    // A height of 0 hides the search bar, wrap content shows it
    private fun updateSearchLayout() {
        val params = findViewById<ConstraintLayout>(ViewIds.timeLineSearchConstraintLayout).layoutParams
        params.height = if (searchCollapsed) 0 else ConstraintLayout.LayoutParams.WRAP_CONTENT
        findViewById<ConstraintLayout>(ViewIds.timeLineSearchConstraintLayout).layoutParams = params
    }

    private val switcherListener = object : IndexListener {
        override fun onPositionChanged(position: Int) {
            // The position is shifted down by one before it reaches the controller, so position 1
            // becomes switchTo(0) and position 0 becomes switchTo(-1).
            controller.switchTo(position - 1)
        }
    }

    private val postStoriesListener = object : SelectionCallback {
        override fun onSelect(posting: String, private: Boolean) {
            // The dialog's text and private flag are handed to the controller unchanged.
            controller.submitStory(posting, private)
        }
    }

    fun setupViewPager(viewPagerList: List<TellSwitchItem>) {
        adapter = SliderPagerAdapter(supportFragmentManager, viewPagerList)
        // Keeps up to three pages on each side of the current one alive, so moving between tabs
        // does not recreate their fragments; the page listener is added before the adapter is set.
        findViewById<KivoViewPager>(ViewIds.timeLineContentViewPager).offscreenPageLimit = 3
        findViewById<KivoViewPager>(ViewIds.timeLineContentViewPager).setEnableToSwipe(true)
        findViewById<KivoViewPager>(ViewIds.timeLineContentViewPager).addOnPageChangeListener(pageChangeListener)
        findViewById<KivoViewPager>(ViewIds.timeLineContentViewPager).adapter = adapter

    }

    fun setupButtonSwitcher(switcherModelList: List<TellSwitchItem>) {
        findViewById<KivoButtonSwitcher>(ViewIds.timeLineButtonSwitcher)
            .setButtons(switcherModelList, this)
        findViewById<KivoButtonSwitcher>(ViewIds.timeLineButtonSwitcher)
            .setListener(switcherListener)
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Unlike the switcher path, the pager position reaches the controller unshifted.
            controller.selectTab(position)
        }
    }

    override fun onViewClicked(viewId: Int) {

        when (viewId) {

            // Each id here is registered for clicks through TellUtils.setOnClickListeners, in
            // initController or in setupSearch; searchImageView runs a search, while
            // timeLineSearchImageView only opens or closes the bar.
            R.id.searchImageView -> controller.searchStories()

            R.id.timeLineSearchImageView -> toggleSearch()

            R.id.timeLineAddPostImageView -> {
                postStoriesDialog.show()
            }
        }
    }


    // Results are forwarded to every hosted fragment
    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            // A result with null data is passed to none of the fragments; the check sits inside
            // the loop, so it applies the same way to each one.
            if (data != null) fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // An open search bar takes the first back press and closes; only a press with the bar
        // collapsed leaves the screen.
        if (!searchCollapsed) {
            toggleSearch()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setHomeActive(true) in onResume, so the flag is cleared only when the activity is
        // destroyed.
        ActivityPrefs.companion.setHomeActive(false)
        ActivityPrefs.companion.clearActivity()
    }
    override fun onPause() {
        super.onPause()
        // Paired with registerSwitcherReceiver in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        controller.unregisterSwitcherReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Records this screen by a fixed name string and marks home as active; onDestroy clears
        // both.
        ActivityPrefs.companion.setActiveActivity("TellStoryContainerActivity")
        ActivityPrefs.companion.setHomeActive(true)

        controller.registerSwitcherReceiver()
    }

    fun sendKeyToTopBroadcast() {
        // Sends a broadcast with the action button_switcher, set after construction, and with no
        // extras.
        val intent = Intent("key_to_top")
        intent.action = "button_switcher"
        sendBroadcast(intent)
    }


    fun resetButtonSwitcher() {
        findViewById<KivoButtonSwitcher>(ViewIds.timeLineButtonSwitcher).refresh()
    }
}
