/*
 * Adds a love-click callback for a row position to index-change notification.
 */
package id.dorvetor.tell.support.adapter.listener;

public interface BookmarkListener extends IndexListener {
   void onLoveClick(int position);
}
