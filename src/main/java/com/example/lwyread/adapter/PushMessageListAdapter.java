package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.bean.PushMessageResult;

import java.util.List;

/**
 * Message centre rows: title, content and time, with a red dot while the message is unread.
 */
public class PushMessageListAdapter extends BaseAdapter {
    private List<PushMessageResult.PushMessageItem> mData;
    private LayoutInflater mInflater;

    public PushMessageListAdapter(Context context, List<PushMessageResult.PushMessageItem> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushMessageResult.PushMessageItem item = mData.get(position);
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_push_message, parent, false);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.item = item;
        holder.mTitle.setText(item.getTitle());
        holder.mContent.setText(item.getContent());
        holder.mTime.setText(item.getTime());
        holder.mRedPoint.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Row tag; the activity hides the dot on a tap before the server is told.
     */
    public static class ViewHolder {
        TextView mTitle, mContent, mTime;
        View mRedPoint;
        PushMessageResult.PushMessageItem item;

        ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.tv_push_title);
            mContent = (TextView) view.findViewById(R.id.tv_push_content);
            mTime = (TextView) view.findViewById(R.id.tv_push_time);
            mRedPoint = view.findViewById(R.id.v_push_red_point);
        }

        public void hindeRedPoint() {
            mRedPoint.setVisibility(View.GONE);
            // Kept on the item too, so a recycled row does not show the dot again.
            item.setRead(true);
        }
    }
}
