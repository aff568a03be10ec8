/*
 * Shows the user's machine-translation expiry and manual-translation count, lists the purchasable
 * plans as radio buttons, and sells the chosen plan through Alipay or WeChat. initData loads the
 * price list off the main thread and builds the radio group from it. It also asks the server for
 * the latest translation data, which transdateUpdate saves and displays. The pay button opens
 * selectMethod, which sets mChannel and starts one of two charge requests; both need mGroup and
 * mPrices, so they refuse to run until the price list has arrived. Alipay results come back
 * through mHandler, while WeChat results are read in onResume from the static SysConfig.wpayStatus
 * flag; both lead to paySuccess or payCancel.
 */
package com.example.lwyread.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.bean.PriceList;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.pay.APay.PayResult;
import com.example.lwyread.pay.WPay.WPayResult;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.SysConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "PayActivity";
    /**
     * User preferences holding "Id", "Token" and "TransDate". The field is assigned in initData,
     * so every method that reads it must run after onCreate.
     */
    private SharedPreferences mIni;

    private Toolbar mTooolbar;

    private ImageView mAlipay;//支付宝
    private ImageView mWeixin;//微信支付


    private LinearLayout mContainer;
    private Button mPay;

    private TextView mNum;
    private TextView mDue;
    private TextView mTitle;
    private TextView mMode;

    private RadioGroup mGroup;
    /**
     * Kept in step with the radio group by onCheckedChanged; the payment methods read the checked
     * button straight from mGroup.
     */
    private int mCheckedId = 0;
    private String mCheckedText;

    /**
     * Position of the checked button inside mGroup, used as an index into mPrices. This is valid
     * because addRadioGroup adds exactly one button per price, in array order.
     */
    private int mIndex;
    /**
     * Channel string sent to the charge request, "alipay" or "wx"; initView sets the default and
     * selectMethod overwrites it.
     */
    private String mChannel = "";

    /**
     * Stays null until the price list response arrives; addRadioGroup returns early while it is
     * null, so mGroup is also still null.
     */
    private PriceList.Data[] mPrices;

    /**
     * Created and registered in onCreate; the WeChat payment path sends its PayReq through this
     * instance.
     */
    private IWXAPI msgApi;


    //APay
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Current time in milliseconds followed by the user id: time 1000 and id 42 give "100042", and
     * with no stored id the -1 default gives "1000-1".
     */
    private String mOrderNo;
    private String mMethod;

    /**
     * Created during construction on the main thread, so the Alipay result posted from the
     * background payment thread is handled on the UI thread, where toasts and dialogs may be
     * shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {//支付宝支付结果

                    // msg.obj is the map returned by payV2. Every status other than "9000",
                    // including a user cancel, goes to payCancel.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        paySuccess();

                    } else {
                        payCancel();
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        initData();
        // Must exist before the user can choose WeChat, because getChargeAndPayPetaWpay calls
        // msgApi.sendReq. It is registered with the same app id string it was created with.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initData() {
        mIni = Global.getmIniUser(this);

        // The list is fetched on the io scheduler and delivered on the main thread, so
        // addRadioGroup can add views. onError is empty, so after a failure mGroup stays null and
        // the pay button only shows the retry toast.
        Global.getHttpService()
                .getPriceList(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PriceList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PriceList priceList) {
                        mPrices = priceList.getData();
                        addRadioGroup();
                    }
                });
        // Runs after mIni is assigned above, because transdateUpdate reads the user id from it.
        transdateUpdate();
    }

    private void initView() {
        mTooolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mTooolbar.setTitle("");
        setSupportActionBar(mTooolbar);

        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("购买翻译服务");
        mTooolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mTooolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A local copy is needed because the field mIni is only assigned later, in initData.
        // TransDate is stored in seconds and multiplied by 1000 for formatDateTime; a missing
        // value formats as time zero.
        SharedPreferences mIni = Global.getmIniUser(this);
        mDue = (TextView) findViewById(R.id.tv_pay_due);
        mDue.setText("机器翻译时间:"
                + DateUtils.formatDateTime(this, mIni.getLong("TransDate", 0) * 1000, DateUtils.FORMAT_SHOW_YEAR));

        mNum = (TextView) findViewById(R.id.tv_pay_num);
        mNum.setText("人工翻译条数:" + 0);

        // Defaults only; selectMethod overwrites both before each charge request.
        mChannel = "alipay";
        mMethod = "支付宝";

        mContainer = (LinearLayout) findViewById(R.id.lnrLyt_pay_modeContainer);

        mPay = (Button) findViewById(R.id.btn_pay_commit);
        mPay.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_pay_commit:
                selectMethod();
                break;
        }
    }

    /**
     * Item 0 of R.array.payMethod picks Alipay and item 1 picks WeChat; any other position, or
     * cancelling the dialog, starts nothing.
     */
    public void selectMethod() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                        getResources().getStringArray(R.array.payMethod)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            mChannel = "alipay";
                            mMethod = "支付宝";
                            getChargeAndPayPeta();
                        } else if (which == 1) {
                            mChannel = "wx";
                            mMethod = "微信支付";
                            getChargeAndPayPetaWpay();
                        }

                    }
                });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.create().show();
    }


    /**
     * The WeChat result is seen here when the activity returns to the foreground. Setting the flag
     * back to -1 makes each result show its dialog only once, and because the first branch resets
     * it, the second cannot also fire in the same pass.
     */
    protected void onResume() {
        super.onResume();
        if (SysConfig.wpayStatus == 1) {
            paySuccess();
            SysConfig.wpayStatus = -1;
        }
        if (SysConfig.wpayStatus == 0) {
            payCancel();
            SysConfig.wpayStatus = -1;
        }
    }


    /**
     * A null mGroup means the price list has not loaded yet, so there is no plan to charge. The
     * button stays unclickable until the request's callback runs.
     */
    private void getChargeAndPayPeta() {
        if (mGroup == null) {
            Global.showToast(this, "请联网后重试！");
            return;
        }
        mPay.setClickable(false);
        mOrderNo = String.valueOf(System.currentTimeMillis()) + mIni.getInt("Id", -1);
        mIndex = mGroup.indexOfChild(mGroup.findViewById(mGroup.getCheckedRadioButtonId()));


        // The scalars converter delivers the body as a raw String, which is passed unchanged to
        // PayTask as the signed order info. This path builds its own Retrofit client instead of
        // using Global.getHttpService.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://203.0.113.10:8080/MinLanApp/")
                .build();
        IHttpService httpService = retrofit.create(IHttpService.class);

        // The request sends the channel, the id of the selected plan, the user id, and the token
        // ("" when none is stored).
        Call<String> call = httpService.getPayChargePeta(mChannel,
                mPrices[mIndex].getId(),
                mIni.getInt("Id", -1),
                mIni.getString("Token", ""));

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The button is re-enabled first, so a later retry is possible whatever the
                // outcome.
                mPay.setClickable(true);
                if (response.isSuccessful()) {
                    final String orderInfo = response.body();

                    // payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
                    // its result map is handed to mHandler rather than touching views here.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask对象
                            PayTask alipay = new PayTask(PayActivity.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    return;
                } else {
                    // A non-2xx response starts no payment and shows only the HTTP message.
                    Global.showToast(PayActivity.this, "PayActivity" + response.message().toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mPay.setClickable(true);
                Global.showToast(PayActivity.this, t.toString());
            }
        });
    }

    private void getChargeAndPayPetaWpay() {
        if (mGroup == null) {
            Global.showToast(this, "请联网后重试！");
            return;
        }
        mPay.setClickable(false);
        mOrderNo = String.valueOf(System.currentTimeMillis()) + mIni.getInt("Id", -1);
        mIndex = mGroup.indexOfChild(mGroup.findViewById(mGroup.getCheckedRadioButtonId()));


        // This path uses the shared Global service, whose call returns a parsed WPayResult instead
        // of a string.
        Call<WPayResult> call = Global.getHttpService()
                .getchargePetaWeiXin(mChannel,
                        mPrices[mIndex].getId(),
                        mIni.getInt("Id", -1),
                        mIni.getString("Token", ""));
        call.enqueue(new Callback<WPayResult>() {
            @Override
            public void onResponse(Call<WPayResult> call, Response<WPayResult> response) {
                mPay.setClickable(true);
                if (response.isSuccessful()) {
                    WPayResult payResult = response.body();
                    WPayResult body = response.body();
                    // The PayReq fields are copied from the server's prepay response, except
                    // packageValue, which is the fixed "Sign=WXPay". A non-2xx response or a
                    // failure only re-enables the button, with no message.
                    PayReq request = new PayReq();
                    request.appId = body.getAppid();
                    request.partnerId = body.getPartnerid();
                    request.prepayId = body.getPrepayid();
                    request.nonceStr = body.getNoncestr();
                    request.timeStamp = body.getTimestamp();
                    request.packageValue = "Sign=WXPay";
                    request.sign = body.getSign();
                    // This hands control to WeChat; the outcome is read later in onResume through
                    // SysConfig.wpayStatus.
                    msgApi.sendReq(request);
                }
            }

            @Override
            public void onFailure(Call<WPayResult> call, Throwable t) {
                mPay.setClickable(true);
            }
        });

    }


    /**
     * Builds one RadioButton per price, labelled with content, three spaces, price and "元" (for
     * example, content "X" with price 12 gives "X   12元"), then adds the group to mContainer.
     */
    private void addRadioGroup() {
        if (mPrices == null) {
            return;
        }
        //创建RadioGroup
        mGroup = new RadioGroup(this);
        mGroup.setOnCheckedChangeListener(this);
        mGroup.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RadioButton rb;
        for (int i = 0; i < mPrices.length; i++) {
            rb = new RadioButton(this);
            rb.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rb.setSelected(false);
            rb.setText(mPrices[i].getContent() + "   "
                    + mPrices[i].getPrice()
                    + "元");
            mGroup.addView(rb);
        }
        ((RadioButton) mGroup.getChildAt(0)).setChecked(true);

        mContainer.addView(mGroup);
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // id is the view id of the newly checked button inside radioGroup.
        mCheckedId = id;
        mCheckedText = ((RadioButton) radioGroup.findViewById(id)).getText().toString();
    }

    /**
     * Re-enables the pay button whenever any started activity returns a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPay.setClickable(true);
    }

    /**
     * Skipped when no user id is stored (-1). A body with code 0 is saved to preferences and
     * shown; any other code only shows a server-error toast.
     */
    private void transdateUpdate() {
        if (mIni.getInt("Id", -1) != -1) {
            Global.getHttpService()
                    .getLastTransDate(mIni.getInt("Id", -1))
                    .enqueue(new Callback<TransDate>() {
                        @Override
                        public void onResponse(Call<TransDate> call, Response<TransDate> response) {
                            if (response.isSuccessful()) {
                                final TransDate td = response.body();
                                if (td.getCode() != 0) {
                                    Global.showToast(PayActivity.this, "服务器错误");
                                } else {
                                    SharedPreferences.Editor editor = mIni.edit();
                                    // The date is stored in seconds, matching how initView reads
                                    // it back and multiplies it by 1000.
                                    editor.putLong("TransDate", td.getData().getTransdate());
                                    editor.commit();
                                    // runOnUiThread keeps the text updates on the UI thread,
                                    // whatever thread delivers the callback.
                                    PayActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDue.setText("机器翻译时间:"
                                                    + DateUtils.formatDateTime(PayActivity.this,
                                                    td.getData().getTransdate() * 1000L, DateUtils.FORMAT_SHOW_YEAR));
                                            mNum.setText("人工翻译条数:" + td.getData().getTansnum());

                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TransDate> call, Throwable t) {
                            Global.showToast(PayActivity.this, t.getMessage());
                        }
                    });
        }
    }


    /**
     * Called from mHandler for Alipay and from onResume for WeChat. Pressing the button reruns
     * transdateUpdate, so the shown expiry and count reflect the purchase.
     */
    public void paySuccess() {
        DialogUtil dialogUtil = new DialogUtil();
        dialogUtil.create(this,
                "购买成功！",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        transdateUpdate();
                    }
                },
                false).show();


    }

    /**
     * The dialog's button has no listener, so it only shows the message.
     */
    public void payCancel() {
        DialogUtil dialogUtil = new DialogUtil();
        dialogUtil.create(this,
                "取消购买！",
                "确定",
                null,
                true).show();
    }

}
