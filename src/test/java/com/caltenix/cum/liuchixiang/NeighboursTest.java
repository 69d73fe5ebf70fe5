/*
 * Robolectric tests that drive the neighbours tab, one-to-one and team chat, the team info and
 * member screens, and the address book, checking what each screen shows and what it sends. Each
 * test first seeds accounts, follows, posts and IM messages through OkHttp and NimServer, then
 * starts a screen and taps through it. Assertions cover view text, the intents the screens start,
 * and what the servers hold afterwards. talkPage finds a child page of the talk tab, row lays a
 * list out and waits for a row holding given text, shows walks a view tree for that text, and user
 * logs an account in to read its record.
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.AddressBookActivity;
import com.caltenix.cum.liuchixiang.activity.GroupMemberActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.activity.TalkTeamDetailActivity;
import com.caltenix.cum.liuchixiang.activity.TeamManagerActivity;
import com.caltenix.cum.liuchixiang.fragment.NewTalkFragment;
import com.caltenix.cum.liuchixiang.fragment.TalkFragment;
import com.caltenix.cum.liuchixiang.fragment.TalkGroup.MyFollowFragment;
import com.caltenix.cum.liuchixiang.fragment.TalkGroup.TalkSonFragment;
import com.caltenix.cum.liuchixiang.model.AddressBean;
import com.caltenix.cum.liuchixiang.model.FollowListModel;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SwitchView;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The neighbours tab, team chat with its info and members, the address book. */
public class NeighboursTest extends AppTest {

    /** The child page of MainActivity's talk tab, its views laid out. */
    private static <T extends Fragment> T talkPage(MainActivity main, Class<T> type) {
        // Selecting the talk tab first puts the TalkFragment in place; its pages live in its child
        // fragment manager, not in the activity's.
        main.click(main.findViewById(R.id.tabTalk));
        // Only the activity's top-level fragments are scanned for a TalkFragment, and the first
        // child of the requested type wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TalkFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) return type.cast(child);
                }
            }
        }
        // Failing with the simple class name shows which page was never attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the list row that shows the text (laying the list out as a frame would). */
    private static View row(RecyclerView list, String text) {
        // A one-element array lets the lambda hand the matching row out, since a captured local
        // must be effectively final.
        View[] found = new View[1];
        idleUntil(() -> {
            // Measuring and laying out at a fixed 1080 by 1920 on every poll makes the
            // RecyclerView bind and attach rows for data that arrived since the last try.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The assignment stores the row and returns true, because getChildAt for an index
                // below getChildCount is non-null; the first matching row wins.
                if (shows(list.getChildAt(i), text)) return (found[0] = list.getChildAt(i)) != null;
            }
            // Returning false keeps idleUntil polling until data shows up.
            return false;
        });
        // Reached with null only when the wait ended without a match, so the failure names the
        // missing text.
        assertNotNull("no row shows " + text, found[0]);
        return found[0];
    }

    /**
     * Depth-first search that needs an exact match of a TextView's whole text; "老王" does not match
     * a row showing "老王说".
     */
    private static boolean shows(View view, String text) {
        // contentEquals compares characters only, so styled or spanned text still matches the
        // plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The password matches the one every addUser call here uses; the response body is read once
     * and parsed as a LoginToken.
     */
    private static LoginToken.DataBean user(String phone) throws Exception {
        return new Gson().fromJson(new OkHttp().login(phone, "123456").body().string(), LoginToken.class).getData();
    }

    /**
     * Covers the unread badge drag-to-clear, following from the hong list, the follow list opening
     * a profile, and the follow feed showing posts and activities.
     */
    @Test
    public void neighboursPageAndFollowFeed() throws Exception {
        String wang = server.addUser("13910000011", "123456", "老王");
        server.addUser("13910000012", "123456", "小芳");
        LoginToken.DataBean wangUser = user("13910000011");
        String mine = loginAs("13910000010", "阿明");
        OkHttp http = new OkHttp();
        // The signed-in account follows 老王 before the screen starts, so he is already in its
        // follow list.
        http.follow(mine, wangUser.getId() + "", "2");
        http.pushFell(wang, "院里桂花开了", "示例小区", "1", "");
        http.pushAct(wang, "周末包饺子", "", "2000000000", "2000003600", "10", "0", "0", "活动室", "", "1", "[]", "");
        // 老王 gets an IM account and sends one P2P text, so the talk list has a row with unread
        // count 1.
        NimServer.addUser(wangUser.getUsername(), "老王", "");
        NimServer.deliverText(wangUser.getUsername(), SessionTypeEnum.P2P, wangUser.getUsername(), "在家吗");
        MainActivity main = start(MainActivity.class);
        View son = talkPage(main, TalkSonFragment.class).getView();
        View badge = row(son.findViewById(R.id.talkList), "在家吗").findViewById(R.id.messNum);
        assertEquals("1", ((TextView) badge).getText().toString());
        // Down at the badge centre, a move far away to (600, 900), then up there: the drag that
        // dismisses the badge and marks the session read.
        badge.dispatchTouchEvent(touch(badge, MotionEvent.ACTION_DOWN));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 900, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 600, 900, 0));
        // Both the hidden badge and a zero total unread count are checked, so clearing only the
        // view would fail.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
        son.findViewById(R.id.r2).performClick();
        // The first one I don't follow yet among the most followed neighbours.
        RecyclerView hongs = son.findViewById(R.id.hongList);
        // "+关注" marks a neighbour not yet followed; that row's button is tapped and must turn to
        // "已关注".
        View one = row(hongs, "+关注");
        TextView followOne = one.findViewById(R.id.followBtn);
        followOne.performClick();
        idleUntil(() -> followOne.getText().toString().equals("已关注"));
        // Bound again (scrolled away and back), the row keeps the new state.
        hongs.getAdapter().notifyDataSetChanged();
        // The row is found again by the person's name, since after a rebind the same position may
        // hold another view.
        View again = row(hongs, ((TextView) one.findViewById(R.id.name)).getText().toString());
        assertEquals("已关注", ((TextView) again.findViewById(R.id.followBtn)).getText().toString());
        String follows = http.getMyFollowList(mine, "1").body().string();
        // Two follows: 老王 from setup plus the one just tapped on the hong list.
        assertEquals(2, new Gson().fromJson(follows, FollowListModel.class).getData().size());
        son.findViewById(R.id.r4).performClick();
        row(son.findViewById(R.id.followList), "老王").findViewById(R.id.icon).performClick();
        // Tapping the icon opens the profile screen with the followed user's id as a string extra.
        Intent profile = nextStarted(main);
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wangUser.getId() + "", profile.getStringExtra("id"));
        main.findViewById(R.id.follow).performClick();
        // The follow tab shows another child page, so talkPage looks it up again after the click.
        View feed = talkPage(main, MyFollowFragment.class).getView();
        row(feed.findViewById(R.id.followList), "院里桂花开了");
        // neighbor shows posts ("院里桂花开了" was posted by 老王); acts then switches the same page to
        // the activity list.
        feed.findViewById(R.id.neighbor).performClick();
        feed.findViewById(R.id.acts).performClick();
        row(feed.findViewById(R.id.actList), "周末包饺子");
    }

    @Test
    public void followButtonsSignedOutOrOffline() throws Exception {
        server.addUser("13910000051", "123456", "老赵");
        server.addUser("13910000052", "123456", "小钱");
        // Signed out, the hong list's follow button; then offline, the buttons of both lists.
        View out = talkPage(start(MainActivity.class), TalkSonFragment.class).getView();
        out.findViewById(R.id.r2).performClick();
        View anyone = row(out.findViewById(R.id.hongList), "+关注").findViewById(R.id.followBtn);
        // closes is asserted true for the signed-out tap on the hong list's button.
        assertTrue(closes(anyone::performClick));
        String mine = loginAs("13910000050", "阿强");
        new OkHttp().follow(mine, user("13910000051").getId() + "", "2");
        View son = talkPage(start(MainActivity.class), TalkSonFragment.class).getView();
        son.findViewById(R.id.r4).performClick();
        // Kept from the follow list before switching tabs, so it can still be tapped after the
        // switch.
        TextView followed = row(son.findViewById(R.id.followList), "老赵").findViewById(R.id.followBtn);
        son.findViewById(R.id.r2).performClick();
        View one = row(son.findViewById(R.id.hongList), "+关注").findViewById(R.id.followBtn);
        // Rows are found first, then the network goes away, so only the taps themselves hit the
        // failure.
        offline();
        assertTrue(closes(one::performClick));
        assertTrue(closes(followed::performClick));
        // A failed unfollow leaves the button reading "已关注".
        assertEquals("已关注", followed.getText().toString());
    }

    @Test
    public void addressBookTabs() throws Exception {
        server.addUser("13910000041", "123456", "张婶");
        String mine = loginAs("13910000040", "阿丽");
        OkHttp http = new OkHttp();
        // Both the signed-in account and 孙姐 get the same profile values; the neighbour tab is then
        // expected to list 孙姐.
        http.setUserData(mine, "阿丽", "2", "3", "");
        http.setUserData(server.addUser("13910000043", "123456", "孙姐"), "孙姐", "2", "3", "");
        http.follow(mine, user("13910000041").getId() + "", "2");
        MainActivity main = start(MainActivity.class);
        main.click(main.findViewById(R.id.tabMess));
        // The register button on the message tab's NewTalkFragment is what opens the address book.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewTalkFragment) f.getView().findViewById(R.id.welcomeRegister).performClick();
        }
        AddressBookActivity book = follow(main, AddressBookActivity.class);
        RecyclerView men = book.findViewById(R.id.manView);
        // The default tab lists people the account follows, here 张婶.
        row(men, "张婶");
        click(book, R.id.hongMan);
        // The expected first hong name comes from the server with the same arguments, so the test
        // does not fix an order.
        String hong = http.getAddressBook("3", mine, "0").body().string();
        row(men, new Gson().fromJson(hong, AddressBean.class).getData().get(0).getNickname());
        click(book, R.id.neighborMan);
        row(men, "孙姐").findViewById(R.id.mainView).performClick();
        Intent profile = nextStarted(book);
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user("13910000043").getId() + "", profile.getStringExtra("id"));
    }

    @Test
    public void teamChatInfoAndMembers() throws Exception {
        loginAs("13910000020", "阿华");
        String me = Utils.getToken(context()).getUsername();
        Team team = NimServer.createTeam("t1", "村民群", "n21", me);
        NimServer.deliverText("t1", SessionTypeEnum.Team, "n21", "晚上开会");
        MainActivity main = start(MainActivity.class);
        TalkSonFragment son = talkPage(main, TalkSonFragment.class);
        // Waiting until NimServer reports the signed-in account means the app has logged in to IM
        // before the team list is opened.
        idleUntil(() -> me.equals(NimServer.getAccount()));
        // change1 switches the talk list to teams.
        son.getView().findViewById(R.id.change1).performClick();
        row(son.getView().findViewById(R.id.teamList), "村民群").performClick();
        TalkTeamDetailActivity chat = follow(main, TalkTeamDetailActivity.class);
        RecyclerView talk = chat.findViewById(R.id.talkList);
        row(talk, "晚上开会");
        EditText input = chat.findViewById(R.id.inputText);
        input.setText("收到");
        // The cursor goes after "收到" (two characters), so the emoji is inserted at the end and the
        // message reads "收到[微笑]".
        input.setSelection(2);
        click(chat, R.id.emoSelect);
        ArrayList<View> smile = new ArrayList<>();
        // The emoji cells are found by content description, as they carry no visible text.
        chat.findViewById(R.id.emoView).findViewsWithText(smile, "[微笑]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        smile.get(0).performClick();
        click(chat, R.id.sendText);
        NimServer.deliverText("t1", SessionTypeEnum.Team, "n21", "七点见");
        row(talk, "七点见");
        // The sticker cell's tap (Robolectric lists the asset folders flat, so the picker shows none).
        chat.onStickerSelected("village", "hello");
        // Storage for the picked picture and audio recording for the voice clip are granted up
        // front so neither step stops to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.i1);
        // The image picker's result is fed back with an 8x8 PNG from the cache, as a gallery would
        // return it.
        shadowOf(chat).receiveResult(nextStarted(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(chat))));
        // Switches the input to voice mode, where voiceLoad records while held.
        click(chat, R.id.inputTypeSelect);
        View voice = chat.findViewById(R.id.voiceLoad);
        voice.dispatchTouchEvent(touch(voice, MotionEvent.ACTION_DOWN));
        // A wait that is already true runs the main looper's pending work once between press and
        // release, so recording starts before the release.
        idleUntil(() -> true);
        voice.dispatchTouchEvent(touch(voice, MotionEvent.ACTION_UP));
        // Six messages: 0 "晚上开会", 1 "收到[微笑]", 2 "七点见", 3 the sticker, 4 the picture, 5 the voice
        // clip.
        idleUntil(() -> NimServer.getMessages("t1", SessionTypeEnum.Team).size() == 6);
        List<IMMessage> held = NimServer.getMessages("t1", SessionTypeEnum.Team);
        assertEquals("收到[微笑]", held.get(1).getContent());
        assertEquals(Arrays.asList(MsgTypeEnum.custom, MsgTypeEnum.image, MsgTypeEnum.audio),
                Arrays.asList(held.get(3).getMsgType(), held.get(4).getMsgType(), held.get(5).getMsgType()));
        click(chat, R.id.userInfo);
        TeamManagerActivity info = follow(chat, TeamManagerActivity.class);
        SwitchView notify = info.findViewById(R.id.notifySwitch);
        notify.performClick();
        // The switch changes state only after the team call completes, so the wait is on the view
        // before reading the team's notify type.
        idleUntil(() -> !notify.isOpened());
        assertEquals(TeamMessageNotifyTypeEnum.Mute, team.getMessageNotifyType());
        click(info, R.id.reMembers);
        GridView grid = follow(info, GroupMemberActivity.class).findViewById(R.id.mGridView);
        // Two members: the team was created with n21 and the signed-in account.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());
        // Dismissed after the chat was opened, so the info screen is reached from a chat whose
        // team no longer exists.
        NimServer.dismissTeam("t1");
        click(chat, R.id.userInfo);
        TeamManagerActivity[] gone = new TeamManagerActivity[1];
        // gone captures the screen from inside the lambda, so the toast and the screen can both be
        // checked.
        assertEquals("该群已被解散", toastAfter(() -> gone[0] = follow(chat, TeamManagerActivity.class)));
        // The dismissed team's name is still shown, taken from the team data the chat already had.
        assertEquals("村民群", ((TextView) gone[0].findViewById(R.id.teamName)).getText().toString());
    }

    /**
     * A touch at the view's centre in screen coordinates, stamped with the current uptime for both
     * down and event time.
     */
    private static MotionEvent touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
    }

    /** A small picture in the app's cache, as the gallery would hand it over. */
    private static File png(Activity activity) throws Exception {
        // Named file in the activity's cache dir; a later call overwrites it.
        File file = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect; try-with-resources
            // closes the stream before the file is handed on.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void emptyTeamMessageIsNotSent() throws Exception {
        loginAs("13910000030", "阿秀");
        NimServer.createTeam("t2", "邻里群", "n31", Utils.getToken(context()).getUsername());
        // Starts the chat screen directly with the extras a team row would pass: the team id under
        // "name", type 2, and the display name.
        Intent intent = new Intent(context(), TalkTeamDetailActivity.class)
                .putExtra("name", "t2").putExtra("type", 2).putExtra("nickName", "邻里群");
        TalkTeamDetailActivity chat = start(TalkTeamDetailActivity.class, intent);
        EditText input = chat.findViewById(R.id.inputText);
        // The send action on the keyboard goes through the same path as the send button.
        assertEquals("输入内容不能为空", toastAfter(() -> input.onEditorAction(EditorInfo.IME_ACTION_SEND)));
        assertTrue(NimServer.getMessages("t2", SessionTypeEnum.Team).isEmpty());
    }
}
