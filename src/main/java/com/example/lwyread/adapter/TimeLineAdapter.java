/*
 * Shows a workflow's task nodes as a RecyclerView timeline, with one row per WfTaskNode from the
 * list it is given. Each row is inflated from a caller-chosen layout, and ButterKnife binds its
 * views in the ViewHolder. onBindViewHolder reads string flags from the node's vars map and picks
 * a status icon and a short extra text from them. It also hides the left connector on the first
 * row and the right connector on the last row.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.bean.WfTaskNode;

import java.util.List;
import java.util.Map;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> {
    private Context mContext;
    private List<WfTaskNode> mData;
    private int mCurPosition;
    /**
     * Layout resource inflated for every row; it must hold the ids that the ViewHolder binds.
     */
    private int mItemLayout;

    public TimeLineAdapter(Context context, List<WfTaskNode> data, int itemLayout) {
        mContext = context;
        mData = data;
        mItemLayout = itemLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attach false gives the row the parent's layout params, while
        // RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WfTaskNode node = mData.get(position);

        holder.stepName.setText(node.getName());

        // getVars must return a map; every lookup below goes through it.
        Map<String, String> vars=node.getVars();

        String canTrans=vars.get("can_trans");
        String agree=vars.get("agree");
        String isPay=vars.get("is_pay");
        String time=vars.get("time");
        String price=vars.get("price");
        String option=vars.get("option");



        // Holders are reused, so the icon and extra text are reset here before any rule can apply.
        holder.imgStatus.setImageResource(R.drawable.icon_ok);
        // A node with none of can_trans, agree and is_pay shows no extra text.
        holder.stepOther.setText("");

        // A node with no end time gets the unknown icon unless a later flag rule replaces it.
        if (node.getEnd()==null){
            holder.imgStatus.setImageResource(R.drawable.icon_unknown);
        }

        // The flag blocks run in order and each one overwrites the last, so a node carrying both
        // agree and is_pay shows only the is_pay result.
        if(canTrans!=null){
            // can_trans with time "3" and price "50" shows the price-and-days text with the ok
            // icon. If either value is missing, the node shows the refusal text and the close
            // icon.
            if (time!=null&&price!=null){
                holder.imgStatus.setImageResource(R.drawable.icon_ok);
                holder.stepOther.setText("价格："+price+"元,时间:"+time+"天");
            }else {
                holder.stepOther.setText("拒绝翻译");
                holder.imgStatus.setImageResource(R.drawable.icon_close);
            }
        }

        if (agree!=null){
            // Only the exact string "0" counts as a refusal, and any other value takes the agree
            // branch.
            if (agree.equals("0")){
                holder.stepOther.setText("拒绝:"+option);
                holder.imgStatus.setImageResource(R.drawable.icon_close);
            }else {
                holder.imgStatus.setImageResource(R.drawable.icon_ok);
                holder.stepOther.setText("同意:"+option);
            }
        }

        if(isPay!=null){
            if (isPay.equals("0")){
                holder.stepOther.setText("失败");
                holder.imgStatus.setImageResource(R.drawable.icon_close);
            }else {
                holder.imgStatus.setImageResource(R.drawable.icon_ok);
                holder.stepOther.setText("成功");
            }
        }


        // The end value doubles as the shown time, and a node with no end shows an empty time.
        holder.stepTime.setText(node.getEnd()==null?"":node.getEnd());

        // With three rows, row 0 hides its left line and row 2 hides its right line. A single row
        // hides both.
        if (position == 0) {
            holder.lineLeft.setVisibility(View.INVISIBLE);
        } else {
            holder.lineLeft.setVisibility(View.VISIBLE);
        }
        if (position == mData.size() - 1) {
            holder.lineRight.setVisibility(View.INVISIBLE);
        } else {
            holder.lineRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * ButterKnife fills the annotated fields when the holder is constructed, so they are usable as
     * soon as onCreateViewHolder returns.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.stepName)
        TextView stepName;
        @BindView(R.id.stepOther)
        TextView stepOther;
        @BindView(R.id.stepTime)
        TextView stepTime;
        @BindView(R.id.line_left)
        View lineLeft;
        @BindView(R.id.line_right)
        View lineRight;
        @BindView(R.id.img_status)
        ImageView imgStatus;
        @BindView(R.id.viewStub)
        ViewStub viewStub;

        int pos;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }
}
