/*
 * Robolectric tests for the info centre, the WeChat login callback, the around-topics page, local
 * life services and their load-more, the decoration web page, and LoginActivity. Most tests sign
 * in, create data through OkHttp against the test server, reach a screen from a row of the Me page
 * via meRow, then wait for lists to fill through list before reading rows with text. The info
 * centre test also drops the network and then points the app back at the server through the
 * "village.server" property. fromWeChat builds the intent WeChat would send back, using the SDK's
 * own message channel.
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.AroundActivity;
import com.caltenix.cum.liuchixiang.activity.AroundDetailActivity;
import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.FellDetailActivity;
import com.caltenix.cum.liuchixiang.activity.InfoCentrol.ActInfoActivity;
import com.caltenix.cum.liuchixiang.activity.InfoCentrol.InfoCentrolActivity;
import com.caltenix.cum.liuchixiang.activity.InfoCentrol.InfoNewActivity;
import com.caltenix.cum.liuchixiang.activity.LifeActivity;
import com.caltenix.cum.liuchixiang.activity.LoginActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MapLocActivity;
import com.caltenix.cum.liuchixiang.activity.MyActivity;
import com.caltenix.cum.liuchixiang.activity.ZhuangXiuWebActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/** Info centre, WeChat callback, local services, decoration page, and LoginActivity. */
public class ServicesTest extends AppTest {

    /**
     * The body can be read only once, so each response passes through here at most one time.
     */
    private static JsonObject json(Response response) throws Exception {
        return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }

    private static RecyclerView list(Activity activity, int id, int rows) {
        RecyclerView view = activity.findViewById(id);
        // Waits for the item count and for that many attached children, so getChildAt below rows
        // is safe afterwards; the assert names the count if the wait timed out.
        idleUntil(() -> view.getAdapter().getItemCount() == rows && view.getChildCount() >= rows);
        assertEquals(rows, view.getAdapter().getItemCount());
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row of the Me page on a new main screen; returns that screen. */
    private static MainActivity meRow(int id) {
        // Each call starts a new MainActivity, so one test can reach several Me page rows from a
        // fresh screen.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tabMy);
        click(main, id);
        return main;
    }

    @Test
    public void infoCentreShowsWhatHappened() throws Exception {
        String me = loginAs("13900000001", "阿华");
        String other = server.addUser("13900000002", "123456", "小周");
        OkHttp http = new OkHttp();
        http.pushFell(me, "新家装好了", "示例村", "1", "").close();
        // Data[0] is taken as the post just made, the account's only one.
        int mood = json(http.getMyFeelList(me)).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        http.zan(other, "1", mood + "", "1").close();
        http.sendComment(other, "1", mood + "", "0", "真漂亮").close();
        // Times are Unix seconds: the activity starts one hour from now and ends two hours from
        // now.
        long now = System.currentTimeMillis() / 1000;
        http.pushAct(me, "端午包粽子", "", now + 3600 + "", now + 7200 + "", "10", "0", "0", "示例村", "村委会",
                "1", "一起包粽子", "34.3,108.9").close();
        int act = json(http.getMyActList(me, "0", "0")).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // The other user signs up as 周先生 with 2, which the activity info row shows as "参与人数：2".
        http.joinAct(other, "2", "周先生", "13900000002", act + "").close();
        http.joinAct(me, "1", "阿华", "13900000001", act + "").close();
        http.toSever(me, "7", "广告").close();
        // Storing "1" under NormalPushMess makes the info entry show its red dot, point1.
        Utils.setAllInfo(context(), "1", "NormalPushMess");

        InfoCentrolActivity centre = follow(meRow(R.id.reInfo), InfoCentrolActivity.class);
        click(centre, R.id.messNoti);
        assertEquals("举报已受理", text(list(centre, R.id.messRecycler, 1).getChildAt(0), R.id.title));
        click(centre, R.id.alertMess);
        assertEquals("端午包粽子", text(list(centre, R.id.alertRecycler, 1).getChildAt(0), R.id.title));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.point1).getVisibility());

        click(centre, R.id.linInfo);
        // Opening the info list both hides the dot and clears the stored NormalPushMess flag.
        assertEquals(View.GONE, centre.findViewById(R.id.point1).getVisibility());
        assertTrue(Utils.getAllInfo(context(), "NormalPushMess").isEmpty());
        InfoNewActivity news = follow(centre, InfoNewActivity.class);
        RecyclerView rows = list(news, R.id.infoNews, 2);
        // Newest first: the comment from 小周, then his like.
        assertEquals("真漂亮", text(rows.getChildAt(0), R.id.content));
        assertEquals("小周", text(rows.getChildAt(1), R.id.name));
        rows.getChildAt(1).findViewById(R.id.fullView).performClick();
        Intent detail = nextStarted(news);
        assertEquals(FellDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes the post id as an int extra, so the detail screen opens that mood.
        assertEquals(mood, detail.getIntExtra("id", -1));
        offline();
        TextView reload = news.findViewById(R.id.textRefresh);
        reload.performClick();
        // With no network the reload ends by saying there is nothing earlier, and the two rows
        // stay.
        idleUntil(() -> "没有更早消息".contentEquals(reload.getText()));
        assertEquals(2, rows.getAdapter().getItemCount());
        // Restores the server address so the later activity tab loads from the test server again.
        System.setProperty("village.server", server.url());

        click(centre, R.id.linAct);
        ActInfoActivity acts = follow(centre, ActInfoActivity.class);
        View row = list(acts, R.id.recyInfoAct, 1).getChildAt(0);
        assertEquals("姓名：周先生", text(row, R.id.name));
        assertEquals("参与人数：2", text(row, R.id.people));
    }

    /** The response intent WeChat would send back, built with the SDK's own message channel. */
    private static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key the SDK checks on incoming messages.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the message appears to come from WeChat
        // rather than from the app.
        MMessageActV2.send(new android.content.ContextWrapper(context()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // MMessageActV2.send starts an activity; the intent is taken back from the application's
        // record of started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void weChatResponses() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code-1";
        WXEntryActivity entry = start(WXEntryActivity.class, fromWeChat(auth));
        assertFalse(entry.isFinishing());
        // The code is read from a private field because the screen shows nothing for it.
        assertEquals("wx-code-1", ReflectionHelpers.getField(entry, "code"));

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // Resetting toasts before each case makes the latest-toast checks see only that case's
        // toast.
        ShadowToast.reset();
        WXEntryActivity second = start(WXEntryActivity.class, fromWeChat(denied));
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        ShadowToast.reset();
        assertTrue(start(WXEntryActivity.class, fromWeChat(cancelled)).isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aroundTopics() throws Exception {
        assertEquals(MainLoginActivity.class.getName(), nextStarted(meRow(R.id.reAround)).getComponent().getClassName());
        String me = loginAs("13900000003", "阿强");
        // A post with topic "4", so the second hot row names 话题4.
        new OkHttp().pushFell(me, "晒太阳", "", "4", "").close();
        AroundActivity around = follow(meRow(R.id.reAround), AroundActivity.class);
        TextView count = around.findViewById(R.id.hotAroundNum);
        // The hot topic count is expected to reach 6.
        idleUntil(() -> "6".contentEquals(count.getText()));
        RecyclerView rows = list(around, R.id.hotAround, 3);
        assertEquals("话题4", text(rows.getChildAt(1), R.id.tagName2));
        assertEquals("已关注", text(rows.getChildAt(1), R.id.followBtn2));
        assertEquals("立即关注", text(rows.getChildAt(1), R.id.followBtn));

        // re2 is the second topic cell of the row; it opens the detail for 话题4.
        rows.getChildAt(1).findViewById(R.id.re2).performClick();
        AroundDetailActivity detail = follow(around, AroundDetailActivity.class);
        assertEquals("话题4", text(detail.getWindow().getDecorView(), R.id.tagName));
        assertEquals("话题4", text(detail.getWindow().getDecorView(), R.id.name));
        offline();
        // Starting the topics page offline must still dismiss its loading dialog once the request
        // fails.
        start(AroundActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void lifeServices() throws Exception {
        loginAs("13900000004", "阿林");
        LifeActivity life = follow(meRow(R.id.reLife), LifeActivity.class);
        assertEquals("示例装修队", text(list(life, R.id.zhuangXiu, 1).getChildAt(0), R.id.title));
        click(life, R.id.reJiancai);
        assertEquals(View.GONE, life.findViewById(R.id.zhuangXiu).getVisibility());
        // The building-materials tab shares the wuZhuang list with the hardware tab, with 2 rows
        // against the hardware tab's 1.
        assertEquals("示例建材店", text(list(life, R.id.wuZhuang, 2).getChildAt(0), R.id.title));
        click(life, R.id.reWujin);
        View shop = list(life, R.id.wuZhuang, 1).getChildAt(0);
        assertEquals("示例五金店", text(shop, R.id.title));
        shop.findViewById(R.id.phoneCall).performClick();
        // The dial intent uses ACTION_DIAL, which opens the dialer without placing a call.
        Intent dial = nextStarted(life);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:029-88000003", dial.getDataString());
        shop.findViewById(R.id.position).performClick();
        MapLocActivity map = follow(life, MapLocActivity.class);
        assertEquals("示例村3号", map.getIntent().getStringExtra("address_details"));

        click(life, R.id.reXiaogong);
        assertEquals("示例小工队", text(list(life, R.id.xiaoGong, 1).getChildAt(0), R.id.title));
        assertEquals(View.GONE, life.findViewById(R.id.wuZhuang).getVisibility());
        click(life, R.id.reZhuangxiu);
        assertEquals(View.GONE, life.findViewById(R.id.xiaoGong).getVisibility());
        // Back on the decoration tab its list fills again with its single row.
        list(life, R.id.zhuangXiu, 1);
    }

    @Test
    public void lifeLoadMoreOnlyStopsTheSpinner() throws Exception {
        loginAs("13900000005", "阿伟");
        LifeActivity life = start(LifeActivity.class, new Intent(context(), LifeActivity.class).putExtra("type", 2));
        RecyclerView rows = list(life, R.id.xiaoGong, 1);
        PullToRefreshLayout refresh = life.findViewById(R.id.myRefresh);
        // The app's own listener is wrapped so the test sees that loadMore ran while still running
        // the app's handler.
        BaseRefreshListener app = refresh.getRefreshListener();
        boolean[] loaded = new boolean[1];
        refresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                app.refresh();
            }

            @Override
            public void loadMore() {
                loaded[0] = true;
                app.loadMore();
            }
        });
        // Dragging from near the bottom to near the top pulls up, which triggers load more.
        drag(refresh, refresh.getHeight() - 10, 10);
        assertTrue(loaded[0]);
        // Checked right after the drag: the spinner flag is already off before the looper runs.
        assertFalse((Boolean) ReflectionHelpers.getField(refresh, "loadingMore"));
        // After pending work runs, the list still has its one row: load more adds nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void decorationPageDialsAndOpensItsPages() throws Exception {
        ZhuangXiuWebActivity web = follow(meRow(R.id.reZhuangXiu), ZhuangXiuWebActivity.class);
        WebView view = web.findViewById(R.id.webview_content);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page must come from the test server, so its HTML can be fetched again over OkHttp.
        assertTrue(url.startsWith(server.url()));
        String page = new OkHttp().getData(url).body().string();
        // Captures the four digit groups passed to AndroidJs.call, in order.
        Matcher call = Pattern.compile("AndroidJs\\.call\\('(\\d+)','(\\d+)','(\\d+)','(\\d+)'\\)").matcher(page);
        assertTrue(call.find());
        ((ZhuangXiuWebActivity.AndroidJs) shadowOf(view).getJavascriptInterface("AndroidJs"))
                .call(call.group(1), call.group(2), call.group(3), call.group(4));
        Intent dial = nextStarted(web);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The bridge joins its arguments into one number to dial.
        assertEquals("tel:40000000000000", dial.getDataString());

        click(web, R.id.howZhuang);
        BaseWebActivity tricks = follow(web, BaseWebActivity.class);
        assertEquals("装修攻略", text(tricks.getWindow().getDecorView(), R.id.title));
        // baoming opens a web page titled "联系方式" rather than dialing.
        click(web, R.id.baoming);
        Intent tel = nextStarted(web);
        assertEquals(BaseWebActivity.class.getName(), tel.getComponent().getClassName());
        assertEquals("联系方式", tel.getStringExtra("title"));
    }

    @Test
    public void loginScreenOpensMyPage() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn);
        follow(login, MyActivity.class);
        click(login, R.id.myFinish);
        assertTrue(login.isFinishing());
    }
}
