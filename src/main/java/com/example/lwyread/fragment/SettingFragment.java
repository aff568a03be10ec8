package com.example.lwyread.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.lwyread.Global;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.activity.AboutActivity;
import com.example.lwyread.activity.DownloadActivity;
import com.example.lwyread.activity.FavoriteActivity;
import com.example.lwyread.activity.FeedbackActivity;
import com.example.lwyread.activity.HotActivity;
import com.example.lwyread.activity.LoginActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.PersonalActivity;
import com.example.lwyread.activity.PrivateRulesActivity;
import com.example.lwyread.activity.PushMessageListActivity;
import com.example.lwyread.activity.UntranslatedActivity;
import com.example.lwyread.activity.UpDocActivity;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.HttpThread;
import com.example.lwyread.util.badgeview.QBadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener{
	private static final String TAG = "SettingFragment";

	private RelativeLayout mUser;    //用户信息条目
	private RelativeLayout mActivity;//最新活动消息条目
	private RelativeLayout mMsg;    //推送消息条目
	private RelativeLayout mDownload;//书籍下载条目
	private RelativeLayout mClean;	//清空历史记录条目
	private RelativeLayout mShare;	//分享条目
	private RelativeLayout mFeedback;//意见反馈条目
	private RelativeLayout mAbout;	//关于与帮助条目
	private RelativeLayout mFavorite;//我的收藏
	private RelativeLayout doc_trans;//文档翻译
	private RelativeLayout private_ruls;//隐私条款
	private TextView mNameOrLogin;  //用户姓名或登录
	private TextView mActivityTitle;//Title
	private TextView mTxtFavorite;
	TextView downloadHint;//下载提示
	private SharedPreferences mIni;
	private boolean mHasLogin = false;
	private File mFile;//分享图标文件
	QBadgeView badgeView;
	private DBHelper helper;
	private View rootView = null;
	private int unReadNumber = 0;
	public static final String PATH = "MinLan/icon.png";//SD卡上的图标路径
	public static final int REQUEST_CODE_LOGIN = 0;
	public static final int REQUEST_CODE_LOGOUT = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivityTitle = (TextView)getActivity().findViewById(R.id.tv_common_title);
		updateVersion();
		// The view is built only once and then reused. The title lookup and version check above
		// still run on every call, before this return.
		if(rootView != null){
			return  rootView;
		}
		View view = inflater.inflate(R.layout.fragment_setting, null);
		initView(view);
		generateIcon();
		rootView = view;
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// This repeats the check from onResume, so the hint is correct as soon as the fragment
		// becomes visible.
		if(((MyApplication)getActivity().getApplication()).isDownloading()){
			downloadHint.setText("下载中");
		}else{
			downloadHint.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivityTitle.setText(R.string.lblSetting);
		// -1 means Type is unset, and the label keeps its layout text. 1 selects the untranslated
		// list and any other value the word book, matching the branch in onClick.
		int type = mIni.getInt("Type", -1);
		if(type!=-1){
			mTxtFavorite.setText(type==1?"未翻译列表":"我的单词本");
		}
		firstGuid(); //第一次打开App发出邀请App功能介绍
		unReadMsgNumber(); //获取未读消息的数量
		//推送消息处理
		if(MainActivity.comfromPushmsg ==1){//从推送消息界面打开的
			MainActivity.mainActivitythis.mTabHost.setCurrentTab(1);
			// Reset so the tab switch happens only once for each arrival from a push message.
			MainActivity.comfromPushmsg =0;
		}
		//下载情况处理
		if(((MyApplication)getActivity().getApplication()).isDownloading()){
			downloadHint.setText("下载中");
		}else{
			downloadHint.setText("");
		}

		Map<String, Object> params = new HashMap<>();
		params.put("id", mIni.getInt("Id", -1));
		params.put("token", mIni.getString("Token", null));
		// What code 67 must match the case in handler. When logged out, the request goes with id
		// -1 and a null token.
		new Thread(new HttpThread(handler,"user/info", 67, params)).start();
	}
	/**
	 * ID关联元素
	 * @param view
	 */
	private void initView(View view){
		mUser = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_login);
		mUser.setOnClickListener(this);
		mNameOrLogin = (TextView)view.findViewById(R.id.tv_setting_nameOrLogin);
		mNameOrLogin.setOnClickListener(this);
		mActivity = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_activity);
		mActivity.setOnClickListener(this);
		mMsg = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_message);
		mMsg.setOnClickListener(this);
		mDownload = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_download);
		mDownload.setOnClickListener(this);
		downloadHint = (TextView)view.findViewById(R.id.tv_setting_download_hinting);
		//下载情况处理
		if(((MyApplication)getActivity().getApplication()).isDownloading()){
			downloadHint.setText("下载中");
		}else{
			downloadHint.setText("");
		}
		doc_trans = (RelativeLayout)view.findViewById(R.id.rltLyt_doc_trans);
		doc_trans.setOnClickListener(this);
		mClean = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_clean);
		mClean.setOnClickListener(this);
		mShare = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_share);
		mShare.setOnClickListener(this);
		mFeedback = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_feedback);
		mFeedback.setOnClickListener(this);
		mAbout = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_about);
		mAbout.setOnClickListener(this);
		mFavorite = (RelativeLayout)view.findViewById(R.id.rltLyt_setting_favorite);
		mFavorite.setOnClickListener(this);
		private_ruls = (RelativeLayout)view.findViewById(R.id.private_ruls);
		private_ruls.setOnClickListener(this);
		mIni = Global.getmIniUser(getContext());
		// A stored Name marks a logged-in user. This must run after mIni and mDownload are
		// assigned, because toggleViewState reads both.
		if(mIni.getString("Name", null)!=null)
			toggleViewState(true);
		mTxtFavorite = (TextView) view.findViewById(R.id.tv_setting_favorite);
		badgeView = new QBadgeView(getContext());
	}

	//设置红色数字
	public  void setBageViewFun(int number){
		// Binding on every update keeps the badge on the message entry. START|TOP places it at the
		// entry's leading top corner.
		badgeView.bindTarget(mMsg);
		badgeView.setBadgeNumber(number);
		badgeView.setBadgeGravity(Gravity.START|Gravity.TOP);
	}
	//查询未读消息的数量
	public int unReadMsgNumber(){
		SharedPreferences  userinfo = Global.getmIniUser(getContext());
		int userId = userinfo.getInt("Id",-1);
		String  userToken = userinfo.getString("Token","");
		Call<SimpleResult> call =  Global.getHttpService().getUnReadMsgNumByUid(userId,userToken);
		call.enqueue(new Callback<SimpleResult>() {
			@Override
			public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
				if(response.isSuccessful()) { // 响应代码为200
					SimpleResult simpleResult = response.body();
					if(simpleResult.getCode() == 0) {
						// The data field must parse as a decimal integer, for example "3", before
						// the badge is updated.
						unReadNumber = Integer.parseInt(simpleResult.getData());
						setBageViewFun(unReadNumber);
					}
				}
			}
			@Override
			public void onFailure(Call<SimpleResult> call,	Throwable t) {
				Log.e(TAG, t.getMessage());
			}
		});
		// The request is asynchronous, so this returns the count stored by the last response that
		// has already arrived, or 0 before any. The fresh count reaches the badge later through
		// setBageViewFun.
		return unReadNumber;
	}
	//第一次打开App首先发出邀请用户App的功能介绍
	public void firstGuid(){
		SharedPreferences ini = Global.getmIniApp(getContext());
		if(ini.getInt("FirstUsedApp", -1) == -1){
			AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
			builder.setTitle("查看App功能介绍？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getContext(), HotActivity.class);
					intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/ad/meAd");
					startActivity(intent);
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		}
		// This is written whatever the user chose, and even when the dialog was not shown. So the
		// prompt appears at most once, until the app preferences are cleared.
		SharedPreferences.Editor et = ini.edit();  //获取编辑器
		et.putInt("FirstUsedApp",1);
		et.commit();
	}
	/*
	 * 产生其它应用能够使用的Icon文件
	 */
	private void generateIcon(){
		mFile = new File(Environment.getExternalStorageDirectory(), PATH);
		// The file is written only when missing. An existing file is never replaced, even if the
		// launcher icon changes.
		if(!mFile.exists())//若文件不存在
			saveDrawableById(R.mipmap.ic_launcher, PATH, CompressFormat.PNG);
	}

	private void toggleViewState(boolean loginState){
		if(loginState){
			mNameOrLogin.setText(mIni.getString("Name", null));
			mHasLogin = true;
			if(mIni.getInt("download_permit",0) == 1){
				mDownload.setVisibility(View.VISIBLE);
			}else{
				mDownload.setVisibility(View.GONE);
			}
		}else{
			mNameOrLogin.setText(R.string.clickToLogin);
			mHasLogin = false;
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 67:
					try {
						JSONObject result = new JSONObject(msg.obj.toString());
						int code = result.getInt("code");
						if (code == 0) {
							JSONObject data = result.getJSONObject("data");
							// This refreshes the download entry from the server on every resume.
							// That also covers a login returned through onActivityResult, which
							// only updates the name.
							if(data.getInt("download_permit") == 1){
								mDownload.setVisibility(View.VISIBLE);
							}else{
								mDownload.setVisibility(View.GONE);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// An id of -1 means no user is logged in. The download, favorite and feedback entries then
		// stop with a toast.
		int userId = mIni.getInt("Id",-1);
		// The Intent declared in the message case is reused by later cases, because all cases of a
		// switch share one scope.
		switch(view.getId()){
			/**用户信息栏*/
			case R.id.rltLyt_setting_login://登录
			case R.id.tv_setting_nameOrLogin:
				if(mHasLogin) {
					/////////////跳转个人账号界面
					startActivityForResult(new Intent(getContext(),
							PersonalActivity.class), REQUEST_CODE_LOGOUT);
				} else {
					/////////////跳转登录界面
					startActivityForResult(new Intent(getContext(),
							LoginActivity.class), REQUEST_CODE_LOGIN);
				}
				break;

			/**消息与活动栏*/
			case R.id.rltLyt_setting_message://消息
				/////////////跳转消息界面
				Intent intent = new Intent(getContext(), PushMessageListActivity.class);
				startActivity(intent);
				break;

			case R.id.rltLyt_setting_download:
				if(userId==-1){
					Global.showToast(getContext(),"您还未登录,请您先登录");
					return;
				}
				intent = new Intent(getContext(),DownloadActivity.class);
				intent.putExtra("mid",mIni.getInt("Id",-1));
				startActivity(intent);
				break;

			/**文档翻译*/

			case R.id.rltLyt_doc_trans:
				getContext().startActivity(new Intent(getContext(), UpDocActivity.class));
				break;

			case R.id.rltLyt_setting_activity://最新活动
				/////////////跳转webview界面
				intent = new Intent(getContext(), HotActivity.class);
				intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/ad/meAd");
				startActivity(intent);
				break;
			case R.id.rltLyt_setting_favorite://我的收藏
				if(userId==-1){
					Global.showToast(getContext(),"您还未登录,请您先登录");
					return;
				}
				if(mIni.getInt("Type",-1)==1)
					startActivity(new Intent(getContext(),UntranslatedActivity.class));
				else
					startActivity(new Intent(getContext(), FavoriteActivity.class));
				break;
			case R.id.rltLyt_setting_share:
				/////////////跳转分享程序界面
				showShare();
				break;
			case R.id.rltLyt_setting_clean:
				new DialogUtil().create(getContext(), "清除历史记录?", "确定", this, true).show();
				break;
			case R.id.rltLyt_setting_feedback:
				if(userId==-1){
					Global.showToast(getContext(),"您还未登录,请您先登录");
					return;
				}
				intent = new Intent(getContext(),FeedbackActivity.class);
				intent.putExtra("mid",mIni.getInt("Id",-1));
				startActivity(intent);
				break;
			case R.id.private_ruls:
				intent = new Intent(getContext(), PrivateRulesActivity.class);
				intent.putExtra("link", "http://203.0.113.10:8080/MinLanApp/share/read");
				startActivity(intent);
				break;
			case R.id.rltLyt_setting_about:
				/////////////跳转帮助界面
				startActivity(new Intent(getContext(), AboutActivity.class));
				break;
		}
	}
	/*
	 * 递归删除
	 */
	private void deleteDirFile(File file){
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i=0;i<files.length;i++)
				deleteDirFile(files[i]);//递归删除目录中文件
			file.delete();//删除目录本身
		}else{
			if(file.exists())
				file.delete();
		}
	}

	/**
	 * The image path comes from mFile, which generateIcon sets in onCreateView, so that must have
	 * run first.
	 */
	private void showShare() {
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.shareTitle));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(getString(R.string.shareUrl));
		// text是分享文本
		oks.setText(getString(R.string.shareContent));
		// imagePath是图片的本地路径
		oks.setImagePath(mFile.getPath());
		// 分享的链接
		oks.setUrl(getString(R.string.shareUrl));
		// comment是对这条分享的评论
		oks.setComment("我的分享");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(getString(R.string.shareUrl));
		// 启动分享GUI
		oks.show(getContext());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case REQUEST_CODE_LOGIN: //从登录界面切换过来
				if(resultCode == Activity.RESULT_OK){//登录成功
					// On RESULT_OK the intent carries "name". Download visibility is left to the
					// user/info request, because onResume runs after this callback.
					String name = data.getStringExtra("name");
					mNameOrLogin.setText(name);
					mHasLogin = true;
				}else if(resultCode == Activity.RESULT_CANCELED){//取消登录
					Global.showToast(getContext(), "取消操作");
				}
				break;
			case REQUEST_CODE_LOGOUT: //退出登录
				if(resultCode == Activity.RESULT_OK){//退出登录
					mNameOrLogin.setText(R.string.clickToLogin);
					mHasLogin = false;
				}
				break;
			default:
				// Any request code other than login and logout ends here.
				Global.showToast(getContext(), "error");
				break;
		}
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// This clears both the history rows and the download info rows in the database.
		DBHelper helper  =  Global.getDbHelper(getContext());
		helper.getHistoryDao().deleteAll();
		helper.getDLInfoDao().deleteAll();//删除下载信息
		Global.showToast(getContext(), "清除完成!");
	}




	/**
	 * 将资源中的图片按指定格式保存到SD卡上
	 * @param id 传入图片资源id
	 * @param path 传入生成的文件路径（相对SD卡根目录）
	 * @param format 传入图片格式，如CompressFormat.PNG
	 */
	public void saveDrawableById(int id, String path, CompressFormat format){
		Drawable db = idToDrawable(id);

		Bitmap bt = drawableToBitmap(db);

		saveBitmap(bt, path, format);
	}

	/**
	 * 取得应用图标的Drawable对象（忽略传入的id）
	 * @param id
	 * @return
	 */
	public Drawable idToDrawable(int id){
		// The id argument is ignored, and the launcher icon is always returned.
		return getResources().getDrawable(R.mipmap.ic_launcher);
	}

	/**
	 * Drawable转化成Bitmap
	 * @param db
	 * @return
	 */
	public Bitmap drawableToBitmap(Drawable db){
		if(db == null)
			return null;
		// Precondition: the launcher icon must be a BitmapDrawable. Any other drawable type makes
		// this cast throw ClassCastException.
		BitmapDrawable bd = (BitmapDrawable)db;
		return bd.getBitmap();
	}

	/**
	 * 按照所传入的路径和格式生成图片
	 * @param bitmap
	 * @param path
	 * @param format
	 */
	public void saveBitmap(Bitmap bitmap, String path, CompressFormat format){
		File f = new File(Environment.getExternalStorageDirectory(), path);
		try {
			// The MinLan directory must already exist. Otherwise opening the stream fails, the
			// IOException is only printed, and no icon file is written.
			FileOutputStream out = new FileOutputStream(f);
			// The quality is 100. PNG is lossless, so it ignores this value.
			bitmap.compress(format, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取服务器上的最新版本号，与当前版本不一致时提示更新
	 */

	public void updateVersion(){
		Global.getmIniUser(getContext());
		Call<SimpleResult> call =  Global.getHttpService().lasterversionAndroid();
		call.enqueue(new Callback<SimpleResult>() {
			@Override
			public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
				if(response.isSuccessful()) { // 响应代码为200
					SimpleResult simpleResult = response.body();
					if(simpleResult.getCode() == 0) {
						Log.e("SettingFragment", simpleResult.getData());
						Log.e("SettingFragment", getAppVersionName(getContext()));

						String lastVersion = simpleResult.getData().trim();
						String currentVersion = getAppVersionName(getContext());
						// This is a plain string comparison after trimming the server value. Any
						// difference, older or newer, triggers the prompt, and the check repeats
						// on every onCreateView.
						if(!lastVersion.equals(currentVersion)){
							new DialogUtil().create(getContext(), "App有新版本更新。", "确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									openUrl();
								}
							}, true).show();
						}
					}
				}
			}
			@Override
			public void onFailure(Call<SimpleResult> call,	Throwable t) {
				Log.e(TAG, t.getMessage());
			}
		});
	}

	//打开下载地址
	public void openUrl() {
		// The intent built below ends with setData after setType. In Android, setData clears any
		// type set earlier, so the query matches on the URI alone. Swapping the two calls would
		// clear the URI instead and keep only the type.
		Uri uri = Uri.parse("http://203.0.113.10:8080/MinLanApp/share");
		//设置intent的Action属性
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		//设置intent的category属性
		it.addCategory(Intent.CATEGORY_DEFAULT);
		//设置type属性
		it.setType("text/html");
		//设置data属性
		it.setData(uri);
		//查询所有能够处理该intent的Activity
		List<ResolveInfo> rinfo = getContext().getPackageManager().queryIntentActivities(it, PackageManager.MATCH_ALL);
		// More than one match opens a chooser, exactly one opens directly, and none shows a toast.
		if (rinfo.size() > 1) {
			//当匹配到多个满足条件的Activity时会弹出一个默认的窗口供选择
			startActivity(Intent.createChooser(it,"选择打开方式"));
		} else if (rinfo.size() == 1) {
			//当只有唯一符合的Activity时自动打开
			startActivity(it);
		} else {
			//当找不到符合条件的Activity时给出提示
			Toast.makeText(getContext(), "no match activity to start!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty version name, and any lookup failure, all yield "", so callers never
			// receive null.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
