/*
 * Shows the logged-in user's profile, first from stored preferences and then refreshed from the
 * server's "user/info" reply. initData posts the id and token to an HttpThread, and the handler's
 * case 67, matching the code passed there, parses the JSON reply into the sex, city and address
 * views. The phone, address and password rows open dialog fragments that receive the id and token
 * in a Bundle. Logout and account deletion both confirm with a dialog and then call logoutThing,
 * which clears the local session and finishes with RESULT_OK. clickText rewrites the link spans in
 * the permit text so they open PrivateRulesActivity.
 */
package com.example.lwyread.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.fragment.ModifyAddressDialog;
import com.example.lwyread.fragment.ModifyPWDDialog;
import com.example.lwyread.fragment.ModifyPhoneDialog;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.HttpThread;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in initView, which onCreate runs before initData and before any click can reach
     * onClick, since both read the id and token from it.
     */
    private SharedPreferences mIni = null;
    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mNickName;
    private TextView mSex;
    private TextView mBelongAddress;
    private TextView mPhone;
    private TextView userDeleteTV;

    private TextView mPasswd;
    private TextView mCurAddress;
    private Button mLogout;

    /**
     * Filled in by ButterKnife.bind in onCreate, through the generated
     * PersonalActivity_ViewBinder.
     */
    @BindView(R.id.tv_perimit_user2)
    TextView tv_perimit_user2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        ButterKnife.bind(this);
        initView();
        initData();
        // Must follow ButterKnife.bind, because tv_perimit_user2 is null until binding has run.
        clickText(tv_perimit_user2);
    }

    private void initData() {
        Map<String, Object> map = new HashMap<>();

        map.put("id", mIni.getInt("Id", -1));
        map.put("token", mIni.getString("Token", null));
        // The handler's case 67 matches the message code passed here.
        new Thread(new HttpThread(handler, "user/info", 67, map)).start();
    }

    private void initView() {
        mIni = Global.getmIniUser(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("个人");
        mToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        ((View) mTitle.getParent()).setVisibility(View.GONE); // leaves the toolbar's own title the room
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow returns RESULT_CANCELED, while logout and a reply code of -1
                // return RESULT_OK, so the caller can tell them apart.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        mNickName = (TextView) findViewById(R.id.tv_personal_name);
        mNickName.setText(mIni.getString("Name", ""));
        mSex = (TextView) findViewById(R.id.tv_personal_sex);
        // "1" shows 男; any other stored value, including a missing one, shows 女.
        mSex.setText(
                (mIni.getString("Sex", "")).equals("1") ? "男" : "女"
        );

        mBelongAddress = (TextView) findViewById(R.id.tv_personal_belongAddress);
        mBelongAddress.setText(mIni.getString("City", ""));

        mCurAddress = (TextView) findViewById(R.id.tv_personal_curAddress);
        mCurAddress.setOnClickListener(this);

        mPhone = (TextView) findViewById(R.id.tv_personal_phone);
        mPhone.setOnClickListener(this);

        mPasswd = (TextView) findViewById(R.id.tv_personal_password);
        mPasswd.setOnClickListener(this);

        mLogout = (Button) findViewById(R.id.btn_personal_logout);
        mLogout.setOnClickListener(this);
        //注销按钮
        userDeleteTV = findViewById(R.id.tv_user_delete);
        userDeleteTV.setOnClickListener(this);
    }

    /**
     * Created on the main thread, so the reply is handled where views may be updated. A reply that
     * is not valid JSON, or lacks a field, ends in the failure toast in the catch block.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //user/info
                case 67:
                    try {
                        JSONObject jObj = new JSONObject(msg.obj.toString());
                        int code = jObj.getInt("code");

                        if (code == 0) {
                            //性别
                            mSex.setText(jObj.getJSONObject("data").getString("sex").equals("0") ? "女" : "男");
                            //城市
                            mBelongAddress.setText(jObj.getJSONObject("data").getString("city"));

                            //地址
                            mCurAddress.setText(jObj.getJSONObject("data").getString("address"));

                        } else if (code == -1) {
                            // Code -1 closes this screen with RESULT_OK; the toast is still shown
                            // with the finishing activity as context.
                            setResult(RESULT_OK, null);
                            finish();
                            Global.showToast(PersonalActivity.this, jObj.getString("error"));
                        } else {
                            Global.showToast(PersonalActivity.this, jObj.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Global.showToast(PersonalActivity.this, "获取用户信息失败");
                    }

                    break;

                default:

                    break;
            }
        }
    };

    @Override
    public void onClick(final View view) {
        // The id and token bundle is shared by all three dialogs; the phone and address dialogs
        // also get the currently stored value.
        Bundle bundle = new Bundle();
        bundle.putInt("id", mIni.getInt("Id", -1));
        bundle.putString("token", mIni.getString("Token", ""));

        switch (view.getId()) {
            case R.id.tv_personal_phone:
                ModifyPhoneDialog modifyPhoneDialog = new ModifyPhoneDialog();
                bundle.putString("phone", mIni.getString("Phone", ""));
                modifyPhoneDialog.setArguments(bundle);
                modifyPhoneDialog.show(getSupportFragmentManager(), "modifyPhone");
                break;

            case R.id.tv_personal_curAddress:
                ModifyAddressDialog modifyAddressDialog = new ModifyAddressDialog();
                bundle.putString("address", mIni.getString("Address", ""));
                modifyAddressDialog.setArguments(bundle);
                modifyAddressDialog.show(getSupportFragmentManager(), "modifyAddress");
                break;

            case R.id.tv_personal_password:
                ModifyPWDDialog modifyPWDDialog = new ModifyPWDDialog();
                modifyPWDDialog.setArguments(bundle);
                modifyPWDDialog.show(getSupportFragmentManager(), "modifyPWD");
                break;

            case R.id.btn_personal_logout:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("确认");
                builder.setMessage("确认退出登陆当前用户?");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton("退出登陆", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logoutThing();
                    }
                });
                builder.show();
                break;
            // The confirmation's action is the same logoutThing used by the logout button.
            case R.id.tv_user_delete:
                new DialogUtil()
                        .create(this,
                                "警告：点击确定将会删除该账号的所有数据，无法复原，请谨慎操作!!!",
                                "确认注销",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        logoutThing();
                                    }
                                }, true).show();
                break;

        }
    }

    /**
     * The alias is computed before the preferences are cleared, because clearing removes "Id".
     * DecimalFormat "##00000000" keeps at least eight digits: id 42 becomes 10000042, giving
     * "10000042", and the -1 default becomes 9999999, giving "09999999".
     */
    public void logoutThing(){
        int id = mIni.getInt("Id", -1);
        JPushInterface.setAlias(this, 1, new DecimalFormat("##00000000").format(id + 10000000));

        // commit writes synchronously, so the cleared session is already stored when the broadcast
        // goes out.
        mIni.edit().clear().commit();
        Global.stopClients();
        sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
        // ShareSDK is initialized before the QQ and Wechat platforms are created, so their
        // removeAccount calls can run; onDestroy stops it again.
        ShareSDK.initSDK(this);
        Platform qq = new QQ(PersonalActivity.this);
        qq.removeAccount();//清除第三方登录状态
        Platform weixin = new Wechat(PersonalActivity.this);
        weixin.removeAccount();//清除第三方登录状态
        setResult(RESULT_OK, null);
        finish();
    }

    protected void onDestroy() {
        ShareSDK.stopSDK(getApplicationContext());
        super.onDestroy();
    }

    // 链接点击限制
    public void clickText(TextView textView) {
        // LinkMovementMethod is what routes taps on the text to the spans' onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextSize(14);
        textView.setLineSpacing(2, 1.5F);
        textView.setPadding(20, 30, 20, 30);
        CharSequence text = textView.getText();
        // Only Spannable text, which is text that already carries spans, is rewritten; plain text
        // keeps only the size, spacing and padding set above.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();

            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // clearSpans removes every span from the copy, including any styling, and only the URL
            // ranges get a new span, each at the same start and end as its URLSpan.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();

            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    //设置可以点击的内容
    private class MyURLSpan extends ClickableSpan {
        /**
         * The raw URL string of the replaced span. Only the values "link1" and "link2" lead
         * anywhere.
         */
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Each value opens PrivateRulesActivity with a different server page in the "link"
            // extra; any other value does nothing on click.
            if (mUrl.equals("link1")) {
                Intent intent = new Intent(PersonalActivity.this, PrivateRulesActivity.class);
                intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/share/permitUse");
                startActivity(intent);
            }
            if (mUrl.equals("link2")) {
                Intent intent = new Intent(PersonalActivity.this, PrivateRulesActivity.class);
                intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/share/permitPrivte");
                startActivity(intent);
            }

        }
    }


}
