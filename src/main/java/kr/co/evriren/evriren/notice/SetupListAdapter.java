/*
 * Shows settings rows, each a SetupItem's title and description, in one shared layout. The first
 * row alone also shows a push indicator whose checked or unchecked image follows the stored
 * "PushYn" preference at bind time. Taps on any row go to an optional SetupClickListener with the
 * item and its position; the adapter changes no setting itself, so row 0 shows a new preference
 * value only after it is bound again.
 */
package kr.co.evriren.evriren.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.AppHelper;

/**
 테이블 리스트 데이터 표시를 위한 adapter
 */
public class SetupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the list given to the constructor; the caller's list is read by position at bind
     * and click time.
     */
    private List<SetupItem> items = new ArrayList<>();

    private SetupClickListener itemClickListener;

    private Context context;

    public interface SetupClickListener {
        void onItemClick(View view, SetupItem obj, int pos);
    }

    public SetupListAdapter(Context context, List<SetupItem> items) {
        this.items = items;
        this.context = context;
    }

    //각 셀마다 클릭을 위해 구현
    public void setOnItemClickListener(SetupClickListener listener) {
        this.itemClickListener = listener;
    }

    //각 리스트의 셀의 레이아웃을 연결
    public class SetupViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView push;
        public LinearLayout layer_push;
        public View lyt_parent;

        public SetupViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            desc = view.findViewById(R.id.desc);
            push = view.findViewById(R.id.push);
            layer_push = view.findViewById(R.id.layer_push);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_main_setup, parent, false);
        return new SetupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SetupViewHolder) {
            final SetupViewHolder viewHolder = (SetupViewHolder) holder;
            final SetupItem item = items.get(position);

            //제목과 그에 따른 설명글을 연결
            viewHolder.title.setText(item.getTitle());
            viewHolder.desc.setText(item.getDesc());

            //푸시여부에 따라 체크 이미지를 변경
            if(position == 0) {
                viewHolder.layer_push.setVisibility(View.VISIBLE);

                // Only an exact "N" shows the unchecked image; any other stored value, null
                // included, shows checked.
                if(!"N".equals(AppHelper.GetSharedPreferences(context, "PushYn"))) {
                    viewHolder.push.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
                }else{
                    viewHolder.push.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
                }
            } else {
                // Holders are recycled, so a holder that last showed row 0 would otherwise keep
                // the indicator visible on another row.
                viewHolder.layer_push.setVisibility(View.GONE);
            }

            viewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is the one captured at bind time, and the item is read
                        // again from the list by it.
                        itemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
