/*
 * Screen for submitting a document, a piece of text or an image for manual translation. A file
 * shared or opened from another app is turned into a local path, either through FileProvider's
 * private path strategy or by querying the _data column, and is then shown as the document to
 * send. Images come from the gallery or the camera through CropHelper, which reports back through
 * the CropHandler callbacks that set upImg. The translate button checks login, delivery days and
 * phone, then hands off by type to a *Pre method that checks its own input. trans() then confirms,
 * fills the shared params map and starts UploadUtil. The fields type, day, phone, srcText, upFile,
 * upImg, params and mCropParams carry state between these steps.
 */
package com.example.lwyread.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.CropHandler;
import com.example.lwyread.R;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.util.BitmapUtil;
import com.example.lwyread.util.CropHelper;
import com.example.lwyread.util.CropParams;
import com.example.lwyread.util.OpenFile;
import com.example.lwyread.util.UploadUtil;
import com.example.lwyread.view.ClearableEditText;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CropHandler so CropHelper can read the crop settings, start the picker or camera for
 * this screen and deliver the picked image back.
 */
public class UpDocActivity extends AppCompatActivity implements CropHandler {
    @BindView(R.id.bt_type_doc)
    Button bt_type_doc;
    @BindView(R.id.bt_type_text)
    Button bt_type_text;
    @BindView(R.id.bt_type_img)
    Button bt_type_img;
    @BindView(R.id.ll_doc)
    LinearLayout ll_doc;
    @BindView(R.id.ll_text)
    LinearLayout ll_text;
    @BindView(R.id.ll_img)
    LinearLayout ll_img;
    @BindView(R.id.tv_fname)
    TextView tv_fname;
    @BindView(R.id.iv_img)
    ImageView iv_img;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.sp_day)
    Spinner sp_day;
    @BindView(R.id.iv_remove)
    ImageView iv_remove;
    @BindView(R.id.et_srcText)
    ClearableEditText et_srcText;
    /**
     * ad_day feeds the delivery-days spinner in initSpinner.
     */
    ArrayAdapter<String> ad_day,ad_type;
    /**
     * Both flags are set only in resetTransDate from the server reply: auto is true while the
     * current time is before the returned transdate, and manual is true when the returned count is
     * above zero.
     */
    boolean availableAutoTrans=false;
    boolean availableManualTrans=false;

    private int transCount = 0;
    private final static String TAG = "updoc";
    /**
     * Request code for the ACTION_OPEN_DOCUMENT picker started by performFileSearch.
     */
    private static final int READ_REQUEST_CODE = 42; //读文档
    /**
     * Request code for the READ_EXTERNAL_STORAGE prompt shown before picking an image.
     */
    public static final int REQUERST_PERMISSION_STORAGE = 124; //请求存储权限
    private Toolbar mToolbar;
    private TextView mTitle;
    String filePath = null;
    /**
     * Set by showFile only when the file exists outside the app's data directory, and cleared by
     * reset and by a failed showFile; type 0 uploads send it.
     */
    File upFile = null;  //上传文件
    /**
     * Set by onPhotoCropped or onCompressed from the returned Uri's path; uploads of types 1 and 2
     * send it.
     */
    File upImg = null;
    /**
     * Created fresh for each gallery or camera pick, read by CropHelper through getCropParams, and
     * set back to null in onPhotoCropped.
     */
    private CropParams mCropParams;
    private final String[] types = {"文档", "文字", "图片"};
    /**
     * The index equals the number of days, so picking "3天" at index 3 stores day = 3; index 0 is
     * the placeholder, and click refuses to submit while day is 0.
     */
    private final String[] days = {"请选择", "1天","2天","3天","4天","5天","6天","7天","8天","9天","10天"};
    /**
     * 0 means document, 1 text and 2 image; it decides which input panel is visible and which *Pre
     * method the translate button calls.
     */
    private int type = 0;
    private int day=0;
    private String phone = "", srcText = "";
    /**
     * The *Pre methods add fileType and trans() adds the rest; because the map is a field, its
     * entries carry over from one submission to the next.
     */
    private Map<String, Object> params = new HashMap<>();
    SharedPreferences mIni;
    String imgPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_doc);
        ButterKnife.bind(this);
        mToolbar = findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = findViewById(R.id.tv_common_title);
        mTitle.setText("文档翻译");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        System.out.println("=============================================sssssssssss");
        // mIni has to be loaded before init and the phone read, and click and trans use it later.
        mIni= Global.getmIniUser(this);
        init();
        //从sp中获取手机号
        phone = mIni.getString("Phone", "");
        et_phone.setText(phone);
    }

    private void initSpinner() {
        //为spinner设置数据源和样式
        ad_day = new ArrayAdapter<>(UpDocActivity.this,
                android.R.layout.simple_spinner_item, days);
        ad_day.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_day.setAdapter(ad_day);
        sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //为spinner设置选择监听
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps straight to a day count through the days array.
                day =position;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new share or open intent sent to this running instance is resolved the same way as the
        // one that started it.
        checkIntent(intent);
    }

    /**
     * Shows only the input panel for the current type; any other type value leaves visibility as
     * it is.
     */
    private void refreshInputView() {
        if (type == 0) {
            ll_doc.setVisibility(View.VISIBLE);
            ll_text.setVisibility(View.GONE);
            ll_img.setVisibility(View.GONE);
        } else if (type == 1) {
            ll_doc.setVisibility(View.GONE);
            ll_text.setVisibility(View.VISIBLE);
            ll_img.setVisibility(View.GONE);
        } else if (type == 2) {
            ll_doc.setVisibility(View.GONE);
            ll_text.setVisibility(View.GONE);
            ll_img.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        //默认文档翻译
        refreshInputView();
        initSpinner();
        // Runs last, so that a shared file can switch the buttons and panels after the views are
        // bound and the spinner is set up.
        checkIntent(getIntent());
    }

    private void checkIntent(Intent intent) {
        String action = intent.getAction();
        // This local holds the MIME type and hides the type field inside this method.
        String type = intent.getType();
        //接收文档
        if (action != null) {
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                System.out.println("分享");
                // A share puts the content Uri in EXTRA_STREAM instead of the data field.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                filePath = getFilePathFromUri(UpDocActivity.this, uri);
            } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
                System.out.println("打开");
                Uri uri = intent.getData();
                if (uri != null) {
                    System.out.println("uri:" + uri.toString());
                    String scheme = uri.getScheme();
                    // The media authority is resolved by reading its _data column.
                    if ("media".equals(uri.getAuthority())) {
                        filePath = getFilePathFromUri(UpDocActivity.this, uri);
                    } else {
                        if (scheme.equals("file")) {
                            filePath = getFilePathFromUri(UpDocActivity.this, uri);
                        } else {
                            // Other content Uris first try the FileProvider path mapping; a null
                            // result falls back to the _data query.
                            filePath = getFileProviderPath(UpDocActivity.this, uri);
                            if (filePath == null) { // not a FileProvider's: downloads and others name the file in _data
                                filePath = getFilePathFromUri(UpDocActivity.this, uri);
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "文档出错", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs for any intent that has an action; when no path was found, it only logs.
            showFile();
        }

    }

    private void showFile() {
        if (filePath != null) {
            System.out.println("文件路径：" + filePath);
            upFile = new File(filePath);
            // A file inside this app's own data directory is rejected just like a missing one, and
            // the panel shows "error".
            if (upFile.exists() && !isInsideAppData(upFile)) {
                tv_fname.setText(upFile.getName());
                tv_fname.setTextColor(Color.BLACK);
                tv_fname.setTextSize(20);
                // A received file switches the screen to document mode.
                refreshBtn(R.id.bt_type_doc);
                Toast.makeText(this, filePath, Toast.LENGTH_LONG).show();
            } else {
                upFile = null;
                Toast.makeText(this, "文档出错", Toast.LENGTH_SHORT).show();
                tv_fname.setText("error");
            }
        } else {
            System.out.println("无法获取文件路径");
        }
    }

    /**
     * Canonical paths resolve symlinks and "..", so "dataDir/../x" does not count as inside. The
     * separator suffix stops "/a/bc" from matching data dir "/a/b". An IOException returns true,
     * so a file that can't be resolved is treated as inside and rejected.
     */
    private boolean isInsideAppData(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Marked for API 23 because it calls Activity.requestPermissions.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @OnClick({R.id.bt_type_doc, R.id.iv_pick_img, R.id.bt_type_img, R.id.bt_type_text, R.id.iv_img, R.id.iv_remove, R.id.btn_trans})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_type_doc:
            case R.id.bt_type_text:
            case R.id.bt_type_img:
                refreshBtn(v.getId());
                break;
            case R.id.iv_pick_img:
                // Without read permission, a tap only asks for it and the picker dialog is not
                // opened.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUERST_PERMISSION_STORAGE);
                } else {
                    showTakePhoto();
                }
                break;
            case R.id.iv_img:
                // The full-screen viewer opens only when a picked image still exists on disk.
                if (upImg != null && upImg.exists()) {
                    Intent intent = new Intent(this, PhotoActivity.class);
                    intent.putExtra("imgPath",imgPath);
                    startActivity(intent);
                }
                break;
            case R.id.iv_remove:
                // Clears only the document selection; a picked image stays.
                reset();
                break;
            case R.id.btn_trans:
                //未登录
                int mId=Global.getmIniUser(this).getInt("Id",-1);
                if(mId==-1){
                    Global.showToast(this,"请先登录！");
                    return;
                }
                //未选择天数
                if(day==0){
                    Toast.makeText(this,"请选择交稿周期",Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断手机号是否符合要求
                phone = et_phone.getText().toString().trim();
                // The trimmed number must be exactly 11 characters; digits are not checked.
                if (phone.isEmpty() || phone.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                //更新手机号item
                SharedPreferences.Editor editor = mIni.edit();
                editor.putString("Phone", phone);
                editor.commit();
                if (type == 0) {
                    transDocPre();
                } else if (type == 1) {
                    transTextPre();
                } else if (type == 2) {
                    transImgPre();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tapped type button, records its type and refreshes the panels; an id that
     * matches none of the three changes only the panel refresh.
     */
    private void refreshBtn(int id) {
        if (id == R.id.bt_type_doc) {
            bt_type_doc.setBackgroundResource(R.drawable.btn_style_select);
            bt_type_text.setBackgroundResource(R.drawable.btn_style);
            bt_type_img.setBackgroundResource(R.drawable.btn_style);
            type = 0;
        } else if (id == R.id.bt_type_text) {
            bt_type_doc.setBackgroundResource(R.drawable.btn_style);
            bt_type_text.setBackgroundResource(R.drawable.btn_style_select);
            bt_type_img.setBackgroundResource(R.drawable.btn_style);
            type = 1;
        } else if (id == R.id.bt_type_img) {
            bt_type_doc.setBackgroundResource(R.drawable.btn_style);
            bt_type_text.setBackgroundResource(R.drawable.btn_style);
            bt_type_img.setBackgroundResource(R.drawable.btn_style_select);
            type = 2;
        }
        refreshInputView();
    }

    private void transTextPre() {
        // srcText is later sent as the "question" value by trans().
        srcText = et_srcText.getText().toString().trim();
        if (srcText.isEmpty()) {
            Toast.makeText(this, "请输入需要翻译内容", Toast.LENGTH_SHORT).show();
            return;
        }
        trans();
    }

    public void showTakePhoto() {
        // Item 0 of the takePhotoMode array opens the gallery and item 1 the camera; both turn
        // crop and compression off, so the image arrives through onPhotoCropped.
        AlertDialog.Builder builder = new AlertDialog.Builder(UpDocActivity.this);
        //ListView中展示提取方式
        builder.setAdapter(
                new ArrayAdapter<String>(UpDocActivity.this, android.R.layout.simple_list_item_1,
                        getResources().getStringArray(R.array.takePhotoMode)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mCropParams = new CropParams(UpDocActivity.this);
                            mCropParams.enable = false;
                            mCropParams.compress = false;
                            Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                            UpDocActivity.this.startActivityForResult(intent, CropHelper.REQUEST_PICK);
                        } else if (which == 1) {
                            mCropParams = new CropParams(UpDocActivity.this);
                            mCropParams.enable = false;
                            mCropParams.compress = false;
                            Intent intent = CropHelper.buildCameraIntent(mCropParams);
                            UpDocActivity.this.startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }

    private void chooseFile() {
        // With a file already chosen it is opened for viewing; otherwise the system document
        // picker is started.
        if (filePath != null) {
            //打开文件
            OpenFile.openFile(this, new File(filePath));
        } else {
            performFileSearch();
        }
    }

    public void performFileSearch() {
        //意图，想打开系统由系统处理
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        //只显示可打开的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker lists only files of this MIME type.
        intent.setType("application/msword");
        //开始这个活动
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to CropHelper, which turns picker and camera results into
        // onPhotoCropped, onCompressed, onCancel or onFailed calls.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * Resets only the document side; upImg and the preview image are left as they are.
     */
    private void reset() {
        tv_fname.setText("添加");
        filePath = null;
        upFile = null;
    }

    private void transImgPre() {
        if (upImg == null || !upImg.exists()) {
            Toast.makeText(this, "请先拍照或选取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes.
        if(upImg.length()>10*1024*1024){
            Toast.makeText(this, "图片太大！", Toast.LENGTH_SHORT).show();
            return;
        }
        //获取文件类型
        String[] spl = upImg.getName().split("\\.");
        String fileType = spl[spl.length - 1];
        params.put("fileType", fileType);
        //图片翻译
        trans();
    }

    private void transDocPre() {
        if (upFile == null || !upFile.exists()) {
            Toast.makeText(this, "请先选择文档", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] spl = upFile.getName().split("\\.");
        String fileType = spl[spl.length - 1];
        params.put("fileType", fileType);
        //文档翻译
        trans();
    }
    private void resetTransDate() {
        // Asks the server for the user's translation quota, stores transdate in preferences and
        // sets the two availability flags and transCount.
        Global.getHttpService().getLastTransDate(mIni.getInt("Id",-1)).enqueue(new Callback<TransDate>() {
            @Override
            public void onResponse(Call<TransDate> call, Response<TransDate> response) {
                if (response.isSuccessful()) {
                    TransDate tD=response.body();
                    // Code 0 means success; any other code only shows a server-error toast and
                    // leaves the flags unchanged.
                    if(tD.getCode()==0){
                        SharedPreferences.Editor editor=mIni.edit();
                        editor.putLong("TransDate",tD.getData().getTransdate());
                        editor.commit();
                        // transdate is in seconds and is multiplied by 1000L as a long to compare
                        // with milliseconds, so 100 becomes 100000 ms without int overflow.
                        if(System.currentTimeMillis()<tD.getData().getTransdate()*1000L){
                            availableAutoTrans=true;
                        }else{
                            availableAutoTrans=false;
                        }
                        if(tD.getData().getTansnum()>0){
                            transCount=tD.getData().getTansnum();
                            availableManualTrans=true;
                        }else{
                            availableManualTrans=false;
                        }
                    }else{
                        Global.showToast(UpDocActivity.this,"服务器错误");
                    }
                }
            }

            @Override
            public void onFailure(Call<TransDate> call, Throwable t) {
                Global.showToast(UpDocActivity.this,t.getMessage());
            }
        });
    }
    private void trans() {
        // Nothing is sent until the user confirms; cancelling leaves params and the selections
        // unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(UpDocActivity.this);
        builder.setTitle("是否确定发起人工翻译？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are read when the user confirms, so edits made while the dialog is
                // open are not included, but phone and day are the ones checked in click.
                params.put("id", mIni.getInt("Id",-1));
                params.put("token", mIni.getString("Token", ""));
                params.put("type", type);
                params.put("phone", phone);
                params.put("day", day);
                params.put("qstname", mIni.getString("Name",""));
                params.put("question", srcText);

                // Type 0 uploads the document; types 1 and 2 both pass upImg.
                if (type == 0) {
                    new UploadUtil(UpDocActivity.this, upFile, type, params).start();
                } else {
                    new UploadUtil(UpDocActivity.this, upImg, type, params).start();
                }
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public static String getFilePathFromUri(Context context, Uri fileUri) {

        // Returns null for a null Uri, and also for a content Uri that has no cursor, no row or no
        // _data column.
        if (null == fileUri) {
            return null;
        }
        String filePath = null;
        String uriSchema = fileUri.getScheme();
        // A Uri with no scheme is taken as a plain path.
        if (null == uriSchema) {
            filePath = fileUri.getPath();
        } else if ("file".equals(uriSchema)) {
            filePath = fileUri.getPath();
        } else if ("content".equals(uriSchema)) {

            // MediaStore.Images.Media.DATA is the "_data" column, which holds a file path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver()
                    .query(fileUri, filePathColumn, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }

        return filePath;
    }

    public static String getFileProviderPath(Context context, Uri contentUri) {
        // Uses reflection to reach FileProvider's private getPathStrategy and
        // PathStrategy.getFileForUri, the same mapping FileProvider uses to turn its own Uris into
        // files. It returns null when no installed package declares a FileProvider for the Uri's
        // authority, or when any reflective step fails.
        try {
            boolean hasUserId = false;
            // Used only when the authority has a user prefix.
            String userId = "999";
            // 获取所有已安装程序的包信息
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for (PackageInfo pack : packages) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            String providerAuthority = contentUri.getAuthority();
                            // 形如 "用户id@authority" 的多用户 authority
                            if (providerAuthority.contains("@")) {
                                userId = providerAuthority.substring(0, providerAuthority.indexOf("@"));
                                providerAuthority = providerAuthority.substring(providerAuthority.indexOf("@") + 1, providerAuthority.length());
                                hasUserId = true;
                            }
                            if (!providerAuthority.equals(provider.authority)) {
                                continue;
                            }
                            // Only providers whose class is FileProvider itself are mapped.
                            if (provider.name.equalsIgnoreCase(fileProviderClassName)) {
                                Class<FileProvider> fileProviderClass = FileProvider.class;
                                try {
                                    Method getPathStrategy = fileProviderClass.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                    getPathStrategy.setAccessible(true);
                                    // The static method is invoked with a null receiver and
                                    // returns the path strategy for this authority.
                                    Object strategy = getPathStrategy.invoke(null, context, providerAuthority);
                                    if (strategy != null) {
                                        String PathStrategyStringClass = FileProvider.class.getName() + "$PathStrategy";
                                        Class<?> PathStrategy = Class.forName(PathStrategyStringClass);
                                        Method getFileForUri = PathStrategy.getDeclaredMethod("getFileForUri", Uri.class);
                                        getFileForUri.setAccessible(true);
                                        Object file = getFileForUri.invoke(strategy, contentUri);
                                        if (file instanceof File) {
                                            String filePath = ((File) file).getAbsolutePath();
                                            String path;
                                            if (!hasUserId) {
                                                path = filePath;
                                            } else {
                                                // For a prefixed Uri the primary-user segment is
                                                // swapped, so "/storage/emulated/0/a.doc" with
                                                // userId 10 becomes "/storage/emulated/10/a.doc".
                                                path = filePath.replace("emulated/0", "emulated/" + userId);
                                            }
                                            return path;
                                        }
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after the first provider in a package whose authority
                            // matches, when no file was returned, so the search moves on to the
                            // next package.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取文件file路径
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        // On a new cursor moveToNext moves to the first row; only that row's _data is used.
        if (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            return path;
        }
        cursor.close();
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the toolbar and title references when the screen is destroyed.
        mToolbar = null;
        mTitle = null;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        System.out.println("裁剪----------------------");
        Log.d(TAG, "Crop Uri in path:=" + uri.getPath());
        // The Uri's path is used as a file path for both the upload and the viewer.
        imgPath=uri.getPath();
        upImg = new File(imgPath);
        // Must run before mCropParams is set to null below; when compression is on, the preview is
        // set in onCompressed instead.
        if (!mCropParams.compress) {
            iv_img.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
        }
        mCropParams = null;
    }

    @Override
    public void onCompressed(Uri uri) {
        System.out.println("压缩-------------------");
        Log.d(TAG, "compressed Uri in path:== " + uri.getPath());
        imgPath=uri.getPath();
        // Replaces the selected image with the compressed file and shows it as the preview.
        upImg = new File(imgPath);
        iv_img.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // CropHelper starts its gallery, camera or crop intents through this, so their results
        // come back to onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        // Null unless a pick started from showTakePhoto is still in progress.
        return mCropParams;
    }
}
