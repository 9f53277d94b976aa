package id.dorvetor.tell.support.base;

import android.content.Context;

import id.dorvetor.tell.ads.AdsManager;
import id.dorvetor.tell.ads.listener.AdListener;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;

public abstract class Presenter {

    private BaseFragment fragment;
    private final EmptyListener listener;

    protected final BaseFragment getFragment() {
        return fragment;
    }

    public void onViewClicked(int viewId) {}

    /**
     * Adds one to the stored counter and then checks whether the threshold has been reached.
     */
    public final void incrementCounter() {
        int currentCounter = ShareScreenPrefs.companion.getCounter();
        currentCounter += 1;

        ShareScreenPrefs.companion.setCounter(currentCounter);

        showAdIfNeeded();
    }

    // once the counter reaches 60, keep the remainder and load an interstitial
    private void showAdIfNeeded() {
        // Example: a stored 59 becomes 60 after incrementCounter, and 60 % 60 resets it to 0. If
        // getContext() is null the counter is left at 60 or above, so the next increment tries again.
        if(ShareScreenPrefs.companion.getCounter() >= 60) {
            Context context = fragment.getContext();
            if (context != null) {
                int rest = ShareScreenPrefs.companion.getCounter() % 60;
                ShareScreenPrefs.companion.setCounter(rest);
                AdsManager.Companion.loadInterstitial(context, listener);
            }
        }
    }

    public static final class EmptyListener implements AdListener {

        EmptyListener() {
        }

        @Override
        public void onLoadFailed() {

        }
    }

    public Presenter(BaseFragment fragment) {
        this.fragment = fragment;
        this.listener = new EmptyListener();
    }
}
