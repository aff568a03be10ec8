/*
 * Drives the account screens under Robolectric against a stub server and checks what the screens
 * show, what reaches the server state and what lands in the user preferences. Host starts screens,
 * taps texts, types into fields by id name and reads window texts; Host.server.state holds the
 * server's users and suggestions. Before each test the server is reset, both preference files are
 * cleared and the third-party test users and last share are dropped, so the tests do not depend on
 * order. Private helpers wrap repeated steps such as opening the Me tab, logging in on the current
 * screen and filling the register form.
 */
package com.example.lwyread;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.lwyread.activity.AboutActivity;
import com.example.lwyread.activity.DownloadActivity;
import com.example.lwyread.activity.FavoriteActivity;
import com.example.lwyread.activity.FeddBackListActivity;
import com.example.lwyread.activity.FeedbackActivity;
import com.example.lwyread.activity.HotActivity;
import com.example.lwyread.activity.LoginActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.PersonalActivity;
import com.example.lwyread.activity.PrivateRulesActivity;
import com.example.lwyread.activity.PushMessageListActivity;
import com.example.lwyread.activity.RegisterActivity;
import com.example.lwyread.activity.UntranslatedActivity;
import com.example.lwyread.activity.UpDocActivity;
import com.example.lwyread.db.History;
import com.example.lwyread.fragment.SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in (name, QQ, WeChat), profile, log out, the Me tab and feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() throws Exception {
        // Server users and suggestions start from the same state in every test.
        Host.freshServer();
        // Global keeps its preferences objects in statics, which outlive a test.
        Global.getmIniUser(app).edit().clear().commit();
        Global.getmIniApp(app).edit().clear().commit();
        // The third-party test users and the last OnekeyShare record also outlive a test, so they
        // are cleared here and again in forgetTestUsers.
        Platform.clearTestUsers();
        OnekeyShare.clearLastShared();
    }

    @After
    public void forgetTestUsers() {
        Platform.clearTestUsers();
    }

    @Test
    public void registeringFromTheLoginScreenLogsTheNewUserIn() {
        meTab();
        host.tap("点击登录");
        tick();
        host.tap("还没有账号？立即注册");
        assertTrue(host.top() instanceof RegisterActivity);
        fillRegister("王五", "wangwu", "男", "万象", "万象市塔銮路", "wx_wangwu", "wangwu12", "wangwu12");
        host.click(host.top().findViewById(R.id.btn_reg_commit));

        assertTrue(host.top() instanceof MainActivity);
        Host.find("wangwu");
        assertEquals("wx_wangwu", user().getString("Phone", null));
        assertEquals("1", user().getString("Sex", null));
        State.User u = Host.server.state.userByName("wangwu");
        assertEquals("wangwu12", u.key);
        assertEquals(u.id, user().getInt("Id", -1));
        assertEquals(u.token, user().getString("Token", null));
        assertEquals("万象", u.city);
        assertEquals(1, u.sex);
    }

    @Test
    public void registerRefusesAnIncompleteFormAShortOrUnrepeatedPasswordAndATakenName() {
        host.start(new Intent(app, RegisterActivity.class));
        fillRegister("王五", "wangwu", "男", "万象", "万象市", "", "wangwu12", "wangwu12");
        assertRegisterRefused("个人信息不完整！");
        fillRegister("王五", "wangwu", "男", "万象", "万象市", "wx_wangwu", "wangwu1", "wangwu1");
        assertRegisterRefused("密码太短,8个字符以上~");
        fillRegister("王五", "wangwu", "男", "万象", "万象市", "wx_wangwu", "wangwu12", "wangwu13");
        assertRegisterRefused("密码不一致");
        fillRegister("张三二", "zhangsan", "男", "昆明", "昆明市", "wx_zs", "zhangsan99", "zhangsan99");
        assertRegisterRefused("用户名已被占用");
        assertEquals("zhangsan123", Host.server.state.userByName("zhangsan").key);
    }

    @Test
    public void loggingInWithNameAndPasswordShowsTheUserOnTheMeTab() {
        meTab();
        host.tap("点击登录");
        logInHere("zhangsan", "zhangsan123");

        assertTrue(host.top() instanceof MainActivity);
        Host.find("zhangsan");
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        State.User u = Host.server.state.userByName("zhangsan");
        assertEquals(2, user().getInt("Id", -1));
        assertEquals(u.token, user().getString("Token", null));
        assertEquals(1, user().getInt("download_permit", 0));
        assertEquals("00000002", JPushInterface.getAlias());
    }

    @Test
    public void loginNeedsTheTickAPasswordOf6To20AndTheRightPassword() {
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        host.type("edtTxt_login_username", "zhangsan");
        host.type("edtTxt_login_passwd", "zhangsan123");
        host.click(login.findViewById(R.id.btn_login_login));
        Host.find("请阅读并同意《用户协议》和《隐私政策》");
        host.tap("确认");

        tick();
        EditText password = login.findViewById(R.id.edtTxt_login_passwd);
        for (String bad : new String[]{"12345", "123456789012345678901"}) {
            password.setText(bad);   // the error popup of the last try is the top window
            host.click(login.findViewById(R.id.btn_login_login));
            assertEquals("密码6～20位", String.valueOf(password.getError()));
        }
        password.setText("zhangsan124");
        host.click(login.findViewById(R.id.btn_login_login));
        assertEquals("server: 密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == login);
        assertNull(user().getString("Token", null));
    }

    @Test
    public void firstLoginAsksForAContactAndSendsIt() {
        host.logIn("lisi", "lisi123456");
        Host.find("请输入您的联系方式，方便客服为您解决App使用中的问题");
        // The dialog is the newest window, so its first EditText is the contact field.
        EditText contact = editIn(Host.windows().get(Host.windows().size() - 1));
        contact.setText("123");
        host.tap("确定");
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        contact.setText("wx_lisi");
        host.tap("确定");

        assertEquals("wx_lisi", Host.server.state.userByName("lisi").phone);
        assertNull(host.top());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wx_lisi"));
    }

    @Test
    public void qqAndWechatLogInThroughThirdLogin() {
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        tick();
        host.click(login.findViewById(R.id.btn_login_qq));
        assertEquals("QQauthorize failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == login);

        Platform.setTestUser(QQ.NAME, "qq-openid-7", info("gender", "男", "nickname", "QQ小王", "city", "万象"));
        host.click(login.findViewById(R.id.btn_login_qq));
        State.User qq = thirdUser("qq-openid-7");
        assertEquals("QQ小王", qq.name);
        assertEquals(1, qq.sex);
        assertEquals(qq.token, user().getString("Token", null));
        assertEquals("QQ小王", user().getString("Name", null));

        // A fresh login screen with its box ticked is used for the WeChat attempt. WeChat matches
        // on the unionid rather than the openid, and its sex "2" is stored as 0.
        login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        tick();
        Platform.setTestUser(Wechat.NAME, "wx-openid-8", info("unionid", "wx-union-8", "sex", "2", "nickname", "微信小赵", "city", "琅勃拉邦"));
        host.click(login.findViewById(R.id.btn_login_wechat));
        State.User wx = thirdUser("wx-union-8");
        assertEquals("微信小赵", user().getString("Name", null));
        assertEquals("琅勃拉邦", wx.city);
        assertEquals(0, wx.sex);
        assertEquals(wx.token, user().getString("Token", null));
    }

    @Test
    public void profileShowsTheUserAndItsChangesReachTheServer() {
        host.logIn("zhangsan", "zhangsan123");
        meTab();
        host.tap("zhangsan");
        assertTrue(host.top() instanceof PersonalActivity);
        Host.find("男");
        Host.find("昆明");
        Host.find("昆明市五华区");

        host.tap("修改联系方式 ›");
        host.type("edtTxt_modifyPhone_new", "13911112222");
        host.tap("确定");
        // The address row is tapped by its current text.
        host.tap("昆明市五华区");
        host.type("edtTxt_modifyAddr_new", "昆明市盘龙区");
        host.tap("确定");
        host.tap("修改密码 ›");
        changePassword("zhangsan123", "zhangsan456", "zhangsan456");
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

        State.User u = Host.server.state.userByName("zhangsan");
        assertEquals("13911112222", u.phone);
        assertEquals("昆明市盘龙区", u.address);
        assertEquals("zhangsan456", u.key);
        assertEquals("13911112222", user().getString("Phone", null));
        assertEquals("昆明市盘龙区", user().getString("Address", null));

        host.logIn("zhangsan", "zhangsan456");
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(u.token, user().getString("Token", null));
    }

    @Test
    public void profileChangesRefuseEmptyShortUnrepeatedAndWrongOldInput() {
        host.logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app, PersonalActivity.class));
        host.tap("修改联系方式 ›");
        host.type("edtTxt_modifyPhone_new", "");
        host.tap("确定");
        assertEquals("输入为空!", ShadowToast.getTextOfLatestToast());
        // Cancelling closes the contact dialog so the password row can be tapped.
        host.tap("取消");

        host.tap("修改密码 ›");
        changePassword("", "", "");
        assertEquals("亲,不要调皮呦~", ShadowToast.getTextOfLatestToast());
        changePassword("zhangsan123", "zhangsa", "zhangsa");
        assertEquals("密码需要大于8个字符呦~", ShadowToast.getTextOfLatestToast());
        changePassword("zhangsan123", "zhangsan456", "zhangsan457");
        assertEquals("两次输入新密码不一致!", ShadowToast.getTextOfLatestToast());
        changePassword("zhangsan999", "zhangsan456", "zhangsan456");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The password dialog stays open after the server refuses the old password.
        Host.find("修改密码");
        State.User u = Host.server.state.userByName("zhangsan");
        assertEquals("zhangsan123", u.key);
        assertEquals("13800000002", u.phone);
    }

    @Test
    public void loggingOutClearsTheUserAndDeletingTheAccountAsksFirst() {
        host.logIn("zhangsan", "zhangsan123");
        meTab();
        host.tap("zhangsan");
        host.tap("退出登录");
        host.tap("退出登陆");
        assertTrue(host.top() instanceof MainActivity);
        Host.find("点击登录");
        assertEquals(-1, user().getInt("Id", -1));
        assertNull(user().getString("Token", null));
        assertEquals("10000002", JPushInterface.getAlias());

        host.tap("点击登录");
        logInHere("zhangsan", "zhangsan123");
        host.tap("zhangsan");
        host.tap("注销账号");
        Host.find("警告：点击确定将会删除该账号的所有数据，无法复原，请谨慎操作!!!");
        host.tap("取消");
        assertTrue(host.top() instanceof PersonalActivity);
        assertEquals(2, user().getInt("Id", -1));
        host.tap("注销账号");
        host.tap("确认注销");
        assertTrue(host.top() instanceof MainActivity);
        Host.find("点击登录");
        assertEquals(-1, user().getInt("Id", -1));
    }

    @Test
    public void meTabRowsOpenTheirScreens() {
        host.logIn("zhangsan", "zhangsan123");
        meTab();
        assertEquals(PushMessageListActivity.class, row("消息中心").getClass());
        Activity download = row("我的下载");
        assertTrue(download instanceof DownloadActivity);
        assertEquals(2, download.getIntent().getIntExtra("mid", -1));
        assertEquals(UpDocActivity.class, row("文档翻译").getClass());
        assertEquals("http://203.0.113.10:8080/MinLanApp/ad/meAd", pageOf(row("最新活动"), HotActivity.class));
        assertEquals(FavoriteActivity.class, row("我的单词本").getClass());
        assertEquals(FeedbackActivity.class, row("意见反馈").getClass());
        assertEquals("http://203.0.113.10:8080/MinLanApp/share/read", pageOf(row("隐私条款"), PrivateRulesActivity.class));
        assertEquals(AboutActivity.class, row("关于与帮助").getClass());

        host.tap("分享给好友");
        OnekeyShare shared = OnekeyShare.getLastShared();
        assertNotNull(shared);
        assertEquals(app.getString(R.string.shareTitle), shared.getTitle());
        assertEquals(app.getString(R.string.shareUrl), shared.getUrl());

        // One history row is inserted so clearing has something to remove; cancelling the
        // confirmation must keep it.
        Global.getDbHelper(app).getHistoryDao().insert(new History(null, "你好", "你好", "ສະບາຍດີ", new Date(), 0, 0));
        host.tap("清除历史记录");
        host.tap("取消");
        assertEquals(1, Global.getDbHelper(app).getHistoryDao().count());
        host.tap("清除历史记录");
        Host.find("清除历史记录?");
        host.tap("确定");
        assertEquals(0, Global.getDbHelper(app).getHistoryDao().count());
        assertEquals("清除完成!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabRowsFollowWhoIsLoggedIn() {
        meTab();
        assertFalse(Host.texts().contains("我的下载"));
        host.tap("我的单词本");
        assertEquals("您还未登录,请您先登录", ShadowToast.getTextOfLatestToast());
        host.tap("意见反馈");
        assertTrue(host.top() instanceof MainActivity);

        host.tap("点击登录");
        logInHere("fanyi", "fanyi123456");
        Host.find("fanyi");
        Host.find("我的下载");
        Host.server.state.userByName("fanyi").downloadPermit = 0;
        assertTrue(row("未翻译列表") instanceof UntranslatedActivity);
        assertFalse(Host.texts().contains("我的下载"));
    }

    @Test
    public void unreadBadgeShowsOnTheMessageRow() {
        host.logIn("zhangsan", "zhangsan123");
        SettingFragment me = meTab();
        assertEquals(1, me.unReadMsgNumber());
        View messages = host.top().findViewById(R.id.rltLyt_setting_message);
        Bitmap row = Bitmap.createBitmap(messages.getWidth(), messages.getHeight(), Bitmap.Config.ARGB_8888);
        messages.draw(new Canvas(row));
        assertTrue("badge drawn", hasColour(row, 0xFFE84E40));
    }

    @Test
    public void firstUseAndNewVersionPrompts() {
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        host.tap("我的");
        Host.find("查看App功能介绍？");
        assertFalse(Host.texts().contains("App有新版本更新。"));
        host.tap("确定");
        assertEquals("http://203.0.113.10:8080/MinLanApp/ad/meAd", pageOf(host.top(), HotActivity.class));
        host.back();
        assertTrue(host.top() == main);

        Host.server.state.appVersion = "1.1";
        host.start(new Intent(app, MainActivity.class));
        host.tap("我的");
        Host.find("App有新版本更新。");
        assertFalse(Host.texts().contains("查看App功能介绍？"));
    }

    @Test
    public void feedbackIsSentThenListedWithTheEarlierReply() {
        host.logIn("zhangsan", "zhangsan123");
        meTab();
        host.tap("意见反馈");
        host.type("edtTxt_feedback_contact", "13800000002");
        host.type("edtTxt_feedback_sugg", "希望增加商务用语课件。");
        host.tap("提交");
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
        State.Suggestion sent = Host.server.state.suggestions.get(Host.server.state.suggestions.size() - 1);
        assertEquals(2, sent.uid);
        assertEquals("希望增加商务用语课件。", sent.suggestion);

        host.tap("意见反馈");
        host.tap("查看历史意见与回复 ›");
        assertTrue(host.top() instanceof FeddBackListActivity);
        String list = Host.texts();
        int mine = list.indexOf("希望增加商务用语课件。");
        int earlier = list.indexOf("希望增加旅游方面的课件。");
        assertTrue(list, mine >= 0 && earlier > mine);
        assertTrue(list, list.indexOf("等待客服回复") > mine && list.indexOf("等待客服回复") < earlier);
        assertTrue(list, list.indexOf("客服回复：感谢建议,旅游用语课件已上线。") > earlier);
    }

    @Test
    public void theFeedbackListStopsRefreshingWhenTheServerFails() {
        host.logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app, FeddBackListActivity.class));
        View list = host.top().findViewById(R.id.feed_back_msg_list);
        // Reflection stands in for the touch gesture. startRefresh sets the busy hint, so its
        // absence after settle shows the screen ended the refresh, first for an HTTP 500 reply and
        // then with the server stopped.
        Host.server.route(StubServer.APP + "suggestion/listbyUid", req -> Reply.fail(500, "down").status(500));
        ReflectionHelpers.callInstanceMethod(list, "startRefresh"); // a pull down
        host.settle();
        assertFalse(Host.texts().contains("正在刷新..."));
        Host.server.stop();
        ReflectionHelpers.callInstanceMethod(list, "startRefresh");
        host.settle();
        assertFalse(Host.texts().contains("正在刷新..."));
    }

    @Test
    public void feedbackNeedsContactAndSuggestion() {
        host.logIn("zhangsan", "zhangsan123");
        host.start(new Intent(app, FeedbackActivity.class).putExtra("mid", 2));
        host.tap("提交");
        assertEquals("请让我们知道怎么联系到您。", ShadowToast.getTextOfLatestToast());
        host.type("edtTxt_feedback_contact", "13800000002");
        host.tap("提交");
        assertEquals("亲,您真的不想说点儿什么吗?", ShadowToast.getTextOfLatestToast());
        Host.server.route(StubServer.APP + "suggestion/save", req -> Reply.text("维护中"));
        host.type("edtTxt_feedback_sugg", "好");
        host.tap("提交");
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.byId("btn_feedback_submit").isEnabled());
        assertTrue(host.top() instanceof FeedbackActivity);
        assertEquals(1, Host.server.state.suggestions.size());
    }

    /** Starts the main screen, opens the Me tab and dismisses the first-use prompt. */
    private SettingFragment meTab() {
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        host.tap("我的");
        host.tap("取消");
        // The tab fragment is found by the tag "me", so tests can call its methods directly.
        return (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("me");
    }

    /** Taps a Me tab row, returns the screen it opened and goes back. */
    private Activity row(String text) {
        Activity before = host.top();
        host.tap(text);
        Activity opened = host.top();
        // The message names the row that opened nothing.
        assertTrue(text, opened != before);
        host.back();
        return opened;
    }

    /**
     * Checks the screen type, then returns the last URL its WebView loaded, as recorded by
     * Robolectric's shadow.
     */
    private static String pageOf(Activity a, Class<?> type) {
        assertEquals(type, a.getClass());
        return shadowOf((WebView) a.findViewById(R.id.wv_hot_activity)).getLastLoadedUrl();
    }

    /**
     * Ticks the agreement box on the top screen; without it login only shows the agreement dialog.
     */
    private void tick() {
        ((CheckBox) host.top().findViewById(R.id.tv_perimit_check)).setChecked(true);
    }

    private void logInHere(String name, String password) {
        host.type("edtTxt_login_username", name);
        host.type("edtTxt_login_passwd", password);
        tick();
        host.click(host.top().findViewById(R.id.btn_login_login));
    }

    private void fillRegister(String nick, String name, String sex, String city, String address, String phone,
                              String password, String repeat) {
        host.type("edtTxt_reg_nickname", nick);
        host.type("edtTxt_reg_loginName", name);
        host.type("edtTxt_reg_sex", sex);
        host.type("edtTxt_reg_belongAddress", city);
        host.type("edtTxt_reg_curAddress", address);
        host.type("edtTxt_reg_curPhone", phone);
        host.type("edtTxt_reg_passwd", password);
        host.type("edtTxt_reg_passwdRepeat", repeat);
    }

    /**
     * Checks one refused submit: the toast text, the register screen still on top and no user id
     * saved.
     */
    private void assertRegisterRefused(String message) {
        host.click(host.top().findViewById(R.id.btn_reg_commit));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof RegisterActivity);
        assertEquals(-1, user().getInt("Id", -1));
    }

    private void changePassword(String old, String fresh, String repeat) {
        host.type("edtTxt_modifyPwd_old", old);
        host.type("edtTxt_modifyPwd_new", fresh);
        host.type("edtTxt_modifyPwd_newRepeat", repeat);
        host.tap("确定");
    }

    private SharedPreferences user() {
        return Global.getmIniUser(app);
    }

    /**
     * Linear search on thirdUid that fails the test when no server user matches.
     */
    private static State.User thirdUser(String uid) {
        for (State.User u : Host.server.state.users) {
            if (uid.equals(u.thirdUid)) {
                return u;
            }
        }
        throw new AssertionError("no user for " + uid);
    }

    /**
     * Builds a profile map from alternating key and value strings: info("sex", "2") gives {sex=2}.
     * An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, Object> info(String... pairs) {
        HashMap<String, Object> info = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put(pairs[i], pairs[i + 1]);
        }
        return info;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none.
     */
    private static EditText editIn(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Requires an exact ARGB match, so blended edge pixels do not count; the badge must draw at
     * least one pixel of exactly this colour.
     */
    private static boolean hasColour(Bitmap b, int colour) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
