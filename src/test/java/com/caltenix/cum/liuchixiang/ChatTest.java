/*
 * Tests the chat features against two in-process servers: VillageServer for accounts and
 * NimServer, whose static calls add IM users, friends and teams and deliver messages. A test makes
 * a peer with villager, logs in with loginAs, opens the message page through messagePage, which
 * waits for the IM sign-in, then delivers messages and asserts on the rows, red dots, popups,
 * activity Intents and the messages NimServer holds. Lists are laid out at a fixed 480 by 4000
 * pixels before each read, since a RecyclerView binds rows only during layout; find and chatText
 * then read the bound rows' text.
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.GroupMemberActivity;
import com.caltenix.cum.liuchixiang.activity.ImageLookAcitivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.activity.TalkDetailActivity;
import com.caltenix.cum.liuchixiang.activity.TalkP2PSettingActivity;
import com.caltenix.cum.liuchixiang.activity.TalkTeamDetailActivity;
import com.caltenix.cum.liuchixiang.activity.ToSeverActivity;
import com.caltenix.cum.liuchixiang.fragment.NewTalkFragment;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SwitchView;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * IM sign-in, the conversation list, one-to-one chat, its settings, the long-press popup;
 * with the steps team chat shares with one-to-one chat.
 */
public class ChatTest extends AppTest {

    /** Another villager: made on the server, known to the IM server by nickname; returns the login data. */
    private static LoginToken.DataBean villager(String phone, String nickname) throws Exception {
        // The peer gets the same fixed password loginAs uses, and is logged in once only to learn
        // its IM username.
        server.addUser(phone, "123456", nickname);
        LoginToken.DataBean data = new Gson().fromJson(new OkHttp().login(phone, "123456").body().string(),
                LoginToken.class).getData();
        // Registers that username with the IM server under the nickname so chat rows can show it.
        NimServer.addUser(data.getUsername(), nickname, null);
        return data;
    }

    /** Opens MainActivity's message page and waits for the IM sign-in. */
    private static NewTalkFragment messagePage(MainActivity main) {
        // Opening the message tab triggers the IM sign-in; the fragment is looked up only after
        // NimServer reports a signed-in account.
        click(main, R.id.tabMess);
        idleUntil(() -> NimServer.getAccount() != null);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewTalkFragment) {
                return (NewTalkFragment) fragment;
            }
        }
        throw new AssertionError("no message page");
    }

    private static RecyclerView list(NewTalkFragment page) {
        return page.getView().findViewById(R.id.talkView);
    }

    /** The shown row whose name or content holds the text. */
    private static View row(RecyclerView list, String text) {
        // Rows arrive asynchronously, so the list is polled until a row holds the text; the
        // returned view is the row's R.id.test child, the part the tests click and long-press.
        idleUntil(() -> find(list, text) != null);
        View row = find(list, text);
        assertTrue("no row with " + text, row != null);
        return row.findViewById(R.id.test);
    }

    /** Lays the list out tall enough to hold every row. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Both measure specs are EXACTLY, so the list is exactly 480 by 4000 pixels whatever its
        // parent, tall enough that every row these tests create is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View find(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A row matches when either its name or its content contains the text; the first match
            // in layout order is returned, null when none does.
            if (((TextView) child.findViewById(R.id.name)).getText().toString().contains(text)
                    || ((TextView) child.findViewById(R.id.content)).getText().toString().contains(text)) {
                return child;
            }
        }
        return null;
    }

    private static View popupItem(View row, int id) {
        // A long-press must be handled; the popup it opens is read back as the application's
        // latest popup window.
        assertTrue(row.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private static void tab(NewTalkFragment page, int id) {
        assertTrue(page.getView().findViewById(id).performClick());
        // Idling lets the tab switch refill the list before rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View chatRow(TalkDetailActivity chat, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, hence the layout
        // pass first.
        return laidOut(chat.findViewById(R.id.talkList)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String chatText(TalkDetailActivity chat) {
        RecyclerView list = laidOut(chat.findViewById(R.id.talkList));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Both bubbles of every row are joined with '|' separators, so an empty chat gives ""
            // and tests check with contains.
            text.append(((TextView) child.findViewById(R.id.textInfo)).getText()).append('|')
                    .append(((TextView) child.findViewById(R.id.textOtherInfo)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void imSignInOnTheMessagePage() throws Exception {
        loginAs("13800000901", "阿强");
        String accid = Utils.getToken(context()).getUsername();
        MainActivity main = start(MainActivity.class);
        // Read at sign-in, one main-thread task at a time: the chain writes the session token back
        // in the task that signs in, and a token refresh fetched earlier may land in the next one.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, for up to ten seconds, sleeping only when it is
        // idle, and stops as soon as NimServer has an account.
        long end = System.currentTimeMillis() + 10000;
        while (NimServer.getAccount() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
        }
        // The session token is read right after sign-in, before a later task can overwrite it.
        String written = Utils.getToken(context()).getSession_token();
        messagePage(main);
        assertEquals(accid, NimServer.getAccount());
        assertEquals(accid, Utils.getAllInfo(context(), "UserName"));
        assertFalse(written.isEmpty());
    }

    @Test
    public void conversationsFillTheTabsWithRedDots() throws Exception {
        LoginToken.DataBean other = villager("13800000902", "阿花");
        loginAs("13800000903", "阿明");
        NewTalkFragment page = messagePage(start(MainActivity.class));
        // The peer is made a friend before its message arrives.
        NimServer.addFriend(other.getUsername());
        NimServer.deliverText(other.getUsername(), SessionTypeEnum.P2P, other.getUsername(), "晚上一起吃饭");
        View otherRed = page.getView().findViewById(R.id.otherRed);
        // The unread message lights the red dot on the other tab; after switching to that tab the
        // row shows and the normal tab's dot stays hidden.
        idleUntil(() -> otherRed.getVisibility() == View.VISIBLE);
        tab(page, R.id.actText);
        row(list(page), "晚上一起吃饭");
        assertEquals(View.GONE, page.getView().findViewById(R.id.normalRed).getVisibility());
    }

    @Test
    public void chatFromAProfile() throws Exception {
        LoginToken.DataBean other = villager("13800000904", "阿芳");
        loginAs("13800000905", "阿东");
        messagePage(start(MainActivity.class));
        String peer = other.getUsername();
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "在吗");
        // The profile is opened by the peer's server id, and the test waits until it has loaded
        // the name before tapping send message.
        Intent intent = new Intent(context(), OtherInfoActivity.class).putExtra("id", String.valueOf(other.getId()));
        OtherInfoActivity profile = start(OtherInfoActivity.class, intent);
        idleUntil(() -> ((TextView) profile.findViewById(R.id.name)).getText().length() > 0);
        click(profile, R.id.senMs);
        TalkDetailActivity chat = follow(profile, TalkDetailActivity.class);
        idleUntil(() -> chatText(chat).contains("在吗"));

        // Sending with an empty input is refused with a toast.
        assertEquals("输入内容不能为空", toastAfter(() -> click(chat, R.id.sendText)));
        type(chat, R.id.inputText, "在的");
        click(chat, R.id.emoSelect);
        ViewGroup emoView = chat.findViewById(R.id.emoView);
        ((ViewGroup) emoView.getChildAt(0)).getChildAt(0).performClick();
        click(chat, R.id.sendText);
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "好的");
        idleUntil(() -> chatText(chat).contains("好的"));
        assertTrue(chatText(chat).contains("在的"));
        ((ViewGroup) ((ViewGroup) emoView.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();

        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.skill_btn);
        click(chat, R.id.i1);
        // A 40 by 30 PNG is written to the cache and returned by file URI as the picker's result,
        // which sends the image message.
        File png = new File(chat.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));

        click(chat, R.id.inputTypeSelect);
        View voice = chat.findViewById(R.id.voiceLoad);
        // The voice button is only touched once it has been laid out, so its centre is known.
        idleUntil(() -> voice.getWidth() > 0);
        int[] at = new int[2];
        voice.getLocationOnScreen(at);
        float x = at[0] + voice.getWidth() / 2f, y = at[1] + voice.getHeight() / 2f;
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press for two seconds of looper time; the recording overlay must show
        // meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutPlayAudio).getVisibility());
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Six messages are expected: the peer's first text, the sent text, the peer's second text,
        // the custom message, the image and the audio.
        idleUntil(() -> NimServer.getMessages(peer, SessionTypeEnum.P2P).size() == 6);

        StringBuilder types = new StringBuilder();
        for (IMMessage m : NimServer.getMessages(peer, SessionTypeEnum.P2P)) {
            types.append(m.getMsgType()).append(' ');
        }
        assertEquals("text text text custom image audio ", types.toString());
        IMMessage mine = NimServer.getMessages(peer, SessionTypeEnum.P2P).get(1);
        assertTrue(mine.getContent().contains("在的") && mine.getContent().contains("[微笑]"));
        // The clip lasts at least 2000 milliseconds because the button was held for two seconds.
        assertTrue(((AudioAttachment) NimServer.getMessages(peer, SessionTypeEnum.P2P).get(5).getAttachment()).getDuration() >= 2000);

        // Position 4 is the image bubble; tapping it opens the viewer with the picked file's path.
        chatRow(chat, 4).findViewById(R.id.myPic).performClick();
        assertTrue(follow(chat, ImageLookAcitivity.class).getIntent().getStringExtra("img").endsWith("pick.png"));
        // Position 0 is the peer's first message; its avatar opens the profile with the peer's IM
        // username as the id.
        chatRow(chat, 0).findViewById(R.id.iconOther).performClick();
        assertEquals(peer, follow(chat, OtherInfoActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void chatSettingsAndReport() throws Exception {
        LoginToken.DataBean other = villager("13800000906", "阿亮");
        loginAs("13800000907", "阿珍");
        NewTalkFragment page = messagePage(start(MainActivity.class));
        String peer = other.getUsername();
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "周末帮忙搬家");
        tab(page, R.id.actText);
        row(list(page), "周末帮忙搬家").performClick();
        // Built through a controller so the chat can later be paused and resumed to reload its
        // messages.
        ActivityController<TalkDetailActivity> opened = Robolectric.buildActivity(TalkDetailActivity.class,
                nextStarted(page.getActivity())).setup();
        TalkDetailActivity chat = opened.get();
        idleUntil(() -> chatText(chat).contains("周末帮忙搬家"));
        click(chat, R.id.userInfo);
        TalkP2PSettingActivity settings = follow(chat, TalkP2PSettingActivity.class);

        settings.findViewById(R.id.normalSwitch).performClick();
        settings.findViewById(R.id.noSwitch).performClick();
        // After both switches, the peer is expected on the mute list and its friend extension to
        // mark it as an always-talk chat.
        idleUntil(() -> NIMClient.getService(FriendService.class).getMuteList().contains(peer));
        assertEquals("talk", NIMClient.getService(FriendService.class).getFriendByAccount(peer).getExtension().get("alwaysTalk"));
        assertTrue(((SwitchView) settings.findViewById(R.id.normalSwitch)).isOpened());

        // Cancel in the delete dialog keeps the one message; confirm removes it from the IM
        // server.
        click(settings, R.id.reDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, NimServer.getMessages(peer, SessionTypeEnum.P2P).size());
        click(settings, R.id.reDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(0, NimServer.getMessages(peer, SessionTypeEnum.P2P).size());
        // Pause and resume reload the chat, which is then empty.
        opened.pause().resume();
        assertEquals("", chatText(chat));

        click(settings, R.id.toServerRe);
        ToSeverActivity report = follow(settings, ToSeverActivity.class);
        assertEquals(peer, report.getIntent().getStringExtra("id"));
        type(report, R.id.content, "发广告");
        // A report with content ends with a toast and finishes the report screen.
        assertEquals("举报成功", toastAfter(() -> click(report, R.id.submit)));
        assertTrue(report.isFinishing());
    }

    @Test
    public void longPressPopupPinsAndDeletes() throws Exception {
        LoginToken.DataBean other = villager("13800000908", "阿伟");
        loginAs("13800000909", "阿丽");
        NewTalkFragment page = messagePage(start(MainActivity.class));
        String peer = other.getUsername();
        // A team with the peer and the signed-in user, so the default tab shows a team row.
        NimServer.createTeam("t1", "六池乡一组", peer, NimServer.getAccount());
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "借个梯子");
        NimServer.deliverText("t1", SessionTypeEnum.Team, peer, "开会了");

        // The popup's delete on a team row is refused with a toast.
        assertEquals("群聊不可删除", toastAfter(() -> popupItem(row(list(page), "开会了"), R.id.delete).performClick()));

        tab(page, R.id.actText);
        View talk = popupItem(row(list(page), "借个梯子"), R.id.talkPText);
        // The popup on a one-to-one row offers to make it a frequent chat; after the tap the row
        // is found on the feelText tab.
        assertEquals("设为常聊", ((TextView) talk).getText().toString());
        talk.performClick();
        tab(page, R.id.feelText);
        assertEquals("删除成功", toastAfter(() -> popupItem(row(list(page), "借个梯子"), R.id.delete).performClick()));
        // Deleting the row removes it from the list and sets the peer's always-talk extension to
        // "no".
        assertTrue(find(list(page), "借个梯子") == null);
        assertEquals("no", NIMClient.getService(FriendService.class).getFriendByAccount(peer).getExtension().get("alwaysTalk"));
    }

    @Test
    public void imSignInWhenTheStoredLoginHasNoImName() throws Exception {
        loginAs("13800000910", "阿六");
        String accid = Utils.getToken(context()).getUsername();
        // A login from before the IM account existed names none (the replacement server always names it).
        String noName = Utils.getAllInfo(context(), "UserToken")
                .replace("\"username\":\"" + accid + "\"", "\"username\":\"\"");
        Utils.setAllInfo(context(), noName, "UserToken");
        MainActivity main = start(MainActivity.class);
        Utils.setAllInfo(context(), noName, "UserToken"); // as it was before the token refresh at start
        messagePage(main);
        settle(); // both chat pages sign in: the later one lands within this test, not the next
        assertEquals(accid, NimServer.getAccount());
    }

    @Test
    public void tabDotsFollowUnreadSessionsAndRefreshEnds() throws Exception {
        LoginToken.DataBean other = villager("13800000911", "阿七");
        loginAs("13800000912", "阿八");
        MainActivity main = start(MainActivity.class);
        NewTalkFragment page = messagePage(main);
        View refresh = page.getView().findViewById(R.id.pullRefresh);
        // Each pull must move the list; a second pull that also moves shows the first refresh of
        // an empty list ended.
        assertTrue(pullDown(refresh) > 0);
        assertTrue("the refresh of an empty list never ended", pullDown(refresh) > 0);

        String peer = other.getUsername();
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "你好");
        View otherRed = page.getView().findViewById(R.id.otherRed);
        idleUntil(() -> otherRed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, otherRed.getVisibility());

        NimServer.createTeam("t1", "六池乡二组", peer, NimServer.getAccount());
        NimServer.deliverText("t1", SessionTypeEnum.Team, peer, "开会了");
        row(list(page), "开会了");
        NimServer.deliverText("t1", SessionTypeEnum.Team, peer, "七点开始");
        // Opening a team conversation with two unread messages starts the team chat; the normal
        // tab's dot is then expected to go out.
        row(list(page), "七点开始").performClick();
        follow(main, TalkTeamDetailActivity.class);
        View normalRed = page.getView().findViewById(R.id.normalRed);
        idleUntil(() -> laidOut(list(page)) != null && normalRed.getVisibility() == View.GONE);
        assertEquals(View.GONE, normalRed.getVisibility());
    }

    /** Pulls the list down far enough for a refresh; returns how far the list followed the finger. */
    private static float pullDown(View layout) {
        // A press at y 100 dragged to y 400, 300 pixels down; the first child's translationY is
        // read before the release ends the gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0));
        float followed = ((ViewGroup) layout).getChildAt(0).getTranslationY();
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return followed;
    }

    @Test
    public void deniedPermissionsAndAnEmptyPickSendNothing() throws Exception {
        LoginToken.DataBean other = villager("13800000913", "阿九");
        loginAs("13800000914", "阿十");
        String peer = other.getUsername();
        TalkDetailActivity chat = start(TalkDetailActivity.class, new Intent(context(), TalkDetailActivity.class)
                .putExtra("name", peer).putExtra("type", 1).putExtra("nickName", "阿九"));
        // A day of this month on today's weekday: a week back, or in the month's first week a week ahead.
        long week = 7L * 24 * 60 * 60 * 1000;
        long at = System.currentTimeMillis() + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 7 ? -week : week);
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "那天的事", at);
        idleUntil(() -> chatText(chat).contains("那天的事"));
        String shown = ((TextView) chatRow(chat, 0).findViewById(R.id.time)).getText().toString();
        assertTrue("shown as today: " + shown, shown.contains("-"));
        // The one-to-one chat holds one message, the one delivered above; the new team holds none.
        deniedAndEmptyPick(chat, peer, SessionTypeEnum.P2P, 1);

        NimServer.createTeam("t2", "六池乡三组", peer, Utils.getToken(context()).getUsername());
        deniedAndEmptyPick(start(TalkTeamDetailActivity.class, new Intent(context(), TalkTeamDetailActivity.class)
                .putExtra("name", "t2").putExtra("type", 2).putExtra("nickName", "六池乡三组")), "t2", SessionTypeEnum.Team, 0);
    }

    /** Each denied permission says so and opens nothing; a pick that brings no picture sends nothing. */
    private static void deniedAndEmptyPick(Activity chat, String session, SessionTypeEnum type, int held) {
        shadowOf(chat.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The result array reports the requested permission as denied.
        int[] denied = {PackageManager.PERMISSION_DENIED};
        click(chat, R.id.i1);
        ShadowActivity.PermissionsRequest album = shadowOf(chat).getLastRequestedPermission();
        // Takes the system permission dialog's Intent off the queue, so the null check below sees
        // only what the app starts after the denial.
        shadowOf(chat).getNextStartedActivity(); // the system's permission dialog
        assertEquals("请允许访问相册后再次尝试上传图片", toastAfter(() ->
                chat.onRequestPermissionsResult(album.requestCode, album.requestedPermissions, denied)));
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Pressing the voice button asks for the recording permission; denying it must show its
        // own toast.
        chat.findViewById(R.id.voiceLoad).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowActivity.PermissionsRequest record = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat).getNextStartedActivity();
        assertEquals("请开启语音录制权限发送语音", toastAfter(() ->
                chat.onRequestPermissionsResult(record.requestCode, record.requestedPermissions, denied)));

        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.i1);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // A picker result with RESULT_OK but no data URI is expected to show the send-failed toast
        // and leave the message count unchanged.
        assertEquals("发送失败", toastAfter(() -> shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent())));
        assertEquals(held, NimServer.getMessages(session, type).size());
    }

    @Test
    public void voiceClipsPlayOneAtATimeAndAGoneTeamShowsNoMembers() throws Exception {
        LoginToken.DataBean other = villager("13800000915", "阿土");
        loginAs("13800000916", "阿水");
        String peer = other.getUsername();
        playClips(Robolectric.buildActivity(TalkDetailActivity.class, new Intent(context(), TalkDetailActivity.class)
                .putExtra("name", peer).putExtra("type", 1).putExtra("nickName", "阿土")), peer, SessionTypeEnum.P2P, peer);
        NimServer.createTeam("t3", "六池乡四组", peer, Utils.getToken(context()).getUsername());
        playClips(Robolectric.buildActivity(TalkTeamDetailActivity.class, new Intent(context(), TalkTeamDetailActivity.class)
                .putExtra("name", "t3").putExtra("type", 2).putExtra("nickName", "六池乡四组")), "t3", SessionTypeEnum.Team, peer);

        // After the team is dismissed, its member grid is expected to stay empty once three
        // seconds of loading have passed.
        NimServer.dismissTeam("t3");
        GridView grid = start(GroupMemberActivity.class, new Intent(context(), GroupMemberActivity.class)
                .putExtra("id", "t3")).findViewById(R.id.mGridView);
        settle();
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * Three clips come in: one not downloaded yet (nothing plays), then two played in a row (the first player is
     * released); after the screen was left and shown again, a tap plays once more.
     */
    private static void playClips(ActivityController<? extends Activity> opened, String session, SessionTypeEnum type,
                                  String from) {
        File cache = context().getCacheDir();
        String[] clips = {new File(cache, "not-yet.aac").getPath(), new File(cache, "a.aac").getPath(),
                new File(cache, "b.aac").getPath()};
        for (String clip : clips) {
            // The two playable clips are registered with ShadowMediaPlayer as three-second media;
            // the first clip has no entry.
            if (!clip.endsWith("not-yet.aac")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.fromFile(new File(clip))),
                        new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
            NimServer.deliver(session, type, from, MsgTypeEnum.audio, "", new AudioAttachment(clip, 3000));
        }
        Activity chat = opened.setup().get();
        RecyclerView list = chat.findViewById(R.id.talkList);
        // Waits until all three audio rows are bound before tapping.
        idleUntil(() -> laidOut(list).getChildCount() == 3);
        clip(list, 0);
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so players from the first tap are not
        // counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        clip(list, 1);
        clip(list, 2);
        assertEquals(2, players.size());
        // The first player is in the END state, released when the second clip started, while the
        // second plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        // The screen is stopped and restarted, then a tap must still start playback in the newest
        // player.
        opened.pause().stop().restart().resume();
        clip(list, 1);
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The screen is destroyed at the end of the run.
        opened.pause().stop().destroy();
    }

    private static void clip(RecyclerView list, int position) {
        // Taps the peer's bubble of the row at that adapter position, then idles so playback can
        // start.
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textOtherLin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
