/*
 * Robolectric tests that drive the Me tab of MainActivity and the screens reached from it
 * (settings, profile edit, message settings, web pages), plus the home banner and the handling of
 * bad or unknown stored tokens. Most tests log in, open a screen, act on it, and wait for network
 * replies before checking views, the stored "UserToken" value and the next started intent. The
 * main field is set by mePage() and read by settings(), so settings() only works after mePage().
 * The app's server address comes from the "village.server" system property, which bannerServer()
 * points at a local stub and the tests later set back to server.url().
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.AroundActivity;
import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.LifeActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegisterThirdAcitivity;
import com.caltenix.cum.liuchixiang.activity.SettingGroup.InfoSettingActivity;
import com.caltenix.cum.liuchixiang.activity.SettingGroup.NotifySettingActivity;
import com.caltenix.cum.liuchixiang.activity.SettingGroup.SettingActivity;
import com.caltenix.cum.liuchixiang.activity.UserInfoActivity;
import com.caltenix.cum.liuchixiang.fragment.MyFragment;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.netease.nimlib.sdk.NimServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** The Me page, token refresh, settings, logout, profile edit, web pages. */
public class MeTest extends AppTest {

    /**
     * The controller of the MainActivity built by the last mePage() call; settings() follows the
     * next started activity from it.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity with the Me tab shown; returns the page's root view. */
    private View mePage() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Selects the Me tab, then lets queued work run before the fragment is looked up.
        click(main.get(), R.id.tabMy);
        settle();
        return mePageOf(main.get());
    }

    private static View mePageOf(MainActivity activity) {
        // Scans the attached support fragments and returns the view of the first MyFragment; if
        // none is attached it throws AssertionError, so the test fails at the lookup instead of on
        // a null view.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no Me page");
    }

    private static String text(View root, int id) {
        // Casts the found view, so the id must belong to a TextView or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private SettingActivity settings(View me) {
        // performClick returns true only when a click listener ran, so this asserts the setting
        // row is wired up before the next started activity is followed.
        assertTrue(me.findViewById(R.id.setting).performClick());
        return follow(main.get(), SettingActivity.class);
    }

    @Test
    public void refreshRedrawsTheMePage() throws Exception {
        loginAs("13800000101", "阿强");
        // Rewrites every occurrence of the nickname in the raw stored token JSON, so the page can
        // only show 阿强 again if it reloads the profile from the server, and the stored token must
        // end up updated too.
        Utils.setAllInfo(context(), Utils.getAllInfo(context(), "UserToken").replace("阿强", "旧名"), "UserToken");
        View me = mePage();
        idleUntil(() -> text(me, R.id.name).equals("阿强"));
        assertEquals("阿强", text(me, R.id.name));
        assertEquals(R.drawable.example, shadowOf(((ImageView) me.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals("阿强", Utils.getToken(context()).getNickname());
    }

    @Test
    public void unknownTokenLogsOutOnce() throws Exception {
        loginAs("13800000102", "阿芳");
        // Inserts an x at the start of the token value (a value abc becomes xabc), giving a token
        // the server does not know.
        Utils.setAllInfo(context(), Utils.getAllInfo(context(), "UserToken").replace("\"token\":\"", "\"token\":\"x"), "UserToken");
        View me = mePage();
        // Opening the Me page with that token must restart MainActivity with the exit extra; after
        // settling, no second activity is started, which is what "once" checks.
        Intent out = nextStarted(main.get());
        assertEquals(MainActivity.class.getName(), out.getComponent().getClassName());
        assertEquals("s", out.getStringExtra("exit"));
        settle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(MyApplication.refresh);
        assertTrue(Utils.getAllInfo(context(), "UserToken").isEmpty());
        // The home page's activity closes; the logout's start makes a fresh one (no singleTop).
        assertTrue(main.get().isFinishing());
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_MULTIPLE, context().getPackageManager()
                .getActivityInfo(out.getComponent(), 0).launchMode);
        // Starts a new MainActivity from the logout intent; it must open on the first pager page
        // and its Me tab must show the login prompt.
        MainActivity fresh = start(MainActivity.class, out);
        assertEquals(0, ((ViewPager) fresh.findViewById(R.id.mainPager)).getCurrentItem());
        click(fresh, R.id.tabMy);
        assertEquals("请点击头像登录", text(mePageOf(fresh), R.id.name));
    }

    @Test
    public void offlineProfileSaveSaysSoAndForcedLogOutStillClearsTheDevice() throws Exception {
        loginAs("13800000108", "阿军");
        UserInfoActivity info = start(UserInfoActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        settle();
        // Both screens are started and settled while online; only the save and the logout below
        // run offline.
        offline();
        assertEquals("保存失败，请检查网络", toastAfter(() -> click(info, R.id.upload)));
        // The save's loading dialog must be dismissed after the failure, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Calls the static logout directly with the value 2; even offline the restart intent is
        // sent and the stored token is cleared.
        SettingActivity.logOut(setting, 2);
        assertEquals("s", nextStarted(setting).getStringExtra("exit"));
        assertTrue(Utils.getAllInfo(context(), "UserToken").isEmpty());
    }

    @Test
    public void aStoredTokenWithoutItsDataCrashesNoScreen() {
        // A stored token with code and msg but no data field; each screen below is opened with it
        // and none may throw.
        Utils.setAllInfo(context(), "{\"code\":1,\"msg\":\"ok\"}", "UserToken");
        // The list of caught crashes is taken before any screen starts; its string form must be
        // "[]" at the end, meaning it stayed empty.
        List<Throwable> crashes = crashes();
        SettingActivity setting = start(SettingActivity.class);
        assertEquals("退出失败", toastAfter(() -> click(setting, R.id.exit)));
        start(AroundActivity.class);
        // The latest dialog after starting AroundActivity is kept as its loading dialog, which
        // must be dismissed once work settles.
        Dialog loading = ShadowDialog.getLatestDialog();
        start(LifeActivity.class);
        UserInfoActivity info = start(UserInfoActivity.class);
        assertEquals("保存失败，请检查网络", toastAfter(() -> click(info, R.id.upload)));
        settle();
        assertFalse(loading.isShowing());
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void verificationStatusOnTheMePage() throws Exception {
        // loginAs returns the token string, used here for direct OkHttp calls that submit the
        // verification data.
        String token = loginAs("13800000103", "阿华");
        View me = mePage();
        idleUntil(() -> text(me, R.id.address).equals("未认证住户信息"));
        assertEquals("立即认证   >>", text(me, R.id.nameReal));
        // Submits the ID-card and home verification straight to the server, closing each response
        // so no connection stays open.
        new OkHttp().idCardValidate(token, "张三", "110101199003071234", "", "", "", "", "1", "汉", "示例村", "", "").close();
        new OkHttp().homeValidate(token, "3", "2", "5", "12", "img", "", "1").close();
        // Pausing and resuming the main activity makes the Me page load its data again, picking up
        // the new verification.
        main.pause().resume();
        idleUntil(() -> text(me, R.id.nameReal).startsWith("张三"));
        assertEquals("张三   >>", text(me, R.id.nameReal));
        // The asserted address shows the home values 3 and 2 as 3栋2单元, then 5 padded to 05
        // followed by 12, giving 0512室.
        assertEquals("3栋2单元0512室", text(me, R.id.address));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        loginAs("13800000104", "阿亮");
        SettingActivity setting = settings(mePage());
        click(setting, R.id.exit);
        Intent out = nextStarted(setting);
        assertEquals(MainActivity.class.getName(), out.getComponent().getClassName());
        assertEquals("s", out.getStringExtra("exit"));
        assertTrue(setting.isFinishing());
        assertTrue(Utils.getAllInfo(context(), "UserToken").isEmpty());
        // The chat account must be cleared by logout, and stay cleared after the fresh
        // MainActivity has settled below.
        assertNull(NimServer.getAccount());
        MainActivity fresh = start(MainActivity.class, out);
        click(fresh, R.id.tabMy);
        assertEquals("请点击头像登录", text(mePageOf(fresh), R.id.name));
        settle();
        assertNull(NimServer.getAccount());
    }

    @Test
    public void editProfile() throws Exception {
        loginAs("13800000105", "阿梅");
        SettingActivity setting = settings(mePage());
        click(setting, R.id.reUserSetting);
        UserInfoActivity info = follow(setting, UserInfoActivity.class);
        click(info, R.id.reName);
        EditText nick = ShadowDialog.getLatestDialog().findViewById(R.id.nickName);
        nick.setText("梅");
        // A one-character nickname is rejected with a toast; the two-character one that follows is
        // accepted.
        assertEquals("请输入二到十位昵称",
                toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick()));
        nick.setText("梅花");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        click(info, R.id.reSex);
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        click(info, R.id.reBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the birthday text reads
        // 2000/3/5.
        date.updateDate(2000, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2000/3/5", ((TextView) info.findViewById(R.id.birthday)).getText().toString());

        // With storage permission granted, tapping the icon starts the picker instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.icon);
        Intent pick = nextStarted(info);
        // An 8x8 PNG in the cache dir stands as the picked image, returned as a file Uri.
        File picture = png(new File(info.getCacheDir(), "picked.png"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted(info);
        // The crop intent names its output Uri; a PNG is written there before the crop result is
        // delivered, so the activity finds a cropped file to upload.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(cropped.getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
        // Reads the private iconUri field until it holds the uploaded path, showing the first
        // upload finished.
        idleUntil(() -> ReflectionHelpers.<String>getField(info, "iconUri").contains("/upload/"));
        offline(); // a second picture whose upload fails: the first one stays the icon
        click(info, R.id.icon);
        Intent pickAgain = nextStarted(info);
        shadowOf(info).receiveResult(pickAgain, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropAgain = nextStarted(info);
        assertEquals("头像上传失败，请检查网络",
                toastAfter(() -> shadowOf(info).receiveResult(cropAgain, Activity.RESULT_OK, new Intent())));
        // Points village.server back at the test server so the save below reaches it.
        System.setProperty("village.server", server.url());

        assertEquals("保存成功", toastAfter(() -> click(info, R.id.upload)));
        assertTrue(info.isFinishing());
        assertEquals("梅花", Utils.getToken(context()).getNickname());
        // Reads the profile back from the server through a token refresh, checking the nickname,
        // sex 2 from the woman option, and the uploaded icon path.
        String saved = new OkHttp().refreshToken(Utils.getToken(context()).getToken()).body().string();
        assertTrue(saved, saved.contains("\"nickname\":\"梅花\"") && saved.contains("\"sex\":2"));
        assertTrue(saved, saved.contains("/upload/"));
    }

    /** Stands in for the server with a banner reply it doesn't give; every other call gets an error. */
    private static HttpServer bannerServer(String banner) throws IOException {
        // Port 0 lets the system choose a free port on the loopback address; the chosen port is
        // read back when the property is set.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Only paths ending in /show/banner get the given reply; all other calls get code 0,
            // so the rest of the page fails to load.
            String reply = exchange.getRequestURI().getPath().endsWith("/show/banner") ? banner : "{\"code\":0,\"msg\":\"busy\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        // The caller must stop the server and set the property back, since later calls would
        // otherwise go to a stopped server.
        System.setProperty("village.server", "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    @Test
    public void homeBannerAfterFailedReloadsAndTheFloorLink() throws Exception {
        loginAs("13800000110", "阿坤");
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 7;
        MainActivity home = start(MainActivity.class);
        ViewPager banner = home.findViewById(R.id.viewPagerHome);
        PullToRefreshLayout refresh = home.findViewById(R.id.mainRefresh);
        // With the real server the banner settles at four pages.
        idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
        HttpServer empty = bannerServer("{\"code\":1,\"data\":[]}");
        refresh.getRefreshListener().refresh();
        idleUntil(() -> banner.getAdapter().getCount() == 5); // the built-in pages
        // Until the property is reset two lines below, village.server still points at this stopped
        // stub.
        empty.stop(0);
        assertEquals(5, banner.getAdapter().getCount());
        System.setProperty("village.server", server.url());
        refresh.getRefreshListener().refresh();
        idleUntil(() -> banner.getAdapter().getCount() == 4);
        offline();
        // Two refreshes while offline must both leave the five built-in pages in place.
        refresh.getRefreshListener().refresh();
        settle();
        refresh.getRefreshListener().refresh();
        settle();
        assertEquals(5, banner.getAdapter().getCount());
        banner.setCurrentItem(3, false);
        // Moving to page 3 without smooth scrolling selects the matching indicator dot.
        assertTrue(home.findViewById(R.id.point3).isSelected());

        HttpServer floor = bannerServer("{\"code\":1,\"data\":[{\"img\":\"\",\"imgurl\":"
                + "\"https://app.example/api1/activist/jiuweb_floor\",\"title\":\"村史馆\",\"is_navigation\":0}]}");
        refresh.getRefreshListener().refresh();
        // One banner entry gives an adapter count of three.
        idleUntil(() -> banner.getAdapter().getCount() == 3);
        floor.stop(0);
        banner.getChildAt(0).performClick();
        // Clicking the first page opens a web page whose url is the app_floor path with the
        // current token as a query parameter, not the jiuweb_floor url the server sent.
        assertEquals("https://app.example/api1/activist/app_floor?token=" + Utils.getToken(context()).getToken(),
                nextStarted(home).getStringExtra("url"));
    }

    private static File png(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with one opaque color so the PNG is a valid image, then returns the
        // same file for chaining.
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void settingsClearCacheAndMessageSettings() throws Exception {
        loginAs("13800000106", "阿兰");
        try (FileOutputStream out = new FileOutputStream(new File(context().getCacheDir(), "junk"))) {
            // A 4096-byte file in the cache dir makes the shown cache size non-zero before
            // clearing.
            out.write(new byte[4096]);
        }
        SettingActivity setting = settings(mePage());
        TextView cache = setting.findViewById(R.id.cache);
        assertTrue(cache.getText().toString().endsWith("KB")); // the 4 KB file and whatever the image loader keeps
        click(setting, R.id.reClear);
        // Clearing empties the cache dir and the size text becomes 0Byte.
        assertEquals("0Byte", cache.getText().toString());
        assertEquals(0, context().getCacheDir().list().length);
        click(setting, R.id.reInfoSetting);
        InfoSettingActivity messages = follow(setting, InfoSettingActivity.class);
        click(messages, R.id.reComment);
        NotifySettingActivity notify = follow(messages, NotifySettingActivity.class);
        click(notify, R.id.reMyFollowRecevie);
        // Choosing the followed-only option selects its image and deselects the "all" image.
        assertTrue(notify.findViewById(R.id.imgMyFollow).isSelected());
        assertFalse(notify.findViewById(R.id.imgAll).isSelected());
    }

    @Test
    public void aboutPageAndAgreement() throws Exception {
        // No login here; the about row is reachable while logged out.
        View me = mePage();
        assertTrue(me.findViewById(R.id.reAbout).performClick());
        BaseWebActivity about = follow(main.get(), BaseWebActivity.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) about.findViewById(R.id.webview_content)).getLastLoadedUrl();
        // The about page loads the server's /api1/user/about path, and that page is then fetched
        // directly to check its content.
        assertEquals(server.url() + "/api1/user/about", url);
        assertTrue(fetch(url).contains("关于我们"));

        // The third register step is started with a phone extra; its agreement link opens another
        // web page.
        NewRegisterThirdAcitivity third = start(NewRegisterThirdAcitivity.class, new Intent().putExtra("phone", "13800000107"));
        click(third, R.id.agreementContent);
        BaseWebActivity agreement = follow(third, BaseWebActivity.class);
        url = shadowOf((WebView) agreement.findViewById(R.id.webview_content)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("用户服务协议"));
        agreement.onBackPressed();
        // Back on the web page finishes it.
        assertTrue(agreement.isFinishing());
    }

    private static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body would throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
