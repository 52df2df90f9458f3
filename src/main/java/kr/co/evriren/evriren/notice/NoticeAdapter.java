/*
 * RecyclerView adapter over a NoticeItem list that the caller owns. It binds title, date,
 * description and an optional image into notice_receive_row and reports row clicks through
 * OnItemClickListener. Each row animates the first time a position beyond all earlier ones is
 * bound. Rows bound before any scrolling pass their position to RecyclerAnimator as a stagger
 * index; once the list has been scrolled, new rows pass -1.
 */
package kr.co.evriren.evriren.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;

/**
 * 받은 알림 목록. 아직 보여준 적 없는 아래쪽 행은 나타날 때 애니메이션을 한다.
 */
public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so later changes to that list show
     * after a notify call.
     */
    private List<NoticeItem> items = new ArrayList<>();

    private OnItemClickListener itemClickListener;

    private int animationDelay = 1;

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate. It never moves
     * back, so rows at positions already passed do not animate again, even with new contents.
     */
    private int lastAnimatedPosition = -1;
    private boolean animateItems = true;

    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, NoticeItem obj, int position);
    }

    public NoticeAdapter(Context context, List<NoticeItem> items, int animationDelay) {
        this.items = items;
        this.context = context;
        this.animationDelay = animationDelay;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView desc;
        public ImageView image;
        public View lyt_parent;

        public NoticeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            desc = view.findViewById(R.id.desc);
            image = view.findViewById(R.id.image);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_receive_row, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NoticeViewHolder) {
            final NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
            final NoticeItem item = items.get(position);

            viewHolder.title.setText(item.title);
            viewHolder.date.setText(item.date);
            viewHolder.desc.setText(item.desc);

            // 이미지 주소가 없으면 이미지 영역을 숨긴다 (재사용되는 행이므로 매번 정한다)
            if (item.path != null) {
                viewHolder.image.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.path).placeholder(R.drawable.no_media).centerCrop().into(viewHolder.image);
            } else {
                // Clearing the Glide request stops a load started for this view's earlier row from
                // filling it after it is hidden.
                Glide.with(context).clear(viewHolder.image);
                viewHolder.image.setVisibility(View.GONE);
            }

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
        // 한 번이라도 스크롤하면 그 뒤로는 순차 지연 없이 애니메이션
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state change, including settling back to idle, turns staggering off for
                // good; nothing sets the flag back to true.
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
        // Example: the first layout binds 0 to 5, each animated with its own index; after a
        // scroll, binding 6 passes -1, and scrolling back to 3 animates nothing since 3 is not
        // above 6.
        if (position > lastAnimatedPosition) {
            int delayIndex = this.animateItems ? position : -1;
            RecyclerAnimator.animate(view, delayIndex, this.animationDelay);
            lastAnimatedPosition = position;
        }
    }
}
