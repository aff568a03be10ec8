/*
 * Backs a ListView of message items, each showing a title, a message text, an icon and a delete
 * action. Tapping the delete action reports the row position to the registered OnDeleteListioner.
 * The adapter removes nothing itself, so the listener owner must change the list and redraw it.
 * The delete flag is kept separate from the rows and can be set and read by the owner.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.Interface.OnDeleteListioner;
import com.example.lwyread.R;
import com.example.lwyread.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The empty ArrayList here is replaced by the constructor's list. The adapter then reads the
     * caller's list directly.
     */
    private List<MessageFragment.MessageItem> mList = new ArrayList<>();
    private OnDeleteListioner mOnDeleteListioner;
    private boolean delete=false;
    public MsgAdapter(Context c, List<MessageFragment.MessageItem> list) {
        mContext = c;
        mList = list;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
        mOnDeleteListioner = onDeleteListioner;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final MessageFragment.MessageItem msg = mList.get(pos);
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is inflated with a null parent, so the parent's layout params are not
            // applied to the row root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_msgItem_title);
            holder.mDeleteAction = (TextView) convertView.findViewById(R.id.tv_msgItem_delete);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_msgItem_icon);
            holder.mMsg = (TextView) convertView.findViewById(R.id.tv_msgItem_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener is made on every bind and captures this bind's final pos, so a recycled
        // row reports its current position.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the tap is ignored.
                if (mOnDeleteListioner != null) {
                    mOnDeleteListioner.onDelete(pos);
                }
            }
        };
        holder.mDeleteAction.setOnClickListener(listener);
        holder.mTitle.setText(msg.getTitle());
        holder.mMsg.setText(msg.getMsg());
        holder.mIcon.setImageResource(msg.getIcon());
        // The message id is kept on the holder next to the views and is not used anywhere in this
        // class.
        holder.mId = msg.getId();
        return convertView;
    }

    public static class ViewHolder {
        public TextView mTitle;
        public TextView mMsg;
        public ImageView mIcon;
        public TextView mDeleteAction;
        public int mId;
    }
}
