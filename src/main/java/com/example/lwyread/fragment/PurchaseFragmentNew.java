/*
 * Runs a course purchase screen that shows the course name, price and status from its arguments.
 * Unless the course is already activated, the user can pay with Alipay or WeChat. The pay button
 * opens a chooser. The Alipay route fetches an order string from the server through Retrofit, runs
 * PayTask on a worker thread and posts the result map to mHandler. The WeChat route fetches prepay
 * fields and hands a PayReq to the WeChat API; its outcome comes back later through
 * SysConfig.wpayStatus, which onResume reads. Both routes end in paySuccess, which disables the
 * button and closes the activity after confirmation, or in payCancel.
 */
package com.example.lwyread.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.pay.APay.PayResult;
import com.example.lwyread.pay.WPay.WPayResult;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.HttpThread;
import com.example.lwyread.util.SysConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PurchaseFragmentNew extends Fragment implements View.OnClickListener {
    private String mMethod;
    private View mView;
    private TextView mCourseName;
    private Button mPay;
    private String mChannel = "";
    /**
     * The default of 25 is replaced by the "id" argument in initView before any request uses it.
     */
    private int mCourseId = 25;
    private String coursestatus = "";
    private TextView mTvMode;
    private TextView mTvPrice;
    private TextView mTvUpdate;
    private SharedPreferences mIni;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private IWXAPI msgApi;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Handles only SDK_PAY_FLAG messages, on the thread that created the fragment, so the
        // toasts and dialogs below touch views from there.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        paySuccess();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        // Any status other than 9000 is treated as a failure and routed to
                        // payCancel.
                        payCancel();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase, null);
        mIni = Global.getmIniUser(getContext());
        initView(mView);
        // The WeChat API object is created and registered each time the view is created;
        // getChargeAndPayPetaWpay later sends its PayReq through it.
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        msgApi.registerApp("YOUR_WX_APP_ID");
        return mView;
    }
    private void initView(View view) {
        // The arguments must carry "id", "name", "status" and "price", and "status" must be
        // non-null because equals is called on it directly.
        mCourseId = getArguments().getInt("id");
        mCourseName = (TextView)view.findViewById(R.id.tv_purchase_coursename);
        mCourseName.setText(getArguments().getString("name"));
        coursestatus = getArguments().getString("status");
        mTvPrice = (TextView)view.findViewById(R.id.tv_purchase_price);
        mTvUpdate = (TextView)view.findViewById(R.id.tv_purchase_update);
        mTvPrice.setText("课件价格：" + String.valueOf(getArguments().getInt("price")));
        mTvUpdate.setText("课件更新：终身免费更新课件");
        mChannel = "alipay";

        // An activated course gets a disabled button with no click listener, so no payment can
        // start from this screen.
        if(coursestatus.equals("已激活")){
            mPay = (Button)view.findViewById(R.id.btn_purchase_commit);
            mPay.setText("课件已激活，无需重复购买");
            mPay.setEnabled(false);
        }else {
            mPay = (Button)view.findViewById(R.id.btn_purchase_commit);
            mPay.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_purchase_commit: //支付
                //选择支付方式
                selectMethod();
                break;
        }

    }

    //选择支付方式
    public void selectMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Rows come from the payMethod string array. Position 0 selects Alipay and position 1
        // selects WeChat, so the array order must match these branches; any other position does
        // nothing.
        ArrayAdapter adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.payMethod));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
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
        // Dismissing the chooser does nothing, because the pay button has not been locked yet at
        // this point.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //支付宝购买
    private void getChargeAndPayPeta() {
        // The button stays locked until the order request returns, whether it succeeds or fails,
        // so a second tap cannot create a duplicate order.
        mPay.setClickable(false);

        // A separate Retrofit instance with the scalars converter is built for each purchase so
        // the order body arrives as a plain String; the WeChat route uses Global.getHttpService()
        // instead.
        Retrofit retrofit= new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://203.0.113.10:8080/MinLanApp/")
                .build();
        IHttpService httpService = retrofit.create(IHttpService.class);
        // Sends the channel, the course id, the device IP and the stored user Id; if no "Id"
        // preference exists, -1 is sent.
        Call<String> call= httpService.getCoursePayChargePeta(mChannel, mCourseId, HttpThread.getLocalHostIp(), mIni.getInt("Id",-1));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call,Response<String> response) {
                mPay.setClickable(true);
                if (response.isSuccessful()) {
                    final String orderInfo = response.body();
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own
                    // thread and passes the result map to mHandler as SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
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
                }else {
                    // On an HTTP error only the status message is shown and no payment starts.
                    Global.showToast(getContext(),response.message());
                }

            }
            @Override
            public void onFailure(Call<String> call,Throwable t) {
                // A network failure only unlocks the button; the user sees no message.
                mPay.setClickable(true);
            }
        });
    }

    //微信购买
    private void getChargeAndPayPetaWpay() {
        mPay.setClickable(false);
        // Sends the same parameters as the Alipay route, but the shared service parses the
        // response into WPayResult.
        retrofit2.Call<WPayResult> call= Global.getHttpService().getWpaybefore(mChannel, mCourseId, HttpThread.getLocalHostIp(), mIni.getInt("Id",-1));
        call.enqueue(new retrofit2.Callback<WPayResult>() {
            @Override
            public void onResponse(Call<WPayResult> call,Response<WPayResult> response) {
                if (response.isSuccessful()) {
                    WPayResult data1 = response.body();
                    WPayResult result1= response.body();
                    // Every request field comes from the server's prepay response except
                    // packageValue, which is fixed on the client. The payment outcome is not
                    // returned here; onResume picks it up through SysConfig.wpayStatus.
                    PayReq req = new PayReq();
                    req.appId = result1.getAppid();// APP-ID
                    req.partnerId = result1.getPartnerid();//商户号
                    req.prepayId = result1.getPrepayid(); //预支付交易会话id，从后台得到
                    req.nonceStr = result1.getNoncestr(); //随机串
                    req.timeStamp = result1.getTimestamp();//时间戳
                    req.packageValue = "Sign=WXPay"; //扩展字段，固定值Sign=WXPay
                    req.sign = result1.getSign(); //签名
                    msgApi.sendReq(req);
                }

            }

            @Override
            public void onFailure(Call<WPayResult> call,Throwable t) {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // wpayStatus 1 means success and 0 means cancel. Each is reset to -1 after handling so a
        // later resume does not show the dialog again, and any other value is ignored.
        if (SysConfig.wpayStatus == 1) {
            paySuccess();
            SysConfig.wpayStatus = -1;
        }if (SysConfig.wpayStatus == 0) {
            payCancel();
            SysConfig.wpayStatus = -1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enables the pay button for any returned activity result and only logs the request
        // code.
        mPay.setClickable(true);
        Log.e("onActivityResult", requestCode+"");
    }


    //支付成功回调
    public void paySuccess() {
        // The button is disabled before the dialog appears, so no second purchase can start while
        // it is showing.
        mPay.setText("课件已激活，无需重复购买");
        mPay.setEnabled(false);
        // Confirming sends the course-list broadcast and then finishes the host activity, which
        // closes the purchase screen.
        new DialogUtil().create(getContext(), "购买成功！", "确定", new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                Global.showToast(getContext(), "购买成功！");
                //更新课程列表
                getActivity().sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
                getActivity().finish();
            }
        }, false).show();
    }

    //支付取消回调
    public void payCancel() {
        // Only shows a notice; unlike paySuccess, it leaves the button's text and enabled state
        // unchanged.
        new DialogUtil().create(getContext(), "取消购买！", "确定", null, true).show();
    }
}
