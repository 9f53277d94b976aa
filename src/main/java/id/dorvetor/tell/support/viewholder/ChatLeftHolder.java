/*
 * Binds one ChatModel to a chat row built from the adapterChatLeft views: the message text, a
 * timestamp whose format depends on the message age, and a long-press handler on the message. The
 * long press passes the position and model captured at bind time to the ChatMessageListener given
 * to the constructor. The holder keeps the last bound model in a public field.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.support.adapter.listener.ChatMessageListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;

import java.util.Date;

public final class ChatLeftHolder extends RecyclerView.ViewHolder {
   /**
    * Replaced on every bind, so it always matches the row currently shown.
    */
   public ChatModel model;
   private final ChatMessageListener listener;
   private final View view;

   public final ChatModel getModel() {
      return this.model;
   }

   public final ChatMessageListener getListener() {
      return this.listener;
   }

   public final void bind(final ChatModel model, final int position) {
      this.model = model;
      KivoTextView textView = (KivoTextView)this.view.findViewById(R.id.adapterChatLeftMessageTextView);
      textView.setText(model.getMessage());
      // messages younger than one day only show the time
      if(((new Date()).getTime() - model.getTimeMillis() < (long)86400000)) {
         textView = (KivoTextView)this.view.findViewById(R.id.adapterChatLeftTimeTextView);
         textView.setText(TellUtils.INSTANCE.formatDate("HH:mm", model.getTimeMillis()));
      } else {
         textView = (KivoTextView)this.view.findViewById(R.id.adapterChatLeftTimeTextView);
         textView.setText(TellUtils.INSTANCE.formatDate("dd MMM HH:mm", model.getTimeMillis()));
      }

      KivoTextView messageTextView = (KivoTextView)this.view.findViewById(R.id.adapterChatLeftMessageTextView);
      // A new listener is built on each bind so the captured position and model belong to the
      // current item, not to an earlier one bound to this recycled view.
      View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
         @Override
         public final boolean onLongClick(View it) {
            ChatLeftHolder.this.getListener().onMessageLongClick(position, model);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
         }
      };
      messageTextView.setOnLongClickListener(longClickListener);
   }

   public ChatLeftHolder(View view, ChatMessageListener listener) {
      super(view);
      this.view = view;
      this.listener = listener;
   }
}
