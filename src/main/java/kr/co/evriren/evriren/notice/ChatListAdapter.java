/*
 * Binds a list of MessageData entries to conversation rows, each showing the message text, the
 * other party's ID and a round picture. The caller supplies the list and a delay value at
 * construction. Taps on a row go to an optional ChatClickListener with the row's item and
 * position. Rows animate in once each as they first bind; after any scroll state change is seen,
 * the animator gets -1 in place of the row's position.
 */
package kr.co.evriren.evriren.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageData> items = new ArrayList<>();

    private ChatClickListener itemClickListener;

    /**
     * Overwritten by the constructor, then passed unchanged to RecyclerAnimator for every animated
     * row.
     */
    private int animationDelay = 1;

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Cleared by the scroll listener added in onAttachedToRecyclerView and never set back to true.
     */
    private boolean animateItems = true;

    private Context context;

    public interface ChatClickListener {
        void onItemClick(View view, MessageData obj, int pos);
    }

    public ChatListAdapter(Context context, List<MessageData> items, int animationDelay) {
        this.items = items;
        this.context = context;
        this.animationDelay = animationDelay;
    }

    public void setOnItemClickListener(ChatClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView contents;
        public TextView nickname;
        public ImageView image;
        public View lyt_parent;

        public ChatViewHolder(View view) {
            super(view);
            contents = view.findViewById(R.id.contents);
            nickname = view.findViewById(R.id.nickname);
            image = view.findViewById(R.id.image);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chat_list_row, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChatViewHolder) {
            final ChatViewHolder viewHolder = (ChatViewHolder) holder;
            final MessageData item = items.get(position);

            viewHolder.contents.setText(item.getCONTENTS());
            // Shows the other party: when IS_SENDER is exactly "Y" the receiver's ID is used, and
            // for any other value, null included, the sender's ID is used.
            String receiver_id = ("Y".equals(item.getIS_SENDER())) ? item.getRECEIVE_USER_ID() : item.getSEND_USER_ID();
            // Strips every "※" character from the chosen ID before display.
            receiver_id = receiver_id.replace("※", "");
            viewHolder.nickname.setText(receiver_id);

            // PIC_PATH is appended to a fixed host prefix to form the image URL.
            ImageUtils.displayImageRound(context, viewHolder.image, ("https://www.noticehost.example" + item.getPIC_PATH()));

            viewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });

            animateItem(viewHolder.itemView, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state change, the first drag included, makes later rows pass -1 to the
                // animator instead of their position.
                animateItems = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void animateItem(View view, int position) {
        // Each position animates at most once: with rows 0–7 already animated, rebinding row 3
        // after scrolling back does nothing, while row 8 animates and becomes the new mark.
        if (position > lastAnimatedPosition) {
            int delayIndex = this.animateItems ? position : -1;
            RecyclerAnimator.animate(view, delayIndex, this.animationDelay);
            lastAnimatedPosition = position;
        }
    }
}
