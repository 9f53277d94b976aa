/*
 * Builds a row of buttons from a list of TellSwitchItem entries and slides an indicator view under
 * the first entry whose isEnabled is true. setButtons stores the list and calls populateButtons,
 * which clears the container, adds one button per item sized from screen metrics, and then calls
 * highlightSelected, which calls moveIndicator. A tap only reports item.itemType to the listener,
 * so the indicator moves only when the caller passes updated items to setButtons or calls refresh.
 */
package id.dorvetor.tell.support.view

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import id.dorvetor.tell.R
import id.dorvetor.tell.model2.TellSwitchItem
import id.dorvetor.tell.support.view.listener.IndexListener

class KivoButtonSwitcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Assigned by setButtons. Because it is lateinit, reading it before then throws.
     */
    private lateinit var activity: Activity

    private var listener: IndexListener? = null

    private val buttonSwitcherIndicatorView: LinearLayout
        get() = findViewById(R.id.buttonSwitcherIndicatorView)

    private val buttonSwitcherContainerLinearLayout: LinearLayout
        get() = findViewById(R.id.buttonSwitcherContainerLinearLayout)

    private var buttonTitles: List<TellSwitchItem> = mutableListOf()

    private val activeBackground = R.drawable.button_switcher_background_active
    private val primaryColor = R.color.colorPrimary
    private val transparentColor = R.color.transparent_white

    /**
     * The layout is inflated first because the indicator lookup below only finds its view after
     * inflation.
     */
    init {
        initView()
        val layoutTransition = LayoutTransition()
        // CHANGING animates the indicator when moveIndicator changes its width and margin.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        buttonSwitcherIndicatorView.layoutTransition = layoutTransition
    }

    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.linear_layout_kivo_button_switcher, this, true)
    }

    private fun populateButtons() {

        // Clearing first stops repeated calls from stacking duplicate buttons.
        buttonSwitcherContainerLinearLayout.removeAllViews()

        buttonTitles.forEach { item ->
            val buttonByUser = KivoButton(context)
            val params = LinearLayout.LayoutParams(
                getWidthPerItem(),
                getHeightPerItem()
            )
            buttonByUser.text = item.title
            params.setMargins(2, 2, 2, 2)
            buttonByUser.layoutParams = params
            buttonByUser.setPadding(1, 1, 1,1)
            buttonByUser.textSize = getTextSize().toFloat()
            buttonByUser.textAlignment = View.TEXT_ALIGNMENT_CENTER
            buttonByUser.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            buttonByUser.layoutParams = params
            buttonByUser.setOnClickListener {
                // The listener is optional, so with none set a tap does nothing.
                listener?.onPositionChanged(item.itemType)
            }
            buttonSwitcherContainerLinearLayout.addView(buttonByUser)
        }
        highlightSelected()
    }

    /**
     * Only the first enabled item counts. If no item is enabled, or the list is empty, the
     * indicator stays where it was.
     */
    private fun highlightSelected() {
        for (index in 0 until buttonTitles.size) {
            val item = buttonTitles[index]
            if (item.isEnabled) {
                moveIndicator(index, buttonTitles.size)
                break
            }
        }
    }


    /**
     * Converts 30 dp to pixels, so a density of 3.0 gives 90 px.
     */
    private fun getHeightPerItem(): Int {
        val scale: Float = resources.displayMetrics.density
        val heightFloat = 30 * scale
        return heightFloat.toInt()
    }

    /**
     * Divides the pixel dimension by density, so 48 px at density 3.0 gives 16, which textSize
     * then reads as scaled pixels.
     */
    private fun getTextSize(): Int {
        val textSizeLarge = resources.getDimension(R.dimen.large_text)
        val scale: Float = resources.displayMetrics.density
        return (textSizeLarge / scale).toInt()
    }

    fun refresh() {
        populateButtons()
    }

    /**
     * Each button gets a third of half the screen width whatever the item count, so 1080 px gives
     * 540 / 3 = 180 px.
     */
    private fun getWidthPerItem(): Int {
        val width = resources.displayMetrics.widthPixels

        val ultimateWidth = (width * 0.5).toInt() / 3
        return ultimateWidth
    }


    /**
     * Uses the container's current width. With width 540, count 3 and position 1, the indicator is
     * 180 px wide with a 180 px left margin. Count must be non-zero.
     */
    fun moveIndicator(position: Int, count: Int) {
        val viewWidth = buttonSwitcherContainerLinearLayout.width

        val params = buttonSwitcherIndicatorView.layoutParams as LinearLayout.LayoutParams

        // Changes the width and left margin to the specified *pixels*
        params.width = (viewWidth / count)
        params.setMargins(position * viewWidth / count, 0, 0, 0)

        buttonSwitcherIndicatorView.layoutParams = params
    }

    fun setButtons(
        buttonTitle: List<TellSwitchItem>,
        activity: Activity
    ) {
        this.activity = activity
        this.buttonTitles = buttonTitle
        populateButtons()
    }

    fun setListener(listener: IndexListener) {
        this.listener = listener
    }
}
