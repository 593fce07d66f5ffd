/*
 * Drives the app's screens under Robolectric and checks which screen each tap starts, which page
 * each web view loads, and what the call-log list shows. Each test builds activities with
 * Robolectric.buildActivity(...).setup(), clicks views by id, then pops the started intent from
 * the shadow application through next(). Every click that starts an activity must be matched by
 * exactly one next(), or later checks read the wrong intent. Several tests first log a user in
 * through TestSupport.loggedInUser using a MainActivity2. The helpers at the end find views by
 * resource name, join a list row into one string, and wait for OkGo's HTTP calls to drain.
 */
package hfy.duanxin.guaji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import hfy.duanxin.guaji.ui.console.ConsoleFragment;
import hfy.duanxin.guaji.ui.contactGroup.contactGroupFragment;
import hfy.duanxin.guaji.ui.home.HomeFragment;
import hfy.duanxin.guaji.utils.HfyApplication;
import hfy.duanxin.guaji.utils.PhoneCallReceiver;
import okhttp3.Dispatcher;

/** Issue 7: the main screen's tabs, the home, console and my entries, the help pages and Callslog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application Robolectric hands to every activity built here, so the shadow read through
     * it sees what those activities start, and its package manager, resolver and assets are
     * theirs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so TestSupport.server() has always been called before any screen is
     * built.
     */
    @Before
    public void pointAppAtStandIn() {
        TestSupport.server();
    }

    @Test
    public void tabsResumeHomeOnContacts() {
        // MainActivity2 is built only to give TestSupport.loggedInUser an activity; its own screen
        // is never checked.
        TestSupport.loggedInUser(Robolectric.buildActivity(MainActivity2.class).setup().get());
        // setup() runs create, start and resume, so the tab switch done in onResume has already
        // happened when the nav view is read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = main.get().findViewById(R.id.nav_view);
        // onResume moves from the home tab to the contact-group tab
        assertEquals(R.id.navigation_contactGroup, nav.getSelectedItemId());
        assertTrue(shownTab(main.get()) instanceof contactGroupFragment);
        // The click posts the fragment change to the main looper; idle() runs it before shownTab
        // reads the current fragment.
        nav.findViewById(R.id.navigation_console).performClick();
        idle();
        assertTrue(shownTab(main.get()) instanceof ConsoleFragment);
        // the wake lock and the call receiver, as MainActivity's onCreate sets them up
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PhoneCallReceiver.class)));
        // Destroying MainActivity must release the same wake lock that was held while it ran.
        main.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void homeEntriesAndKeepAliveDialogInTabAndGjMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_home).performClick();
        idle();
        assertTrue(shownTab(main) instanceof HomeFragment);
        // Each opens call pops one intent; iv_help and goHelp both lead to Gj.
        opens(main, R.id.iv_help, Gj.class);
        opens(main, R.id.goSendSetting, SendSettings.class);
        opens(main, R.id.goRecharge, Recharge.class);
        opens(main, R.id.goTest, GjTest.class);
        opens(main, R.id.goHelp, Gj.class);
        // an unknown ROM: the default brand's help page, and the app-details settings screen
        main.findViewById(R.id.goKeepAlive).performClick();
        // The intent the dialog started is then used to build HelpWebview itself, so loadedUrl
        // checks the page loaded with exactly the extras the dialog put.
        Intent help = opens(ShadowDialog.getLatestDialog().findViewById(R.id.btn_goHelp), HelpWebview.class);
        assertEquals("华为", help.getStringExtra("title"));
        assertEquals("http://dxapp.textcast.example/appHelp/html/huawei_cn.html", loadedUrl(HelpWebview.class, help, R.id.webview));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_goSetting).performClick();
        // This intent has no component, so it is checked by its action and its package: data URI.
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:hfy.duanxin.guaji", settings.getDataString());

        // GjMain: the same entries, its help icon opens PageHelp; on a Xiaomi the brand's pages
        ShadowBuild.setBrand("Xiaomi");
        GjMain gjMain = Robolectric.buildActivity(GjMain.class).setup().get();
        assertEquals("发送挂机短信", text(gjMain, R.id.label_title));
        opens(gjMain, R.id.iv_help, PageHelp.class);
        // has brings up a dialog with the same two buttons, now chosen for the Xiaomi brand.
        gjMain.findViewById(R.id.has).performClick();
        help = opens(ShadowDialog.getLatestDialog().findViewById(R.id.btn_goHelp), HelpWebview.class);
        assertEquals("http://dxapp.textcast.example/appHelp/html/mi_cn.html", loadedUrl(HelpWebview.class, help, R.id.webview));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_goSetting).performClick();
        // For this brand the settings button starts an explicit component instead of the
        // app-details action.
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", next().getComponent().getClassName());
    }

    @Test
    public void consoleEntriesOpenScreensPagesAndDialer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_console).performClick();
        idle();
        assertEquals("控制台", text(main, R.id.label_title));
        opens(main, R.id.menu1, DxVideo.class);
        opens(main, R.id.menu2, DxTest.class);
        // menu3 and menu4 both open Send and differ only in the isDS extra: absent for menu3, true
        // for menu4.
        assertFalse(opens(main, R.id.menu3, Send.class).hasExtra("isDS"));
        assertTrue(opens(main, R.id.menu4, Send.class).getBooleanExtra("isDS", false));
        opens(main, R.id.menu5, Recharge.class);
        opens(main, R.id.menu6, Sign.class);
        opens(main, R.id.menu7, Sended.class);
        // Each row holds a view's id name, the expected action and the expected data URI; the id
        // is resolved at run time through id().
        String[][] links = {{"menu8", Intent.ACTION_DIAL, "tel:4000000000"},
                {"tv_help2", Intent.ACTION_VIEW, "http://pc.hangup-msg.example/"},
                {"tv_help4", Intent.ACTION_DIAL, "tel:00000000001"}, {"tv_help5", Intent.ACTION_DIAL, "tel:00000000002"},
                {"tv_help6", Intent.ACTION_DIAL, "tel:00000000003"}, {"tv_help7", Intent.ACTION_DIAL, "tel:00000000004"},
                {"tv_help8", Intent.ACTION_DIAL, "tel:4000000000"},
                {"tv_help10", Intent.ACTION_VIEW, "http://www.hangup-msg.example/"}};
        for (String[] link : links) {
            main.findViewById(id(link[0])).performClick();
            Intent started = next();
            // Action and data are joined with a space so one assertEquals covers both, and the
            // view's name is the failure message.
            assertEquals(link[0], link[1] + " " + link[2], started.getAction() + " " + started.getDataString());
        }
    }

    @Test
    public void myTabEntriesOpen() {
        TestSupport.loggedInUser(Robolectric.buildActivity(MainActivity2.class).setup().get());
        // The defaultNav extra of my starts MainActivity on the my tab, which is why its entries
        // are found without clicking a nav item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("defaultNav", "my")).setup().get();
        opens(main, R.id.cl_about, About.class);
        opens(main, R.id.cl_qiandao, Qiandao.class);
        opens(main, R.id.cl_renzheng, Renzheng.class);
        // Both the row and its text view open Renzheng, as text_total and tv_recharge both open
        // Recharge.
        opens(main, R.id.tv_renzheng, Renzheng.class);
        opens(main, R.id.cl_changePwd, ChangePwd.class);
        opens(main, R.id.cl_aboutGj, AboutGj.class);
        opens(main, R.id.text_total, Recharge.class);
        opens(main, R.id.tv_recharge, Recharge.class);
        opens(main, R.id.cl_gszz, Cert.class);
        opens(main, R.id.cl_gywm, AboutUs.class);
        opens(main, R.id.cl_wybjs, AboutPcjs.class);
        main.findViewById(R.id.cl_kefu).performClick();
        assertEquals("tel:4000000000", next().getDataString());
    }

    @Test
    public void helpPanelsVideoPagesSharesAndAboutPages() throws Exception {
        Gj gj = Robolectric.buildActivity(Gj.class).setup().get();
        for (int i = 1; i <= 8; i++) {
            // On Gj, linearLayout7 is not a panel toggle; it opens GjVideo, checked just below.
            if (i == 7) continue;
            togglesPanel(gj, i);
        }
        opens(gj, R.id.linearLayout7, GjVideo.class);
        PageHelp faq = Robolectric.buildActivity(PageHelp.class).setup().get();
        // PageHelp's fourteen headers all toggle panels.
        for (int i = 1; i <= 14; i++) togglesPanel(faq, i);

        sharesText(GjVideo.class, "www/gjVideo.html", "青松短信平台", "http://app.textcast.example/");
        sharesText(DxVideo.class, "www/dxVideo.html", "蓝鲸短信平台", "http://app.sms-portal.example/");

        AboutGj aboutGj = Robolectric.buildActivity(AboutGj.class).setup().get();
        assertEquals("了解挂机短信", text(aboutGj, R.id.label_title));
        opens(aboutGj, R.id.cl_gj_use, GjMain.class);
        opens(aboutGj, R.id.cl_gj_test, GjTest.class);
        opens(aboutGj, R.id.cl_gj_model, ExampleTemplates.class);
        opens(aboutGj, R.id.cl_playVideo, GjVideo.class);
        opens(aboutGj, R.id.tv_help1, Gj.class);
        assertEquals("华为", opens(aboutGj, R.id.tv_help2, HelpWebview.class).getStringExtra("title"));

        // Each row is the screen, its expected title and the asset page it loads; AboutUs and
        // About load the same About.html.
        Object[][] pages = {{AboutUs.class, "关于我们", "About.html"}, {Cert.class, "公司资质", "Cert.html"},
                {About.class, "关于", "About.html"}, {AboutPcjs.class, "网页版介绍", "AboutPcjs.html"}};
        for (Object[] page : pages) {
            // asSubclass fits buildActivity's type bound and throws ClassCastException if the
            // class is not an Activity.
            Activity a = Robolectric.buildActivity(((Class<?>) page[0]).asSubclass(Activity.class)).setup().get();
            assertEquals(page[1], text(a, R.id.label_title));
            assertEquals("file:///android_asset/www/" + page[2], shadowOf((WebView) a.findViewById(R.id.web_main)).getLastLoadedUrl());
            // Opening the asset proves the page is packaged; the shadow web view only records the
            // URL and would pass for a missing file.
            app.getAssets().open("www/" + page[2]).close();
        }
    }

    @Test
    public void callslogListsRecentPhoneCallsNewestFirst() {
        TestSupport.providers();
        // Without this permission Callslog could not read the rows inserted below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        long now = System.currentTimeMillis();
        // Worked example: 125 seconds shows as 2 minutes (125/60 = 2) and a start 3 h 30 s ago as
        // 3 hours ago; the missed call 90 s ago shows 0 minutes and 1 minute ago.
        addCall("13900000001", "张三", now - 3 * 3600_000L - 30_000, 125, CallLog.Calls.INCOMING_TYPE);
        addCall("13900000002", null, now - 90_000, 0, CallLog.Calls.MISSED_TYPE);
        addCall("10086", "客服", now - 60_000, 60, CallLog.Calls.OUTGOING_TYPE);   // not a mobile number
        addCall("13900000003", "李四", now - 5 * 86400_000L, 60, CallLog.Calls.OUTGOING_TYPE); // too old
        Callslog log = Robolectric.buildActivity(Callslog.class).setup().get();
        RecyclerView list = log.findViewById(R.id.slv_impower_item);
        // getChildAt can read rows here because setup() has already run a layout pass on the list.
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the call 90 s ago comes before the one 3 h ago.
        View newest = list.getChildAt(0);
        View older = list.getChildAt(1);
        assertEquals("未备注联系人 13900000002 未接 0分钟 1分钟前", row(newest));
        assertEquals("张三 13900000001 打入 2分钟 3小时前", row(older));
        // The day label depends on whether the 90 seconds before now crossed midnight.
        assertEquals(sameDay(now, now - 90_000) ? "今天" : "昨天", text(newest, R.id.tv_day));
        assertEquals(new SimpleDateFormat("HH:mm").format(now - 90_000), text(newest, R.id.tv_time));
    }

    @Test
    public void everyManifestActivityOpensWithItsCallersExtras() throws Exception {
        TestSupport.providers();
        TestSupport.loggedInUser(Robolectric.buildActivity(MainActivity2.class).setup().get());
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Adding or removing an activity in the manifest breaks this count, so the number must
        // change with it.
        assertEquals(44, activities.length);
        // The static value set here stays in place for every activity built in the loop.
        HfyApplication.rechargeType = 31;                                   // PayCallback's plan, which PayResult shows
        for (ActivityInfo info : activities) {
            // the extras the callers put: HelpWebview's title, AllContactList's source, ContactList's and
            // AddList's group, PayCallback's plan, SetDefaultTemplates' type, MainActivity's tab
            Intent intent = new Intent().putExtra("title", "华为").putExtra("source", "none")
                    .putExtra("mGroupId", 0).putExtra("mGroupName", "未分组联系人").putExtra("payType", 31)
                    .putExtra("type", "1").putExtra("defaultNav", "my");
            try {
                // Class.forName needs the manifest name to be fully qualified; settle() then lets
                // the screen's requests and callbacks finish inside the try, so their failures are
                // also caught.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                settle();
            } catch (Throwable t) {
                // Wrapping the failure names the activity that broke the loop.
                throw new AssertionError(info.name, t);
            }
        }
    }

    private Intent next() {
        // Pops the oldest started intent not yet read, or null if none is left, in which case
        // callers fail on getComponent or getAction.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the view and returns the started intent, which must open the screen. */
    private Intent opens(View view, Class<?> screen) {
        view.performClick();
        Intent started = next();
        // Only the class name is compared, so the component's package is not checked.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private Intent opens(Activity activity, int viewId, Class<?> screen) {
        return opens(activity.findViewById(viewId), screen);
    }

    /**
     * The tab fragments live in the nav host's child manager, where the primary navigation
     * fragment is the tab now shown.
     */
    private static Fragment shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Header linearLayoutN toggles panel linlayN; the panel must start GONE, open on the first
     * click and close on the second.
     */
    private void togglesPanel(Activity a, int n) {
        View panel = a.findViewById(id("linlay" + n));
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(id("linearLayout" + n)).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(id("linearLayout" + n)).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Checks the asset page the screen loads, then that img_zf starts a chooser whose wrapped
     * intent is a text/html share ending with the site address.
     */
    private void sharesText(Class<? extends Activity> screen, String asset, String title, String site) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        app.getAssets().open(asset).close();
        a.findViewById(R.id.img_zf).performClick();
        Intent chooser = next();
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(site));
    }

    /**
     * Builds the screen with the given intent, so the URL reflects the intent's extras.
     */
    private String loadedUrl(Class<? extends Activity> screen, Intent intent, int webViewId) {
        WebView web = Robolectric.buildActivity(screen, intent).setup().get().findViewById(webViewId);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * A null name is stored as a null CACHED_NAME, which Callslog shows with its default label for
     * contacts without a name.
     */
    private void addCall(String number, String name, long date, int seconds, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, seconds);
        v.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /**
     * Joins name, number, type, duration and time-ago with single spaces, the form the expected
     * strings in the call-log test use.
     */
    private static String row(View item) {
        return text(item, R.id.tv_name) + " " + text(item, R.id.tv_number) + " " + text(item, R.id.tv_type) + " "
                + text(item, R.id.tv_duration) + " " + text(item, R.id.tv_timeLead);
    }

    /**
     * Compares only the day of the month; for two times 90 s apart, equal values mean midnight was
     * not crossed.
     */
    private static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b);
        return x.get(Calendar.DAY_OF_MONTH) == y.get(Calendar.DAY_OF_MONTH);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * getIdentifier returns 0 for an unknown name, so findViewById then gives null and the
     * following click throws.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Runs every task posted to the main looper that is due now, such as fragment changes and
     * posted callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's requests to the stand-in have answered and their callbacks have run. */
    private static void settle() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // The wait is repeated so that a callback that starts another request after the first set
        // drained is waited for too.
        for (int i = 0; i < 3; i++) {
            TestSupport.waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        }
        // Runs the callbacks the finished requests posted to the main thread.
        idle();
    }
}
