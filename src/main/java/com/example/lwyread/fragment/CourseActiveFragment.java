/*
 * Lets the user enter an activation code for one course and sends it to doActive, together with
 * the stored user id and the course id from the arguments. A reply with code 0 locks the button
 * and shows a dialog. Confirming the dialog broadcasts the action CourseListFragment listens for,
 * so the list reloads its first page, and then closes the activity. Other replies and network
 * failures only show a toast and leave the button usable.
 */
package com.example.lwyread.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.bean.Active;
import com.example.lwyread.util.DialogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activates a course (args "id", "name") with a code through purchase/codeActive; on success the
 * course list is told to reload.
 */
public class CourseActiveFragment extends Fragment implements View.OnClickListener {

    private int mCourseId;
    private TextView mCourseName;
    private EditText mCode;
    private Button mActive;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_active, null);
        // The caller must pass the "id" and "name" arguments; getArguments() is read without a
        // null check.
        mCourseId = getArguments().getInt("id");
        mCourseName = (TextView) view.findViewById(R.id.tv_active_coursename);
        mCourseName.setText(getArguments().getString("name"));
        mCode = (EditText) view.findViewById(R.id.et_active_code);
        mActive = (Button) view.findViewById(R.id.btn_active_commit);
        mActive.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String code = mCode.getText().toString().trim();
        // The code is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (code.equals("")) {
            Global.showToast(getContext(), "请输入激活码");
            return;
        }
        // Without a stored login the id sent is -1.
        int uid = Global.getmIniUser(getContext()).getInt("Id", -1);
        // Ignoring taps until a reply arrives keeps a second request from going out; both
        // callbacks restore clicking.
        mActive.setClickable(false);
        Global.getHttpService().doActive(uid, mCourseId, code).enqueue(new Callback<Active>() {
            @Override
            public void onResponse(Call<Active> call, Response<Active> response) {
                mActive.setClickable(true);
                // A successful HTTP status alone is not enough: the body's code must also be 0,
                // otherwise the body's error text is shown.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    activeSuccess();
                } else if (response.isSuccessful()) {
                    Global.showToast(getContext(), "激活失败：" + response.body().getError());
                } else {
                    Global.showToast(getContext(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Active> call, Throwable t) {
                mActive.setClickable(true);
                Global.showToast(getContext(), "网络连接失败，请重试");
            }
        });
    }

    private void activeSuccess() {
        // The button is disabled, not only made unclickable, and nothing here enables it again, so
        // it stays off for the rest of this screen.
        mActive.setText("课件已激活");
        mActive.setEnabled(false);
        new DialogUtil().create(getContext(), "激活成功！", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //更新课程列表
                getActivity().sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
                // The broadcast is sent before finishing, while getActivity() still returns the
                // hosting activity.
                getActivity().finish();
            }
        }, false).show();
    }
}
