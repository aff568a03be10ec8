/*
 * Shows course items as list rows. Each row shows a title and a status text, which ends in " 已下载"
 * when a folder named after the course's cid exists in the download folder. It also shows a
 * thumbnail only when SysConfig.clistMode is 0. Each row's status layout carries its list position
 * as a tag; tapping it opens a MenuOption dialog whose Bundle holds the course's details. A
 * ViewHolder is made once per inflated row and stored as the view's tag, so reused rows skip the
 * view lookups. The Context must be an AppCompatActivity, because onClick casts it to reach the
 * fragment manager.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.fragment.MenuOption;
import com.example.lwyread.util.SysConfig;

import java.io.File;
import java.util.List;

public class CourseListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "CourseListAdapter";

    /**
     * Held by reference; changes to the list show up only after the adapter is notified.
     */
    private List<CourseResult.CourseItem> mData;
    private Context mContext;

    private String mDownloadFolder = SysConfig.Home+"/Downloads/";
    private File mFromFile;

    public CourseListAdapter(Context mContext, List<CourseResult.CourseItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The course's int id, widened to long.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, null);
            // The holder is created and bound only when a new row is inflated; reused rows take it
            // back from the tag.
            convertView.setTag(new ViewHolder(convertView, (int) getItemId(position)));
        }

        CourseResult.CourseItem cItem = mData.get(position);
        ViewHolder mViewHolder = (ViewHolder) convertView.getTag();

        mViewHolder.mTvCourseTitle.setText(cItem.getName());
        // The tag is refreshed on every bind, so a reused row reports its current position to
        // onClick.
        mViewHolder.mLLStatus.setTag(position);
        mViewHolder.mLLStatus.setOnClickListener(this);

        String sStatus=getStatus(cItem);

        // Ad items show fixed text instead of the server status plus the local download mark.
        if(cItem.isAd()) {
            mViewHolder.mTvCourseStatus.setText("限时活动");

        }else{
            mViewHolder.mTvCourseStatus.setText(cItem.getStatus() + sStatus);
        }

        // Mode 1 hides the thumbnail and mode 0 shows it and loads it in the background; any other
        // value leaves the visibility set the last time this row was used.
        if(SysConfig.clistMode==1) {    //列表文本显示
            mViewHolder.mIvCourseThumb.setVisibility(View.GONE);
        }

        if(SysConfig.clistMode==0) {
            mViewHolder.mIvCourseThumb.setVisibility(View.VISIBLE);
            Global.showAsynImage(mContext, "http://203.0.113.10:8080/MinLanWeb/upload_img/" + cItem.getImg(), mViewHolder.mIvCourseThumb);
        }

        return convertView;

    }

    //显示更多详细信息
    @Override
    public void onClick(View v) {

        // The clicked view is the row's lnrLyt_course_status, whose tag getView sets to the position.
        CourseResult.CourseItem cItem = mData.get((Integer)v.getTag());

        // The dialog reads each course detail from the arguments Bundle under the keys set below.
        MenuOption mDialogFragment = new MenuOption();

        Bundle bundle = new Bundle();
        // The cid is used as both the folder and the file name, e.g. cid c1 gives
        // .../file_source/c1/c1.lwyr.
        bundle.putString("url", "http://203.0.113.10:8080/MinLanWeb/file_source/"+cItem.getCid()+"/"+cItem.getCid()+".lwyr");
        bundle.putString("name",cItem.getName());
        bundle.putString("status",cItem.getStatus());
        bundle.putInt("id",cItem.getId());
        bundle.putString("cid",cItem.getCid());
        bundle.putString("cidStr",cItem.getCidStr());
        bundle.putBoolean("free",cItem.isFree());
        bundle.putInt("price",cItem.getPrice());
        mDialogFragment.setArguments(bundle);

        // Shown with an empty tag through the activity's support fragment manager, which needs
        // mContext to be an AppCompatActivity.
        mDialogFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "");

    }

    /**
     * Returns " 已下载" when the course's cid folder exists in the download folder, and an empty
     * string otherwise; each call replaces mFromFile.
     */
    private String getStatus(CourseResult.CourseItem cItem){
        StringBuilder sb = new StringBuilder();

        mFromFile = new File(mDownloadFolder+"/"+cItem.getCid());
        if(mFromFile.exists()){
            sb.append(" 已下载");
        }

        return sb.toString();
    }

    //判断是否需要更新
    private boolean isNeedUpdate(String localStatus,String serverStatus){
        String [] sa_local=localStatus.split(".");
        String [] sa_server = serverStatus.split(".");

        if(sa_local.length !=sa_server.length) return false;

        for(int i=0;i<sa_local.length;i++){
            Integer.parseInt(sa_local[0]);
            Integer.parseInt(sa_server[0]);
        }

        return false;
    }


    //描述视图对象
    class ViewHolder {
        View mView;
        int mId;
        @BindView(R.id.iv_course_thumb)
        ImageView mIvCourseThumb;
        @BindView(R.id.tv_course_title)
        TextView mTvCourseTitle;
        @BindView(R.id.tv_course_stauts)
        TextView mTvCourseStatus;
        @BindView(R.id.lnrLyt_course_status)
        LinearLayout mLLStatus;

        public ViewHolder(View view, int id) {
            this.mView = view;
            this.mId = id;
            ButterKnife.bind(this, mView);

            // The launcher icon is a placeholder until getView starts an image load.
            mIvCourseThumb.setImageResource(R.mipmap.ic_launcher);
        }

        public int getId() {
            return mId;
        }
    }
}
