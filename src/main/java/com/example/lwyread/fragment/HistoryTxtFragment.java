/*
 * Lists saved text history entries and returns the chosen one to the calling activity. initData
 * reads History rows with question type 1 into mData and copies each row's source string into
 * mSources at the same index. The adapter shows mSources.get(i), while a click reads the full row
 * from mData.get(i). A click packs qstType, source, target and aswType into a Bundle, sets it
 * under "history" as the activity's OK result, and finishes the activity.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class HistoryTxtFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "HistoryTxtFragment";
    private static final int QSTTYPE_TXT = 1;
    private ListView mListView;
    private LayoutInflater mInflater;
    /**
     * Parallel to mData: mSources.get(i) is the source of mData.get(i), and both are filled
     * together in initData.
     */
    private List<String> mSources;
    private List<History> mData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_txt, container, false);
        // Kept so the adapter can inflate list rows later.
        mInflater = inflater;
        initData(view);
        return view;
    }

    private void initData(View view) {
        //读数据库
        DBHelper.init(getContext());
        QueryBuilder<History> qb = DBHelper.getInstance().getHistoryDao().queryBuilder();
        // Only rows with question type 1 are shown here; the image and voice pages use 2 and 3.
        qb.where(HistoryDao.Properties.QstType.eq(QSTTYPE_TXT));
        mData = qb.list();
        mSources = new ArrayList<>();
        // An empty query result leaves both lists empty, and the ListView then shows no rows.
        for (int i = 0; i < mData.size(); i++) {
            mSources.add(mData.get(i).getSource());
        }

        mListView = (ListView) view.findViewById(R.id.lv_history_txt);
        mListView.setOnItemClickListener(this);
        MyAdapter adapter = new MyAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle = new Bundle();
        History history = mData.get(i);
        bundle.putInt("qstType", history.getQstType());
        bundle.putString("source", history.getSource());
        bundle.putString("target", history.getTarget());
        bundle.putInt("aswType", history.getAswType());
        Intent intent = new Intent();
        // The result carries the bundle under "history" with RESULT_OK; finish hands it back to
        // the activity that started this one.
        getActivity().setResult(Activity.RESULT_OK, intent.putExtra("history", bundle));
        getActivity().finish();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the database id of the History entry at that position.
            return mData.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated and its TextView found only once; recycled rows reach that
            // TextView again through the ViewHolder kept in the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_history_txt, null);
                viewHolder.tv = (TextView) view.findViewById(R.id.tv_historyItem_source);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv.setText((mSources.get(i)));
            return view;
        }
        class ViewHolder{
            TextView tv;
        }
    }
}
