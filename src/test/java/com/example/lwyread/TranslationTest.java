/*
 * Runs end-to-end scenarios of the app's machine and human translation against StubServer, reading
 * and changing its users, questions, orders and documents directly through Host.server.state.
 * setUp gives each test a fresh server and an empty login store. Helpers such as translationTab
 * and openQueueAsTranslator log in and open a screen, Host drives taps, clicks and typing, and
 * await, see and toast poll while settling, because server replies arrive on other threads. Where
 * Robolectric lacks a behaviour the helpers supply it: translate captures the WebView's post and
 * replays it over HTTP, permissionDialogCloses delivers a permission result, and a MediaPlayer
 * info provider records what is played.
 */
package com.example.lwyread;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.activity.DocTransHisActivity;
import com.example.lwyread.activity.ErrorBackActivity;
import com.example.lwyread.activity.LoginActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.PayActivity;
import com.example.lwyread.activity.TransHistoryListActivity;
import com.example.lwyread.activity.TranslateActivity;
import com.example.lwyread.activity.UntranslatedActivity;
import com.example.lwyread.fragment.CSFragment;
import com.example.lwyread.fragment.MessageFragment;
import com.example.lwyread.fragment.OnlineFragment;
import com.example.lwyread.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Machine and human translation, the translation service, my translations, the translator, live notices. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    /**
     * The base of the app's server endpoints. Loaded and posted URLs are compared against it, and
     * the test's own requests are built on it.
     */
    private static final String APP = "http://203.0.113.10:8080/MinLanApp/";
    /**
     * A file id taken from a question's content or answer is appended to this prefix to download
     * the stored photo or WAV.
     */
    private static final String FILE = "http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=";
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The URLs the app's MediaPlayers were given. */
    private final List<String> played = new ArrayList<>();

    /**
     * Runs before each test, so no server state, login or recorded playback carries over from an
     * earlier test.
     */
    @Before
    public void setUp() throws IOException {
        Host.freshServer();
        // a fresh install: nobody logged in
        Global.getmIniUser(app).edit().clear().commit();
        // Each MediaPlayer's data source is appended to played. It is given a 1000 ms duration and
        // no preparation delay, so playback can start at once and assertSpeech can check what was
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    // ---- machine translation ----

    @Test
    public void machineTranslationPostsTheTextAndShowsTheServersPage() throws Exception {
        translationTab("zhangsan", "zhangsan123");
        WebView web = view(R.id.web_online_result);
        // zhangsan's week words load with limit=10, while lisi's in the login test load with
        // limit=3. The URL is what tells the two service states apart on this screen.
        assertEquals(APP + "weekWords/listData?limit=10", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test fetches the same page itself to check
        // its content.
        String week = http(shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(week.contains("本周热词") && week.contains("ສະບາຍດີ"));

        String[] post = translate("你好");
        assertEquals(APP + "question/autoTransV2", post[0]);
        // The question is URL-encoded as UTF-8 (你好 becomes %E4%BD%A0%E5%A5%BD). It is followed by
        // zhangsan's id 2, the name, the token saved at login and transType 0.
        assertEquals("question=%E4%BD%A0%E5%A5%BD&id=2&qstname=zhangsan&token=" + prefs().getString("Token", "") + "&transType=0", post[1]);
        assertTrue(post[2].contains("id=\"result\">ສະບາຍດີ</p>"));
        // Every window.android.X( call in either page must name a public @JavascriptInterface
        // method of OnlineFragment. Otherwise that call would find nothing on a device.
        for (String page : new String[]{week, post[2]}) {
            Matcher call = Pattern.compile("window\\.android\\.(\\w+)\\(").matcher(page);
            while (call.find()) {
                assertTrue("no bridge method " + call.group(1), isBridgeMethod(call.group(1)));
            }
        }
        assertTrue(post[2].contains("function showMore()"));
        // The progress dialog has been closed by the onPageFinished call that translate makes.
        assertFalse(bridge().progressDialog.isShowing());
        // Switching to a human translation shows the five credits left, and confirming leaves four
        // on the server.
        host.tap("转人工翻译");
        Host.find("您还剩余5条人工翻译，本次翻译将消耗1条。");
        host.tap("确定");
        see("提交成功，请等待人工翻译");
        assertEquals(4, user("zhangsan").transNum);
    }

    @Test
    public void thePageCopiesReportsAnErrorShowsMoreAndReadsAloud() throws Exception {
        translationTab("zhangsan", "zhangsan123");
        translate("你好");
        OnlineFragment page = bridge();

        // The bridge methods are called directly, as the page's script would call them.
        page.copyforiegn("ສະບາຍດີ");
        assertEquals("ສະບາຍດີ", clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // For zhangsan, who has the service, checkAuth makes the WebView run the page's showMore
        // function rather than offering to buy.
        page.checkAuth();
        host.settle();
        assertEquals("javascript: showMore()", shadowOf((WebView) view(R.id.web_online_result)).getLastLoadedUrl());

        page.androidPlayAudio("ສະບາຍດີ");
        host.settle();
        assertSpeech();

        // Joining the thread ensures both bridge calls have returned before the test waits for
        // their effects on the main thread.
        Thread js = new Thread(() -> { // the page calls these on a thread of its own
            page.showMsg("已收藏");
            page.reporterror("你好");
        });
        js.start();
        js.join();
        toast("已收藏");
        Host.find("翻译有错误？需要反馈？");
        host.tap("确定");
        toast("感谢您反馈");
        // The error report is filed as a type-0 question holding the reported text. It costs one
        // of zhangsan's five credits, leaving four.
        State.Question report = lastQuestion();
        assertEquals(0, report.type);
        assertEquals("你好", report.content);
        assertEquals(4, user("zhangsan").transNum);
    }

    @Test
    public void translationNeedsALoginShortTextAndThePaidService() throws Exception {
        openTab();
        // Without a login the app refuses to translate before it checks the text.
        host.click(view(R.id.btn_online_trans));
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        translationTab("lisi", "lisi123456");
        assertEquals(APP + "weekWords/listData?limit=3", shadowOf((WebView) view(R.id.web_online_result)).getLastLoadedUrl());
        host.click(view(R.id.btn_online_trans));
        assertEquals("请输入文字!", ShadowToast.getTextOfLatestToast());
        // 51 characters, one over the 50-character limit; the toast reports the actual count.
        char[] longText = new char[51];
        Arrays.fill(longText, '好');
        host.type("edtTxt_online_source", new String(longText));
        host.click(view(R.id.btn_online_trans));
        assertEquals("翻译上限50字，当前字数:51", ShadowToast.getTextOfLatestToast());

        host.type("edtTxt_online_source", "你好");
        host.click(view(R.id.btn_online_trans));
        // lisi has the text right but no service, so a buy dialog is shown instead of a
        // translation. Confirming it leads to PayActivity.
        Host.find("购买翻译服务？");
        host.tap("确定");
        assertTrue(host.top() instanceof PayActivity);
        host.back();

        // For lisi the same checkAuth bridge call shows the monthly-purchase dialog instead of
        // running showMore.
        bridge().checkAuth();
        host.settle();
        Host.find("全部内容请购买翻译包月服务？");
        host.tap("立即购买");
        assertTrue(host.top() instanceof PayActivity);
    }

    // ---- human translation ----

    @Test
    public void aHumanTextQuestionUsesACredit() throws Exception {
        user("zhangsan").transDate = 1600000000L; // the service ran out in 2020; 5 credits are left
        translationTab("zhangsan", "zhangsan123");
        host.type("edtTxt_online_source", "我要去机场");
        host.click(view(R.id.btn_online_trans));
        Host.find("您还剩余5条人工翻译，本次翻译将消耗1条。");
        host.tap("确定");
        see("提交成功，请等待人工翻译");
        // One credit is used, 5 to 4, and the stored question is type 0 with the typed text and no
        // answer yet.
        assertEquals(4, user("zhangsan").transNum);
        State.Question q = lastQuestion();
        assertEquals(0, q.type);
        assertEquals("我要去机场", q.content);
        assertNull(q.answer);
    }

    @Test
    public void aPhotoAndARecordingAreUploadedAndAskedACreditEach() throws Exception {
        // Both permissions are granted up front, so no permission dialog interrupts the photo or
        // the recording.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        translationTab("zhangsan", "zhangsan123");

        host.click(view(R.id.iv_online_takePhoto));
        // The album choice starts an ACTION_GET_CONTENT activity for a result. The test answers it
        // with the file Uri of an 8x8 PNG written to the cache, as a picker would.
        host.tap("相册");
        File photo = new File(app.getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(host.top()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(host.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();
        assertTrue(view(R.id.iv_online_source).isShown());
        ask();
        assertEquals(1, lastQuestion().type);
        // The photo is uploaded to the file service under the id kept in the question's content.
        // Downloading it must return exactly the bytes of the file picked.
        assertArrayEquals(bytes(photo), download(FILE + lastQuestion().content));

        host.click(view(R.id.iv_online_record));
        View hold = Host.find("按住 说话");
        long down = SystemClock.uptimeMillis();
        // The event times and the sleep both span 1100 ms, so the hold counts as long enough. A
        // 100 ms hold in another test is refused as too short.
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        assertTrue(view(R.id.voice_display_voice_layout).isShown());
        ask();
        assertEquals(2, lastQuestion().type);
        // The recording is uploaded as a WAV, recognised by its RIFF header, and asked as a type-2
        // question.
        assertTrue(new String(download(FILE + lastQuestion().content), StandardCharsets.ISO_8859_1).startsWith("RIFF"));
        // Two questions from five credits leave three.
        assertEquals(3, user("zhangsan").transNum);
    }

    @Test
    public void aGrantedPermissionStartsWhatAskedForItAndACancelledPhotoLeavesAHumanTextQuestion() throws Exception {
        user("zhangsan").transDate = 1600000000L; // no machine translation; 5 credits
        translationTab("zhangsan", "zhangsan123");
        // With the album cancelled no photo is attached, so the Lao text typed next goes out as a
        // text question.
        interruptThenGrantThePhotoAndCancelTheAlbum();
        host.type("edtTxt_online_source", "ສະບາຍດີ");
        ask();
        assertEquals(1, lastQuestion().transType); // Lao to Chinese

        host.click(view(R.id.iv_online_record));
        // The record button asks for the microphone, and once granted, the hold-to-talk button
        // opens without another tap.
        permissionDialogCloses(true);
        Host.find("按住 说话");
    }

    @Test
    public void theOtherTranslationScreenAsksAHumanInTheChosenDirection() throws Exception {
        user("zhangsan").transDate = 1600000000L; // no machine translation; 5 credits
        logIn("zhangsan", "zhangsan123");
        // CSFragment is added on top of MainActivity's content. The wait until transCount reads 5
        // ensures the server's credit count has arrived before anything is asked.
        CSFragment cs = new CSFragment();
        ((FragmentActivity) host.start(new Intent(app, MainActivity.class))).getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, cs).commitNow();
        await(() -> cs.transCount == 5);
        interruptThenGrantThePhotoAndCancelTheAlbum();
        // Tapping the direction label sets the direction sent with the question.
        host.tap("中文--老挝");
        host.type("edtTxt_online_source", "ສະບາຍດີ");
        ask();
        assertEquals(1, lastQuestion().transType); // Lao to Chinese, as chosen

        host.click(view(R.id.iv_online_record));
        permissionDialogCloses(true);
        View hold = Host.find("按住 说话");
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A 100 ms hold is too short: the app shows a toast and keeps the text box instead of a
        // recording.
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.edtTxt_online_source).isShown());
    }

    @Test
    public void aRecordingHeldForTheWholeMinuteIsKept() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        translationTab("zhangsan", "zhangsan123");
        host.click(view(R.id.iv_online_record));
        View hold = Host.find("按住 说话");
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(600);
        // a minute on: the recorder's clock at its limit
        ReflectionHelpers.setField(bridge().getChildFragmentManager().findFragmentByTag("voice"), "mRecord_Time", 60f);
        Thread.sleep(400);
        host.settle();
        assertTrue(view(R.id.voice_display_voice_layout).isShown());
        ask();
        assertEquals(2, lastQuestion().type);
    }

    @Test
    public void withoutCreditsTheUserIsSentToBuyAndTheServerRefuses() throws Exception {
        translationTab("lisi", "lisi123456");
        // lisi has no credits, so both the microphone and the camera lead to the buy dialog.
        host.click(view(R.id.iv_online_record));
        Host.find("购买翻译服务？");
        host.tap("确定");
        assertTrue(host.top() instanceof PayActivity);
        host.back();
        host.click(view(R.id.iv_online_takePhoto));
        Host.find("购买翻译服务？");

        user("zhangsan").transDate = 1600000000L;
        user("zhangsan").transNum = 1;
        // The question count before the attempt, so the test can show nothing was added.
        int asked = Host.server.state.questions.size();
        translationTab("zhangsan", "zhangsan123");
        host.type("edtTxt_online_source", "我要去机场");
        host.click(view(R.id.btn_online_trans));
        Host.find("您还剩余1条人工翻译，本次翻译将消耗1条。");
        // The credit is removed on the server after the dialog showed 1, so the submission is
        // refused by the server rather than by the app.
        user("zhangsan").transNum = 0; // used up on another phone meanwhile
        host.tap("确定");
        toast("提交失败：请先购买翻译服务");
        assertEquals(asked, Host.server.state.questions.size());
    }

    // ---- buying the service ----

    @Test
    public void buyingTheServiceShowsPricesAndStaysUnpaid() throws Exception {
        translationTab("zhangsan", "zhangsan123");
        // The toolbar's tv_common_sth opens PayActivity.
        host.click(host.top().findViewById(R.id.tv_common_sth));
        assertTrue(host.top() instanceof PayActivity);
        // The screen shows the five credits zhangsan starts with, then the package list.
        see("人工翻译条数:5");
        see("机器翻译30天+人工翻译10条   30元");
        Host.find("机器翻译90天+人工翻译40条   80元");
        Host.find("人工翻译5条   10元");
        assertTrue(((TextView) view(R.id.tv_pay_due)).getText().toString().contains("2030"));

        // The first package (30 yuan) is still selected when paying by Alipay. The payment fails,
        // so the app shows its cancel message and a failure toast.
        host.tap("立即购买");
        host.tap("支付宝");
        see("取消购买！");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        host.tap("取消");

        // This time the 80 yuan package is chosen and paid by WeChat.
        host.tap("机器翻译90天+人工翻译40条   80元");
        host.tap("立即购买");
        host.tap("微信支付");
        List<State.TransOrder> orders = Host.server.state.transOrders;
        // Each attempt records an order on the server, in the order made, with the selected
        // package's amount and the channel name.
        await(() -> orders.size() == 2);
        assertEquals(30, orders.get(0).amount);
        assertEquals("alipay", orders.get(0).channel);
        assertEquals(80, orders.get(1).amount);
        assertEquals("wx", orders.get(1).channel);
        // Neither payment completes, so the service end and the five credits are as before.
        assertEquals(1893456000L, user("zhangsan").transDate);
        assertEquals(5, user("zhangsan").transNum);
        Host.find("人工翻译条数:5");
    }

    // ---- my translations ----

    @Test
    public void myTranslationsOpenAnAnswerAndADocumentOrder() throws Exception {
        translationTab("zhangsan", "zhangsan123");
        // a document order, as UpDocActivity sends it
        http(APP + "question/docCommit", "id=2&token=" + prefs().getString("Token", "") + "&type=1&day=3&phone=13800000002&question=%E5%90%88%E5%90%8C");
        // The toolbar's left button opens the list of the user's translations.
        host.click(host.top().findViewById(R.id.tv_common_sth_left));
        assertTrue(host.top() instanceof TransHistoryListActivity);

        // Rows show the question cut short and followed by "...".
        see("“谢谢你的帮助...");
        host.tap("“谢谢你的帮助...");
        assertTrue(host.top() instanceof ErrorBackActivity);
        Host.find("ຂອບໃຈທີ່ຊ່ວຍເຫຼືອ");
        host.tap("复制");
        assertEquals("ຂອບໃຈທີ່ຊ່ວຍເຫຼືອ", clipboard());
        host.tap("朗读");
        assertSpeech();
        // After laosSpeed is rerouted to a reply without data, tapping 朗读 again must leave the
        // user on ErrorBackActivity.
        Host.server.route(StubServer.APP + "question/laosSpeed", req -> Reply.ok(null));
        host.tap("朗读");
        assertTrue(host.top() instanceof ErrorBackActivity);
        host.back();

        // A question without an answer shows a wait dialog rather than opening a screen.
        host.tap("医院在哪里?我...");
        Host.find("客服正在翻译中，请稍等。。。");
        host.tap("确定");

        host.tap("[文字]");
        assertTrue(host.top() instanceof DocTransHisActivity);
        // The document row opens DocTransHisActivity, with the order's instId in the "history"
        // bundle.
        assertEquals(Host.server.state.docs.get(0).instId, host.top().getIntent().getBundleExtra("history").getString("instId"));
    }

    @Test
    public void myTranslationsLoadPastTheFirstPageAfterARefreshAndAskForAFailedPageAgain() throws Exception {
        // The nine questions added here and the two already on the server make eleven, enough for
        // two pages.
        for (int i = 0; i < 9; i++) { // 11 questions: two pages
            State.Question q = new State.Question();
            q.id = 800 + i;
            q.uid = 2;
            q.content = "问题" + i;
            Host.server.state.questions.add(q);
        }
        logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app, TransHistoryListActivity.class));
        XListView list = view(R.id.my_trans_history_list);
        Runnable more = () -> {
            // The pull gestures are stood in for by calling XListView's own private handlers.
            ReflectionHelpers.callInstanceMethod(list, "startLoadMore"); // a pull up
            host.settle();
        };
        Runnable refresh = () -> {
            ReflectionHelpers.callInstanceMethod(list, "startRefresh"); // a pull down
            host.settle();
        };
        more.run();
        more.run(); // the second page was short: the list ends
        // After a refresh the list must load past the first page again, which gives 13 adapter
        // entries.
        refresh.run();
        more.run();
        assertEquals(13, list.getAdapter().getCount()); // header, 11 questions, footer
        refresh.run();
        List<Integer> pages = new ArrayList<>();
        // From here every history request fails with code 1 and records the page asked for.
        Host.server.route(StubServer.APP + "question/myTransHistory", req -> {
            pages.add(req.intParam("page", 0));
            return Reply.fail(1, "忙");
        });
        more.run();
        more.run();
        // Both failed pull-ups ask for page 2, so a failure does not move on to page 3.
        assertEquals(Arrays.asList(2, 2), pages);
    }

    @Test
    public void aScrolledListShowsEachRowsOwnStatus() throws Exception {
        // The photo questions are older than the two text ones and have no answer, so they list
        // below them.
        for (int i = 1; i <= 8; i++) {   // older photo questions, below the two text ones
            State.Question photo = new State.Question();
            photo.id = 710 + i;
            photo.uid = 2;
            photo.type = 1;
            photo.time = "2024-04-0" + i + " 08:00:00";
            Host.server.state.questions.add(photo);
        }
        logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app, TransHistoryListActivity.class));
        see("进行中");
        ((ListView) view(R.id.my_trans_history_list)).scrollListBy(2000);
        host.settle();
        assertFalse(Host.texts(), Host.texts().contains("进行中") || Host.texts().contains("结束"));
    }

    // ---- the translator ----

    @Test
    public void theTranslatorAnswersByTextAndTheAskerSeesIt() throws Exception {
        openQueueAsTranslator();
        Host.find("张三");
        host.tap("医院在哪里?我需要看医生。");
        assertTrue(host.top() instanceof TranslateActivity);
        host.type("edtTxt_trans_txt", "ໂຮງໝໍຢູ່ໃສ");
        host.tap("提交翻译");
        see("翻译提交成功！");
        host.tap("确定");
        assertTrue(host.top() instanceof UntranslatedActivity);
        // The answer is stored as text (aswType 0) and marked as answered by user 1, the id the
        // fanyi account sends to cs/answer later in this file.
        State.Question q = question(702);
        assertEquals("ໂຮງໝໍຢູ່ໃສ", q.answer);
        assertEquals(0, q.aswType);
        assertEquals(1, q.answeredBy);

        // The asker then logs in on the same app and finds the answer in the history list.
        logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app, TransHistoryListActivity.class));
        see("医院在哪里?我...");
        host.tap("医院在哪里?我...");
        assertTrue(host.top() instanceof ErrorBackActivity);
        Host.find("ໂຮງໝໍຢູ່ໃສ");
    }

    @Test
    public void theTranslatorAnswersByRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openQueueAsTranslator();
        host.tap("医院在哪里?我需要看医生。");
        View hold = view(R.id.btn_trans_sound);
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A 1200 ms hold, shown afterwards as a one-second recording ("1\"").
        Thread.sleep(1200);
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        Host.find("1\"");
        host.tap("提交翻译");
        see("翻译提交成功！");
        host.tap("确定");
        assertTrue(host.top() instanceof UntranslatedActivity);
        State.Question q = question(702);
        assertEquals(1, q.aswType);
        byte[] wav = download(FILE + q.answer);
        // The answer is a file id whose download must be a WAV longer than its 44-byte header, so
        // it holds some audio.
        assertTrue(new String(wav, StandardCharsets.ISO_8859_1).startsWith("RIFF") && wav.length > 44);
    }

    @Test
    public void anAnswerNeedsTextOrARecordingAndAnOpenQuestion() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openQueueAsTranslator();
        host.tap("医院在哪里?我需要看医生。");
        // Submitting with neither text nor a recording is refused, and the question stays
        // unanswered.
        host.tap("提交翻译");
        toast("文件不存在，请重新选择或录制");
        assertNull(question(702).answer);

        // The question is answered on the server while the screen is still open.
        question(702).answer = "ໂຮງໝໍ"; // another translator was quicker
        host.type("edtTxt_trans_txt", "ໂຮງໝໍຢູ່ໃສ");
        host.tap("提交翻译");
        // The server refuses a second answer: the first one stays, and the translator stays on
        // TranslateActivity.
        toast("该问题已有回答");
        assertTrue(host.top() instanceof TranslateActivity);
        assertEquals("ໂຮງໝໍ", question(702).answer);
    }

    @Test
    public void withoutTheMicrophoneAnEmptyAnswerIsRefused() throws Exception {
        // RECORD_AUDIO is not granted here, and the empty answer is refused just the same.
        openQueueAsTranslator();
        host.tap("医院在哪里?我需要看医生。");
        host.tap("提交翻译");
        toast("文件不存在，请重新选择或录制");
        assertNull(question(702).answer);
    }

    @Test
    public void theQueueStopsLoadingWhenAPageFailsAsksForItAgainAndForgetsItsClosedScreen() throws Exception {
        openQueueAsTranslator();
        // With the server stopped, the request for page 2 fails; the fresh server then fails every
        // page request with code 1.
        Host.server.stop();
        host.tap("查看更多"); // page 2 is lost
        Host.freshServer();
        List<Integer> pages = new ArrayList<>();
        Host.server.route(StubServer.APP + "cs/answerListType0", req -> {
            pages.add(req.intParam("pageNumber", 0));
            return Reply.fail(1, "忙");
        });
        host.tap("查看更多");
        host.tap("查看更多");
        // After back closes UntranslatedActivity, the refresh broadcast must not reach it. The
        // recorded pages are therefore only the two page-2 retries.
        host.back();
        app.sendBroadcast(new Intent("action.refreshUntranslate"));
        host.settle();
        assertEquals(Arrays.asList(2, 2), pages);
    }

    // ---- live notices ----

    @Test
    public void aNewQuestionReachesAConnectedTranslator() throws Exception {
        openQueueAsTranslator();
        // awaitSocket makes sure the notice can reach the translator.
        awaitSocket();
        // zhangsan asks on another phone
        http(APP + "user/login", "name=zhangsan&key=zhangsan123");
        http(APP + "question/commit", "id=2&token=" + user("zhangsan").token + "&type=0&transtype=0&question=%E6%9C%BA%E5%9C%BA&sid=-1");
        // The new question arrives as a toast and as a row in the open queue.
        await(() -> "有客户提出新的问题".equals(ShadowToast.getTextOfLatestToast()) && Host.texts().contains("机场"));
    }

    @Test
    public void anAnswerReachesTheCustomer() throws Exception {
        // The socket has to start from the login made while the app is already running.
        openTab(); // the app runs before anyone logs in
        logIn("zhangsan", "zhangsan123");
        TextView count = host.top().findViewById(R.id.tv_common_count);
        assertFalse(count.isShown());
        awaitSocket();
        // the translator answers on another phone
        http(APP + "cs/answer", "id=702&userId=1&userName=fanyi&aswType=0&answer=%E0%BA%82%E0%BA%AD%E0%BA%9A");
        // The answer arrives as a toast, and the unread count in the toolbar appears showing 1.
        await(() -> "你有新的翻译回答".equals(ShadowToast.getTextOfLatestToast()) && count.isShown());
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void theUnreadAnswersListOutlivesItsViewAnErrorAndBeingLeft() throws Exception {
        // Question 701 is marked unread so MessageFragment lists it.
        question(701).read = false;
        logIn("zhangsan", "zhangsan123");
        MessageFragment list = new MessageFragment();
        FragmentManager fm = ((FragmentActivity) host.start(new Intent(app, MainActivity.class))).getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, list).commitNow();
        String answered = "“谢谢你的帮助”用老挝语怎么说?";
        see(answered);
        // Detaching and attaching recreates the fragment's view.
        fm.beginTransaction().detach(list).attach(list).commitNow(); // as on the way back from the back stack
        see(answered);
        // Splitting by the text with limit -1 gives one more part than there are occurrences, so
        // this checks the row is listed once, not doubled by the new view.
        assertEquals(1, Host.texts().split(answered, -1).length - 1);

        ListView rows = list.getView().findViewById(R.id.lv_msg_all);
        // The row is clicked, and the fragment is removed before the reply comes. The sleep and
        // settle let that reply arrive with no fragment to show it in.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        fm.beginTransaction().remove(list).commitNow(); // left before the answer came
        Thread.sleep(300);
        host.settle();

        // A failing unread request must leave a new MessageFragment without the answered row.
        Host.server.route(StubServer.APP + "question/unread", req -> Reply.fail(500, "down").status(500));
        fm.beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        Thread.sleep(300);
        host.settle();
        assertFalse(Host.texts().contains(answered));
    }

    // ---- helpers ----

    /** Logs in and opens the main screen's translation tab. */
    private void translationTab(String name, String password) throws InterruptedException {
        // Logging in comes first, so the tab loads with that user's service state.
        logIn(name, password);
        openTab();
    }

    private void openTab() throws InterruptedException {
        host.start(new Intent(app, MainActivity.class));
        // Tapping the "翻译" tab opens OnlineFragment.
        host.tap("翻译");
        // the service's state has arrived when the week's words load
        await(() -> shadowOf((WebView) view(R.id.web_online_result)).getLastLoadedUrl() != null);
    }

    private void logIn(String name, String password) throws InterruptedException {
        // Host.logIn starts the login, and the wait ends once the saved Id matches that user's id
        // on the server.
        host.logIn(name, password);
        await(() -> prefs().getInt("Id", -1) == user(name).id);
        // A first login leaves LoginActivity asking for a contact, and back dismisses it.
        if (host.top() instanceof LoginActivity) {
            host.back(); // a first login asks for a contact: not now
        }
    }

    private void openQueueAsTranslator() throws InterruptedException {
        // MainActivity runs before the login, as when the app is already open.
        host.start(new Intent(app, MainActivity.class)); // the app runs before anyone logs in
        logIn("fanyi", "fanyi123456");
        host.tap("我的");
        // The feature-introduction dialog appears only sometimes, so it is cancelled when shown.
        if (Host.texts().contains("查看App功能介绍？")) {
            host.tap("取消");
        }
        // The "未翻译列表" entry on the 我的 tab opens the translator's queue.
        host.tap("未翻译列表");
        assertTrue(host.top() instanceof UntranslatedActivity);
        see("医院在哪里?我需要看医生。");
    }

    /** Taps the camera twice (the permission request interrupted, then granted), opens the album and comes back with nothing. */
    private void interruptThenGrantThePhotoAndCancelTheAlbum() {
        host.click(view(R.id.iv_online_takePhoto));
        // The first request ends with no answer, so nothing is granted and the tap has to be
        // repeated.
        permissionDialogCloses(false);
        host.click(view(R.id.iv_online_takePhoto));
        permissionDialogCloses(true);
        host.tap("相册");
        // The album's pick activity is answered with RESULT_CANCELED and no data.
        shadowOf(host.top()).receiveResult(shadowOf(host.top()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        host.settle();
    }

    /** The system's permission dialog closes: the user granted all, or (false) it was interrupted. */
    private void permissionDialogCloses(boolean granted) {
        // Handles the request the top activity made last, whatever permissions it listed.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.top()).getLastRequestedPermission();
        Intent answer = null;
        if (granted) {
            // Granting on the application first makes later permission checks pass as well.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // The result Intent carries the extras Activity reads. A zeroed int array is
            // PERMISSION_GRANTED (0) for each permission, while a null Intent gives the app empty
            // arrays, as a dialog closed without an answer does.
            answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]);
        }
        // Calls Activity's own dispatch, so the app's onRequestPermissionsResult runs as it would
        // after the system dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, host.top(), "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        host.settle();
    }

    /** Confirms the credit dialog of a human-translation question and closes the success dialog. */
    private void ask() throws InterruptedException {
        // Expects a credit dialog, so the user must have credits and no machine translation may
        // run instead.
        host.click(view(R.id.btn_online_trans));
        host.tap("确定");
        see("提交成功，请等待人工翻译");
        host.tap("确定");
    }

    /**
     * Types the text and taps 翻译, then does the WebView's part: posts what the app gave it to the
     * stand-in and finishes the page. Returns the address, the form and the page.
     */
    private String[] translate(String text) throws Exception {
        // Swaps the WebView's mProvider for a proxy that records each postUrl call's URL and UTF-8
        // body and forwards every call to the original provider.
        WebView web = view(R.id.web_online_result);
        // Robolectric's WebView drops a post: record what the app gives it
        List<String[]> posts = new ArrayList<>();
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = WebView.class.getDeclaredField("mProvider").getType();
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().equals("postUrl")) {
                posts.add(new String[]{(String) args[0], new String((byte[]) args[1], StandardCharsets.UTF_8)});
            }
            return m.invoke(provider, args);
        }));
        host.type("edtTxt_online_source", text);
        host.click(view(R.id.btn_online_trans));
        // Exactly one post is expected per tap of the translate button.
        assertEquals(1, posts.size());
        String[] post = posts.get(0);
        // The captured post is replayed to the server to get the page a device would load.
        String page = http(post[0], post[1]);
        // onPageFinished is fired by hand, since nothing loads, so the app reacts as after a real
        // load.
        shadowOf(web).getWebViewClient().onPageFinished(web, post[0]);
        host.settle();
        return new String[]{post[0], post[1], page};
    }

    /** The object the page reaches as window.android. */
    private OnlineFragment bridge() {
        // The object registered under "android" on the result WebView, cast to OnlineFragment.
        return (OnlineFragment) shadowOf((WebView) view(R.id.web_online_result)).getJavascriptInterface("android");
    }

    private static boolean isBridgeMethod(String name) {
        // getMethods lists only public methods, including inherited ones, so a bridge method must
        // be public and annotated.
        for (Method m : OnlineFragment.class.getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    /** The last thing played was the stand-in's Lao speech (a WAV from the file service). */
    private void assertSpeech() throws IOException, InterruptedException {
        // Waits for playback, then checks only the latest URL: it must point at the file service
        // and hold a WAV.
        await(() -> !played.isEmpty());
        String url = played.get(played.size() - 1);
        assertTrue(url, url.startsWith(FILE));
        assertTrue(new String(download(url), StandardCharsets.ISO_8859_1).startsWith("RIFF"));
    }

    /** Waits until the socket client of the logged-in user is connected and has said who it is. */
    private void awaitSocket() throws InterruptedException {
        // The client and its channel field are read reflectively, and the netty Channel must be
        // active. The 300 ms after that gives the client time to identify itself.
        await(() -> Global.hc != null && ReflectionHelpers.getField(Global.hc, "channel") != null
                && ((io.netty.channel.Channel) ReflectionHelpers.getField(Global.hc, "channel")).isActive());
        Thread.sleep(300);
    }

    /** Lets the app run until the condition holds (replies from the stand-in come on other threads). */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 10 s, settling between checks. The final assertion re-checks
        // the condition and shows the screen's texts if it still fails.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue("waited in vain; on screen:\n" + Host.texts(), done.getAsBoolean());
    }

    private void see(String text) throws InterruptedException {
        await(() -> Host.texts().contains(text));
    }

    private void toast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) host.top().findViewById(id);
    }

    private android.content.SharedPreferences prefs() {
        // The same store that setUp clears and logIn watches for the Id.
        return Global.getmIniUser(app);
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static State.User user(String name) {
        // Returns the server's own record, so a test's changes take effect on the server at once.
        return Host.server.state.userByName(name);
    }

    private static State.Question lastQuestion() {
        // The server appends new questions at the end, so the newest one is last; an empty list
        // throws.
        List<State.Question> all = Host.server.state.questions;
        return all.get(all.size() - 1);
    }

    private static State.Question question(int id) {
        // Searches by id and fails the test if no question has it.
        for (State.Question q : Host.server.state.questions) {
            if (q.id == id) {
                return q;
            }
        }
        throw new AssertionError("no question " + id);
    }

    /** A request to the stand-in (through the proxy the host set), a form when given; the reply as text. */
    private static String http(String url, String form) throws IOException {
        // Decodes the reply as UTF-8.
        return new String(request(url, form), StandardCharsets.UTF_8);
    }

    private static byte[] download(String url) throws IOException {
        return request(url, null);
    }

    private static byte[] request(String url, String form) throws IOException {
        // With a form, the request is a POST carrying URL-encoded content; without one it is a
        // plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A reply with an error status makes getInputStream throw, so the test fails instead of
        // reading an error page.
        try (InputStream in = c.getInputStream()) {
            return readAll(in);
        }
    }

    private static byte[] bytes(File f) throws IOException {
        try (InputStream in = new java.io.FileInputStream(f)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
