/*
 * Lists translation history entries in a ListView-style BaseAdapter. It reuses rows through a
 * ButterKnife-bound ViewHolder stored in the view's tag. getView cuts long question text down to a
 * short preview. The entry's question type then picks the title, whether the content is shown,
 * whether the document icon is shown and an ended or in-progress status.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.bean.TransHistoryResult;

import java.util.List;

public class TransHistoryAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "TransHistoryAdapter";
    private List<TransHistoryResult.TransHistoryItem> mData;
    private Context mContext;

    public TransHistoryAdapter(Context context, List<TransHistoryResult.TransHistoryItem> data) {
        mContext = context;
        mData = data;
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
        // Row ids come from the item's own id rather than its position.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflating with a null parent means the layout root gets no layout params from the
            // list.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trans_history, null);
            // The int id stored in the holder belongs to the item this row was first inflated for,
            // and later reuse of the row leaves it unchanged.
            view.setTag(new ViewHolder(view, (int) getItemId(position)));
        }

        TransHistoryResult.TransHistoryItem item = mData.get(position);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.tvTime.setText(item.getQstTime());


        //截断文本

        String content=item.getQstCon();

        if (content!=null){
            // Only CRLF pairs are removed before measuring, so a lone newline stays in the text.
            content=content.replaceAll("\r\n","");
            // A 12-character text becomes its first 7 characters plus "...", which is 10
            // characters. Text of 8 characters or fewer is shown whole.
            if (content.length()>8){
                content=content.substring(0,7)+"...";
            }
        }

        viewHolder.tvContent.setText(content);
        // Only types 0 and 4 show a status, and only type 0 hides the document icon; a reused row
        // starts as a new one.
        viewHolder.tvStatus.setText("");
        viewHolder.iv_trans_doc.setVisibility(View.VISIBLE);

        //设置消息标题
        if (item.getQstType() == -1) {
            // Type -1 keeps the truncated content visible and sets no status.
            viewHolder.tvTitle.setText("机器翻译");
            viewHolder.tvContent.setVisibility(View.VISIBLE);
        }

        // Each type is tested in a separate if, so only the one matching block changes the title
        // and visibility.
        if (item.getQstType() == 0) {
            viewHolder.tvTitle.setText("翻译错误反馈");
            viewHolder.iv_trans_doc.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            if (item.isEnd()){
                viewHolder.tvStatus.setText("结束");
            }else {
                viewHolder.tvStatus.setText("进行中");
            }
        }

        if (item.getQstType() == 1) {
            // Image and voice entries hide the content text entirely.
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.tvTitle.setText("图片");
        }

        if (item.getQstType() == 2) {
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.tvTitle.setText("语音");
        }

        if (item.getQstType() == 4){
            viewHolder.tvTitle.setText("文档翻译");
            viewHolder.tvContent.setVisibility(View.VISIBLE);

            // Document-translation rows replace the truncated text with a tag for the source kind.
            // A source type other than 0, 1 or 2 shows empty content.
            int type=item.getSrcType();
            String tag="";
            if (type==2){
               tag="[图片]";
            }else if (type==1){
                tag="[文字]";
            }else if (type==0){
                tag="[文档]";
            }

            viewHolder.tvContent.setText(tag);

            if (item.isEnd()){
                viewHolder.tvStatus.setText("结束");
            }else {
                viewHolder.tvStatus.setText("进行中");
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {



    }

    /**
     * ButterKnife fills the annotated views in the constructor, and the holder also keeps its root
     * view and the item id it was made with.
     */
    public class ViewHolder {
        @BindView(R.id.tv_msg_title)
        TextView tvTitle;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_status)
        TextView tvStatus;
        @BindView(R.id.iv_trans_doc)
        ImageView iv_trans_doc;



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
