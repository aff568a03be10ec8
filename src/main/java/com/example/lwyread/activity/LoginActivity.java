/*
 * Handles sign-in by username and password, by QQ or WeChat authorization through ShareSDK, or by
 * handing off to registration, and every path requires the agreement checkbox to be ticked first.
 * onClick picks a path. The password path checks the input and calls attemptLogin. The third-party
 * path calls authorize and continues in the onComplete, onError and onCancel callbacks. Both paths
 * end in doLoginCall, which sends a Retrofit request and, on success, stores the user fields in
 * the user SharedPreferences, sets a JPush alias, sends a course-list broadcast and returns
 * RESULT_OK with the name. loginType must be set before authorize, because onComplete reads it to
 * decide which profile fields to map.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.bean.Login;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.HttpThread;
import com.example.lwyread.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用于实现用户登陆功能。支持用户名及密码方式登陆，以及微信和QQ第三方登陆。
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        PlatformActionListener{

    private static final String TAG = "LoginActivity";
    /**
     * Passed to startActivityForResult for RegisterActivity, and onActivityResult acts only on
     * results carrying this code.
     */
    public static final int REQUEST_CODE_REGISTER = 1;  /* 启动注册 Activity */
    /**
     * The LOGIN_* values are stored in loginType, and onComplete compares against LOGIN_QQ and
     * LOGIN_WECHAT to choose how to read the platform's profile map.
     */
    public static final int LOGIN_NORMAL = 0;          /* 正常登陆类型 */
    public static final int LOGIN_QQ = 1;              /* QQ 快捷登陆 */
    public static final int LOGIN_WECHAT = 2;          /* 微信快捷登陆 */

    /**
     * These fields are filled by ButterKnife.bind in onCreate; several are looked up again with
     * findViewById afterwards, which returns the same views for the same ids.
     */
    @BindView(R.id.tv_common_title)
    TextView mTitle;                    /* 标题 */
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;                   /* ToolBar */
    @BindView(R.id.edtTxt_login_username)
    EditText mUserName;                 /* 用户名 */
    @BindView(R.id.edtTxt_login_passwd)
    EditText mPassword;                 /* 密码 */
    @BindView(R.id.btn_login_login)
    Button mLogin;                      /* 登陆 */
    @BindView(R.id.btn_login_qq)
    ImageButton mBtnQQ;                 /* QQ 登陆 */
    @BindView(R.id.btn_login_wechat)
    ImageButton mBtnWechat;             /* 微信登陆 */
    @BindView(R.id.tv_login_register)
    TextView mRegister;                 /* 注册 */

    /**
     * Must be checked before onClick runs any login or registration path.
     */
    @BindView(R.id.tv_perimit_check)
    CheckBox checkBox;//隐私协议checkBox
    @BindView(R.id.tv_perimit_user)
    TextView tvPermitUser;//隐私协议content

    /**
     * Filled from a successful login or registration and returned to the caller as the "name"
     * extra.
     */
    private String mName = null;          /* 登陆成功后返回的用户名 */
    private int mId = -1;                 /* 用户编号 */

    /**
     * Shown by attemptLogin before the request; dismissed in the onResponse and onFailure
     * callbacks of doLoginCall.
     */
    private LoadingDialog mWaitingDialog = null;
    /**
     * Written in onClick before each login starts; onComplete reads it afterwards.
     */
    private int loginType = LOGIN_NORMAL;

    /* 初始化 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView because the binding looks the views up in the inflated
        // layout; it also attaches the @OnClick handlers.
        ButterKnife.bind(this);

        mWaitingDialog = new LoadingDialog(this);
        // Not cancelable, so the back key does not close it; only the request callbacks dismiss
        // it.
        mWaitingDialog.setCancelable(false);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle(""); // 标题的文字需在setSupportActionBar之前，不然会无效
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("登 录");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left); // 设置导航图标
        //点击导航图标取消登陆并返回
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    setResult(RESULT_CANCELED, null);
                    finish();

                finish();
            }
        });
        mUserName = (EditText) findViewById(R.id.edtTxt_login_username);
        mPassword = (EditText) findViewById(R.id.edtTxt_login_passwd);


        mLogin = (Button) findViewById(R.id.btn_login_login);
        // setOnClickListener replaces the listener attached during binding, so login button clicks
        // reach onClick directly instead of through the binding's debouncing listener.
        mLogin.setOnClickListener(this);

        // Matched by stopSDK in onDestroy; authorize depends on the SDK being initialized here.
        ShareSDK.initSDK(this);

        // Turns the links in the agreement text into MyURLSpan so they open in-app pages.
        clickText(tvPermitUser);



    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread; it receives the HttpThread reply that updatePhone starts.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 129 is the code updatePhone passes to HttpThread; msg.obj is parsed as JSON and
                // its "data" string is shown. The activity finishes in both branches because
                // RESULT_OK was already set in doLoginCall.
                case 129: // 提交联系方式的返回结果
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Global.showToast(LoginActivity.this, jsonObject.getString("data"));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Global.showToast(LoginActivity.this, "联系方式提交失败");
                        finish(); // the login itself has succeeded
                    }
                    break;

            }
        }
    };


    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /* 检测用户名的合法性 */
    private boolean isUserNameValidate(String username) {
        // TODO 检测用户名的合法性
        return  true;
    }

    /* 检测密码合法性 */
    private boolean isPasswordValidate(String password) {
        // Accepts 6 to 20 characters inclusive: "abc12" (5) fails, "abc123" passes, 21 characters
        // fail, and an empty or null value fails through isEmpty.
        return TextUtils.isEmpty(password) || password.length() > 20 || password.length() < 6 ? false : true;
    }

    /* 登陆按钮按下的操作 */
    @OnClick({R.id.btn_login_qq, R.id.btn_login_wechat, R.id.btn_login_login, R.id.tv_login_register})
    @Override
    public void onClick(View v) {

        // When the box is unchecked, no path runs; a dialog asks the user to accept the
        // agreements, and its confirm handler has an empty body.
        if (checkBox.isChecked()) {
            switch (v.getId())
            {
                case R.id.btn_login_qq:
                    // Set before authorize because the platform answers later through onComplete,
                    // which needs to know the source.
                    loginType = LOGIN_QQ;
                    authorize(new QQ(this));
                    break;
                case R.id.btn_login_wechat:
                    loginType = LOGIN_WECHAT;
                    authorize(new Wechat(this));
                    break;
                case R.id.btn_login_login:
                    loginType = LOGIN_NORMAL;
                    String name = "";
                    String passwd = "";
                    EditText editText = null;

                    name = mUserName.getText().toString();
                    passwd = mPassword.getText().toString();
                    // Both checks run; if both fail, the password message and field are the ones
                    // used because they are assigned last. name doubles as the error text, but it
                    // reaches attemptLogin only when editText is still null, so it still holds the
                    // typed name.
                    if (!isUserNameValidate(name)) {
                        editText = mUserName;
                        name = "用户名格式不正确";
                    }
                    if (!isPasswordValidate(passwd)) {
                        editText = mPassword;
                        name = "密码6～20位";
                    }
                    if (editText != null) {
                        editText.requestFocus();
                        editText.setError(name);
                    } else {
                        attemptLogin(name, passwd);
                    }
                    break;
                case R.id.tv_login_register:
                    // The registration outcome comes back through onActivityResult.
                    startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
                    break;
            }
        } else {

            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.create(this, "请阅读并同意《用户协议》和《隐私政策》", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, false).show();
        }


    }

    /* 用户名及密码登陆 */
    private void attemptLogin(String name, String passwd) {
        // The password is sent under "key"; deviceid comes from the app preferences and is an
        // empty string when none is stored.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("key", passwd);
        params.put("deviceid", Global.getmIniApp(this).getString("DeviceId", ""));
        // Shown before enqueue so it covers the whole request; doLoginCall's callbacks close it.
        mWaitingDialog.show();
        doLoginCall(Global.getHttpService().getLoginResult(params));
    }

    /* 执行登陆请求并保存用户信息 */
    private void doLoginCall(Call<Login> loginCall) {

        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so the UI work below is allowed.
        loginCall.enqueue(new Callback<Login>() {

            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                mWaitingDialog.dismiss();
                // A non-2xx HTTP status shows the HTTP message and leaves the user on this screen.
                if (!response.isSuccessful()) {
                    mWaitingDialog.dismiss();
                    Global.showToast(LoginActivity.this, response.message());
                    return;
                }

                Login login = response.body();

                // Code 0 means success; any other code shows the server's error text. With a null
                // body, only the dismissal above takes effect.
                if (login != null) {
                    if (login.getCode() == 0) {
                        Login.LoginData data = login.getData();
                        SharedPreferences.Editor editor = Global.getmIniUser(LoginActivity.this).edit();

                        // getId is narrowed to int; the same value is stored as "Id", used for the
                        // alias and passed to updatePhoneDia.
                        int UserId = (int) data.getId();
                        String Token = data.getToken();


                        editor.putInt("Id", (int) data.getId());
                        editor.putString("Token", data.getToken());
                        editor.putString("Sex", String.valueOf(data.getSex()));
                        editor.putString("City", data.getCity());
                        editor.putString("Address", data.getAddress());
                        editor.putString("Name", data.getName());
                        editor.putLong("TransDate", data.getTransDate());
                        editor.putString("ChangeTime", String.valueOf(data.getChangetime()));
                        editor.putString("Phone", data.getPhone());
                        editor.putInt("Type", data.getType());
                        editor.putInt("download_permit",data.getDownload_permit());
                        // commit writes synchronously, so the stored user values exist before the
                        // broadcast below is sent.
                        editor.commit();

                        //JPush 别名
                        DecimalFormat df = new DecimalFormat("##00000000");
                        String TId = df.format(UserId);
                        JPushInterface.setAlias(LoginActivity.this, 1, TId);


                        //登陆广播 更新课程
                        Intent intent = new Intent("com.example.lwyread.minlanguage.courselist");
                        LoginActivity.this.sendBroadcast(intent);

                        // An empty server name is returned to the caller as the text "null".
                        mName = data.getName().isEmpty() ? "null" : data.getName();

                        Intent result = new Intent();
                        result.putExtra("name", mName);
                        setResult(RESULT_OK, result);
                        // For a first login that also registered the account, the activity stays
                        // open for the contact dialog and finishes later in mHandler case 129;
                        // otherwise it finishes now.
                        if (login.getData().getFirstloginAndRegister() == 1) {
                            updatePhoneDia(UserId, Token);
                            Global.showToast(LoginActivity.this, "注册登陆成功");
                        } else {
                            Global.showToast(LoginActivity.this, "登陆成功");
                            finish();
                        }

                    } else {
                        mWaitingDialog.dismiss();
                        Global.showToast(LoginActivity.this, "server: " + login.getError());
                    }
                }

            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                mWaitingDialog.dismiss();
                Global.showToast(LoginActivity.this, "网络错误");
            }
        });
    }

    /* 第三方登陆授权 */
    private void authorize(Platform plat) {
        // The listener must be attached before showUser so the results reach onComplete, onError
        // or onCancel.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        // Requests the account's profile; the result arrives asynchronously with
        // ACTION_USER_INFOR. If the platform already holds a valid authorization, it is removed
        // right after the request.
        plat.showUser(null);
        if(plat.isValid()) {
            plat.removeAccount();
        }
    }

    /* 第三方登陆成功后的操作 */
    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {

        // Only the user-info action continues to the server login; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            //获取用户信息成功，得到hashMap
            HashMap<String, Object> data = new HashMap<>();   /* 第三方用户数据 */

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

            Call<Login> loginCall = null;
            // QQ uses the PlatformDb user id as the identity and maps gender "男" to 1 and anything
            // else to 0, so "女" gives 0.
            if (loginType == LOGIN_QQ) {
                PlatformDb db = platform.getDb();
                loginCall = Global.getHttpService().getLoginResultThird(db.getUserId(),
                        Global.getmIniApp(this).getString("DeviceId", ""),
                        hashMap.get("gender").toString().equals("男") ? 1 : 0,
                        String.valueOf(hashMap.get("nickname")),
                        String.valueOf(hashMap.get("city")));
            } else if (loginType == LOGIN_WECHAT) {
                // WeChat uses "unionid" as the identity, and the numeric "sex" value is parsed
                // directly.
                loginCall = Global.getHttpService().getLoginResultThird(String.valueOf(hashMap.get("unionid")),
                        Global.getmIniApp(this).getString("DeviceId", ""),
                        Integer.parseInt(hashMap.get("sex").toString()),
                        String.valueOf(hashMap.get("nickname")),
                        String.valueOf(hashMap.get("city")));
            }
            // Both platforms then take the same path as the password login, including storing the
            // user and returning the result.
            doLoginCall(loginCall);
        }
    }

    /* 第三方登陆失败后的操作 */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // A toast appears only for user-info failures; the stack trace is printed for every
        // action.
        if (action == Platform.ACTION_USER_INFOR) {
            //获取用户资料失败
            Global.showToast(this, platform.getName() + "authorize failed!");
        }
        throwable.printStackTrace();
    }

    /* 第三方登陆取消操作 */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            //取消获取用户资料
            Global.showToast(this, platform.getName() + "authorize canceled!");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration is passed straight back to this activity's caller in the same
        // "name" extra form that doLoginCall uses.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                mName = data.getStringExtra("name").isEmpty() ? "null" : data.getStringExtra("name");
                Intent intent = new Intent();
                intent.putExtra("name", mName);
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Global.showToast(this,"取消操作");
            }
        }
    }

    //用于注册之后更新用户个人信息
    public void updatePhoneDia(int UserId, String Token) {

        // Asks for a contact value after a first-time login; the entry is sent through
        // updatePhone.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入您的联系方式，方便客服为您解决App使用中的问题");

        final EditText phoneEdit = new EditText(this);
        // No editor-action listener is attached, so the keyboard's action key does not submit the
        // entry.
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        phoneEdit.setSingleLine();
        phoneEdit.setHint("微信/QQ/手机号");
        phoneEdit.setHintTextColor(Color.LTGRAY);
        phoneEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(phoneEdit);
        // The positive button is given no listener here because the default behaviour would close
        // the dialog; it is replaced in onShow, once the button exists.
        builder.setPositiveButton("确定", null);
        final AlertDialog phoneDialog = builder.create();
        phoneDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 重设确定按钮的点击事件，输入不合法时不关闭对话框
                Button button = phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // Entries of three characters or fewer are rejected and the dialog stays
                        // open: "123" is refused and "1234" is sent.
                        if (phoneEdit.getText().toString().length() <= 3) {
                            Global.showToast(LoginActivity.this, "联系方式不能为空");
                        } else {
                            //向服务器提交手机号
                            updatePhone(phoneEdit.getText().toString(), UserId, Token);
                            phoneDialog.dismiss();
                        }
                    }
                });
            }
        });
        // After create, getWindow returns the dialog's window, so the gravity can be set before
        // show.
        phoneDialog.getWindow().setGravity(Gravity.CENTER);
        phoneDialog.show();
    }

    //向服务器提交手机号
    public void updatePhone(String phone, int UserId, String Token) {
        // Sends id, token and the contact value to "user/changePhone" on a new thread; the reply
        // comes back to mHandler with what 129.
        Map<String, Object> phonetoken = new HashMap<>();
        phonetoken.put("id", UserId);
        phonetoken.put("token", Token);
        phonetoken.put("phone", phone);

        Thread thread = new Thread(new HttpThread(mHandler, "user/changePhone", 129, phonetoken));
        thread.start();
    }


    public void clickText(TextView textView)//设置可点击超链接的TextView
    {
        // Setting a movement method lets the link spans receive clicks, and it also makes the
        // TextView keep its text in spannable form for the check below.
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
        textView.setTextSize(14);
        // Adds 2 px of extra spacing and multiplies the line spacing by 1.5.
        textView.setLineSpacing(2, 1.5f); // 设置间距
        textView.setPadding(20, 30, 20, 30); // 设置边距

        CharSequence charSequence = textView.getText(); // 获取text的值

        // Text that is not Spannable has no link spans to replace, so it is left unchanged.
        if (charSequence instanceof Spannable) { // 如果使用了Html或者markdown语义化应该设置为Spannable
            int end = charSequence.length(); // 获得text长度
            Spannable spannable = (Spannable) textView.getText(); // 变成Spannable实例
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class); // 转换成内置存在的URLSpan URLSpan是ClickableSpan的子类
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence); // 建立
            // 用自定义的MyURLSpan替换所有链接
            spannableStringBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                // Each MyURLSpan reuses the original link's start and end offsets and its URL
                // value.
                spannableStringBuilder.setSpan(new MyURLSpan(urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(spannableStringBuilder); // 设置SpannableStringBuilder
        }
    }

    /**
     * Sends the known link keys to PrivateRulesActivity with the page to show in the "link" extra;
     * clicks on any other key do nothing.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) { // 根据链接的url值打开用户协议或隐私政策
            // "link1" opens the user agreement page and "link2" the privacy policy page, as
            // PrivateRulesActivity's "link" extra.
            if(mUrl.equals("link1")){
                Intent intent=new Intent(LoginActivity.this,PrivateRulesActivity.class);
                intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/share/permitUse");
                startActivity(intent);
            }
            if(mUrl.equals("link2")){
                Intent intent=new Intent(LoginActivity.this,PrivateRulesActivity.class);
                intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/share/permitPrivte");
                startActivity(intent);
            }
        }
    }
}
