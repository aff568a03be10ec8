/*
 * Shows one document-translation request from the user's history and drives its remaining workflow
 * steps. The "history" bundle supplies the instance id, the source and target, and the record id;
 * the target triggers a lookup of the file type, and from that the local copy of the translated
 * document is found or downloaded. A separate timeline query loads the workflow nodes, and the
 * latest node decides which controls appear: agree or refuse a quoted price and time, or pay or
 * give up. Each choice advances the workflow through WorkflowHttp.queryDoTask with a small var
 * string. Alipay results return through mHandler and WeChat results through SysConfig.wpayStatus
 * in onResume, and both end in paySuccess or payCancel.
 */
package com.example.lwyread.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.adapter.TimeLineAdapter;
import com.example.lwyread.bean.DocTrans;
import com.example.lwyread.bean.ResultData;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.bean.WfTaskNode;
import com.example.lwyread.pay.APay.PayResult;
import com.example.lwyread.pay.WPay.WPayResult;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.DownloadUtil;
import com.example.lwyread.util.HttpThread;
import com.example.lwyread.util.OpenFile;
import com.example.lwyread.util.SysConfig;
import com.example.lwyread.util.WorkflowHttp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DocTransHisActivity extends AppCompatActivity{

    private static final String TAG = "TranslateActivity";
    private static final int PLAY_URL_SRC = 0;
    private static final int PLAY_URL_TRANS = 1;            // 播放翻译后语音
    private static final int MODE_ET = 999;
    public static final int REQUERST_PERMISSION_RECORD = 123;
    /**
     * Request code passed to requestPermissions in onCreate when read access to external storage
     * is not yet granted.
     */
    public static final int REQUERST_PERMISSION_STORAGE = 124;
    private static final String Home = Environment.getExternalStorageDirectory().getAbsolutePath()
            +"/MinLan";
    /**
     * Folder that holds downloaded documents; it ends with a slash, so PATH + docName gives a full
     * file path.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MinLan/Record/";
    /**
     * The what-code the Alipay worker thread puts on its result message, so mHandler can tell that
     * message apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    private int questionid;
    /**
     * Translation record from getTransInfo; its trans type becomes the extension of the local file
     * name.
     */
    private DocTrans dt;
    private String aswCon;
    /**
     * The "target" value from the history bundle; it is sent as the file id in the download URL,
     * and when it is non-null the document row is shown.
     */
    private String mQstName;
    private String mQstCon;
    private String token;
    private String error;
    private String mQstTime;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;               // 定义提示框
    private SharedPreferences mIni;
    private ProgressDialog progressDialog;
    private Button btn;
    private int mPlayUrlMode;

    @BindView(R.id.ll_doc_view)
    LinearLayout ll_doc_view;
    @BindView(R.id.gl_opt)
    GridLayout gl_opt;
    @BindView(R.id.gl_timeprice)
    GridLayout gl_timeprice;
    @BindView(R.id.ll_btns)
    LinearLayout ll_btns;
    @BindView(R.id.ll_btns2)
    LinearLayout ll_btns2;
    @BindView(R.id.et_option)
    EditText et_option;
    @BindView(R.id.et_price)
    TextView et_price;
    @BindView(R.id.et_time)
    TextView et_time;
    @BindView(R.id.btn_agree)
    Button btn_agree;
    @BindView(R.id.btn_refuse)
    Button btn_refuse;
    @BindView(R.id.btn_pay)
    Button btn_pay;
    @BindView(R.id.btn_giveup)
    Button btn_giveup;
    @BindView(R.id.tv_doc_name)
    TextView tv_doc_name;
    @BindView(R.id.workflow_recycler)
    RecyclerView workflowRecyclerView;          // 流程实例

    /**
     * Shared with TimeLineAdapter: it is cleared and refilled in place, so the adapter sees new
     * nodes after notifyDataSetChanged.
     */
    List<WfTaskNode> mTimeLineNodes = new ArrayList<WfTaskNode>();
    private TimeLineAdapter timeLineAdapter;

    private String docName;
    private String docPath;
    private File docFile = null;
    private ProgressDialog mDialog;
    /**
     * Becomes true once the local file exists, either found by checkFile or written by downDoc; a
     * tap on the document opens it when true and downloads it when false.
     */
    public boolean docReady = false;
    public int aswertype = 0;
    private String instId;

    private IWXAPI msgApi;
    /**
     * Payment record id, taken from the bundle's long "id" and narrowed to int; it is sent with
     * the pay-preparation and commit calls.
     */
    private int docId;
    /**
     * Set to "alipay" or "wx" in selectPayView before the matching preparation request, which
     * sends it to the server.
     */
    private String mChannel = "";
    private String mMethod;
    @BindView(R.id.tv_common_title)
    TextView mTitle;
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;

    // Handler处理Alipay支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2 in docAliPayPre.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DocTransHisActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        paySuccess();
                    } else {
                        Toast.makeText(DocTransHisActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                        // Every status other than the success code goes here, including a user
                        // cancel.
                        payCancel();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private int mQstType;
    private int mQstId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_view);
        ButterKnife.bind(this);
        // Registering with WeChat here lets msgApi.sendReq in docWXPayPre start the WeChat payment
        // later.
        msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
        msgApi.registerApp("WX_APP_ID");

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText("文档翻译历史");
        mIni = Global.getmIniUser(this);
        Log.e("123123123",PATH);
        // The launching intent must carry this bundle, because the next line reads from it without
        // a null check.
        Bundle bundle = getIntent().getBundleExtra("history");
        mQstCon = bundle.getString("source");
        instId = bundle.getString("instId");
        aswCon = bundle.getString("target");
        // The id arrives as a long and is cast to int, so values outside the int range lose their
        // high bits.
        docId = (int) bundle.getLong("id");
        // Every action area starts hidden; only getTimeLine makes the button groups visible, once
        // it knows the current node.
        resetView();
        // The document row is shown before the lookup returns; if the request fails, its onFailure
        // hides the row again.
        if(aswCon != null) {
            getTransInfo();
            ll_doc_view.setVisibility(View.VISIBLE);
        }
        // The timeline is loaded whether or not a translated document exists.
        getTimeLine();

        // Runtime permissions apply from API 23. The folder is created only when the permission is
        // already granted, so on the first run a request is made instead and no folder is created
        // here.
        if (Build.VERSION.SDK_INT >= 23) {
            int storagePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUERST_PERMISSION_STORAGE);
            }else{
                File dirFirstFolder = new File(PATH);
                if(!dirFirstFolder.exists()) { //如果该文件夹不存在，则进行创建
                    dirFirstFolder.mkdirs();//创建文件夹
                    Log.d("path",PATH);
                    Toast.makeText(getApplicationContext(), "文件创建成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the translation record using the stored user Id and Token and the instance id. On
     * success, checkFile uses the trans type, and this is what sets docName and docPath for a
     * later download.
     */
    private void getTransInfo(){

        Global.getHttpService().getTransInfo(mIni.getInt("Id", -1), mIni.getString("Token", ""),instId)
                .enqueue(new retrofit2.Callback<ResultData<DocTrans>>() {
                    @Override
                    public void onResponse(Call<ResultData<DocTrans>> call, Response<ResultData<DocTrans>> response) {
                        ResultData<DocTrans> result=response.body();
                        // The && short-circuits, so result.getCode() is read only after
                        // isSuccessful() has passed.
                        if(response.isSuccessful() && result.getCode() == 0){
                            dt=result.getData();
                            checkFile(dt.getTransType());
                        }else{
                            System.out.println("错误");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultData<DocTrans>> call, Throwable t) {

                        System.out.println(String.valueOf(t.getCause()));
                        ll_doc_view.setVisibility(View.GONE); // without the file type there is no path to download to
                        Global.showToast(DocTransHisActivity.this, "网络错误");
                    }
                });

    }
    
    /**
     * Builds the local file name from the instance id and type. For example, instId "42" and type
     * "pdf" give docName "42.pdf" and docPath PATH + "42.pdf". If the file exists, the label
     * changes and docReady is set. Otherwise docFile is reset to null and docReady stays false,
     * while docPath is kept for downDoc.
     */
    private void checkFile(String type){
        docName = instId + "." + type;
        docPath = PATH + docName;
        docFile = new File(docPath);
        if (docFile.exists()) {
            tv_doc_name.setText("点击查看");
            docReady = true;
        }else{
            docFile = null;
        }
    }

    /**
     * Hides the opinion, price/time and both button groups and restores the download label;
     * doAgreeTask calls it before reloading the timeline.
     */
    private void resetView(){
        gl_timeprice.setVisibility(View.GONE);
        gl_opt.setVisibility(View.GONE);
        ll_btns.setVisibility(View.GONE);
        ll_btns2.setVisibility(View.GONE);
        ll_doc_view.setVisibility(View.GONE);
        tv_doc_name.setText("点击下载文档");
    }

    /**
     * Downloads the target file into docPath, which checkFile must already have set. Each of the
     * three callbacks dismisses mDialog, which onViewClicked shows just before this call.
     */
    private void downDoc() {
        DownloadUtil.download("file/getFileById?project=MinLan&access_code=ACCESS_CODE&id="+aswCon,
                docPath, new DownloadUtil.DownResult() {
                    @Override
                    public void downSuccess() {

                        tv_doc_name.setText("点击查看");
                        Toast.makeText(DocTransHisActivity.this, "下载完成~", Toast.LENGTH_SHORT).show();
                        docFile = new File(docPath);
                        docReady = true;
                        mDialog.dismiss();
                    }

                    @Override
                    public void downFail() {
                        Toast.makeText(DocTransHisActivity.this, "下载失败，请重试~",Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                    }

                    @Override
                    public void netError() {
                        Toast.makeText(DocTransHisActivity.this, "下载失败，请重试~",Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                    }
                });
    }

    @OnClick({R.id.iv_Tran_doc,R.id.btn_pay,R.id.btn_refuse,R.id.btn_agree,R.id.btn_giveup})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_Tran_doc:
                if(docReady){
                    // PDFs open in the app's own PDFViewActivity; any other extension is handed to
                    // OpenFile.
                    if(docName.endsWith("pdf")){
                        Intent intent = new Intent(this, PDFViewActivity.class);

                        intent.putExtra("filePath", docPath);
                        startActivity(intent);
                    }else{
                        OpenFile.openFile(this,new File(docPath));
                    }
                }else{
                    // The progress dialog is created once and reused on later taps; it is not
                    // cancelable, so it stays until a download callback dismisses it.
                    if (mDialog==null){
                        mDialog = new ProgressDialog(this);
                        mDialog.setCancelable(false);
                        mDialog.setTitle("正在下载");
                    }
                    mDialog.show();
                    downDoc();
                }
                break;
            case R.id.btn_agree:
                doAgreeTask();
                break;
            case R.id.btn_refuse:
                refusePre();
                break;
            case R.id.btn_pay:
                selectPayView();
                break;
            case R.id.btn_giveup:
                giveUpPre();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before refusing the quoted price and time; the neutral button only
     * closes the dialog.
     */
    public void refusePre() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("对客服的价格时间不满意？");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doRefuseTask();
            }
        });
        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation before giving up payment; the neutral button only closes the dialog.
     */
    public void giveUpPre() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否要放弃支付？");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doGiveUpTask();
            }
        });
        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /**
     * Loads the workflow nodes for instId into the vertical timeline, then reads the newest nodes
     * to decide which action controls to show.
     */
    private void getTimeLine() {

        Global.getWfService().queryInst(instId).enqueue(new retrofit2.Callback<ResultData<List<WfTaskNode>>>() {
            @Override
            public void onResponse(Call<ResultData<List<WfTaskNode>>> call,
                                   Response<ResultData<List<WfTaskNode>>> response) {
                ResultData<List<WfTaskNode>> data = response.body();
                if (response.isSuccessful() && data.getCode() == 0) {
                    mTimeLineNodes.clear();
                    mTimeLineNodes.addAll(data.getData());
                    if (timeLineAdapter == null) {
                        timeLineAdapter = new TimeLineAdapter(DocTransHisActivity.this, mTimeLineNodes,
                                R.layout.item_workflow_detail_nodes_vertical);
                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(DocTransHisActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    workflowRecyclerView.setLayoutManager(layoutManager);
                    workflowRecyclerView.setAdapter(timeLineAdapter);
                    timeLineAdapter.notifyDataSetChanged();
                    // The last node gives the current activity id and is_pay. The node before it
                    // holds the vars used below. With a single node, Math.max(1 - 2, 0) = 0, so
                    // both names refer to the same node.
                    WfTaskNode nodePre = mTimeLineNodes.get(mTimeLineNodes.size() - 1);
                    WfTaskNode nodePre2 = mTimeLineNodes.get(Math.max(mTimeLineNodes.size() - 2, 0));
                    String nodeAct = nodePre.getActId();
                    Map<String, String> vars = nodePre2.getVars();
                    String canTrans = vars.get("can_trans");
                    String isPass = vars.get("agree");
                    String isPay = (String) nodePre.getVars().get("is_pay");
                    String docTime = vars.get("time");
                    String docPrice = vars.get("price");
                    // At the opinion step with both values present, the quote is shown with units.
                    // For example, price "100" and time "3" display as "100元" and "3天", together
                    // with the agree/refuse buttons and the opinion field.
                    if (nodeAct.equals("customer_opinion")&&docTime!=null && docPrice!=null) {
                        et_price.setText(docPrice+"元");
                        et_time.setText(docTime+"天");
                        ll_btns.setVisibility(View.VISIBLE);
                        gl_timeprice.setVisibility(View.VISIBLE);
                        gl_opt.setVisibility(View.VISIBLE);
                    }
                    // At the pay step with no is_pay var yet, the price and time come from the
                    // third-from-last node and the pay/give-up buttons are shown.
                    if(nodeAct.equals("customer_pay")&& isPay==null){
                        WfTaskNode nodeOfDoc = mTimeLineNodes.get(mTimeLineNodes.size()-3);
                        String docTimeKh = (String) nodeOfDoc.getVars().get("time");
                        String docPriceKh = (String) nodeOfDoc.getVars().get("price");
                        et_price.setText(docPriceKh+"元");
                        et_time.setText(docTimeKh+"天");
                        ll_btns2.setVisibility(View.VISIBLE);
                        gl_timeprice.setVisibility(View.VISIBLE);
                    }

                } else {
                    // The body can be null when the call is not successful, so the HTTP status
                    // message is shown instead.
                    Global.showToast(DocTransHisActivity.this,
                            data != null ? data.getError() : response.message());
                }
            }

            @Override
            public void onFailure(Call<ResultData<List<WfTaskNode>>> call, Throwable t) {
                DialogUtil dialogUtil = new DialogUtil();
                Dialog dialog = dialogUtil.create(DocTransHisActivity.this, "网络错误", null, null, true);
                dialog.show();

            }
        });
    }

    /**
     * Accepts the quote. The trimmed opinion may be at most 20 characters and is embedded in the
     * workflow opinion string; for example, "ok" becomes agree:1,option:'ok'.
     */
    private void doAgreeTask(){
        String userId = mIni.getInt("Id", 0) + "";
        String option = et_option.getText().toString().trim();
        if(option.length() > 20){
            Global.showToast(this, "意见字数过多");
            return;
        }
        String opinion = "agree:1,option:'"+option+"'";
        String val = "agree:1";
        WorkflowHttp.queryDoTask(instId, userId, val, opinion, new WorkflowHttp.HttpBack() {
            @Override
            public void success(ResultData result) {
                // 根据服务器的处理结果
                resetView();
                getTimeLine();
                push();
            }

            @Override
            public void error(ResultData result) {
                Global.showToast(DocTransHisActivity.this, result.getError());
            }

            @Override
            public void fail() {
                DialogUtil dialogUtil = new DialogUtil();
                Dialog dialog = dialogUtil.create(DocTransHisActivity.this, "网络错误", null, null, true);
                dialog.show();
            }
        });
    }


    /**
     * Rejects the quote with agree:0 and the trimmed opinion. Unlike agreeing, there is no length
     * limit here; on success a push is sent and the screen closes.
     */
    private void doRefuseTask(){
        String userId = mIni.getInt("Id", 0) + "";
        String option = et_option.getText().toString().trim();
        String opinion = "agree:0,option:'"+option+"'";
        String val = "agree:0";
        WorkflowHttp.queryDoTask(instId, userId, val, opinion, new WorkflowHttp.HttpBack() {
            @Override
            public void success(ResultData result) {
                Global.showToast(DocTransHisActivity.this, "稍后客客服会为您重新评估哦~");
                push();
                finish();
            }

            @Override
            public void error(ResultData result) {
                Global.showToast(DocTransHisActivity.this, result.getError());
            }

            @Override
            public void fail() {
                DialogUtil dialogUtil = new DialogUtil();
                Dialog dialog = dialogUtil.create(DocTransHisActivity.this, "网络错误", null, null, true);
                dialog.show();
            }
        });
    }

    /**
     * Asks the server to send a push message for this instance and user; the response body and any
     * failure are not acted on.
     */
    private void push(){
        int userId = mIni.getInt("Id", 0);
        Global.getHttpService().pushDocMsg(instId, userId)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();
                        if(response.isSuccessful()){
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    /**
     * Marks the pay step done by sending is_pay:1 as both the var and the opinion; on success the
     * screen closes.
     */
    private void doPayTask(){
        String userId = mIni.getInt("Id", 0) + "";
        String val = "is_pay:1";
        WorkflowHttp.queryDoTask(instId, userId, val, val, new WorkflowHttp.HttpBack() {
            @Override
            public void success(ResultData result) {
                Global.showToast(DocTransHisActivity.this, "支付成功，请耐心等待客服翻译");
                finish();
            }

            @Override
            public void error(ResultData result) {
                Global.showToast(DocTransHisActivity.this, result.getError());
            }

            @Override
            public void fail() {
                DialogUtil dialogUtil = new DialogUtil();
                Dialog dialog = dialogUtil.create(DocTransHisActivity.this, "网络错误", null, null, true);
                dialog.show();
            }
        });
    }

    /**
     * Ends the pay step with is_pay:0. On success, refuseTrans is called and the screen closes.
     */
    private void doGiveUpTask(){
        String userId = mIni.getInt("Id", 0) + "";
        String val = "is_pay:0";
        WorkflowHttp.queryDoTask(instId, userId, val, val, new WorkflowHttp.HttpBack() {
            @Override
            public void success(ResultData result) {
                Global.showToast(DocTransHisActivity.this, "本次文档已结束~");
                refuseTrans(instId);
                finish();
            }

            @Override
            public void error(ResultData result) {
                Global.showToast(DocTransHisActivity.this, result.getError());
            }

            @Override
            public void fail() {
                DialogUtil dialogUtil = new DialogUtil();
                Dialog dialog = dialogUtil.create(DocTransHisActivity.this, "网络错误", null, null, true);
                dialog.show();
            }
        });
    }

    /**
     * Reports the refused translation to the app service with the stored Id and Token; only a
     * failure or a non-zero code produces a message.
     */
    private void refuseTrans(String instId){
        Global.getHttpService().refuseTrans(mIni.getInt("Id", -1), mIni.getString("Token", ""), instId)
                .enqueue(new retrofit2.Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        SimpleResult result = response.body();
                        if(!response.isSuccessful() || result.getCode() != 0){
                            Global.showToast(DocTransHisActivity.this,
                                    result != null ? result.getError() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable t) {
                        DialogUtil dialogUtil = new DialogUtil();
                        Dialog dialog = dialogUtil.create(DocTransHisActivity.this, "网络错误", null, null, true);
                        dialog.show();
                    }
                });
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls change the title
     * and message only while it is showing, so a hidden dialog comes back with its old text.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title,
                    message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();

    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses its own Retrofit instance with a scalars converter, so the reply is read as a raw
     * String; it sends the payment record id and user id, and only an HTTP error is shown.
     */
    private void commitPay(){
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://203.0.113.10:8080/MinLanApp/").build();
        IHttpService iHttpService = retrofit.create(IHttpService.class);
        iHttpService.commitPay(docId,mIni.getInt("Id",-1))
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()){
                        }else{
                            Global.showToast(DocTransHisActivity.this, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });

    }

    /**
     * Lists the entries of R.array.payMethod. Index 0 starts Alipay and index 1 starts WeChat; any
     * other index does nothing. Cancelling the dialog also does nothing.
     */
    public void selectPayView() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1,
                        getResources().getStringArray(R.array.payMethod)),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mChannel = "alipay";
                            mMethod = "支付宝";
                            docAliPayPre(docId);
                        } else if (which == 1) {
                            mChannel = "wx";
                            mMethod = "微信支付";
                            docWXPayPre(docId);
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

    /**
     * The server returns a signed order string. PayTask.payV2 blocks until the payment ends, so it
     * runs on a new thread, and its result map is posted to mHandler under SDK_PAY_FLAG.
     */
    private void docAliPayPre(int docId) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://203.0.113.10:8080/MinLanApp/").build();
        IHttpService iHttpService = retrofit.create(IHttpService.class);
        iHttpService.docAliPayPre(mChannel, docId, HttpThread.getLocalHostIp(), mIni.getInt("Id", -1))
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()){
                            final String orderInfo = response.body();
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask payTask = new PayTask(DocTransHisActivity.this);
                                    Map<String, String> map = payTask.payV2(orderInfo,true);
                                    Log.i("msp", map.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = map;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }else{
                            Global.showToast(DocTransHisActivity.this, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    /**
     * Copies the server's prepay fields into a PayReq, with the package value fixed to
     * "Sign=WXPay", and hands the request to WeChat through msgApi. This activity learns the
     * outcome only through SysConfig.wpayStatus in onResume.
     */
    private void docWXPayPre(int docId) {
        Global.getHttpService().docWxPayPre(mChannel, docId, HttpThread.getLocalHostIp(), mIni.getInt("Id", -1))
                .enqueue(new retrofit2.Callback<WPayResult>() {
                    @Override
                    public void onResponse(Call<WPayResult> call, Response<WPayResult> response) {
                        if (response.isSuccessful()){
                            WPayResult result = response.body();
                            WPayResult req = response.body();
                            PayReq request = new PayReq();
                            //在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                            request.appId = req.getAppid();
                            request.partnerId = req.getPartnerid();
                            request.prepayId = req.getPrepayid();
                            request.nonceStr = req.getNoncestr();
                            request.timeStamp = req.getTimestamp();
                            request.packageValue = "Sign=WXPay";
                            request.sign= req.getSign();
                            msgApi.sendReq(request);
                        }
                    }

                    @Override
                    public void onFailure(Call<WPayResult> call, Throwable t) {

                    }
                });
    }

    /**
     * A status of 1 means success and 0 means cancel; each is reset to -1 after handling, so a
     * result is acted on once. Any other value does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(SysConfig.wpayStatus ==1){
            paySuccess();
            SysConfig.wpayStatus=-1;
        }
        if(SysConfig.wpayStatus ==0){
            payCancel();
            SysConfig.wpayStatus=-1;
        }
    }

    /**
     * Logs the request code of every activity started for a result, then behaves as the normal
     * call.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent,requestCode);
        Log.e("onActivityResult",""+requestCode);
    }

    /**
     * Shows a success dialog whose button broadcasts the course-list action. It then starts three
     * independent requests without waiting on one another: commit the payment, advance the
     * workflow with doPayTask (which closes the screen on success), and send a push.
     */
    public void paySuccess(){
        DialogUtil dialogUtil = new DialogUtil();
        Dialog dialog = dialogUtil.create(this, "购买成功！", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Global.showToast(DocTransHisActivity.this, "购买成功！");
                        sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
                    }
                }, false);
        dialog.show();
        // 购买成功后，发送支付成功的通知到服务器
        commitPay();
        // 通知doPayTask, 通过主流程
        doPayTask();
        // 推送服务消息
        push();
    }

    /**
     * Only informs the user; no workflow call or server request is made on a cancel or failure.
     */
    public void payCancel(){
        DialogUtil dialogUtil = new DialogUtil();
        Dialog dialog = dialogUtil.create(this, "取消购买！", "确定",
                null, true);
        dialog.show();
    }
}
