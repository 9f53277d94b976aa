/*
 * Callbacks for clearing, selecting, checking, toggling and deselecting comment items, each
 * passing the TellCommentModel involved except clear.
 */
package id.dorvetor.tell.support.adapter.listener;

import id.dorvetor.tell.model.TellCommentModel;

public interface ChatItemListener {
   void onClear();

   void onItemSelected(TellCommentModel model);

   void onItemChecked(TellCommentModel model, boolean checked);

   void onItemToggled(TellCommentModel model, boolean toggled);

   void onItemDeselected(TellCommentModel model);
}
