/*
 * Fills one chat room row of a RecyclerView and reports taps on it. bind stores the row's adapter
 * position and writes the room title, last message (or a placeholder), unread badge, relative time
 * and font weight into the item's KivoTextViews. The click listener, registered once in the
 * constructor, later passes that stored position to IndexListener.onIndexChanged. A tap before the
 * first bind reports 0, the field's default.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.support.adapter.listener.IndexListener;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.view.KivoTextView;
import kotlin.text.StringsKt;

public final class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set on every bind and read only by onClick, so it always holds the position of the item most
     * recently bound to this holder.
     */
    private int position;
    private final IndexListener listener;

    public ChatViewHolder(View view, IndexListener listener) {
        super(view);
        this.listener = listener;
        // The whole row is clickable, and this holder is its listener, so no per-bind listener
        // setup is needed.
        view.setOnClickListener(this);
    }

    public final void bind(ChatRoomModel model, int position) {

        // The index is captured at bind time; if items shift without a rebind, a tap reports the
        // old index.
        this.position = position;

        KivoTextView kivoTextView;
        String lastMessageText;

        ((KivoTextView) this.itemView.findViewById(R.id.adapterChatTitleTextView)).setText(model.getRoomName());

        ((KivoTextView) this.itemView.findViewById(R.id.adapterChatLastMessageTextView))
                .setText(model.getLastMessage());

        // The badge text is always the number, even when it is hidden: 3 gives "3" and visible, 0
        // gives "0" but INVISIBLE, which keeps its layout space.
        int unreadCount = model.getUnreadCount();
        String unreadCountText = "";
        if (unreadCount > 0) {
            unreadCountText = unreadCountText + model.getUnreadCount();
            kivoTextView = this.itemView.findViewById(R.id.adapterChatUnreadMessageCountTextView);
            kivoTextView.setVisibility(View.VISIBLE);
        } else {
            unreadCountText = unreadCountText + model.getUnreadCount();
            kivoTextView = this.itemView.findViewById(R.id.adapterChatUnreadMessageCountTextView);
            kivoTextView.setVisibility(View.INVISIBLE);
        }
        kivoTextView.setText(unreadCountText);

        // An empty last message shows a placeholder text instead
        if (StringsKt.equals(model.getLastMessage(), "", true)) {
            kivoTextView = this.itemView.findViewById(R.id.adapterChatLastMessageTextView);
            lastMessageText = this.itemView.getContext().getString(R.string.no_message_found);
        } else {
            kivoTextView = this.itemView.findViewById(R.id.adapterChatLastMessageTextView);
            lastMessageText = model.getLastMessage();
        }
        kivoTextView.setText(lastMessageText);

        // The time label is relative, computed by TellUtils.timeAgo from the room's millisecond
        // timestamp.
        TellUtils INSTANCE = TellUtils.INSTANCE;
        String timeAgo = INSTANCE.timeAgo(model.getTimeMillis());
        ((KivoTextView) this.itemView.findViewById(R.id.adapterChatTimeTextView)).setText(timeAgo);

        // Both branches set the font explicitly because recycled holders keep the previous row's
        // weight; the early return only skips the NORMAL reset below.
        if (model.isPinned()) {
            ((KivoTextView) this.itemView.findViewById(R.id.adapterChatLastMessageTextView)).setFontType(KivoTextView.FontType.BOLD);
            ((KivoTextView) this.itemView.findViewById(R.id.adapterChatTimeTextView)).setFontType(KivoTextView.FontType.BOLD);
            return;
        }
        ((KivoTextView) this.itemView.findViewById(R.id.adapterChatLastMessageTextView)).setFontType(KivoTextView.FontType.NORMAL);
        ((KivoTextView) this.itemView.findViewById(R.id.adapterChatTimeTextView)).setFontType(KivoTextView.FontType.NORMAL);

    }

    @Override
    public void onClick(View view) {
        listener.onIndexChanged(position);
    }
}
