/*
 * Robolectric tests, run under the zh-rCN qualifiers, drive the activity screens the way a user
 * would. They publish a community activity in two steps, view and join one, and manage the user's
 * own activities, then check toast texts, view texts and what the server's list endpoint returns.
 * Static helpers prepare the device: permissions, a last known location, a gallery reply, and the
 * system property that points the app at the server. Robolectric does not launch started screens
 * by itself, so each test follows a started intent and hands a finished screen's result back to
 * its caller. Several tests seed data through OkHttp before any screen starts, and toggle offline
 * and online between steps, so the order of those calls matters.
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.ActListDetailActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.JoinActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MapLocActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MapSelectActivty;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MyPushActActivityFirst;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MyPushActActivitySecond;
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.JoinListActivity;
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.MyActListActivity;
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.MyCreateActActivity;
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.PeopleDetailActivity;
import com.caltenix.cum.liuchixiang.activity.PushActDetailActivity;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.others.DatePickerView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SwitchView;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Publishing a community activity, viewing and joining one, managing mine. */
@Config(qualifiers = "zh-rCN")
public class CommunityActivityTest extends AppTest {

    /**
     * Grants both location permissions and external storage writing to the application shadow, so
     * the map and picture pickers run without a permission prompt; tests that open them call this
     * first.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Android's last known location, which the AMap stand-in reports. */
    private static void locateAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time and stored only for the GPS provider; a test
        // that never calls this leaves no last known location, as
        // firstStepStopsWithoutAPlaceAndWhenTheCoverFails relies on.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The host's gallery: waits for the pick (started after 200 ms) and hands back a small PNG. */
    private static void pickPicture(Activity activity) throws Exception {
        // Writes a fresh PNG on every call, then delivers it as a successful pick.
        pick(activity, png());
    }

    /** A small PNG in the cache. */
    private static Uri png() throws Exception {
        // The same file name is reused, so each call overwrites the previous picture; the quality
        // of 100 is ignored for lossless PNG.
        File png = new File(context().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The try block has closed the stream by now, so the whole file is on disk before the URI
        // is handed out.
        return Uri.fromFile(png);
    }

    /** The host's gallery hands back the picture, or, for null, the user backs out of it. */
    private static void pick(Activity activity, Uri picture) {
        // Advancing the main looper 300 ms passes the 200 ms delay before the pick is started;
        // with a shorter wait, nextStarted would find no intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent itself is passed as the request so the shadow matches it to the caller's
        // request code; null gives RESULT_CANCELED with no data, anything else gives RESULT_OK
        // with the URI as data.
        shadowOf(activity).receiveResult(pick, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(picture));
    }

    /**
     * Tests call this after offline() before steps that are expected to reach the server again, as
     * in the second upload of secondStepPictureAndPublishFailures.
     */
    private static void online() {
        System.setProperty("village.server", server.url());
    }

    /** Hands the caller the result the finished screen set. */
    private static void returnResult(Activity from, Activity to) {
        // Checks that the called screen finished first, so a result is never delivered from a
        // screen that is still open.
        assertTrue(to.isFinishing());
        // The called screen's own intent serves as the request, which ties the reply to the
        // caller's startActivityForResult; code and data are whatever that screen passed to
        // setResult.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Drags a wheel of the date dialog up by the given number of items. */
    private static void turn(Dialog dialog, int id, int items) {
        DatePickerView wheel = dialog.findViewById(id);
        // Height of one step: a fifth of the wheel's height once laid out, else 40 dp in pixels;
        // with a 200 px wheel and items 2 the finger moves 80 px, from y 200 to 120, and a
        // negative count drags downward instead.
        float step = items * (wheel.getHeight() > 0 ? wheel.getHeight() / 5f : 40 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and an x of 10; only the y changes between the
        // press and the move.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - step, 0));
    }

    private static void clickIn(Dialog dialog, int id) {
        // performClick returns true only when a click listener ran, so this also asserts that the
        // view handles clicks.
        assertTrue(dialog.findViewById(id).performClick());
    }

    private static String firstTitle(RecyclerView list) {
        View row = list.getChildAt(0);
        // Returns an empty string while the list has no attached row, so idleUntil checks on it
        // fail quietly until a row appears.
        return row == null ? "" : ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static View row(RecyclerView list, int i) {
        // Waits until more than i children are attached, so the returned row is not null; i counts
        // attached children, not adapter positions.
        idleUntil(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    /** An activity published straight to the server; times in seconds from now. */
    private static void publish(String token, String title, long startIn, long endIn) throws Exception {
        // Start and end go as epoch-second strings: startIn 3600 and endIn 7200 give an activity
        // from one to two hours ahead, while -7200 and -3600 give one that ended an hour ago. The
        // body is read in full, so the server has stored the activity before the test continues.
        long now = System.currentTimeMillis() / 1000;
        new OkHttp().pushAct(token, title, "", now + startIn + "", now + endIn + "", "5", "1", "0", "文化广场",
                "幸福村中心路东侧", "1", "[Text]一起来", "30.0002,120.0015").body().string();
    }

    /** The "MM月dd日" a screen shows for a moment the given seconds from now. */
    private static String day(long secondsFromNow) {
        // Formats with the default locale and time zone; day(86400) gives tomorrow's month and
        // day, the prefix the preview's time text is checked against.
        return new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + secondsFromNow * 1000));
    }

    private static ActList myActs(String token, String type) throws Exception {
        // Parses the reply to the list call into ActList with Gson; the tests take get(0) of its
        // data as the activity they look for.
        return new Gson().fromJson(new OkHttp().getMyActList(token, type, "0").body().string(), ActList.class);
    }

    @Test
    public void publishAnActivityFromHome() throws Exception {
        // The returned token is used later to read the published activity back from the server.
        String token = loginAs("13800000701", "老张");
        grant();
        // This location sets where the map screen first lands; the test then expects 卫生室 as the
        // first place shown.
        locateAt(30.0006, 120.0004);
        MainActivity main = start(MainActivity.class);
        // Home first asks a user without a profile to complete it; the user closes that dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        click(main, R.id.push);
        // The push button opens a chooser dialog; actLin opens the first publishing step.
        clickIn(ShadowDialog.getLatestDialog(), R.id.actLin);
        MyPushActActivityFirst first = follow(main, MyPushActActivityFirst.class);
        // With every field still empty, the first check to fail is the missing title.
        assertEquals("请填写活动主题", toastAfter(() -> click(first, R.id.next)));

        type(first, R.id.editTheme, "周末篮球赛");
        click(first, R.id.reAddImg);
        pickPicture(first);
        click(first, R.id.actType);
        clickIn(ShadowDialog.getLatestDialog(), R.id.confirm);
        assertEquals("线下活动", ((TextView) first.findViewById(R.id.typeText)).getText().toString());
        click(first, R.id.startTime);
        // Accepting the start time unchanged leaves it at the present moment, which is why the
        // past-time toast appears further down.
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_select);
        click(first, R.id.endTime);
        // The end day is two days ahead, which leaves room for the later start time.
        turn(ShadowDialog.getLatestDialog(), R.id.dayPicker, 2);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_select);
        click(first, R.id.numInput);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.peopleNum)).setText("20");
        clickIn(ShadowDialog.getLatestDialog(), R.id.confirm);
        click(first, R.id.noMoney);

        click(first, R.id.reLocation);
        MapSelectActivty map = follow(first, MapSelectActivty.class);
        TextView place = map.findViewById(R.id.location);
        idleUntil(() -> "卫生室".equals(place.getText().toString()));
        assertEquals("卫生室", place.getText().toString());
        EditText search = map.findViewById(R.id.locEdit);
        search.setText("广场");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> "幸福村中心路东侧".equals(place.getText().toString()));
        ListView near = map.findViewById(R.id.mapListView);
        idleUntil(() -> near.getCount() > 1);
        // Choosing index 1 instead of the first entry changes the shown place to that entry's
        // snippet, which must then reach the first step and the server's address field.
        near.performItemClick(null, 1, 1);
        String picked = ((com.amap.api.services.core.PoiItem) near.getItemAtPosition(1)).getSnippet();
        idleUntil(() -> picked.equals(place.getText().toString()));
        click(map, R.id.confirm);
        // The map's chosen place only reaches the first step once its result is handed back here.
        returnResult(first, map);
        assertEquals(picked, ((TextView) first.findViewById(R.id.location)).getText().toString());
        type(first, R.id.addressDetail, "东侧球场");
        // Now is already past; tomorrow an hour earlier than now is not.
        assertEquals("开始时间不能小于当前时间", toastAfter(() -> click(first, R.id.next)));
        click(first, R.id.startTime);
        // One day ahead and one hour back gives a start about 23 hours from now, later than the
        // present and before the end two days ahead.
        turn(ShadowDialog.getLatestDialog(), R.id.dayPicker, 1);
        turn(ShadowDialog.getLatestDialog(), R.id.hourPicker, -1);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_select);

        // The cover upload runs in the background: "请等待封面上传完成" until it is back.
        idleUntil(() -> {
            // Next is clicked only while nothing has started yet, so exactly one second step is
            // started; each click made while the cover is still uploading only shows the wait
            // toast.
            if (shadowOf(first).peekNextStartedActivity() == null) click(first, R.id.next);
            return shadowOf(first).peekNextStartedActivity() != null;
        });
        MyPushActActivitySecond second = follow(first, MyPushActActivitySecond.class);
        RecyclerView items = second.findViewById(R.id.recyAdd);
        ((EditText) row(items, 0).findViewById(R.id.editType)).setText("欢迎大家来打球");
        // Adds a block below the text block and switches it to a picture, so the picture goes into
        // row 1.
        row(items, 0).findViewById(R.id.addItemImgBottom).performClick();
        row(items, 0).findViewById(R.id.imgTypeBottom).performClick();
        row(items, 1).findViewById(R.id.addImg).performClick();
        pickPicture(second);
        // Waits until the second block's type reaches 3 after the picked picture comes back.
        idleUntil(() -> second.getData().get(1).getType() == 3);

        click(second, R.id.reBpush);
        PushActDetailActivity preview = follow(second, PushActDetailActivity.class);
        assertEquals("周末篮球赛", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals("免费", ((TextView) preview.findViewById(R.id.payText)).getText().toString());
        assertEquals("20", ((TextView) preview.findViewById(R.id.peopleText)).getText().toString());
        assertTrue(((TextView) preview.findViewById(R.id.timeText)).getText().toString().startsWith(day(86400) + "-"));
        // Closing the preview only returns to the second step, which must stay open for further
        // editing.
        click(preview, R.id.myFinish);
        returnResult(second, preview);
        assertFalse(second.isFinishing());

        click(second, R.id.reBpush);
        PushActDetailActivity again = follow(second, PushActDetailActivity.class);
        assertEquals("发布成功", toastAfter(() -> {
            click(again, R.id.next);
            returnResult(second, again);
        }));
        returnResult(first, second);
        assertTrue(first.isFinishing());
        ActList.DataBean act = myActs(token, "0").getData().get(0);
        assertEquals("周末篮球赛", act.getTitle());
        assertEquals(20, act.getMan_num());
        assertEquals(0, act.getFei());
        assertEquals(picked, act.getAddress());
        // The stored contents join the text block and the picture block with the separator, and
        // the picture part begins with http, so it was uploaded.
        assertTrue(act.getContents().startsWith("[Text]欢迎大家来打球[ZALJ-Activity-Detail-Text-Image][Image]http"));
        assertTrue(act.getTitle_img().startsWith("http"));
    }

    @Test
    public void viewAnActivityAndSignUp() throws Exception {
        // addUser's return value serves as the publisher's token, so the activity belongs to
        // another user than the viewer.
        publish(server.addUser("13800000702", "123456", "小周"), "广场舞", 3600, 7200);
        loginAs("13800000703", "小吴");
        MainActivity main = start(MainActivity.class);
        // actText switches home to the activity list, whose first row is the one just published.
        click(main, R.id.actText);
        RecyclerView acts = main.findViewById(R.id.recyAct);
        row(acts, 0).findViewById(R.id.fullView).performClick();
        ActListDetailActivity detail = follow(main, ActListDetailActivity.class);
        TextView button = detail.findViewById(R.id.pushAtNow);
        // The publisher's name is the signal that the detail has finished loading.
        idleUntil(() -> "小周".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        assertEquals("广场舞", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("立即报名", button.getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.timeText)).getText().toString().startsWith(day(3600)));

        click(detail, R.id.reAddress);
        MapLocActivity map = follow(detail, MapLocActivity.class);
        // The map's marker title carries the place name given in publish.
        assertEquals("文化广场", ((TextView) map.findViewById(R.id.mapView).findViewById(R.id.title)).getText().toString());

        click(detail, R.id.pushAtNow);
        JoinActivity join = follow(detail, JoinActivity.class);
        type(join, R.id.name, "");
        type(join, R.id.phone, "13800000703");
        click(join, R.id.add);
        // A blank name with a phone is rejected before anything is sent.
        assertEquals("请填写信息后报名", toastAfter(() -> click(join, R.id.join)));
        type(join, R.id.name, "吴小");
        assertEquals("参加成功", toastAfter(() -> click(join, R.id.join)));
        returnResult(detail, join);
        // The detail screen changes its button text only after the join screen's result is handed
        // back.
        assertEquals("已成功报名", button.getText().toString());
    }

    @Test
    public void onlineActivityPlaceOpensNoMap() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Like publish, but with an empty place and address, no coordinates and a different value
        // in the field publish sets to 1; tapping the address row then starts no screen.
        new OkHttp().pushAct(loginAs("13800000706", "小钱"), "线上读书会", "", now + 3600 + "", now + 7200 + "", "5",
                "1", "0", "", "", "0", "[Text]一起读", "0").body().string();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.actText);
        row(main.findViewById(R.id.recyAct), 0).findViewById(R.id.fullView).performClick();
        ActListDetailActivity detail = follow(main, ActListDetailActivity.class);
        idleUntil(() -> "线上读书会".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
        click(detail, R.id.reAddress);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void manageMyActivities() throws Exception {
        String token = loginAs("13800000704", "老李");
        // The user owns one ended and one upcoming activity, and another user owns a third.
        publish(token, "已结束的活动", -7200, -3600);
        publish(token, "下周义诊", 3600, 7200);
        String other = server.addUser("13800000705", "123456", "小赵");
        publish(other, "别人的活动", 3600, 7200);
        // The test expects get(0) to be 下周义诊, the upcoming one, since that activity later shows 2
        // joined people.
        int mine = myActs(token, "0").getData().get(0).getId();
        int theirs = myActs(other, "0").getData().get(0).getId();
        // The 2 passed here is what later shows as the people count, both on the manage screen and
        // as 参与人数：2人.
        new OkHttp().joinAct(other, "2", "赵六", "13800000705", mine + "").body().string();
        new OkHttp().joinAct(token, "1", "李四", "13800000704", theirs + "").body().string();

        MainActivity main = start(MainActivity.class);
        click(main, R.id.tabMy);
        click(main, R.id.reAct);
        MyActListActivity list = follow(main, MyActListActivity.class);
        RecyclerView acts = list.findViewById(R.id.actList);
        // The user's own two activities are listed first; the otherAct filter narrows the list to
        // the one joined.
        idleUntil(() -> acts.getAdapter().getItemCount() == 2);
        click(list, R.id.otherAct);
        idleUntil(() -> acts.getAdapter().getItemCount() == 1);
        row(acts, 0).findViewById(R.id.fullView).performClick();
        // A joined activity opens the public detail screen, not the manage screen.
        assertEquals(ActListDetailActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        click(list, R.id.myAct);
        // The list's loading dialog covers the screen until its reply is in, as a user sees it.
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        click(list, R.id.reSelectType);
        // The finish filter leaves only the ended activity, whose on and off switch refuses with a
        // toast.
        clickIn(ShadowDialog.getLatestDialog(), R.id.finish);
        idleUntil(() -> acts.getAdapter().getItemCount() == 1 && "已结束的活动".equals(firstTitle(acts)));
        row(acts, 0).findViewById(R.id.fullView).performClick();
        MyCreateActActivity ended = follow(list, MyCreateActActivity.class);
        assertEquals("活动已结束", toastAfter(() -> ended.findViewById(R.id.switchView).performClick()));

        click(list, R.id.reSelectType);
        // The join filter keeps only activities with participants, here 下周义诊.
        clickIn(ShadowDialog.getLatestDialog(), R.id.join);
        idleUntil(() -> acts.getAdapter().getItemCount() == 1 && "下周义诊".equals(firstTitle(acts)));
        row(acts, 0).findViewById(R.id.fullView).performClick();
        MyCreateActActivity open = follow(list, MyCreateActActivity.class);
        assertEquals("2", ((TextView) open.findViewById(R.id.peopleNum)).getText().toString());
        SwitchView onOff = open.findViewById(R.id.switchView);
        onOff.performClick();
        idleUntil(() -> !onOff.isOpened());
        // Switching it off is checked against the server, which then reports suspend as 1.
        assertEquals(1, myActs(token, "0").getData().get(0).getSuspend());

        click(open, R.id.rePeopleNum);
        JoinListActivity people = follow(open, JoinListActivity.class);
        row(people.findViewById(R.id.peopleList), 0).findViewById(R.id.fullView).performClick();
        PeopleDetailActivity person = follow(people, PeopleDetailActivity.class);
        assertEquals("小赵", ((TextView) person.findViewById(R.id.name)).getText().toString());
        assertEquals("真实姓名：赵六", ((TextView) person.findViewById(R.id.realName)).getText().toString());
        assertEquals("参与人数：2人", ((TextView) person.findViewById(R.id.peopleNum)).getText().toString());
    }

    @Test
    public void firstStepStopsWithoutAPlaceAndWhenTheCoverFails() throws Exception {
        loginAs("13800000711", "小冯");
        grant();
        // No location is known: the failed fix is no place.
        MapSelectActivty map = start(MapSelectActivty.class);
        // With no location known, the map screen has no place, so confirming is refused.
        assertEquals("请选取地点后再确认", toastAfter(() -> click(map, R.id.confirm)));

        MyPushActActivityFirst first = start(MyPushActActivityFirst.class);
        type(first, R.id.editTheme, "书法展");
        // With a title but no place, the place check is reported, so the place is checked right
        // after the title.
        assertEquals("请在地图上选择活动位置", toastAfter(() -> click(first, R.id.next)));
        click(first, R.id.actType);
        clickIn(ShadowDialog.getLatestDialog(), R.id.morePeople);
        click(first, R.id.startTime);
        turn(ShadowDialog.getLatestDialog(), R.id.dayPicker, 1);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_select);
        click(first, R.id.endTime);
        turn(ShadowDialog.getLatestDialog(), R.id.dayPicker, 2);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_select);
        click(first, R.id.reAddImg);
        pickPicture(first);
        idleUntil(() -> {
            if (shadowOf(first).peekNextStartedActivity() == null) click(first, R.id.next);
            return shadowOf(first).peekNextStartedActivity() != null;
        });
        nextStarted(first);

        // A second cover that fails to go up, offline or unreadable, is said so and not passed on.
        offline();
        Uri png = png();
        click(first, R.id.reAddImg);
        // The failed upload is reported, and Next then still waits for a cover, starting nothing.
        assertEquals("封面上传失败，请重新选择", toastAfter(() -> pick(first, png)));
        assertEquals("请等待封面上传完成", toastAfter(() -> click(first, R.id.next)));
        assertNull(shadowOf(first).getNextStartedActivity());
        online();
        click(first, R.id.reAddImg);
        // gone.png is never written, so this pick fails even while online.
        Uri gone = Uri.fromFile(new File(context().getCacheDir(), "gone.png"));
        assertEquals("封面上传失败，请重新选择", toastAfter(() -> pick(first, gone)));
    }

    @Test
    public void secondStepPictureAndPublishFailures() throws Exception {
        loginAs("13800000712", "小陈");
        grant();
        long now = System.currentTimeMillis() / 1000;
        // Starts the second step directly with the extras it reads; start and end are epoch
        // seconds as longs, an hour and two hours ahead.
        MyPushActActivitySecond second = start(MyPushActActivitySecond.class, new Intent(context(), MyPushActActivitySecond.class)
                .putExtra("theme", "植树").putExtra("pay", "0").putExtra("people", "0").putExtra("type", "0")
                .putExtra("location", "0").putExtra("locName", "").putExtra("address", "").putExtra("img", "")
                .putExtra("start", now + 3600).putExtra("end", now + 7200));
        RecyclerView items = second.findViewById(R.id.recyAdd);
        ((EditText) row(items, 0).findViewById(R.id.editType)).setText("一起种树");
        row(items, 0).findViewById(R.id.addItemImgBottom).performClick();
        row(items, 0).findViewById(R.id.imgTypeBottom).performClick();
        row(items, 1).findViewById(R.id.addImg).performClick();
        pick(second, null);
        // Backing out of the gallery leaves the picture block's content empty.
        assertEquals("", second.getData().get(1).getContent());

        offline();
        Uri png = png();
        row(items, 1).findViewById(R.id.addImg).performClick();
        assertEquals("图片上传失败，请重新选择", toastAfter(() -> pick(second, png)));
        // The failed picture's block is empty again, to be chosen anew.
        assertEquals("", second.getData().get(1).getContent());
        // The preview's viewer opens on the picture block tapped, uploaded or not.
        click(second, R.id.reBpush);
        PushActDetailActivity preview = follow(second, PushActDetailActivity.class);
        row(preview.findViewById(R.id.recyDetail), 1).findViewById(R.id.imgContent).performClick();
        Intent viewer = nextStarted(preview);
        // The initPosition default of -1 makes a missing extra fail the lookup instead of passing;
        // the image at that position is the empty block.
        assertEquals("", viewer.getStringArrayListExtra("images").get(viewer.getIntExtra("initPosition", -1)));

        online();
        row(items, 1).findViewById(R.id.addImg).performClick();
        pick(second, png);
        idleUntil(() -> second.getData().get(1).getType() == 3);
        offline();
        // The picture is uploaded, so the publish call itself is what fails offline.
        assertEquals("发布失败，请检查网络", toastAfter(() -> click(second, R.id.pushAtNow)));
    }

    @Test
    public void followAndJoinFailuresCloseTheirDialogs() throws Exception {
        String other = server.addUser("13800000713", "123456", "小孙");
        publish(other, "象棋赛", 3600, 7200);
        ActList.DataBean act = myActs(other, "0").getData().get(0);
        // Logged out: no token is stored.
        ActListDetailActivity detail = start(ActListDetailActivity.class,
                new Intent(context(), ActListDetailActivity.class).putExtra("detail", act));
        idleUntil(() -> "小孙".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        click(detail, R.id.follow);
        Dialog following = ShadowDialog.getLatestDialog();
        // Following without a token must still close the progress dialog.
        idleUntil(() -> !following.isShowing());
        assertFalse(following.isShowing());

        JoinActivity join = start(JoinActivity.class, new Intent(context(), JoinActivity.class).putExtra("hid", act.getId()));
        type(join, R.id.name, "孙七");
        type(join, R.id.phone, "13800000714");
        assertEquals("参加失败", toastAfter(() -> click(join, R.id.join)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        loginAs("13800000714", "小七");
        offline();
        assertEquals("参加失败", toastAfter(() -> click(join, R.id.join)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myListsSayWhenTheyCannotLoad() throws Exception {
        // Logged out: no token is stored.
        assertEquals("加载失败", toastAfter(() -> start(MyActListActivity.class)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent people = new Intent(context(), JoinListActivity.class).putExtra("id", 1);
        assertEquals("加载失败", toastAfter(() -> start(JoinListActivity.class, people)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String token = loginAs("13800000715", "老周");
        publish(token, "周末集市", 3600, 7200);
        people.putExtra("id", myActs(token, "0").getData().get(0).getId());
        MyActListActivity list = start(MyActListActivity.class);
        RecyclerView acts = list.findViewById(R.id.actList);
        // Waits for the first row so the refresh below starts from a loaded list.
        row(acts, 0);
        // Offline, a pull to refresh says so and leaves no row of the emptied list on screen.
        offline();
        PullToRefreshLayout refresh = list.findViewById(R.id.myRefresh);
        // The refresh listener is called directly instead of by a pull gesture.
        assertEquals("加载失败", toastAfter(() -> refresh.getRefreshListener().refresh()));
        // The emptied list must lay out to no children, not keep stale rows.
        idleUntil(() -> acts.getChildCount() == 0);
        assertEquals(0, acts.getChildCount());
        assertEquals("加载失败", toastAfter(() -> start(JoinListActivity.class, people)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
