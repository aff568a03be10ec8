/*
 * Lists saved image history entries in a grid and returns the chosen one to the calling activity.
 * onCreateView first sizes each cell from the screen width. initData then reads every History row
 * with question type 2 into mData, and the inner adapter draws each row by loading its source as a
 * remote image. A tap packs that row's four fields into a Bundle, sets it under "history" as the
 * activity's OK result, and finishes the activity.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class HistoryImgFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "HistoryImgFragment";
    /**
     * The question type stored in History rows for image entries; the text and voice pages use 1
     * and 3.
     */
    private static final int QSTTYPE_IMG = 2;
    private GridView mGridView;
    private LayoutInflater mInflater;
    private List<History> mData;
    /**
     * These defaults are replaced in onCreateView before the adapter reads them.
     */
    int mWidth = 150;
    int mHeight = 100;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_img, container, false);
        //计算图片宽度
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The screen width less 50 pixels, split into two columns. For example, a 1080-pixel
        // screen gives (1080-50)/2 = 515 wide and 515/2 = 257 high, since integer division drops
        // the remainder.
        mWidth = (outMetrics.widthPixels - 50) / 2;
        mHeight = mWidth / 2;

        mInflater = inflater;
        initData(view);
        return view;

    }

    private void initData(View view) {
        mGridView = (GridView) view.findViewById(R.id.gv_history_img);
        mGridView.setOnItemClickListener(this);
        mGridView.setColumnWidth(3);
        //读数据库
        DBHelper.init(getContext());
        QueryBuilder<History> qb = DBHelper.getInstance().getHistoryDao().queryBuilder();
        qb.where(HistoryDao.Properties.QstType.eq(QSTTYPE_IMG));
        // The query runs once per view creation, so rows saved later appear only when the view is
        // built again.
        mData = qb.list();
        MyAdapter adapter = new MyAdapter();
        mGridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle = new Bundle();
        // Position i indexes mData directly, the same list the adapter counts and returns from
        // getItem.
        History history = mData.get(i);
        bundle.putInt("qstType", history.getQstType());
        bundle.putString("source", history.getSource());
        bundle.putString("target", history.getTarget());
        bundle.putInt("aswType", history.getAswType());
        Intent intent = new Intent();
        // The bundle is attached under "history" with RESULT_OK, and finishing right away returns
        // it to the activity that started this one.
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
            return mData.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Cells are plain ImageViews created in code at the computed size. The holder stored
            // in the tag lets a recycled cell skip this setup.
            if (view == null) {
                viewHolder = new ViewHolder();
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
                viewHolder.iv = imageView;
                view = imageView;
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The image address is the row's source appended to a fixed base address. It is loaded
            // asynchronously each time a cell is bound, including recycled cells.
            Global.showAsynImage(getContext(), "http://cdn.example/" + mData.get(i).getSource(), viewHolder.iv);
            return view;
        }

        class ViewHolder {
            ImageView iv;
        }
    }
}
