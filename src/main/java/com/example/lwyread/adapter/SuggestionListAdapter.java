/*
 * Supplies a ListView-style list of user suggestions, each row showing the text, its time and
 * either a waiting note or the staff reply with its reply time. Row views are recycled through
 * their tag, which holds a ViewHolder whose fields ButterKnife fills, and getItemId returns each
 * item's own id rather than its position.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.bean.SuggestionResult;

import java.util.List;

public class SuggestionListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<SuggestionResult.SuggestionItem> mData;
    private static final String TAG = "SuggestionListAdapter";

    public SuggestionListAdapter(Context mContext, List<SuggestionResult.SuggestionItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
        // Returns the item's own id, so ids follow the data and not the row position.
        return mData.get(position).getId();
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a newly inflated view gets a holder; a recycled view reuses the holder stored in
        // its tag.
        if (converView == null) {
            converView = LayoutInflater.from(mContext).inflate(R.layout.item_suggestion, null);
            holder = new ViewHolder(converView, (int) getItemId(position));
            converView.setTag(holder);
        }
        SuggestionResult.SuggestionItem item = mData.get(position);
        holder = (ViewHolder) converView.getTag();
        // Two full-width spaces are prefixed as a first-line indent, as the reply text below also
        // does.
        holder.tvContent.setText("　　" + item.getSuggestion());
        holder.tvTime.setText(item.getTime());
        // State 0 shows the waiting note and clears the reply time so a recycled row does not keep
        // another item's time.
        if (item.getState() == 0) {
            holder.tvReplyMsg.setText("　　等待客服回复。");
            holder.tv_reply_time.setText("");
        }
        // State 1 shows the staff reply and its time.
        if (item.getState() == 1) {
            holder.tv_reply_time.setText(item.getReply_time());
            holder.tvReplyMsg.setText("　　客服回复：" + item.getReply());
        }
        return converView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fields are filled by ButterKnife.bind through the binding class, which writes them directly,
     * so they must not be private; mId is the id of the item whose row first created this holder.
     */
    class ViewHolder {

        @BindView(R.id.tv_content) TextView tvContent;
        @BindView(R.id.tv_time) TextView tvTime;
        @BindView(R.id.tv_reply_msg) TextView tvReplyMsg;
        @BindView(R.id.tv_reply_time) TextView tv_reply_time;
        View mView;
        int mId;

        public ViewHolder(View view, int id) {
            mView = view;
            mId = id;
            ButterKnife.bind(this, mView);
        }

        public int getId() {
            return mId;
        }
    }

}
