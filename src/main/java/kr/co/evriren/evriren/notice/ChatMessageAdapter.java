/*
 * Shows a chat conversation, choosing one of two row layouts per message by whether the current
 * user sent it. Messages live in an internal list that starts empty; insertItem appends a new
 * message at the bottom, insertItemAll prepends an older batch at the top, and both notify the
 * exact range changed. Taps reach an optional ChatMessageClickListener with the message and its
 * bound position.
 */
package kr.co.evriren.evriren.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than viewTypeMe gets the other-party layout.
     */
    private final int viewTypeMe = 100;
    private final int viewTypeYou = 200;

    private List<ChatMessage> messages = new ArrayList<>();

    private ChatMessageClickListener itemClickListener;

    private Context context;

    public interface ChatMessageClickListener {
        void onItemClick(View view, ChatMessage obj, int pos);
    }

    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ChatMessageClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView text_content;
        public TextView text_time;
        public View lyt_parent;

        public ChatMessageViewHolder(View view) {
            super(view);
            text_content = view.findViewById(R.id.text_content);
            text_time = view.findViewById(R.id.text_time);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == viewTypeMe) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chatting_me, parent, false);
            vh = new ChatMessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chatting_you, parent, false);
            vh = new ChatMessageViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChatMessageViewHolder) {
            final ChatMessage message = messages.get(position);
            final ChatMessageViewHolder vItem = (ChatMessageViewHolder) holder;
            vItem.text_content.setText(message.getContent());
            vItem.text_time.setText(message.getDate());
            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, message, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (messages.get(position).isFromMe()) ? viewTypeMe : viewTypeYou;
    }

    public void insertItem(ChatMessage message) {
        messages.add(message);
        // The new message is last, so its index is the new count minus one: with 9 messages it
        // lands at index 9.
        notifyItemInserted(getItemCount() - 1);
    }

    // 옛날 글 목록 추가
    public void insertItemAll(List<ChatMessage> chatList) {
        // Inserting at index 0 keeps the batch's own order above the current messages: with 10
        // shown and 5 added, the batch takes 0–4 and the earlier ones move to 5–14.
        messages.addAll(0, chatList);
        notifyItemRangeInserted(0, chatList.size());
    }

    public void setItems(List<ChatMessage> m) {
        // Replaces the list reference without any notify call, so the caller must refresh the
        // view; later inserts change the list passed in.
        messages = m;
    }
}
