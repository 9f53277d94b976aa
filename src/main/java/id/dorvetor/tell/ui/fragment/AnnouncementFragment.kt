/*
 * Shows one announcement as an optional image, a title and a message. The content comes from
 * AnnouncementController, which createPresenter supplies and which calls bindAnnouncement while it
 * is being constructed. A tap on the image is passed back to the controller's openLink. Views that
 * shared base-class helpers need are found through a per-fragment id-to-view cache, which is
 * emptied when the view is destroyed.
 */
package id.dorvetor.tell.ui.fragment

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import id.dorvetor.tell.R.id as ViewIds
import id.dorvetor.tell.R
import id.dorvetor.tell.model.AnnouncementModel
import id.dorvetor.tell.support.base.BaseFragment
import id.dorvetor.tell.support.base.Presenter
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.fragment.controller.AnnouncementController
import java.util.HashMap

class AnnouncementFragment : BaseFragment() {

    private val announcementController: AnnouncementController
        get() = presenter as AnnouncementController

    override fun createPresenter(): Presenter {
        return AnnouncementController(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_announcement
    }

    fun bindAnnouncement(model: AnnouncementModel) {
        // An empty urlImage hides the image and skips both the Picasso load and the click
        // listener.
        if (model.urlImage.equals("", ignoreCase = true)) {
            fragmentView.findViewById<ImageView>(ViewIds.announcementImageView).visibility =
                View.GONE
        } else {
            fragmentView.findViewById<ImageView>(ViewIds.announcementImageView).visibility =
                View.VISIBLE
            Picasso.get().load(model.urlImage)
                .into(fragmentView.findViewById<ImageView>(ViewIds.announcementImageView))
            fragmentView.findViewById<ImageView>(ViewIds.announcementImageView).setOnClickListener {
                // Taps are ignored while presenter is null, because the cast in
                // announcementController would fail on null.
                if (presenter != null) {
                    announcementController.openLink()
                }
            }
        }
        fragmentView.findViewById<KivoTextView>(ViewIds.announcementTitleTextView).setText(
            model.title
        )
        fragmentView.findViewById<KivoTextView>(ViewIds.announcementDescriptionTextView)
            .setText(model.message)
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    // Looks up views by id once and keeps them until the view is destroyed
    override fun findViewCached(viewId: Int): View? {
        // The map is created on the first lookup and afterwards is only cleared, never reset to
        // null.
        if (viewCache == null) viewCache =
            HashMap()
        var view = viewCache!![viewId]
        // A missing entry, or an id the layout does not contain, is looked up again on the next
        // call instead of being treated as a hit.
        if (view == null) {
            // With no view, before creation or after destruction, the method returns null and
            // caches nothing.
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Clearing here stops views from the destroyed hierarchy from being returned once a new view
     * is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
