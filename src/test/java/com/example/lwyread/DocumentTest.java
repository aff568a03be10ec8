package com.example.lwyread;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.lwyread.activity.DocTransHisActivity;
import com.example.lwyread.activity.ErrorBackActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.PDFViewActivity;
import com.example.lwyread.activity.PhotoActivity;
import com.example.lwyread.activity.PushMessageListActivity;
import com.example.lwyread.activity.PushMsgURLActivity;
import com.example.lwyread.activity.TransHistoryListActivity;
import com.example.lwyread.activity.UpDocActivity;
import com.example.lwyread.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering a document translation, following the order, the message centre, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Host.freshServer();
        // Global keeps the preferences of the JVM's first test: start logged out, as after installing
        Global.getmIniUser(app()).edit().clear().commit();
        Global.getmIniApp(app()).edit().clear().commit();
    }

    @After
    public void tearDown() {
        PayTask.setTestResult(null);
    }

    // ---- ordering ----

    @Test
    public void textAndPhotoOrdersFromTheMeTabReachTheServer() throws Exception {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        assertEquals(1, orders().size());
        State.DocOrder text = orders().get(0);
        assertEquals(1, text.type);
        assertEquals("你好", text.question);
        assertEquals(3, text.day);
        assertEquals("13800000002", text.phone);
        assertEquals(2, text.uid);

        Activity upDoc = host.top();
        host.tap("图片");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click(upDoc.findViewById(R.id.iv_pick_img));
        host.tap("相册");
        ShadowActivity.IntentForResult pick = shadowOf(upDoc).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(upDoc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("photo.png", Base64.getDecoder().decode(PNG)))));
        host.settle();
        host.click(upDoc.findViewById(R.id.iv_img));
        assertTrue(host.top() instanceof PhotoActivity);
        assertNotNull(((ImageView) host.top().findViewById(R.id.pv_img)).getDrawable());
        host.back();
        host.tap("发起人工翻译");
        host.tap("确定");
        Host.find("提交成功，请等待客服报价");
        host.tap("确定");
        assertEquals(2, orders().size());
        State.DocOrder photo = orders().get(1);
        assertEquals(2, photo.type);
        assertEquals("jpg", photo.fileType);
    }

    @Test
    public void aDocumentComesFromAnotherAppsShareOrOpenAndCanBeRemoved() throws Exception {
        host.logIn("zhangsan", "zhangsan123");
        File doc = file("report.txt", "你好 谢谢".getBytes(StandardCharsets.UTF_8));
        MediaFiles.path = doc.getAbsolutePath();
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        Uri shared = Uri.parse("content://media/external/file/7");
        host.start(new Intent(Intent.ACTION_SEND).setClass(app(), UpDocActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, shared));
        Host.find("report.txt");
        pickDays(1);
        host.tap("发起人工翻译");
        host.tap("确定");
        host.tap("确定");
        State.DocOrder order = orders().get(0);
        assertEquals(0, order.type);
        assertEquals("txt", order.fileType);
        assertEquals(1, order.day);
        host.start(new Intent(Intent.ACTION_SEND).setClass(app(), UpDocActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc)));
        Host.find("report.txt");
        host.start(new Intent(Intent.ACTION_VIEW).setClass(app(), UpDocActivity.class).setDataAndType(shared, "text/plain"));
        Host.find("report.txt");

        Activity opened = host.start(new Intent(Intent.ACTION_VIEW).setClass(app(), UpDocActivity.class)
                .setDataAndType(Uri.fromFile(doc), "text/plain"));
        Host.find("report.txt");
        host.click(opened.findViewById(R.id.iv_remove));
        Host.find("添加");
        pickDays(2);
        host.tap("发起人工翻译");
        assertEquals("请先选择文档", ShadowToast.getTextOfLatestToast());

        File own = new File(app().getApplicationInfo().dataDir, "private.txt");
        Files.write(own.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        host.start(new Intent(Intent.ACTION_VIEW).setClass(app(), UpDocActivity.class)
                .setDataAndType(Uri.fromFile(own), "text/xml"));
        Host.find("error");
        assertEquals(1, orders().size());
    }

    @Test
    public void anOrderNeedsALoginADeadlineAPhoneAndSomethingToTranslate() {
        host.start(new Intent(app(), UpDocActivity.class));
        host.tap("文字");
        host.type("et_srcText", "你好");
        pickDays(3);
        host.tap("发起人工翻译");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        host.logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app(), UpDocActivity.class));
        host.tap("文字");
        host.tap("发起人工翻译");
        assertEquals("请选择交稿周期", ShadowToast.getTextOfLatestToast());
        pickDays(3);
        host.tap("发起人工翻译");
        assertEquals("请输入需要翻译内容", ShadowToast.getTextOfLatestToast());
        host.type("et_phone", "1380000");
        host.type("et_srcText", "你好");
        host.tap("发起人工翻译");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        host.tap("图片");
        host.type("et_phone", "13800000002");
        host.tap("发起人工翻译");
        assertEquals("请先拍照或选取图片", ShadowToast.getTextOfLatestToast());
        host.tap("文档");
        host.tap("发起人工翻译");
        assertEquals("请先选择文档", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
    }

    // ---- following an order ----

    @Test
    public void agreeingToTheQuoteMovesTheTimelineToPayment() {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        openMessage("文档翻译订单已提交");
        assertTrue(host.top() instanceof DocTransHisActivity);
        assertEquals("10元", text(R.id.et_price));
        assertEquals("3天", text(R.id.et_time));
        assertEquals(3, timeline().size());
        assertTrue(timeline().get(1).contains("价格：10元,时间:3天"));

        host.type("et_option", "尽快");
        host.tap("同意");
        List<String> steps = timeline();
        assertEquals(4, steps.size());
        assertTrue(steps.get(2).contains("同意:尽快"));
        assertTrue(steps.get(3).startsWith("客户付款"));
        Host.find("支付");
        Host.find("放弃");
        assertEquals("customer_pay", openStep(orders().get(0)));
    }

    @Test
    public void anOrderWithOnlyItsFirstStepShowsItsTimeline() {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        synchronized (Host.server.state) { // as just after the order, before the quote
            List<State.WfNode> nodes = Host.server.state.workflows.get(0).nodes;
            nodes.subList(1, nodes.size()).clear();
        }
        openMessage("文档翻译订单已提交");
        assertEquals(1, timeline().size());
        assertEquals(View.GONE, host.top().findViewById(R.id.ll_btns).getVisibility());
    }

    @Test
    public void refusingBringsANewQuoteUnpaidStaysUnpaidAndGivingUpEndsTheOrder() {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        openMessage("文档翻译订单已提交");
        host.tap("拒绝");
        host.tap("确定");
        assertEquals("稍后客客服会为您重新评估哦~", ShadowToast.getTextOfLatestToast());
        host.back();
        openMessage("客服已重新报价");
        assertEquals("8元", text(R.id.et_price));
        assertEquals("4天", text(R.id.et_time));

        host.tap("同意");
        host.tap("支付");
        host.tap("支付宝");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Host.find("取消购买！");
        host.tap("取消");
        State.DocOrder order = orders().get(0);
        assertFalse(order.paid);
        assertEquals("customer_pay", openStep(order));

        host.tap("放弃");
        host.tap("确定");
        assertEquals("本次文档已结束~", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof PushMessageListActivity);
        assertEquals(2, order.state);
        assertNull(openStep(order));
        assertNull(order.transDoc);
    }

    @Test
    public void aLongTimelineShowsEachStepsOwnText() throws Exception {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        for (int i = 0; i < 3; i++) {   // refused three times, quoted anew each time
            post("/Workflow/app/wf/queryDoTask", "instId=" + orders().get(0).instId + "&user=2&localVar=agree:0");
        }
        openMessage("客服已重新报价");
        RecyclerView list = host.top().findViewById(R.id.workflow_recycler);
        list.scrollBy(0, 5000);
        host.settle();
        list.scrollBy(0, -5000);
        host.settle();
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.stepOther)).getText().toString());
    }

    @Test
    public void aPaidOrderIsDeliveredAndTheResultDownloadsAndOpens() throws Exception {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        host.start(new Intent(app(), TransHistoryListActivity.class));
        host.tap("文档翻译");
        assertEquals(View.GONE, host.top().findViewById(R.id.ll_doc_view).getVisibility()); // nothing to download yet
        openMessage("文档翻译订单已提交");
        host.tap("同意");
        PayTask.setTestResult("9000");
        host.tap("支付");
        host.tap("支付宝");
        assertEquals("支付成功，请耐心等待客服翻译", ShadowToast.getTextOfLatestToast());
        State.DocOrder order = orders().get(0);
        assertTrue(order.paid);
        assertEquals(1, order.state);

        host.start(new Intent(app(), TransHistoryListActivity.class));
        host.tap("文档翻译");
        assertTrue(host.top() instanceof DocTransHisActivity);
        assertTrue(timeline().get(timeline().size() - 1).startsWith("翻译完成"));
        host.click(host.top().findViewById(R.id.iv_Tran_doc));
        assertEquals("下载完成~", ShadowToast.getTextOfLatestToast());
        Host.find("点击查看");
        host.top().findViewById(R.id.iv_Tran_doc).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        File result = new File(view.getData().getPath());
        assertEquals(order.instId + ".txt", result.getName());
        assertTrue(new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8).contains("译文"));
        host.back();

        synchronized (Host.server.state) {
            order.transType = "pdf";
        }
        host.tap("文档翻译");
        host.click(host.top().findViewById(R.id.iv_Tran_doc));
        host.click(host.top().findViewById(R.id.iv_Tran_doc));
        assertTrue(host.top() instanceof PDFViewActivity);
        assertEquals(order.instId + ".pdf", text(R.id.tv_common_title));
    }

    // ---- message centre ----

    @Test
    public void theMessageCentreListsMessagesAndMarksAllRead() {
        host.logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app(), MainActivity.class));
        host.tap("我的");
        host.tap("取消");
        host.tap("消息中心");
        assertTrue(host.top() instanceof PushMessageListActivity);
        assertTrue(redDot("新课上线"));
        assertFalse(redDot("意见反馈有回复"));
        host.tap("全部已读");
        assertEquals("全部已读", ShadowToast.getTextOfLatestToast());
        assertFalse(redDot("新课上线"));
        for (State.PushMessage m : Host.server.state.user(2).pushMessages) {
            assertTrue(m.read);
        }
    }

    @Test
    public void eachKindOfMessageOpensItsScreenAndIsMarkedRead() throws Exception {
        host.logIn("zhangsan", "zhangsan123");
        openUpDocFromMeTab();
        orderText("你好", 3);
        post("/MinLanApp/cs/answer", "userId=1&id=702&aswType=0&answer=" + URLEncoder.encode("ໂຮງໝໍຢູ່ໃສ", "UTF-8"));
        for (State.PushMessage m : Host.server.state.user(2).pushMessages) {
            m.read &= m.type != 2; // the seed's feedback reply, as if it had just come
        }
        host.start(new Intent(app(), PushMessageListActivity.class));
        String[] titles = {"新课上线", "意见反馈有回复", "你的提问有了回答", "文档翻译订单已提交"};
        for (String title : titles) {
            assertTrue(title, redDot(title));
        }

        host.tap("新课上线");
        assertTrue(host.top() instanceof PushMsgURLActivity);
        assertEquals("http://203.0.113.10:8080/MinLanApp/ad/meAd",
                shadowOf((WebView) host.top().findViewById(R.id.wv_hot_activity)).getLastLoadedUrl());
        host.back();
        host.tap("意见反馈有回复");
        assertTrue(host.top() instanceof PushMessageListActivity);
        host.tap("你的提问有了回答");
        assertTrue(host.top() instanceof ErrorBackActivity);
        Host.find("ໂຮງໝໍຢູ່ໃສ");
        host.back();
        host.tap("文档翻译订单已提交");
        assertTrue(host.top() instanceof DocTransHisActivity);
        host.back();

        for (String title : titles) {
            assertFalse(title, redDot(title));
        }
        for (State.PushMessage m : Host.server.state.user(2).pushMessages) {
            assertTrue(m.title, m.read);
        }
    }

    @Test
    public void aRefreshOrReadAllLetsTheListLoadPastItsFirstPageAgain() {
        for (int i = 0; i < 9; i++) {
            Host.server.state.push(Host.server.state.user(2), 1, "通知" + i, ""); // 11 messages: two pages
        }
        host.logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app(), PushMessageListActivity.class));
        XListView list = host.top().findViewById(R.id.feed_push_msg_list);
        Runnable more = () -> {
            ReflectionHelpers.callInstanceMethod(list, "startLoadMore"); // a pull up
            host.settle();
        };
        more.run();
        more.run(); // the second page was short: the list ends
        host.tap("全部已读");
        more.run();
        assertEquals(13, list.getAdapter().getCount()); // header, 11 messages, footer
        more.run();
        ReflectionHelpers.callInstanceMethod(list, "startRefresh"); // a pull down
        host.settle();
        more.run();
        assertEquals(13, list.getAdapter().getCount());
    }

    // ---- push notifications ----

    @Test
    public void aPushedMessageBecomesANotificationThatOpensTheMessageCentre() throws Exception {
        host.start(new Intent(app(), MainActivity.class)); // the app runs before anyone logs in
        host.logIn("zhangsan", "zhangsan123");
        assertNotNull(notification("新课上线"));
        post("/MinLanApp/cs/answer", "userId=1&id=702&aswType=0&answer=ok");
        Notification n = notification("你的提问有了回答");
        assertNotNull(n);
        n.contentIntent.send();
        host.settle();
        assertTrue(host.top() instanceof PushMessageListActivity);
        Host.find("你的提问有了回答");
    }

    @Test
    public void afterALogoutPushesFollowTheNextUser() throws Exception {
        host.start(new Intent(app(), MainActivity.class));
        host.logIn("zhangsan", "zhangsan123");
        assertNotNull(notification("新课上线"));
        host.tap("我的");
        host.tap("取消"); // the first-use prompt
        host.tap("zhangsan");
        host.tap("退出登录");
        host.tap("退出登陆");
        host.logIn("lisi", "lisi123456");
        host.back(); // a first login asks for a contact: not now
        post("/MinLanApp/cs/answer", "userId=1&id=702&aswType=0&answer=ok"); // for zhangsan
        host.start(new Intent(app(), UpDocActivity.class));
        host.type("et_phone", "13800000003");
        orderText("你好", 3); // lisi's order
        assertNotNull(notification("文档翻译订单已提交"));
        assertNull(notification("你的提问有了回答"));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void openUpDocFromMeTab() {
        host.start(new Intent(app(), MainActivity.class));
        host.tap("我的");
        host.tap("取消"); // the first-use prompt
        host.tap("文档翻译");
        assertTrue(host.top() instanceof UpDocActivity);
    }

    private void orderText(String text, int days) {
        host.tap("文字");
        host.type("et_srcText", text);
        pickDays(days);
        host.tap("发起人工翻译");
        host.tap("确定");
        Host.find("提交成功，请等待客服报价");
        host.tap("确定");
    }

    private void pickDays(int days) {
        ((Spinner) host.top().findViewById(R.id.sp_day)).setSelection(days);
        host.settle();
    }

    /** Opens the message centre and the message with this title. */
    private void openMessage(String title) {
        host.start(new Intent(app(), PushMessageListActivity.class));
        host.tap(title);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The timeline's rows as the adapter binds them: name, other and time, a line each. */
    private List<String> timeline() {
        RecyclerView list = host.top().findViewById(R.id.workflow_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.stepName)).getText() + "\n"
                    + ((TextView) holder.itemView.findViewById(R.id.stepOther)).getText());
        }
        return rows;
    }

    private static boolean redDot(String title) {
        View row = Host.find(title);
        while (row.findViewById(R.id.v_push_red_point) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.v_push_red_point).getVisibility() == View.VISIBLE;
    }

    private static List<State.DocOrder> orders() {
        synchronized (Host.server.state) {
            return new ArrayList<>(Host.server.state.docs);
        }
    }

    private static String openStep(State.DocOrder order) {
        for (State.WfInstance inst : Host.server.state.workflows) {
            if (inst.instId.equals(order.instId) && !inst.ended) {
                State.WfNode last = inst.nodes.get(inst.nodes.size() - 1);
                return last.end == null ? last.actId : null;
            }
        }
        return null;
    }

    /** Waits up to 10 s for the push client to show a notification with this title. */
    private static Notification notification(String title) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200; i++) {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    return n;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** A request the app has no screen for (the translator's answer), straight to the stand-in. */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.server.getPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File f = RuntimeEnvironment.getTempDirectory().create("shared").resolve(name).toFile();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The device's media store as another app's share names it: one row with the file's path. */
    public static class MediaFiles extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
