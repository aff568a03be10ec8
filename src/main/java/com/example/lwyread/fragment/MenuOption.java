/*
 * Shows a bottom-anchored list dialog of five actions for one courseware item, whose details
 * arrive in the fragment arguments (id, cid, name, cidStr, status, price, free). When the dialog
 * starts, doCheck asks the server whether the current user may use the item and stores the answer
 * in mAvailable, which itemClick reads later when Open is chosen. Every tap first checks
 * write-storage permission. itemClick then applies the login rule, starts LearningActivity or
 * CourseMenuActivity in the chosen mode and dismisses the dialog.
 */
package com.example.lwyread.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.activity.CourseMenuActivity;
import com.example.lwyread.activity.LearningActivity;
import com.example.lwyread.bean.Permission;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.SysConfig;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuOption extends DialogFragment
        implements AdapterView.OnItemClickListener{
    AlertDialog.Builder mBuilder;
    private ListView mListView;
    private String[] mOptions;
    private Context mContext;
    /**
     * Stays false until doCheck's callback sets it. With clistMode 1, itemClick overwrites it from
     * the status argument before passing it on to LearningActivity.
     */
    private boolean mAvailable;

    private String mCID;
    /**
     * Arguments kept from onCreateDialog so itemClick can read them on each tap.
     */
    Bundle args;
    private String mDownloadFolder =SysConfig.Home+"/Downloads/";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_WRITE = 0x1;
    /**
     * List positions of the actions. They must follow the order of the labels in mOptions, because
     * itemClick switches on the tapped list position.
     */
    public static final int ITEM_OPEN = 0;
    public static final int ITEM_DETAIL = 1;
    public static final int ITEM_PURCHASE= 2;
    public static final int ITEM_ACTIVE = 3;
    public static final int ITEM_CANCEL = 4;



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        // Labels in the same order as the ITEM_ constants: position 0 is Open and position 4 is
        // Cancel.
        mOptions = new String[]{"打开","课件详情","在线购买","激活码激活","取消"};
        mBuilder = new AlertDialog.Builder(getContext());
        //创建列表视图
        mListView = new ListView(getContext());
        mListView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.setDividerHeight(1);
        // The fragment handles row taps itself through onItemClick.
        mListView.setOnItemClickListener(this);
        mListView.setBackgroundColor(Color.TRANSPARENT);
        MyAdapter adapter = new MyAdapter();
        mListView.setAdapter(adapter);

        mBuilder.setView(mListView);
         args = this.getArguments();
        return mBuilder.create();

    }

    @Override
    public void onStart() {
        super.onStart();
        //设置菜单充满宽度
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogZoomAnimation);
        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width sheet at the bottom
        // of the screen. The edited attributes only take effect once they are written back with
        // setAttributes.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // Checks rights for the stored user against the item's numeric id. With no stored user, Id
        // falls back to -1, the same value itemClick treats as not logged in.
        doCheck(Global.getmIniUser(getContext()).getInt("Id", -1),
                getArguments().getInt("id"), Global.getmIniUser(getContext())
                        .getString("Token", ""));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //每次点击菜单都检查文件存储权限
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_WRITE);
        }
        else
        {
            // Only reached when permission is already granted. A tap that triggers the permission
            // request is not replayed, so the user has to tap again after granting.
            itemClick(i);
        }
    }

    /**
     * The login check runs before the switch. For a paid item (free false), positions 0, 2 and 3
     * need a logged-in user, so tapping Purchase with Id -1 only shows a toast and closes the
     * menu. Detail (1) and Cancel (4) pass for anyone.
     */
    private void itemClick(int i) {
        //如果课件非免费、用户未登录且功能为打开/在线购买/激活码激活，不予开放
        if (args.getBoolean("free")==false && (i == 0||i==2||i==3)&& Global.getmIniUser(getContext()).getInt("Id", -1)==-1) {
            Global.showToast(getContext(),"请先登录");
            this.dismiss();
        }
        else {
            switch (i) {
                case ITEM_OPEN://打开
                    // With clistMode 0, Open depends on doCheck's answer or the free flag. With a
                    // clistMode other than 0 or 1, Open does nothing except close the menu.
                    if (SysConfig.clistMode==0) {
                        //如果没有购买课件，则提示
                        if (mAvailable == false && args.getBoolean("free")==false) {
                            Global.showToast(getContext(), "请先购买课件！");
                        }
                        //如果已经购买或者免费，则可以显示
                        else {
                            Intent intent = new Intent(mContext.getApplicationContext(), LearningActivity.class);
                            intent.putExtra("id", getArguments().getInt("id"));
                            intent.putExtra("cid", args.getString("cid"));
                            intent.putExtra("name", args.getString("name"));
                            intent.putExtra("cidStr", args.getString("cidStr"));
                            intent.putExtra("available", mAvailable);
                            startActivity(intent);

                        }
                    }
                    // With clistMode 1, Open ignores doCheck. The status argument must read 已激活
                    // and the item's folder must exist under the download folder. If either check
                    // fails, a message dialog is shown and the method returns before dismiss, so
                    // the menu stays open.
                    if (SysConfig.clistMode==1) {
                        Log.e("234",args.getString("status"));
                        if(!args.getString("status").equals("已激活"))
                        {
                            mAvailable = false;

                            new DialogUtil().create(getContext(),
                                    "先购买课件,才能离线使用。",
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    },false
                            ).show();
                            return;

                        }
                        // The status check passed, so the flag forwarded to LearningActivity is
                        // true here.
                        mAvailable = true;
                        if(isDownLoad(args.getString("cid")))
                        {

                        }
                        else
                        {
                            new DialogUtil().create(getContext(),
                                    "先下载课件,才能离线使用。",
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    },false
                            ).show();
                            return;
                        }
                        Intent intent = new Intent(mContext.getApplicationContext(), LearningActivity.class);
                        intent.putExtra("id", getArguments().getInt("id"));
                        intent.putExtra("cid", args.getString("cid"));
                        intent.putExtra("name", args.getString("name"));
                        intent.putExtra("cidStr", args.getString("cidStr"));
                        intent.putExtra("available", mAvailable);
                        startActivity(intent);



                    }
                    break;
                case ITEM_DETAIL://课件详情
                    // Detail opens CourseMenuActivity in DETAIL_IMAGE mode and passes only the
                    // numeric id.
                    Intent intent = new Intent(getContext(), CourseMenuActivity.class);
                    intent.putExtra("id",args.getInt("id"));
                    intent.putExtra("mode",CourseMenuActivity.DETAIL_IMAGE);
                    startActivity(intent);
                    break;
                case ITEM_PURCHASE://在线购买
                    // Purchase forwards name, status and price along with the id, in PURCHASE
                    // mode.
                    intent = new Intent(getContext(), CourseMenuActivity.class);
                    intent.putExtra("id",args.getInt("id"));
                    intent.putExtra("mode",CourseMenuActivity.PURCHASE);
                    intent.putExtra("name", args.getString("name"));
                    intent.putExtra("status", args.getString("status"));
                    intent.putExtra("price",args.getInt("price"));
                    startActivity(intent);
                    break;
                case ITEM_ACTIVE://激活许可码
                    intent = new Intent(getContext(), CourseMenuActivity.class);
                    intent.putExtra("id",args.getInt("id"));
                    intent.putExtra("mode",CourseMenuActivity.ACTIVE);
                    intent.putExtra("name",args.getString("name"));
                    startActivity(intent);
                    break;
                case ITEM_CANCEL://取消
                    this.dismiss();
                    break;
                default:
                    break;
            }
            // Every path that reaches this line closes the menu after starting its activity or
            // showing its toast. Only the early returns under clistMode 1 leave it open.
            this.dismiss();
        }
    }


    /**
     * Treats the item as downloaded when a file or directory named by cid exists inside
     * mDownloadFolder. Only existence is checked, not contents.
     */
    public boolean isDownLoad(String cid)
    {
        String unzip = mDownloadFolder+"/"+cid;
        File file = new File(unzip);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the permission query asynchronously, so mAvailable keeps its earlier value until the
     * callback runs. A body code of 0 grants access. Any other code, a non-2xx HTTP status or a
     * network failure sets it false.
     */
    public void doCheck(int id, int cid, String token)
    {
        Call<Permission> call = Global.getHttpService().checkPermission(id,cid,token);
        call.enqueue(new Callback<Permission>() {
            @Override
            public void onResponse(Call<Permission> call, Response<Permission> response) {
                if (response.isSuccessful()){
                    if(response.body().getCode()==0)
                    {
                        mAvailable = true;
                    }
                    else
                    {
                        mAvailable = false;
                    }
                }
                else
                {
                    mAvailable = false;
                }
            }

            @Override
            public void onFailure(Call<Permission> call, Throwable throwable) {

                mAvailable = false;
            }
        });
    }


    /**
     * Supplies one row per label in mOptions. getView reuses a recycled TextView when one is given
     * and sets padding, width and background only when it creates a new one. The text is set for
     * every position.
     */
    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mOptions.length;
        }

        @Override
        public Object getItem(int i) {
            return mOptions[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null)
            {
                view = new TextView(getContext());
                view.setPadding(0,25,0,25);
                view.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setBackgroundColor(Color.WHITE);
                ((TextView)view).setGravity(Gravity.CENTER);
            }
            ((TextView)view).setText(mOptions[i]);
            ((TextView)view).setTextSize(18);
            return view;
        }
    }

    /**
     * Only REQUEST_PERMISSION_WRITE is handled. grantResults[0] is the single permission
     * requested, and an empty array counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toDownload();
                }
                break;
        }
    }

    private void toDownload() {
    }

}
