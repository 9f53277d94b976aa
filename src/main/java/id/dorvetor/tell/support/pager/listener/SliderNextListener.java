package id.dorvetor.tell.support.pager.listener;

/**
 * Called when the last intro page's next button is tapped.
 */
public interface SliderNextListener {
    void onNext();
}
