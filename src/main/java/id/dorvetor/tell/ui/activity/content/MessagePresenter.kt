/*
 * Reads the launching intent's "type" extra once, at construction, and shows the matching message
 * screen inside the host activity. For "deleted" or "announcement", with case ignored, it copies
 * the "data", "message" and "title" extras into a fragment's arguments. It then places that
 * fragment in messageFrameLayout and sets the toolbar title to the matching string. An intent
 * without "type" finishes the activity straight away.
 */
package id.dorvetor.tell.ui.activity.content

import android.os.Bundle
import id.dorvetor.tell.R
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.TellMessageActivity
import id.dorvetor.tell.ui.fragment.AnnouncementFragment
import id.dorvetor.tell.ui.fragment.DeletedStoryFragment

class MessagePresenter(activity: BaseActivity) : ActivityController(activity) {
    private var messageType = ""

    init {
        showMessageFromIntent()
    }

    private fun showMessageFromIntent() {
        if (activity.intent.hasExtra("type")) {
            messageType = activity.intent.getStringExtra("type")
            // Any other type value leaves the frame empty and the activity open.
            if (messageType.equals("deleted", true)) {
                val bundle = Bundle()
                bundle.putParcelable("data", activity.intent.getParcelableExtra("data"))
                bundle.putString("message", activity.intent.getStringExtra("message"))
                bundle.putString("title", activity.intent.getStringExtra("title"))
                val fragment = DeletedStoryFragment()
                fragment.arguments = bundle
                castedActivity.replaceFragment(R.id.messageFrameLayout, fragment, null)
                val textView = castedActivity.findViewById<KivoTextView>(R.id.toolbarTitleTextView)
                textView.text = activity.getString(R.string.notification)
            } else if (messageType.equals("announcement", true)) {
                val bundle = Bundle()
                bundle.putParcelable("data", activity.intent.getParcelableExtra("data"))
                bundle.putString("message", activity.intent.getStringExtra("message"))
                bundle.putString("title", activity.intent.getStringExtra("title"))
                val fragment = AnnouncementFragment()
                fragment.arguments = bundle
                castedActivity.replaceFragment(R.id.messageFrameLayout, fragment, null)
                val textView = castedActivity.findViewById<KivoTextView>(R.id.toolbarTitleTextView)
                textView.text = activity.getString(R.string.announcement)
            }
        } else {
            activity.finish()
        }
    }

    /**
     * Throws ClassCastException if the host is not a TellMessageActivity.
     */
    private val castedActivity: TellMessageActivity
        get() = activity as TellMessageActivity
}
