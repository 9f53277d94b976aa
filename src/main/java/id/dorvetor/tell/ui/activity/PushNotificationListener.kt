/*
 * Each change of a button's checked state is saved as the push-notification preference; this one
 * stateless object can serve any switch.
 */
package id.dorvetor.tell.ui.activity

import android.widget.CompoundButton
import id.dorvetor.tell.data.analytics.AppPreferences

internal object PushNotificationListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        AppPreferences.accessor.setPushNotifActive(isChecked)
    }
}
