/*
 * Lets the user edit their current address in a dialog prefilled from the address argument. The
 * new value is sent with the id and token arguments to user/changeAddress on a background
 * HttpThread. The reply comes back through mHandler under the what value 69 given to the thread.
 * On success the new address is also saved to the user preferences.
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

public class ModifyAddressDialog extends DialogFragment implements View.OnClickListener {
    private EditText mNewAddr;
    private Button mCancle;
    private Button mSubmit;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps don't close the dialog; only the two buttons do.
        setCancelable(false);
    }



    @Override
    public void onResume() {
        super.onResume();
        getDialog().setTitle("修改现居地址：");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_modify_curaddress,null);
        mCancle = (Button) view.findViewById(R.id.btn_modifyAddr_cancel);
        mCancle.setOnClickListener(this);
        mSubmit = (Button) view.findViewById(R.id.btn_modifyAddr_commit);
        mSubmit.setOnClickListener(this);
        mNewAddr = (EditText) view.findViewById(R.id.edtTxt_modifyAddr_new);
        mNewAddr.setText(getArguments().getString("address",""));
        return view;
    }

    /**
     * Bound to the Looper of the thread that creates the fragment, here the UI thread, so it may
     * touch views. It re-enables both buttons for any message, before any parsing.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mCancle.setClickable(true);
            mSubmit.setClickable(true);
            if (msg.what == 69) {
                try{
                    JSONObject rep = new JSONObject(msg.obj.toString());
                    // Code 0 means the address was saved: the dialog closes and the local Address
                    // copy is updated from the field. Otherwise the server's error text is shown
                    // and the dialog stays open for another try.
                    if (rep.getInt("code") == 0) {
                        dismiss();
                        Global.getmIniUser(getContext()).edit().putString("Address",mNewAddr.getText().toString()).commit();
                        Global.showToast(getContext(),"修改成功");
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
            case R.id.btn_modifyAddr_cancel:
                dismiss();
                break;

            case R.id.btn_modifyAddr_commit:

                // Both buttons are locked so neither a second submit nor a cancel can happen while
                // the request is in flight. The empty-input branch unlocks them again.
                mCancle.setClickable(false);
                mSubmit.setClickable(false);
                String addr = mNewAddr.getText().toString();
                if (addr.isEmpty()) {

                    mCancle.setClickable(true);
                    mSubmit.setClickable(true);
                    Global.showToast(getContext(), "输入为空!");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("address", addr) ;
                params.put("id",getArguments().getInt("id"));
                params.put("token", getArguments().getString("token"));
                new Thread(new HttpThread(mHandler,"user/changeAddress",
                        69,params)).start();
                break;
        }
    }
}
