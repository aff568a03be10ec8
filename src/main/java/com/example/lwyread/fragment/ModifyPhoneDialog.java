/*
 * Shows a non-cancellable dialog that lets the user edit a contact value, which starts filled from
 * the "phone" argument, and save it on the server. On submit it locks both buttons and sends
 * phone, id and token from the arguments to "user/changePhone" on a background HttpThread tagged
 * 70. When the reply arrives, mHandler unlocks the buttons. A zero "code" in the JSON reply closes
 * the dialog and stores the new value under "Phone" in the user preferences; any other code shows
 * the server's "error" text.
 */
package com.example.lwyread.fragment;

import android.content.SharedPreferences;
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

public class ModifyPhoneDialog extends DialogFragment implements View.OnClickListener {
    private EditText mtextPhone;
    private Button mCancle;
    private Button mSubmit;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back-button and outside-touch dismissal are turned off, so the dialog closes only
        // through the cancel button or a successful save.
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the title is applied again each time the dialog returns to
        // the foreground.
        getDialog().setTitle("修改联系方式：微信/QQ/手机");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_phone, null);
        mCancle = (Button) view.findViewById(R.id.btn_modifyAddr_cancel);
        mCancle.setOnClickListener(this);
        mSubmit = (Button) view.findViewById(R.id.btn_modifyAddr_commit);
        mSubmit.setOnClickListener(this);
        mtextPhone = (EditText)view.findViewById(R.id.edtTxt_modifyPhone_new);
        // getArguments() must be non-null here; if the "phone" key is missing, the field starts
        // empty.
        mtextPhone.setText(getArguments().getString("phone", ""));
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_modifyAddr_commit:
                // Both buttons are locked before validation so a second tap cannot start a
                // duplicate request, and every exit path must unlock them again.
                mCancle.setClickable(false);
                mSubmit.setClickable(false);
                String phone = mtextPhone.getText().toString();
                // Only emptiness is checked; whitespace or any other format is sent exactly as
                // typed.
                if (phone.isEmpty()) {
                    mCancle.setClickable(true);
                    mSubmit.setClickable(true);
                    Global.showToast(getContext(), "输入为空!");
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("phone", phone);
                // If "id" is missing from the arguments, 0 is sent; if "token" is missing, null is
                // sent.
                map.put("id", getArguments().getInt("id"));
                map.put("token", getArguments().getString("token"));

                // The 70 passed here is the message code that mHandler matches, so the two values
                // must stay equal.
                new Thread(new HttpThread(mHandler, "user/changePhone", 70, map)).start();



                break;
            case R.id.btn_modifyAddr_cancel:
                this.dismiss();
                break;
        }
    }


    /**
     * Receives the HttpThread result on the thread that created the fragment, and re-enables the
     * buttons for every message whatever its code.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCancle.setClickable(true);
            mSubmit.setClickable(true);

            //修改手机号
            if (msg.what == 70) {
                try {
                    // msg.obj is read as the JSON reply text. A parse failure or a missing "code"
                    // key only prints the stack trace, leaving the dialog open with its buttons
                    // enabled.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.getInt("code") == 0) {
                        ModifyPhoneDialog.this.dismiss();
                        SharedPreferences pre = Global.getmIniUser(getContext());
                        // The field is read again here instead of reusing the submitted value, so
                        // this stores whatever the field holds when the reply arrives.
                        pre.edit().putString("Phone", mtextPhone.getText().toString()).commit();
                        Global.showToast(getContext(), "修改成功");
                    } else {
                        Global.showToast(getContext(), jsonObject.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
