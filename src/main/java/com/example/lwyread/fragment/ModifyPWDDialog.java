/*
 * Collects the old password and the new one typed twice, and checks them in getParams. When they
 * pass, it posts them with the id and token arguments to user/changePSW on a background
 * HttpThread. The result returns through mHandler under the what value 68. getParams reports a
 * rejected input through the error field, which onClick shows as a toast.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.util.HttpThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPWDDialog extends DialogFragment
                             implements View.OnClickListener {
    private EditText mOld;
    private EditText mNew;
    private EditText mNewRepeat;
    private Button   mCancel;
    private Button   mCommit;
    /**
     * Holds the message from the last rejected getParams call. It is only meaningful right after
     * getParams returns null.
     */
    private String   error ="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Removes the dialog's title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_pwd,null);
        mOld       = (EditText) view.findViewById(R.id.edtTxt_modifyPwd_old);
        mNew       = (EditText) view.findViewById(R.id.edtTxt_modifyPwd_new);
        mNewRepeat = (EditText) view.findViewById(R.id.edtTxt_modifyPwd_newRepeat);
        mCancel    = (Button)  view.findViewById(R.id.btn_modifyPwd_cancel);
        mCancel.setOnClickListener(this);
        mCommit    = (Button)  view.findViewById(R.id.btn_modifyPwd_commit);
        mCommit.setOnClickListener(this);
        return view;
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCancel.setClickable(true);
            mCommit.setClickable(true);
            // 68 is the same tag passed to HttpThread in onClick. Any other message only
            // re-enables the buttons.
            if (msg.what == 68) {
                try{
                    JSONObject rep = new JSONObject(msg.obj.toString());
                    // On any nonzero code the dialog stays open and shows the server's error text,
                    // so the user can correct the fields.
                    if (rep.getInt("code") == 0) {
                        dismiss();
                        Global.showToast(getContext(),"修改成功!");
                    }
                    else {
                        Global.showToast(getContext(),rep.getString("error"));
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_modifyPwd_cancel:
                dismiss();
                break;
            case R.id.btn_modifyPwd_commit:
                // The buttons are locked before validation. They are unlocked again if getParams
                // rejects the input; otherwise they stay locked until mHandler gets the reply.
                mCancel.setClickable(false);
                mCommit.setClickable(false);
                Map<String, Object> params = getParams();
                if (params != null) {
                    new Thread(new HttpThread(mHandler,"user/changePSW",
                            68,params)).start();
                }
                else {
                    mCancel.setClickable(true);
                    mCommit.setClickable(true);
                    Global.showToast(getContext(),error);
                }
                break;

        }
    }

    /**
     * Checks in order and stops at the first failure: any field empty, then old or new shorter
     * than 8 characters, then new and repeat differing. For example, an 8-character old value
     * passes the length rule and a 7-character one fails. The repeat's own length isn't checked,
     * but it must equal the new value. On failure it sets error and returns null.
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        String oldkey=mOld.getText().toString();
        String newkey = mNew.getText().toString();
        String newRepeat=mNewRepeat.getText().toString();
        if (oldkey.isEmpty()||newkey.isEmpty()||newRepeat.isEmpty()) {
            error = "亲,不要调皮呦~";
            return null;
        }
        if(oldkey.length()<8||newkey.length()<8)
        {
            error="密码需要大于8个字符呦~";
            return null;
        }
        if (!newkey.equals(newRepeat)) {
            error="两次输入新密码不一致!";
            return null;
        }
        params.put("id",getArguments().getInt("id"));
        params.put("token",getArguments().getString("token"));
        params.put("oldkey",oldkey);
        params.put("newkey",newkey);
        return params;
    }

}
