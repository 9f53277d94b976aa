/*
 * Shows the maintenance layout with an ActivityPresenter and closes the screen when the back
 * button text is tapped.
 */
package id.dorvetor.tell.ui.activity;

import android.view.View;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.ui.activity.content.ActivityPresenter;

import java.util.HashMap;

public final class TellMaintenanceActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected void onViewClicked(int id) {
        super.onViewClicked(id);
        // Calls finish() directly rather than onBackPressed().
        if (id == R.id.backButtonTextView) {
            finish();
        }
    }

    /**
     * Builds the id-to-View map on first use; a missing id stores null and is looked up again on
     * the next call.
     */
    @Override
    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void initController() {
        super.initController();
        // The back button is passed to TellUtils.setOnClickListeners after the base setup;
        // onViewClicked reacts to its id.
        TellUtils.INSTANCE.setOnClickListeners(this, findCachedView(R.id.backButtonTextView));
    }

    @Override
    protected ActivityController createController() {
        return new ActivityPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_maintenance;
    }
}
