package id.dorvetor.tell.ads.listener;

/**
 * Told when an ad could not be loaded.
 */
public interface AdListener {
    void onLoadFailed();
}
