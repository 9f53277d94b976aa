/*
 * Adds nothing to ActivityController; it only passes the activity to the parent constructor.
 */
package id.dorvetor.tell.ui.activity.content;

import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;

public final class ActivityPresenter extends ActivityController {
    public ActivityPresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }
}
