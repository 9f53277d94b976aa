package id.dorvetor.tell.support.base;

import id.dorvetor.tell.ads.AdsManager;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;

/**
 * Controller of one BaseActivity. Like Presenter for fragments, it counts the user's actions
 * toward the interstitial.
 */
public abstract class ActivityController {

    private final BaseActivity activity;
    private final Presenter.EmptyListener listener;

    public final BaseActivity getActivity() {
        return activity;
    }

    /**
     * Adds count to the stored counter. Once it reaches 60 the remainder is kept and an
     * interstitial is requested, so a stored 59 plus 2 leaves 1.
     */
    public final void addCount(int count) {
        int counter = ShareScreenPrefs.companion.getCounter() + count;
        ShareScreenPrefs.companion.setCounter(counter);
        if (counter >= 60) {
            ShareScreenPrefs.companion.setCounter(counter % 60);
            AdsManager.Companion.loadInterstitial(activity, listener);
        }
    }

    public ActivityController(BaseActivity activity) {
        this.activity = activity;
        this.listener = new Presenter.EmptyListener();
    }
}
