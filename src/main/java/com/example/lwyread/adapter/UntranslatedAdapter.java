/*
 * Lists untranslated questions in a BaseAdapter. Each row shows the asker, the time and a tip
 * chosen by question type. The row's TextViews are found once and cached in a ViewHolder kept in
 * the view's tag, so recycled rows skip the lookups.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.bean.Untranslated;

import java.util.List;

public class UntranslatedAdapter extends BaseAdapter {
    private List<Untranslated.Data> mData;
    private Context mContext;
    private LayoutInflater mInflater;

    public UntranslatedAdapter(List<Untranslated.Data> data, Context context) {
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Untranslated.Data item = mData.get(position);
        View view = convertView;

        if (null == view) {
            // The row is inflated with no parent, so its root gets no layout params from the list.
            view = mInflater.inflate(R.layout.item_untranslated, null);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mUser.setText(item.getQstName());
        holder.mTime.setText(item.getQstTime());

        // Type 0 shows the question text itself, and types 1 and 2 show fixed tags. Any other type
        // leaves mTips with whatever the reused row held.
        switch (item.getQstType()) {
            case 0:
                holder.mTips.setText(item.getQstCon());
                break;
            case 1:
                holder.mTips.setText("[图片]");
                break;
            case 2:
                holder.mTips.setText("[音频]");
                break;
        }

        return view;
    }

    class ViewHolder {
        TextView mTips, mUser, mTime;

        public ViewHolder(View view) {
            mTips = (TextView) view.findViewById(R.id.tv_untrans_tips);
            mUser = (TextView) view.findViewById(R.id.tv_untrans_user);
            mTime = (TextView) view.findViewById(R.id.tv_untrans_time);
        }
    }
}
