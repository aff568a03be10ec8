/*
 * Checks the first launch and the main screen under Robolectric through the shared Host helper.
 * Agreeing in the welcome dialog stores UserPermit and a DeviceId in the MinLanguage.ini
 * preferences and leads to MainActivity, and a second launch then skips the dialog. The two links
 * in the agreement text each open PrivateRulesActivity on a different page, and refusing finishes
 * the splash without storing consent. MainActivity builds three tabs and the shared toolbar views.
 * Each test gets its own Host from the instance field.
 */
package com.example.lwyread;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.PrivateRulesActivity;
import com.example.lwyread.activity.SimpleWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agreement on first launch, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an unused Host.
     */
    private final Host host = new Host();

    @Test
    public void agreeingOpensMainAndLaterLaunchesSkipTheDialog() throws Exception {
        Host.server();
        assertTrue(host.launch() instanceof SimpleWelcomeActivity);
        host.tap("同意");
        // The sleep gives work that runs off the main thread time to finish, and settle then lets
        // the app act on it before MainActivity is expected on top.
        Thread.sleep(600);
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(prefs().getBoolean("UserPermit", false));
        assertFalse(prefs().getString("DeviceId", "").isEmpty());

        // A second Host launches again while UserPermit is already true. A single window means no
        // agreement dialog covers the splash, and after 1100 ms the splash has finished itself in
        // favour of MainActivity.
        Host again = new Host();
        Activity splash = again.launch();
        assertTrue(Host.windows().size() == 1);
        Thread.sleep(1100);
        again.settle();
        assertTrue(splash.isFinishing());
        assertTrue(again.top() instanceof MainActivity);
    }

    @Test
    public void theLinksOpenThePagesAndRefusingCloses() {
        Activity splash = host.launch();
        // The agreement TextView is looked up by the full text of R.string.launch_permit. Its
        // Spanned text must hold exactly two ClickableSpans, which are clicked directly, as a tap
        // on each link would.
        ClickableSpan[] links = ((Spanned) agreement().getText()).getSpans(0, agreement().getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement());
        host.settle();
        assertTrue(host.top() instanceof PrivateRulesActivity);
        assertEquals("http://203.0.113.10:8080/MinLanApp/share/permitUse",
                shadowOf((WebView) host.top().findViewById(R.id.wv_hot_activity)).getLastLoadedUrl());
        host.back();
        links[1].onClick(agreement());
        host.settle();
        assertEquals("http://203.0.113.10:8080/MinLanApp/share/permitPrivte",
                shadowOf((WebView) host.top().findViewById(R.id.wv_hot_activity)).getLastLoadedUrl());
        host.back();

        // This test never agreed, so after refusing, UserPermit is still absent and reads as
        // false.
        host.tap("不同意");
        assertTrue(splash.isFinishing());
        assertFalse(prefs().getBoolean("UserPermit", false));
    }

    /**
     * The view is looked up again on every call rather than kept, because the test returns from
     * PrivateRulesActivity between uses.
     */
    private static TextView agreement() {
        return (TextView) Host.find(RuntimeEnvironment.getApplication().getText(R.string.launch_permit).toString());
    }

    @Test
    public void mainScreenHasThreeTabsAndTheToolbar() {
        // MainActivity is started directly, skipping the splash and the agreement.
        MainActivity main = (MainActivity) host.start(new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        FragmentTabHost tabs = main.mTabHost;
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // The static mainActivitythis field must point at the instance just created.
        assertEquals(main, MainActivity.mainActivitythis);
        for (int id : new int[]{R.id.tv_common_title, R.id.tv_common_count, R.id.tv_common_sth, R.id.tv_common_sth_left, R.id.iv_common_sth}) {
            assertTrue(main.findViewById(id) != null);
        }
        // Tab index 1 carries the tag "online".
        tabs.setCurrentTab(1);
        assertEquals("online", tabs.getCurrentTabTag());
    }

    /**
     * The same preferences file the first test reads UserPermit and DeviceId from.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MinLanguage.ini", Context.MODE_PRIVATE);
    }
}
