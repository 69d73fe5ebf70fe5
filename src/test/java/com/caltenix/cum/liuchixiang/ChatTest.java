package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.ImageLookAcitivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.activity.TalkDetailActivity;
import com.caltenix.cum.liuchixiang.activity.TalkP2PSettingActivity;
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
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 5, 6, 33, 34 and 36: IM sign-in, the conversation list, one-to-one chat, its settings, the long-press popup. */
public class ChatTest extends AppTest {

    /** Another villager: made on the server, known to the IM server by nickname; returns the login data. */
    private static LoginToken.DataBean villager(String phone, String nickname) throws Exception {
        server.addUser(phone, "123456", nickname);
        LoginToken.DataBean data = new Gson().fromJson(new OkHttp().login(phone, "123456").body().string(),
                LoginToken.class).getData();
        NimServer.addUser(data.getUsername(), nickname, null);
        return data;
    }

    /** Opens MainActivity's message page and waits for the IM sign-in. */
    private static NewTalkFragment messagePage(MainActivity main) {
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
        idleUntil(() -> find(list, text) != null);
        View row = find(list, text);
        assertTrue("no row with " + text, row != null);
        return row.findViewById(R.id.test);
    }

    /** Lays the list out tall enough to hold every row. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View find(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.name)).getText().toString().contains(text)
                    || ((TextView) child.findViewById(R.id.content)).getText().toString().contains(text)) {
                return child;
            }
        }
        return null;
    }

    private static View popupItem(View row, int id) {
        assertTrue(row.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private static void tab(NewTalkFragment page, int id) {
        assertTrue(page.getView().findViewById(id).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View chatRow(TalkDetailActivity chat, int position) {
        return laidOut(chat.findViewById(R.id.talkList)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String chatText(TalkDetailActivity chat) {
        RecyclerView list = laidOut(chat.findViewById(R.id.talkList));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            text.append(((TextView) child.findViewById(R.id.textInfo)).getText()).append('|')
                    .append(((TextView) child.findViewById(R.id.textOtherInfo)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void imSignInOnTheMessagePage() throws Exception {
        loginAs("13800000901", "阿强");
        String accid = Utils.getToken(context()).getUsername();
        messagePage(start(MainActivity.class));
        // Read at sign-in: a token refresh fetched before it may land later and store its older reply.
        String[] written = new String[1];
        idleUntil(() -> !Utils.getAllInfo(context(), "SessionToken").isEmpty()
                && (written[0] = Utils.getToken(context()).getSession_token()) != null);
        assertEquals(accid, NimServer.getAccount());
        assertEquals(accid, Utils.getAllInfo(context(), "UserName"));
        assertFalse(written[0].isEmpty());
    }

    @Test
    public void conversationsFillTheTabsWithRedDots() throws Exception {
        LoginToken.DataBean other = villager("13800000902", "阿花");
        loginAs("13800000903", "阿明");
        NewTalkFragment page = messagePage(start(MainActivity.class));
        NimServer.addFriend(other.getUsername());
        NimServer.deliverText(other.getUsername(), SessionTypeEnum.P2P, other.getUsername(), "晚上一起吃饭");
        View otherRed = page.getView().findViewById(R.id.otherRed);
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
        Intent intent = new Intent(context(), OtherInfoActivity.class).putExtra("id", String.valueOf(other.getId()));
        OtherInfoActivity profile = start(OtherInfoActivity.class, intent);
        idleUntil(() -> ((TextView) profile.findViewById(R.id.name)).getText().length() > 0);
        click(profile, R.id.senMs);
        TalkDetailActivity chat = follow(profile, TalkDetailActivity.class);
        idleUntil(() -> chatText(chat).contains("在吗"));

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
        File png = new File(chat.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));

        click(chat, R.id.inputTypeSelect);
        View voice = chat.findViewById(R.id.voiceLoad);
        idleUntil(() -> voice.getWidth() > 0);
        int[] at = new int[2];
        voice.getLocationOnScreen(at);
        float x = at[0] + voice.getWidth() / 2f, y = at[1] + voice.getHeight() / 2f;
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutPlayAudio).getVisibility());
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> NimServer.getMessages(peer, SessionTypeEnum.P2P).size() == 6);

        StringBuilder types = new StringBuilder();
        for (IMMessage m : NimServer.getMessages(peer, SessionTypeEnum.P2P)) {
            types.append(m.getMsgType()).append(' ');
        }
        assertEquals("text text text custom image audio ", types.toString());
        IMMessage mine = NimServer.getMessages(peer, SessionTypeEnum.P2P).get(1);
        assertTrue(mine.getContent().contains("在的") && mine.getContent().contains("[微笑]"));
        assertTrue(((AudioAttachment) NimServer.getMessages(peer, SessionTypeEnum.P2P).get(5).getAttachment()).getDuration() >= 2000);

        chatRow(chat, 4).findViewById(R.id.myPic).performClick();
        assertTrue(follow(chat, ImageLookAcitivity.class).getIntent().getStringExtra("img").endsWith("pick.png"));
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
        ActivityController<TalkDetailActivity> opened = Robolectric.buildActivity(TalkDetailActivity.class,
                nextStarted(page.getActivity())).setup();
        TalkDetailActivity chat = opened.get();
        idleUntil(() -> chatText(chat).contains("周末帮忙搬家"));
        click(chat, R.id.userInfo);
        TalkP2PSettingActivity settings = follow(chat, TalkP2PSettingActivity.class);

        settings.findViewById(R.id.normalSwitch).performClick();
        settings.findViewById(R.id.noSwitch).performClick();
        idleUntil(() -> NIMClient.getService(FriendService.class).getMuteList().contains(peer));
        assertEquals("talk", NIMClient.getService(FriendService.class).getFriendByAccount(peer).getExtension().get("alwaysTalk"));
        assertTrue(((SwitchView) settings.findViewById(R.id.normalSwitch)).isOpened());

        click(settings, R.id.reDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, NimServer.getMessages(peer, SessionTypeEnum.P2P).size());
        click(settings, R.id.reDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(0, NimServer.getMessages(peer, SessionTypeEnum.P2P).size());
        opened.pause().resume();
        assertEquals("", chatText(chat));

        click(settings, R.id.toServerRe);
        ToSeverActivity report = follow(settings, ToSeverActivity.class);
        assertEquals(peer, report.getIntent().getStringExtra("id"));
        type(report, R.id.content, "发广告");
        assertEquals("举报成功", toastAfter(() -> click(report, R.id.submit)));
        assertTrue(report.isFinishing());
    }

    @Test
    public void longPressPopupPinsAndDeletes() throws Exception {
        LoginToken.DataBean other = villager("13800000908", "阿伟");
        loginAs("13800000909", "阿丽");
        NewTalkFragment page = messagePage(start(MainActivity.class));
        String peer = other.getUsername();
        NimServer.createTeam("t1", "六池乡一组", peer, NimServer.getAccount());
        NimServer.deliverText(peer, SessionTypeEnum.P2P, peer, "借个梯子");
        NimServer.deliverText("t1", SessionTypeEnum.Team, peer, "开会了");

        assertEquals("群聊不可删除", toastAfter(() -> popupItem(row(list(page), "开会了"), R.id.delete).performClick()));

        tab(page, R.id.actText);
        View talk = popupItem(row(list(page), "借个梯子"), R.id.talkPText);
        assertEquals("设为常聊", ((TextView) talk).getText().toString());
        talk.performClick();
        tab(page, R.id.feelText);
        assertEquals("删除成功", toastAfter(() -> popupItem(row(list(page), "借个梯子"), R.id.delete).performClick()));
        assertTrue(find(list(page), "借个梯子") == null);
        assertEquals("no", NIMClient.getService(FriendService.class).getFriendByAccount(peer).getExtension().get("alwaysTalk"));
    }
}
