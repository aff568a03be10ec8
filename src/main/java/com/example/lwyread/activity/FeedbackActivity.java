/*
 * Lets a signed-in user send a suggestion together with contact details. onCreate reads the user
 * id from the launching intent's "mid" extra and closes the screen if it is missing, then initView
 * sets up the toolbar, inputs and buttons. Pressing submit disables the button and shows a
 * progress dialog, checks the form with getFormParams, and posts it on a background HttpThread.
 * The reply comes back through mHandler as message 129, whose JSON "data" text is shown before the
 * screen closes. The history link opens FeddBackListActivity.
 */
package com.example.lwyread.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.util.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    private EditText mContact;
    private EditText mSuggestion;
    private Button mSubmit;

    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mTvHistory;

    /**
     * This holds the reason the last check failed. getFormParams sets it, and the submit listener
     * shows it when getFormParams returns null.
     */
    private String error = "";

    private ProgressDialog progressDialog;

    private int mid = -1;  //用户id
    /**
     * The handler is built while the activity is created on the main thread, so its messages run
     * there and may touch views. The value 129 matches the code passed to HttpThread on submit.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 129) {
                try {
                    // msg.obj must be JSON text with a "data" string; bad JSON or a missing key
                    // raises JSONException and goes to the catch.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    Global.showToast(FeedbackActivity.this, jsonObject.getString("data"));
                    hideProgressDialog(mSubmit);
                    FeedbackActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog(mSubmit);
                    Global.showToast(FeedbackActivity.this, "提交失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mid = getIntent().getIntExtra("mid",-1);
        // finish does not leave onCreate, so initView below still runs while the activity closes.
        if(mid == -1){
            Global.showToast(this,"您还未登录,请您先登录");
            FeedbackActivity.this.finish();
        }
        initView();
    }

    private void initView(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = (TextView)findViewById(R.id.tv_common_title);
        mTitle.setText("意见反馈");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left); //左边的返回图标
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContact = (EditText)findViewById(R.id.edtTxt_feedback_contact);
        mSuggestion = (EditText)findViewById(R.id.edtTxt_feedback_sugg);
        mSubmit = (Button)findViewById(R.id.btn_feedback_submit);
        mTvHistory = (TextView)findViewById(R.id.tv_feedback_history);
        mTvHistory.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedbackActivity.this, FeddBackListActivity.class));
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog and the disabled button come before validation, so every path that
                // fails must call hideProgressDialog to undo both.
                showProgressDialog("提示","正在提交意见......",mSubmit);
                Map<String, Object> params = getFormParams();
                if (params != null) {
                    new Thread(new HttpThread(mHandler, "suggestion/save", 129, params)).start();
                }else{
                    hideProgressDialog(mSubmit);
                    Global.showToast(FeedbackActivity.this, error);

                }
            }
        });
    }

    /**
     * 获取参数
     */
    private Map<String, Object> getFormParams() {
        // Contact is checked before the suggestion, so with both empty only the contact message is
        // shown. isEmpty checks only length, so text made only of spaces passes.
        Map<String, Object> params = new HashMap<String, Object>();
        String contact = mContact.getText().toString();
        String suggestion = mSuggestion.getText().toString();

        if (contact.isEmpty()) {
            error = "请让我们知道怎么联系到您。";
            return null;
        }
        if (suggestion.isEmpty()) {
            error = "亲,您真的不想说点儿什么吗?";
            return null;
        }
        // The user id comes from the launching intent, not from the form.
        params.put("mid",this.mid);
        params.put("contact", contact);
        params.put("suggestion", suggestion);
        return params;
    }


    public void showProgressDialog(String title, String message, Button btn) {
        // The first call creates the dialog with ProgressDialog.show as indeterminate and not
        // cancelable. Later calls reuse the same dialog and show it again.
        btn.setEnabled(false);// 禁用按钮，防止重复和多次提交
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, title, message,
                    true, false);
        else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    // 隐藏/关闭 提示对话框
    public void hideProgressDialog(Button btn) {
        // The button is enabled again even if the dialog was never shown.
        btn.setEnabled(true);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
