/*
 * Shows five text fields of one course's details, filled from a network request. onCreateView
 * inflates the layout, binds the five TextViews, puts them into mTexts in a fixed order, and then
 * starts an asynchronous request for the course whose id comes from the fragment's arguments. When
 * the reply succeeds with code 0, each returned item's value goes into the TextView at the same
 * index. So the order of items in the reply decides which field shows which value.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseDetailList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailTableFragment extends Fragment {
    private static final String TAG = "DETAIL_TABLE";
    /**
     * Holds the views in the order name, size, version, mtime, price; item i of the reply is
     * written into mTexts.get(i).
     */
    List<TextView> mTexts = new ArrayList<>();
    @BindView(R.id.tv_detailTable_name)
    TextView mName;
    @BindView(R.id.tv_detailTable_size)
    TextView mSize;
    @BindView(R.id.tv_detailTable_version)
    TextView mVersion;
    @BindView(R.id.tv_detailTable_mtime)
    TextView mMtime;
    @BindView(R.id.tv_detailTable_price)
    TextView mPrice;
    private CourseDetailList.ListItem[] mItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_course_detail_table, null, false);
        ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind, because before binding the five view fields are still
        // null.
        initList();
        initData();
        return view;
    }

    private void initList() {
        // mTexts is a field that outlives the view, so clearing it first keeps it at exactly five
        // entries when the view is created again.
        mTexts.clear();
        mTexts.add(mName);
        mTexts.add(mSize);
        mTexts.add(mVersion);
        mTexts.add(mMtime);
        mTexts.add(mPrice);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The course id is read from the "id" argument; Bundle.getInt gives 0 when the key is
        // absent.
        int id = bundle.getInt("id");
        Global.getHttpService().getCourseDetailList(id).enqueue(new Callback<CourseDetailList>() {
            @Override
            public void onResponse(Call<CourseDetailList> call, Response<CourseDetailList> response) {
                if (response.isSuccessful()) {
                    CourseDetailList courseDetail = response.body();
                    // Only a body code of 0 is treated as data; any other code leaves the fields
                    // as they are.
                    if (courseDetail.getCode() == 0) {
                        mItems = courseDetail.getData();
                        for (int i = 0; i < mItems.length; i++) {
                            mTexts.get(i).setText(mItems[i].getValue());
                            Log.e(TAG, mItems[i].getValue());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseDetailList> call, Throwable t) {

            }
        });
    }
}
