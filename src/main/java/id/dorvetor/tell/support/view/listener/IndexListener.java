package id.dorvetor.tell.support.view.listener;

/**
 * Callback that receives a new index.
 */
public interface IndexListener {
    /**
     * Called with the index the position has just changed to.
     */
    void onPositionChanged(int newIndex);
}
