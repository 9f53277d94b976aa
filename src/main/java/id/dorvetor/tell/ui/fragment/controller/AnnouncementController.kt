/*
 * Reads the announcement passed under "data" in the fragment arguments and binds it to
 * AnnouncementFragment during construction. When the image is tapped, it opens the announcement's
 * urlClick with an ACTION_VIEW intent.
 */
package id.dorvetor.tell.ui.fragment.controller

import android.content.Intent
import android.net.Uri
import id.dorvetor.tell.model.AnnouncementModel
import id.dorvetor.tell.support.base.BaseFragment
import id.dorvetor.tell.support.base.Presenter
import id.dorvetor.tell.ui.fragment.AnnouncementFragment

class AnnouncementController(fragment: BaseFragment) : Presenter(fragment) {
    /**
     * Starts as an empty model, so a fragment without arguments still binds. A bundle lacking
     * "data" leaves it null, and then nothing is bound.
     */
    private var announcement: AnnouncementModel? = AnnouncementModel()

    /**
     * Binding happens inside the constructor, so the fragment's views must already exist when the
     * presenter is created.
     */
    init {
        loadAnnouncement()
    }

    private fun loadAnnouncement() {
        fragment.arguments
        val arguments = fragment.arguments
        if (arguments != null) {
            arguments.getParcelable<AnnouncementModel>("data")
        }
        val bundle = fragment.arguments
        if (bundle != null) {
            announcement = bundle.getParcelable("data")
        }
        announcement?.let {
            announcementFragment.bindAnnouncement(it)
        }
    }

    private val announcementFragment: AnnouncementFragment
        get() = fragment as AnnouncementFragment

    /**
     * Opens whatever announcement was last read; with no announcement, the URI is parsed from
     * null.
     */
    fun openLink() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(announcement?.urlClick)
        fragment.startActivity(intent)
    }
}
