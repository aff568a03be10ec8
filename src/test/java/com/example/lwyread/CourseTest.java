/*
 * Robolectric tests that drive the app's screens through a Host helper against a StubServer whose
 * state each test seeds beforehand and inspects afterwards. setUp clears what outlives a single
 * test (shared prefs, the downloads folder, the download records) and tearDown restores the static
 * offline-mode flag and the Rx scheduler hook. Download tests install an Rx scheduler hook that
 * blocks the background thread on the allowed semaphore at each progress hand-off, so the test can
 * inspect the screen mid-transfer and then release permits to let the download go on. waitUntil
 * polls the main looper until a condition holds. The view helpers find a row by climbing parents
 * from a visible text.
 */
package com.example.lwyread;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.example.lwyread.activity.CatalogueActivity;
import com.example.lwyread.activity.CourseMenuActivity;
import com.example.lwyread.activity.DownloadActivity;
import com.example.lwyread.activity.FavoriteActivity;
import com.example.lwyread.activity.LearningActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.adapter.LocalPhraseAdapter;
import com.example.lwyread.adapter.OnlinePhraseAdapter;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.fragment.DetailTableFragment;
import com.example.lwyread.util.FileOperator;
import com.example.lwyread.util.SysConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.functions.Action0;
import stubserver.Courses;
import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course list and its menu, details, purchase, activation, learning, word book, downloads. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * Base of the audio URLs the app plays; audio() appends the course's cid folder,
     * "/source/audio/", the file name and ".mp3", so ShadowMediaPlayer recognises exactly those
     * sources.
     */
    private static final String AUDIO = "http://203.0.113.10:8080/MinLanWeb/file_source/";
    /**
     * Title of the first section in the first chapter, tapped in the catalogue both online and
     * offline.
     */
    private static final String SECTION_1_1 = "11  ສະບາຍດີ 见面问候";
    private final Host host = new Host();
    /** Progress updates the held download thread may still hand on; it waits at the next one. */
    private final Semaphore allowed = new Semaphore(0);

    @Before
    public void setUp() throws Exception {
        Host.freshServer();
        // Grants the storage permissions up front, so the app's permission checks pass before it
        // writes downloads under SysConfig.Home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Global keeps the prefs of the first test's app, and SysConfig.Home and DBHelper outlive a test.
        Global.getmIniUser(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // A course folder left by an earlier test would make the course count as already
        // downloaded; delete() removes it recursively and does nothing if it is missing.
        delete(new File(SysConfig.Home, "Downloads"));
        // init must come before getInstance; the download records are then emptied, so no row
        // starts out paused or finished.
        DBHelper.init(RuntimeEnvironment.getApplication());
        DBHelper.getInstance().getmDLInfoDaoNew().deleteAll();
    }

    @After
    public void tearDown() {
        // Tests that set offline mode (1) leave it in this static field; resetting it to 0 makes
        // the next test start online.
        SysConfig.clistMode = 0;
        // Removes the hook set by holdEachProgressUpdate; left in place, a later test's background
        // schedules would block on a semaphore that has no permits.
        RxAndroidPlugins.getInstance().reset();
    }

    @Test
    public void courseListShowsEachStatusAndTappingACourseOpensItsMenu() {
        coursesAs("zhangsan", "zhangsan123");
        // Each of the three courses shows its own status label for this user: activated, not
        // activated and free.
        assertEquals("已激活", status("老挝语日常会话"));
        assertEquals("未激活", status("老挝旅游用语"));
        assertEquals("免费", status("老挝语数字(免费)"));
        menu("老挝旅游用语");
        // The menu of a locked course must offer open, details, buy online and activate by code;
        // find fails the test if any item is absent.
        for (String item : new String[]{"打开", "课件详情", "在线购买", "激活码激活"}) {
            Host.find(item);
        }
    }

    @Test
    public void detailsShowTheCoursesIntroductionPage() {
        coursesAs("zhangsan", "zhangsan123");
        menu("老挝旅游用语");
        host.tap("课件详情");
        assertTrue(host.top() instanceof CourseMenuActivity);
        Host.find("课件详情");
        // The details web view must have loaded the server's introduction page for course id 2,
        // the course tapped.
        assertEquals("http://203.0.113.10:8080/MinLanApp/course/introduction?id=2",
                shadowOf((WebView) host.top().findViewById(R.id.web_course_detail)).getLastLoadedUrl());
    }

    @Test
    public void theDetailsTableFillsItsViewsWhenTheyAreMadeAgain() throws Exception {
        DetailTableFragment table = new DetailTableFragment();
        Bundle args = new Bundle();
        args.putInt("id", 2);
        table.setArguments(args);
        FragmentManager fm = ((FragmentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))).getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, table).commitNow();
        fm.beginTransaction().detach(table).attach(table).commitNow(); // as on the way back from the back stack
        // The fragment's views are filled from a server reply that comes back asynchronously, so
        // the name is polled rather than read at once.
        waitUntil(() -> "老挝旅游用语".equals(((TextView) table.getView().findViewById(R.id.tv_detailTable_name)).getText().toString()));
    }

    @Test
    public void buyingUnpaidLeavesAnUnpaidOrderAndTheCourseLocked() {
        coursesAs("zhangsan", "zhangsan123");
        menu("老挝旅游用语");
        host.tap("在线购买");
        Host.find("课件价格：20");
        host.tap("立即购买");
        host.tap("支付宝");
        // The Alipay attempt fails with a toast and then offers to cancel the purchase; cancelling
        // returns to the buy button for a second try.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Host.find("取消购买！");
        host.tap("取消");
        host.tap("立即购买");
        host.tap("微信支付");
        // Orders come back in the order they were made: the Alipay one first, the WeChat one
        // second.
        Courses.Order alipay = Courses.orders(Host.server.state).get(0), wx = Courses.orders(Host.server.state).get(1);
        assertEquals(Arrays.asList("alipay", 2, "wx", 2), Arrays.asList(alipay.channel, alipay.courseId, wx.channel, wx.courseId));
        assertFalse(alipay.paid || wx.paid);
        // Neither order is paid, so course 2 must not be added to user 2's courses.
        assertFalse(Host.server.state.user(2).courses.contains(2));

        host.back();
        assertEquals("未激活", status("老挝旅游用语"));
        menu("老挝旅游用语");
        host.tap("打开");
        // A course that is still locked refuses to open with a "buy the course first" toast and
        // the main screen stays on top.
        assertEquals("请先购买课件！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);

        menu("老挝语日常会话");
        host.tap("在线购买");
        Button pay = host.top().findViewById(R.id.btn_purchase_commit);
        // For a course that is already activated, the purchase screen's button reads "already
        // activated, no need to buy again" and is disabled.
        assertEquals("课件已激活，无需重复购买", pay.getText().toString());
        assertFalse(pay.isEnabled());
    }

    @Test
    public void aGoodCodeActivatesTheCourseWhichThenOpens() {
        coursesAs("zhangsan", "zhangsan123");
        menu("老挝旅游用语");
        host.tap("激活码激活");
        Host.find("老挝旅游用语");
        // The code that belongs to this course activates it; the confirmation dialog then returns
        // to the main screen with the status updated.
        activate("LW1002C5");
        Host.find("激活成功！");
        host.tap("确定");
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(Host.server.state.user(2).courses.contains(2));
        assertEquals("已激活", status("老挝旅游用语"));
        menu("老挝旅游用语");
        host.tap("打开");
        assertTrue(host.top() instanceof CatalogueActivity);
        host.tap("11  ຊື້ເຄື່ອງ 购物问价");
        assertTrue(host.top() instanceof LearningActivity);
        Host.find("多少钱?");
    }

    @Test
    public void usedWrongOrOtherCoursesCodesAreRefused() {
        coursesAs("zhangsan", "zhangsan123");
        Host.server.state.codes.get(2).usedBy = 3;   // LW1002C5, as if lisi had used it
        menu("老挝旅游用语");
        host.tap("激活码激活");
        // An empty code is rejected on the device with "enter an activation code", before any
        // request is made.
        activate("");
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        activate("LW1002C5");
        assertEquals("激活失败：激活码已被使用", ShadowToast.getTextOfLatestToast());
        activate("LW1002X1");
        assertEquals("激活失败：激活码不存在", ShadowToast.getTextOfLatestToast());
        activate("LW1001A7");
        // A code belonging to a different course is refused with that course's name in the
        // message.
        assertEquals("激活失败：激活码不属于《老挝旅游用语》", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof CourseMenuActivity);
        assertFalse(Host.server.state.user(2).courses.contains(2));
        // The refused other-course code at index 0 stays unused (usedBy 0), and the course stays
        // locked.
        assertEquals(0, Host.server.state.codes.get(0).usedBy);
    }

    @Test
    public void aGuestMustLogInForAPaidCourseButAFreeOneOpens() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("未激活", status("老挝语日常会话"));
        for (String item : new String[]{"打开", "在线购买", "激活码激活"}) {
            // The menu is opened again before each item, and every one of the three paid actions
            // must answer "please log in" without leaving the main screen.
            menu("老挝语日常会话");
            host.tap(item);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertTrue(host.top() instanceof MainActivity);
        }
        menu("老挝语数字(免费)");
        host.tap("打开");
        // The free course opens its catalogue even for a guest.
        assertTrue(host.top() instanceof CatalogueActivity);
    }

    @Test
    public void aCourseOpensPhrasesOnlineThatPlayCopyAndGoIntoTheWordBook() {
        coursesAs("zhangsan", "zhangsan123");
        menu("老挝语日常会话");
        host.tap("打开");
        assertTrue(host.top() instanceof CatalogueActivity);
        host.tap(SECTION_1_1);
        assertTrue(host.top() instanceof LearningActivity);
        Host.find("ບົດທີ 1 问候");
        assertTrue(phrases().getAdapter() instanceof OnlinePhraseAdapter);
        // Online mode uses the online adapter, and section 1-1 has four phrases.
        assertEquals(4, phrases().getAdapter().getItemCount());

        // Registers the three clips at 1000 ms each; without media info ShadowMediaPlayer cannot
        // prepare a source.
        audio("laos_daily", "1001_1_1_1", "1001_1_1_2", "1001_1_1_3");
        host.tap("你好");
        ImageView play = (ImageView) inRow("你好", R.id.iv_phrase_play2);
        host.click(play);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // 1100 ms is longer than one 1000 ms clip, so the icon must be back to play.
        playFor(1100);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        Button all = host.top().findViewById(R.id.btn_learning_playAll);
        host.click(all);
        assertEquals("停止播放", all.getText().toString());
        // 3500 ms covers the three 1000 ms clips played in turn, after which the button reads
        // "play all" again.
        playFor(3500);
        assertEquals("全部播放", all.getText().toString());

        host.click(inRow("你好", R.id.iv_phrase_copy));
        // Copying a phrase puts its Chinese and its Lao on the clipboard, joined by a newline.
        assertEquals("你好\nສະບາຍດີ", clipboard());
        host.tap("你好吗?");
        host.click(inRow("你好吗?", R.id.iv_phrase_favorite));
        assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
        // The new favourite 102 is appended after the two the user already had, 101 and 106.
        assertEquals(Arrays.asList(101, 106, 102), Host.server.state.user(2).favorites);
    }

    @Test
    public void theWordBookListsPlaysCopiesAndRemovesAPhrase() {
        coursesAs("zhangsan", "zhangsan123");
        host.tap("我的");
        host.tap("我的单词本");
        assertTrue(host.top() instanceof FavoriteActivity);
        String screen = Host.texts();
        // The word book lists 谢谢 before 你好.
        assertTrue(screen.indexOf("谢谢") < screen.indexOf("你好"));

        // Clicking the row's parent expands it, so its play, copy and favourite buttons can be
        // found.
        host.click((View) Host.find("谢谢").getParent());
        audio("laos_daily", "1001_2_1_1");
        ImageView play = (ImageView) inRow("谢谢", R.id.iv_phrase_play2);
        host.click(play);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        playFor(1100);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        host.click(inRow("谢谢", R.id.iv_phrase_copy));
        // In the word book, copy puts only the Lao text on the clipboard.
        assertEquals("ຂອບໃຈ", clipboard());
        host.click(inRow("谢谢", R.id.iv_phrase_favorite));
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
        // Removing 谢谢 (106) leaves only 101 in the user's favourites.
        assertEquals(Arrays.asList(101), Host.server.state.user(2).favorites);
    }

    @Test
    public void theWordBookStopsLoadingWhenAPageFailsAndAsksForItAgain() {
        host.logIn("zhangsan", "zhangsan123");
        List<Integer> pages = new ArrayList<>();
        // the first request fails, the second gets an empty word book, the rest fail
        Host.server.route(StubServer.APP + "favorite/favoriteByUid", req -> {
            pages.add(req.intParam("page", 0));
            return pages.size() == 2 ? Reply.ok(new Object[0]) : Reply.fail(1, "忙");
        });
        host.start(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
        ReflectionHelpers.callInstanceMethod(host.top().findViewById(R.id.xlv_favorite_all), "startRefresh"); // a pull
        host.settle();
        loadMoreTwiceThenWithoutTheServer(pages, 1, 1, 2, 2);
    }

    @Test
    public void aWordBookRowReusedWhilePlayingShowsItsOwnPhrase() {
        // Ten more favourites make the list long enough to scroll the playing row off screen.
        Host.server.state.user(2).favorites.addAll(Arrays.asList(103, 104, 105, 107, 108, 201, 202, 203, 204, 205));
        coursesAs("zhangsan", "zhangsan123");
        host.tap("我的");
        host.tap("我的单词本");
        host.click((View) Host.find("医院在哪里?").getParent());
        audio("laos_travel", "1002_1_2_2");
        host.click(inRow("医院在哪里?", R.id.iv_phrase_play2));
        ListView list = host.top().findViewById(R.id.xlv_favorite_all);
        list.scrollListBy(2000);   // the playing row scrolls off and its view comes back lower down
        host.settle();
        // A recycled row view must not keep the pause icon or the disabled state of the phrase
        // that is still playing.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView play = list.getChildAt(i).findViewById(R.id.iv_phrase_play2);
            if (play != null) {
                assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
                assertTrue(play.isClickable());
            }
        }
        list.scrollListBy(-2000);
        host.settle();
        ImageView play = (ImageView) inRow("医院在哪里?", R.id.iv_phrase_play2);
        // Back on screen, the playing phrase's row shows pause again, and after 1100 ms it returns
        // to play.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        playFor(1100);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDownloadShowsProgressPausesResumesUnzipsAndTheCourseOpensOffline() throws Exception {
        // Enlarging the package ensures the transfer takes many reads, so it is still running when
        // it is paused.
        enlargeCourseOne();
        coursesAs("zhangsan", "zhangsan123");
        host.tap("我的");
        host.tap("我的下载");
        assertTrue(host.top() instanceof DownloadActivity);
        Host.find("老挝语日常会话");
        assertFalse(Host.texts().contains("老挝旅游用语") || Host.texts().contains("老挝语数字"));

        // From here the download thread stops at each progress hand-off until the test releases a
        // permit.
        AtomicInteger updates = holdEachProgressUpdate();
        host.tap("下载");
        waitUntil(() -> updates.get() == 1);
        allowed.release();   // the first read reaches the screen, the thread waits at the second
        waitUntil(() -> updates.get() == 2);
        host.settle();
        View row = (View) Host.find("暂停").getParent();
        TextView size = row.findViewById(R.id.tv_course_size);
        ProgressBar bar = row.findViewById(R.id.pb_progress_download);
        // Size text has the form percent with two decimals, a comma, then the total in K, for
        // example "12.34%,共56K".
        assertTrue(size.getText().toString(), size.getText().toString().matches("\\d+\\.\\d\\d%,共\\d+K"));
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        host.tap("暂停");
        allowed.release(10000);   // the cut transfer ends; nothing is unpacked
        // Gives the released thread time to finish the cut transfer before the folder is checked.
        Thread.sleep(300);
        host.settle();
        assertFalse(new File(SysConfig.Home + "/Downloads/1001").exists());

        host.tap("继续");   // goes on from the stored offset (Range, 206)
        waitUntil(() -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));
        // After resuming, the package is unpacked completely, including the file from the added
        // chapter 3.
        assertTrue(new File(SysConfig.Home + "/Downloads/1001/3_1.dat").exists());
        host.back();
        host.tap("课程");
        // The course list now shows both activated and downloaded.
        assertEquals("已激活 已下载", status("老挝语日常会话"));

        // Offline mode reads the unpacked files, so the learning screen must use the local
        // adapter.
        SysConfig.clistMode = 1;
        menu("老挝语日常会话");
        host.tap("打开");
        host.tap(SECTION_1_1);
        assertTrue(phrases().getAdapter() instanceof LocalPhraseAdapter);
        // Local files have no registered media info, so a provider gives every source 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.tap("你好");
        ImageView play = (ImageView) inRow("你好", R.id.iv_phrase_play2);
        host.click(play);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theDownloadListStopsLoadingWhenTheServerFailsAndAsksForThePageAgain() {
        host.logIn("zhangsan", "zhangsan123");
        List<Integer> pages = new ArrayList<>();
        // the third request gets no courses, every other one a server error
        Host.server.route(StubServer.APP + "course/allCourseList", req -> {
            pages.add(req.intParam("page", 0));
            return pages.size() == 3 ? Reply.ok(new Object[0]) : Reply.fail(500, "down").status(500);
        });
        host.start(new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class));
        // A 500 reply is shown to the user as its HTTP reason phrase.
        assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
        View list = host.top().findViewById(R.id.xlv_courseList_download);
        for (int pull = 0; pull < 2; pull++) {
            ReflectionHelpers.callInstanceMethod(list, "startRefresh");
            host.settle();
        }
        loadMoreTwiceThenWithoutTheServer(pages, 1, 1, 1, 2, 2);
    }

    @Test
    public void aDownloadGoesOnWhileTheListScrolls() throws Exception {
        // Six more courses owned by user 2 (cid "1004" to "1009") make the download list
        // scrollable.
        for (int id = 4; id <= 9; id++) {
            State.Course c = new State.Course();
            c.id = id;
            c.cid = "100" + id;
            c.name = "课件" + id;
            Host.server.state.courses.add(c);
            Host.server.state.user(2).courses.add(id);
        }
        coursesAs("zhangsan", "zhangsan123");
        host.tap("我的");
        host.tap("我的下载");
        AtomicInteger updates = holdEachProgressUpdate();
        host.tap("下载");   // the first row: 老挝语日常会话
        waitUntil(() -> updates.get() == 1);
        ListView list = host.top().findViewById(R.id.xlv_courseList_download);
        list.scrollListBy(2000);   // the downloading row's view is wanted for another course
        host.settle();
        // Releases enough permits for the rest of the transfer to run unblocked.
        allowed.release(10000);
        waitUntil(() -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));
        // The download finished and unpacked although its row's view went to another course.
        assertTrue(new File(SysConfig.Home + "/Downloads/1001/1_1.dat").exists());
    }

    @Test
    public void offlineModeOpensOnlyActivatedDownloadedCourses() {
        // Offline mode is set before the list is opened, so the open action checks for a local
        // copy.
        SysConfig.clistMode = 1;
        coursesAs("zhangsan", "zhangsan123");
        menu("老挝旅游用语");
        host.tap("打开");
        // A locked course is refused offline with "buy the course first to use it offline".
        Host.find("先购买课件,才能离线使用。");
        host.tap("确定");
        menu("老挝语日常会话");
        host.tap("打开");
        // An activated course that was never downloaded is refused with "download the course
        // first" and does not reach the learning screen.
        Host.find("先下载课件,才能离线使用。");
        assertFalse(host.top() instanceof LearningActivity);
    }

    @Test
    public void aDamagedCatalogueFileAsksForANewDownload() throws Exception {
        File folder = new File(SysConfig.Home, "Downloads/1001");
        folder.mkdirs();
        // Two malformed catalogue texts, one cut short and one with a missing value; each must
        // make the catalogue ask for a new download.
        for (String damaged : new String[]{"[{\"chapter\":1,\"section\":0", "[{\"chapter\":1,\"section\":]"}) {
            java.nio.file.Files.write(new File(folder, "data1.dat").toPath(), damaged.getBytes("UTF-8"));
            // Clears the previous round's toast, so the assertion sees only this round's toast.
            ShadowToast.reset();
            host.start(new Intent(RuntimeEnvironment.getApplication(), CatalogueActivity.class)
                    .putExtra("mode", 0).putExtra("courseFolder", folder.getPath()));
            assertEquals("数据文件不存在或已损坏,请从新下载~", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aNewVersionOfADownloadedCourseComesAsAPatch() throws Exception {
        downloadCourseOneAsZhangsan();

        State.Course course = Host.server.state.course(1);
        // Raising the version and changing the first phrase make the patch's content differ from
        // the installed copy.
        course.version = "1.1";
        course.chapters.get(0).sections.get(0).phrases.get(0).chinese = "您好";
        ShadowToast.reset();
        host.tap("我的下载");
        host.tap("更新");
        waitUntil(() -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FileOperator.read(SysConfig.Home + "/Downloads/1001/1_1.dat").contains("您好"));
        // The download record for course 1 must carry the new version after the patch.
        assertEquals("1.1", DBHelper.getInstance().getmDLInfoDaoNew().load(1L).getPkgVersion());
    }

    @Test
    public void aBrokenPatchKeepsTheOldVersionAndCanBeFetchedAgain() throws Exception {
        downloadCourseOneAsZhangsan();

        Host.server.state.course(1).version = "1.1";
        // Three bytes are not a zip, so unpacking the patch fails.
        Host.server.route(StubServer.APP + "course/download", req -> Reply.bytes(new byte[]{1, 2, 3}, "application/octet-stream"));
        // The tap asks for the download count only after the short patch has handed the screen its end.
        allowed.release(10000);   // counted, never held
        AtomicInteger updates = holdEachProgressUpdate();
        // Wraps the real service so that doAddDownloadTime waits, up to 2000 × 10 ms, until the
        // hook has seen two progress updates; every call is then passed on to the real service.
        IHttpService service = Global.getHttpService();
        ReflectionHelpers.setStaticField(Global.class, "mService", Proxy.newProxyInstance(IHttpService.class.getClassLoader(),
                new Class<?>[]{IHttpService.class}, (proxy, method, args) -> {
                    for (int i = 0; i < 2000 && method.getName().equals("doAddDownloadTime") && updates.get() < 2; i++) {
                        Thread.sleep(10);
                    }
                    return method.invoke(service, args);
                }));
        host.tap("我的下载");
        host.tap("更新");
        waitUntil(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed patch leaves the recorded version at 1.0.
        assertEquals("1.0", DBHelper.getInstance().getmDLInfoDaoNew().load(1L).getPkgVersion());
        ShadowToast.reset();
        host.tap("下载");   // offered again, and no download is left running
        waitUntil(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBrokenFirstDownloadLeavesTheCourseNotDownloaded() throws Exception {
        // Every download returns three bytes that cannot be unzipped.
        Host.server.route(StubServer.APP + "course/download", req -> Reply.bytes(new byte[]{1, 2, 3}, "application/octet-stream"));
        coursesAs("zhangsan", "zhangsan123");
        host.tap("我的");
        host.tap("我的下载");
        host.tap("下载");
        waitUntil(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
        host.back();
        host.tap("课程");
        // A failed first unpack must not mark the course as downloaded.
        assertEquals("已激活", status("老挝语日常会话"));
    }

    /** Loads two more pages, checks every page asked for, then a load-more without a server must not keep loading. */
    private void loadMoreTwiceThenWithoutTheServer(List<Integer> pages, Integer... asked) {
        // Each tap on "view more" asks for the next page, or for the same page again after a
        // failure.
        host.tap("查看更多");
        host.tap("查看更多");
        assertEquals(Arrays.asList(asked), pages);
        // Once the server is stopped, a further load-more fails without a reply, and the
        // "loading..." text must not stay on screen.
        Host.server.stop();
        host.tap("查看更多");
        assertFalse(Host.texts().contains("正在加载..."));
    }

    /** Logs zhangsan in, downloads 老挝语日常会话 from 我的下载 until it is unzipped, and leaves the screen. */
    private void downloadCourseOneAsZhangsan() throws InterruptedException {
        coursesAs("zhangsan", "zhangsan123");
        host.tap("我的");
        host.tap("我的下载");
        host.tap("下载");
        waitUntil(() -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));
        host.back();
    }

    /**
     * Logs in before opening the main screen, so the course list is fetched for this user.
     */
    private void coursesAs(String name, String password) {
        host.logIn(name, password);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Climbs from the course's name up to its row layout, which holds both the status text and the
     * click target for the menu.
     */
    private static View courseRow(String course) {
        View v = Host.find(course);
        while (v.getId() != R.id.lnrLyt_course_status) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String status(String course) {
        return ((TextView) courseRow(course).findViewById(R.id.tv_course_stauts)).getText().toString();
    }

    private void menu(String course) {
        host.click(courseRow(course));
    }

    private void activate(String code) {
        // Types the code into the activation field and submits; an empty string tests the
        // blank-code case.
        host.type("et_active_code", code);
        host.click(host.top().findViewById(R.id.btn_active_commit));
    }

    private RecyclerView phrases() {
        return host.top().findViewById(R.id.rv_learning_phrases);
    }

    /** The view with this id in the phrase row showing {@code chinese}. */
    private static View inRow(String chinese, int id) {
        View v = Host.find(chinese);
        while (!(v instanceof ExpandableLayout)) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /**
     * Registers each clip at 1000 ms long with no preparation delay; for example ("laos_daily",
     * "1001_2_1_1") covers that one file in that course's folder.
     */
    private static void audio(String cidStr, String... names) {
        for (String name : names) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + cidStr + "/source/audio/" + name + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private void playFor(long ms) {
        // Advances the main looper's clock, so completion callbacks of clips shorter than ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.settle();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; the tests call this only after a copy has set
        // one.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s in all, idling the main looper each time so
        // results posted from background threads run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.settle();
        // The failure message includes the latest toast, which usually tells why the awaited state
        // never came.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /** Holds the download thread at each progress update it hands to the screen; returns how many it reached. */
    private AtomicInteger holdEachProgressUpdate() {
        AtomicInteger reached = new AtomicInteger();
        // RxAndroidPlugins accepts one schedulers hook at a time, so any earlier hook is removed
        // before this one is registered.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Action0 onSchedule(Action0 action) {
                // Only schedules made off the main thread, that is progress handed from the
                // download thread to the screen, are counted and held; main-thread schedules pass
                // through.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    reached.incrementAndGet();
                    // Each such hand-off uses up one permit and blocks until the test releases
                    // another.
                    allowed.acquireUninterruptibly();
                }
                return action;
            }
        });
        return reached;
    }

    /** Adds a long section to course 1, so its package takes many reads and a download can stop midway. */
    private static void enlargeCourseOne() {
        // 30000 characters from a fixed-seed Random are the same on every run and are random
        // enough that the package stays large when zipped.
        StringBuilder text = new StringBuilder();
        Random random = new Random(1);
        for (int i = 0; i < 30000; i++) {
            text.append((char) (0x4E00 + random.nextInt(20000)));
        }
        State.Phrase phrase = new State.Phrase();
        phrase.id = 109;
        phrase.chinese = text.toString();
        phrase.foreign = "ຍາວ";
        State.Section section = new State.Section();
        section.section = 1;
        section.phrases.add(phrase);
        State.Chapter chapter = new State.Chapter();
        // Goes into a new chapter 3, section 1, as phrase 109.
        chapter.chapter = 3;
        chapter.sections.add(section);
        Host.server.state.course(1).chapters.add(chapter);
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, so this handles files, folders
        // and absent paths alike.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
