/*
 * Lists chat rooms, giving each ChatRoomModel one ChatViewHolder that is inflated from
 * adapter_chat_room and given the shared IndexListener.
 */
package id.dorvetor.tell.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.support.adapter.base.BaseLoadMoreAdapter;
import id.dorvetor.tell.support.adapter.listener.IndexListener;
import id.dorvetor.tell.support.viewholder.ChatViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ChatRoomAdapter extends BaseLoadMoreAdapter<ChatRoomModel> {
    
    private final List<ChatRoomModel> chatRooms;
    private final IndexListener listener;

    public ChatRoomAdapter(@NotNull List<ChatRoomModel> chatRoomList, @NotNull IndexListener listenerItem) {
        super(chatRoomList);
        
        chatRooms = chatRoomList;
        listener = listenerItem;
    }
    
    /**
     * Counts the rooms alone, so no row past the last room is reported and every bound position is
     * a valid index into chatRooms.
     */
    @Override
    public int getItemCount() {
        return chatRooms.size();
    }
    
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // Rows whose holder is not a ChatViewHolder are left as they were created.
        if (holder instanceof ChatViewHolder)
            ((ChatViewHolder) holder).bind(chatRooms.get(position), position);
    }
    
    @NotNull
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses this one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat_room, parent, false);
        return new ChatViewHolder(view, listener);
    }
}
