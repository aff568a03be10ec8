/*
 * Collects a sign-up form, checks it, and sends it to the server's user/register path on a
 * separate thread. onClick calls getFormParams, which returns the request map, or returns null and
 * leaves a message in error. A non-null map shows a blocking progress dialog and starts an
 * HttpThread with handler and code 66. handler gets the reply, closes the dialog, and on code 0
 * saves the new user's id, token and profile to the user preferences. It then returns RESULT_OK
 * with the login name and finishes.
 */
package com.example.lwyread.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private TextView mTitle;

    //输入框
    private EditText mNickName;
    private EditText mLoginName;
    private EditText mSex;
    private EditText mBelongAddress;
    private EditText mCurAddress;
    private EditText mPasswd;
    private EditText mPasswdRepeat;
    private EditText mPhone;

    private Button mCommit;
    private TextView mToLogin;
    /**
     * Holds the message from the last failed getFormParams check. onClick shows it when the map is
     * null.
     */
    private String error;

    /**
     * Created for each submit. The user cannot cancel it, so only handler closes it.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("注 册");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNickName = (EditText) findViewById(R.id.edtTxt_reg_nickname);
        mLoginName =(EditText) findViewById(R.id.edtTxt_reg_loginName) ;
        mSex = (EditText) findViewById(R.id.edtTxt_reg_sex);
        mBelongAddress = (EditText) findViewById(R.id.edtTxt_reg_belongAddress);
        mCurAddress = (EditText) findViewById(R.id.edtTxt_reg_curAddress);
        mPhone = (EditText) findViewById(R.id.edtTxt_reg_curPhone);
        mPasswd = (EditText) findViewById(R.id.edtTxt_reg_passwd);
        mPasswdRepeat = (EditText) findViewById(R.id.edtTxt_reg_passwdRepeat);

        mCommit = (Button) findViewById(R.id.btn_reg_commit);
        mCommit.setOnClickListener(this);
        mToLogin = (TextView) findViewById(R.id.tv_reg_toLogin);
        mToLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_reg_commit:
                //点击注册按钮
                Map<String, Object> dataMap= getFormParams();
                if (dataMap!=null){
                    dialog=new ProgressDialog(RegisterActivity.this);
                    dialog.setCancelable(false);
                    dialog.setTitle("正在注册...");
                    dialog.show();
                    // The 66 here is the what value handleMessage matches, so the two must stay
                    // equal.
                    new Thread(new HttpThread(handler,"user/register",66,dataMap)).start();
                }
                else{
                    Global.showToast(RegisterActivity.this, error);
                }
                break;
            case R.id.tv_reg_toLogin:
                //点击去登陆
                this.finish();
                break;
        }
    }

    /**
     * Built as a field while the activity is created, so it runs on the main looper and may touch
     * views and the dialog. Messages with any other what value are ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==66) {
                try {
                    if (dialog!=null)
                        dialog.cancel();
                    // msg.obj is parsed as JSON text. A malformed reply, or a missing code, data,
                    // id, token or error, throws JSONException, which the catch turns into a
                    // failure toast.
                    JSONObject ret = new JSONObject(msg.obj.toString());
                    if (ret.getInt("code")==0){
                        JSONObject data=ret.getJSONObject("data");
                        SharedPreferences.Editor editor=Global.getmIniUser(RegisterActivity.this).edit();
                        // Only Id and Token come from the reply; the rest come from the form. Sex
                        // is stored as the text "1" for 男 and "0" for anything else, and Name
                        // holds the login name.
                        editor.putString("Phone", mPhone.getText().toString());
                        editor.putInt("Id", (Integer)data.get("id"));
                        editor.putString("Token", data.get("token").toString());
                        editor.putString("Sex", mSex.getText().toString().equals("男") ? "1" : "0");
                        editor.putString("City", mBelongAddress.getText().toString());
                        editor.putString("Address", mCurAddress.getText().toString());
                        editor.putString("Name", mLoginName.getText().toString());
                        // commit writes synchronously, so the values are on disk before finish and
                        // before the caller reads them.
                        editor.commit();
                        Global.showToast(RegisterActivity.this, "登陆成功");
                        Intent i = new  Intent();
                        i.putExtra("name", mLoginName.getText().toString());
                        // The caller gets the login name under "name" in the result intent.
                        RegisterActivity.this.setResult(Activity.RESULT_OK,i);
                        RegisterActivity.this.finish();
                    }
                    else{
                        Global.showToast(RegisterActivity.this, ret.getString("error"));
                        // A server refusal keeps the screen open so the form can be corrected and
                        // sent again.
                        setResult(Activity.RESULT_CANCELED,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.showToast(RegisterActivity.this, "注册失败");
                }
            }

        }
    };


    /**
     * Returns the request map, or null after setting error. The checks run in order, so the first
     * failing one sets the message: any empty field, then a password under 8 characters, then a
     * repeat that differs. Example: password "abc" with repeat "abd" reports the length error, not
     * the mismatch.
     */
    public Map<String ,Object> getFormParams(){

        Map<String, Object> dataMap = new HashMap<>();

        //获取用户输入的注册信息
        String nickName = mNickName.getText().toString();
        String loginNmae =mLoginName.getText().toString();
        String curAddress = mCurAddress.getText().toString();
        String belongAddress = mBelongAddress.getText().toString();
        String sex=mSex.getText().toString();
        String phone = mPhone.getText().toString();
        String passwd = mPasswd.getText().toString();
        String passwdRep = mPasswdRepeat.getText().toString();

        //判断输入是否为空
        if (nickName.isEmpty() || loginNmae.isEmpty() || curAddress.isEmpty() || belongAddress.isEmpty()
                || sex.isEmpty() || passwd.isEmpty() || passwdRep.isEmpty() || phone.isEmpty() ){
            error = "个人信息不完整！";
            return null;
        }

        //密码长度
        if (passwd.length() < 8){
            error = "密码太短,8个字符以上~";
            return null;
        }
        //判断两次输入密码是否一致
        if (!passwd.equals(passwdRep)){
            error = "密码不一致";
            return null;
        }

        //向服务器提交的信息，上述检测通过后
        dataMap.put("nickname", nickName); //昵称
        dataMap.put("lgnname", loginNmae); // 登陆名称
        dataMap.put("address", curAddress);//用户地址
        dataMap.put("city",belongAddress);//所在城市
        dataMap.put("phone",phone);//手机
        // Sent as the number 1 only when the text is exactly 男; any other text becomes 0.
        dataMap.put("sex",sex.equals("男")?1:0);//性别
        // The password goes out under "key" and is not saved to the preferences.
        dataMap.put("key", passwd);//密码
        return dataMap;
    }

}
