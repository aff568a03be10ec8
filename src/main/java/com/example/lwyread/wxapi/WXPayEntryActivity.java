/*
 * Hands each intent it receives to the WeChat SDK, which calls back onReq or onResp on this
 * activity. The activity sets no layout and finishes after any response, or at once when the SDK
 * does not handle the intent.
 */
package com.example.lwyread.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.lwyread.util.SysConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this after a payment. It stores the result in SysConfig.wpayStatus (1 paid,
 * 0 cancelled or failed) and closes; the paying screen reads it in onResume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent returns false for an intent the SDK cannot handle; the screen then closes
        // without recording a result.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an existing instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "errCode " + resp.errCode);
        // Other response types leave wpayStatus unchanged, but the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            SysConfig.wpayStatus = resp.errCode == 0 ? 1 : 0;
        }
        finish();
    }
}
