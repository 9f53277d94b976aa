/*
 * Shows a chat conversation. Messages whose sender matches the user id in AppPreferences get a
 * right-side bubble, and all others get a left-side bubble. getItemViewType picks the type for
 * each row, and createItemViewHolder inflates the matching layout and passes the shared
 * ChatMessageListener to the holder. onBindViewHolder then hands the message and its position to
 * that holder. Index messages.size() is left to the superclass and is never bound here.
 */
package id.dorvetor.tell.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.support.adapter.base.LoadMoreAdapter;
import id.dorvetor.tell.support.adapter.listener.ChatMessageListener;
import id.dorvetor.tell.support.viewholder.ChatLeftHolder;
import id.dorvetor.tell.support.viewholder.ChatRightHolder;

import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class ChatMessageAdapter extends LoadMoreAdapter<ChatModel> {
    
    /**
     * The same list object given to the superclass constructor; positions index it directly, and
     * index messages.size() has no message behind it.
     */
    private final List<ChatModel> messages;
    private final ChatMessageListener listener;

    public ChatMessageAdapter(@NotNull List<ChatModel> messages, @NotNull ChatMessageListener listenerItem) {
        super(messages);
        
        this.messages = messages;
        listener = listenerItem;
    }

    @Override
    public int getItemViewType(int position) {
        // No message exists at this index, so its type comes from the superclass instead of the
        // sender check, which would otherwise read past the end of the list.
        if (position == messages.size())
            return super.getItemViewType(position);
        
        // 20: right-side bubble, 21: left-side bubble
        if (StringsKt.equals(messages.get(position).getSender(), AppPreferences.accessor.getIdUser(), true))
            return 20;
        else if (!StringsKt.equals(messages.get(position).getSender(), AppPreferences.accessor.getIdUser(), true))
            return 21;

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The extra row has no message, so binding stops before messages.get would go out of
        // range.
        if (position == messages.size())
            return;

        if (holder instanceof ChatRightHolder) {
            ((ChatRightHolder) holder).bind(messages.get(position), position);
        } else if (holder instanceof ChatLeftHolder) {
            ((ChatLeftHolder) holder).bind(messages.get(position), position);
        }
    }

    @NotNull
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 20: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_right, parent, false);
                return new ChatRightHolder(view, listener);
            }
            // Every type other than 20 lands here, including 21, so only messages whose sender
            // equals the stored user id, ignoring case, get the right-side layout.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_left, parent, false);
                return new ChatLeftHolder(view, listener);
            }
        }
    }
    
    /**
     * Has no members and a private constructor; the companion field below holds its only instance.
     */
    public static final class ChatMessageAdapterCompanion {
        private ChatMessageAdapterCompanion() {
        }
    }
    
    public static final ChatMessageAdapterCompanion companion = new ChatMessageAdapterCompanion();
}
