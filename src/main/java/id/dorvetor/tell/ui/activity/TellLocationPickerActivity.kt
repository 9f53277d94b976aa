/*
 * Lets the user pick a location on a map hosted in a fragment and passes the resulting address to
 * a LocationPresenter, imported here under the alias TellLocationPickerController. The map work
 * lives in MapLocationHelper, and the activity forwards start, stop, activity results and
 * permission results to it. initMapsManager must have run before any of those callbacks, because
 * mapsManager is lateinit and throws while unset. A location update and a tap on the done button
 * both end in controller.showAddress, while a reset from the helper shows a permission-denied
 * toast and ends picking.
 */
package id.dorvetor.tell.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import id.dorvetor.tell.R
import id.dorvetor.tell.ads.MapLocationHelper
import id.dorvetor.tell.ads.listener.CoordinateListener
import id.dorvetor.tell.support.base.ActivityController
import id.dorvetor.tell.support.base.BaseActivity
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.support.view.KivoTextView
import id.dorvetor.tell.ui.activity.content.LocationPresenter as TellLocationPickerController

class TellLocationPickerActivity : BaseActivity() {

    /**
     * Assigned only in initMapsManager. Every lifecycle forward below depends on that call having
     * happened first.
     */
    lateinit var mapsManager: MapLocationHelper

    /**
     * Base handling runs first. Only the done button is handled here, and the address is read from
     * the helper at the moment of the tap.
     */
    override fun onViewClicked(id: Int) {
        super.onViewClicked(id)
        if (id == R.id.locationDoneFloatingActionButton) {
            controller.showAddress(mapsManager.getAddress())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mapsManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Forwards permission results so the helper can act on the grant results of any permission
     * request it made.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mapsManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * connect and disconnect are paired with onStart and onStop, so the helper is connected only
     * while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        mapsManager.connect()
    }

    override fun onStop() {
        super.onStop()
        mapsManager.disconnect()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_location_picker
    }

    override fun initController() {
        super.initController()

        setupToolbar()

        findViewById<KivoTextView>(R.id.toolbarTitleTextView).setText(getString(R.string.location))

        // Only the done button goes through TellUtils. The back icon gets its own listener in
        // setBackButtonVisible.
        TellUtils.setOnClickListeners(this, *arrayOf<View>(findViewById<FloatingActionButton>(R.id.locationDoneFloatingActionButton)))
    }

    override fun createController(): ActivityController {
        return TellLocationPickerController(this)
    }

    private val controller: TellLocationPickerController
        get() = activityController as TellLocationPickerController

    /**
     * When visible, the back icon calls finish directly and bypasses the controller. When hidden,
     * INVISIBLE keeps its space in the toolbar.
     */
    fun setBackButtonVisible(visible: Boolean) {
        if (visible) {
            findViewById<ImageView>(R.id.toolbarBackImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.toolbarBackImageView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        } else {
            findViewById<ImageView>(R.id.toolbarBackImageView).visibility = View.INVISIBLE
        }
    }

    fun initMapsManager() {
        mapsManager = MapLocationHelper(this, R.id.locationPickerFragment)
        // The listener is set before checkLocationSettings and setMyLocationEnabled, so it is
        // already in place when those calls run.
        mapsManager.setMapsManagerListener(object : CoordinateListener {
            override fun onReset() {
                Toast.makeText(applicationContext,
                        getString(R.string.error_permission_denied),
                        Toast.LENGTH_SHORT).show()
                // The base controller is read here but its value is not used
                activityController
                controller.finishPicking()
            }

            // Latitude and longitude are ignored here. Only the resolved address string reaches
            // the controller.
            override fun onLocationChanged(latitude: Double, longitude: Double, finalAddress: String) {
                activityController
                controller.showAddress(finalAddress)
            }

        })
        mapsManager.checkLocationSettings()
        mapsManager.setMyLocationEnabled(true)
    }
}
