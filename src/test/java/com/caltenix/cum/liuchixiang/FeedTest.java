/*
 * Drives the app's community screens end to end under Robolectric, against a test server seeded
 * through OkHttp calls. It covers the home mood feed with paging, refresh and its banner, posting
 * a mood with gallery pictures, comments, replies and likes on a mood's detail, profiles, follow
 * lists, the user's own moods and full-screen pictures. Each test seeds users, moods, activities,
 * comments and follows first, then starts an activity and waits with idleUntil for lists to fill
 * before asserting on their rows. Several tests then go offline and check the failure toast and
 * the dialog state, setting the village.server property back to server.url() before retrying.
 * Picked pictures come from the Gallery provider, which serves the PNG files that choose writes
 * into the cache directory, and uploads are observed through the listUri field that uploaded reads
 * by reflection.
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.FellDetailActivity;
import com.caltenix.cum.liuchixiang.activity.HomeTalkActivity;
import com.caltenix.cum.liuchixiang.activity.ImageLookAcitivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.MyFollowListActivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.activity.PushActivity;
import com.caltenix.cum.liuchixiang.activity.TalkDetailActivity;
import com.caltenix.cum.liuchixiang.fragment.MyFragment;
import com.caltenix.cum.liuchixiang.fragment.TalkGroup.MyFollowFragment;
import com.caltenix.cum.liuchixiang.model.FellDetail;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home feed, posting a mood, its detail, profiles, follows, my moods, pictures. */
public class FeedTest extends AppTest {

    /**
     * Posts a mood as the user holding token and returns the raw response body. imgs goes through
     * unchanged: empty for no picture, or comma-separated addresses as in viewPicturesFullScreen.
     */
    private static String post(String token, String words, String imgs) throws Exception {
        return new OkHttp().pushFell(token, words, "示例小区", "1", imgs).body().string();
    }

    /**
     * Two overloads, so a list can be found in an activity or inside a row or fragment view, such
     * as the reply list nested in a comment row.
     */
    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static RecyclerView list(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Returns the item view bound at an adapter position, waiting first until the RecyclerView has
     * a holder for it. findViewHolderForAdapterPosition gives null for a position not yet laid
     * out, so reading it straight after an adapter change would throw a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFeedPagesRefreshesAndOpensBanner() throws Exception {
        loginAs("13900000020", "阿明");
        String other = server.addUser("13900000120", "123456", "老李");
        // Twelve moods are more than the first page, which shows ten, so loadMore later has items
        // to fetch.
        for (int i = 1; i <= 12; i++) post(other, "心情" + i, "");
        // Start and end are epoch seconds passed as strings, hence the division by 1000. For
        // example, 5 000 000 ms gives 5000 s, so the activity runs from 8600 to 12200, an hour
        // from now for an hour.
        new OkHttp().pushAct(other, "村口聚餐", "", "" + (System.currentTimeMillis() / 1000 + 3600),
                "" + (System.currentTimeMillis() / 1000 + 7200), "10", "0", "0", "村委会", "一楼", "1", "一起吃饭", "");
        MainActivity main = start(MainActivity.class);
        RecyclerView feel = list(main, R.id.recyFeel), act = list(main, R.id.recyAct);
        // The mood and activity lists load separately, so the wait covers both.
        idleUntil(() -> feel.getAdapter().getItemCount() == 10 && act.getAdapter().getItemCount() > 0);
        assertEquals(10, feel.getAdapter().getItemCount());
        // Newest first: the twelfth post heads the feed.
        assertEquals("心情12", text(row(feel, 0), R.id.content));
        assertEquals("老李", text(row(feel, 0), R.id.name));
        assertEquals("示例村", ((TextView) main.findViewById(R.id.tag)).getText().toString());
        PullToRefreshLayout refresh = main.findViewById(R.id.mainRefresh);
        // Calls the listener directly instead of dragging, so only the feed's own paging code
        // runs.
        refresh.getRefreshListener().loadMore();
        idleUntil(() -> feel.getAdapter().getItemCount() > 10);
        assertTrue(feel.getAdapter().getItemCount() > 10);
        post(other, "新鲜事", "");
        refresh.getRefreshListener().refresh();
        // Refresh must reset the list to a single page of ten with the new post on top, not append
        // it to the items loaded by paging.
        idleUntil(() -> feel.getAdapter().getItemCount() == 10 && "新鲜事".equals(text(row(feel, 0), R.id.content)));
        assertEquals("新鲜事", text(row(feel, 0), R.id.content));
        // Switches the home list to activities; act was already filled in the background.
        click(main, R.id.actText);
        assertEquals("村口聚餐", text(row(act, 0), R.id.title));

        ViewPager banner = main.findViewById(R.id.viewPagerHome);
        idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
        // Jumps without animation, so the page is placed at once. The loop keeps the last child
        // that has a click listener; if none has one, page stays null and performClick throws.
        banner.setCurrentItem(2, false);
        View page = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).hasOnClickListeners()) page = banner.getChildAt(i);
        }
        page.performClick();
        Intent web = nextStarted(main);
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        // The banner page opens the web screen with its title passed as an extra.
        assertEquals("装修服务", web.getStringExtra("title"));
    }

    /** The host's gallery: serves the picture files written by the test under content://feedtest.pics/NAME. */
    public static class Gallery extends ContentProvider {
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
        }

        /**
         * There is nothing to prepare; returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers any query with one row holding the file path under the MediaStore DATA column,
         * whatever projection, selection or sort is asked. This serves code that resolves a picked
         * URI to a path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, matching what choose writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only, so insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small PNG picked in the gallery for the grid cell at position; its upload starts. */
    private static void choose(PushActivity push, int position, int color) {
        // A 40 by 30 picture filled with one colour, so picks of different colours give different
        // files.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written under the name the Gallery maps this position to; a later pick at the same
        // position overwrites it.
        try (FileOutputStream out = new FileOutputStream(new File(context().getCacheDir(), "pick" + position + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Turns an IO failure into a test failure instead of going on without the file.
            throw new AssertionError(e);
        }
        GridView grid = push.findViewById(R.id.pushPicture);
        // Tapping the cell opens the picker; no child view is passed.
        grid.performItemClick(null, position, position);
        // Runs what the tap posted within 300 ms of main-looper time, so the picker request exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult gallery = shadowOf(push).getNextStartedActivityForResult();
        // The action check tells the picker apart from the viewer, which a tap on a filled cell
        // also starts for result.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Hands back RESULT_OK with a content URI the Gallery serves, as the picker would, and
        // this starts the thumbnail and the upload.
        shadowOf(push).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://feedtest.pics/pick" + position + ".png")));
    }

    /** Picks a picture and waits for its thumbnail and its upload. */
    private static void pick(PushActivity push, int position, int color) {
        choose(push, position, color);
        GridView grid = push.findViewById(R.id.pushPicture);
        // Done when the cell holds an item and position + 1 uploads are back. For example,
        // position 1 waits for two addresses, so picks must go in order from 0, each earlier
        // upload already back.
        idleUntil(() -> grid.getAdapter().getItem(position) != null && uploaded(push).size() == position + 1);
    }

    /** The addresses of the uploads that are back. */
    @SuppressWarnings("unchecked")
    private static List<String> uploaded(PushActivity push) {
        // Reads the private listUri by reflection and copies it, so the removal below leaves the
        // activity's own list untouched.
        try {
            Field field = PushActivity.class.getDeclaredField("listUri");
            field.setAccessible(true);
            List<String> back = new ArrayList<>((List<String>) field.get(push));
            // removeAll with a singleton null drops every null, so slots whose upload has not
            // returned are not counted.
            back.removeAll(Collections.singleton(null));
            return back;
        } catch (ReflectiveOperationException e) {
            // A renamed or retyped field fails the test here.
            throw new AssertionError(e);
        }
    }

    /** Opens the picture at position in the viewer, deletes it there and comes back. */
    private static void deleteInViewer(PushActivity push, int position) {
        ((GridView) push.findViewById(R.id.pushPicture)).performItemClick(null, position, position);
        // The viewer is started for result. Starting it here with that same intent lets its delete
        // and back buttons run for real.
        ShadowActivity.IntentForResult view = shadowOf(push).getNextStartedActivityForResult();
        ViewImageActivity viewer = start(ViewImageActivity.class, view.intent);
        click(viewer, R.id.viewImageDelete);
        click(viewer, R.id.viewImageBack);
        // Returns the viewer's result code to the push screen as if the viewer had finished, so
        // the deletion reaches the grid through the result path.
        shadowOf(push).receiveResult(view.intent, shadowOf(viewer).getResultCode(), null);
    }

    @Test
    public void postMoodWithPictures() throws Exception {
        loginAs("13900000021", "小芳");
        Robolectric.setupContentProvider(Gallery.class, "feedtest.pics");
        MainActivity main = start(MainActivity.class);
        // A dialog shows when the main screen opens. Dismissing it makes the push menu's dialog
        // the latest one for the next lookup.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.push);
        // The push button opens a chooser dialog, and fellLin picks a mood post.
        ShadowDialog.getLatestDialog().findViewById(R.id.fellLin).performClick();
        PushActivity push = follow(main, PushActivity.class);
        // Sending with no text only shows the prompt toast; the screen stays open.
        assertEquals("请输入心情", toastAfter(() -> click(push, R.id.send)));
        shadowOf(push.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(push, 0, Color.RED);
        pick(push, 1, Color.BLUE);
        GridView grid = push.findViewById(R.id.pushPicture);
        // Opens the viewer on the first of two pictures; its indicator reads index over count.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult view = shadowOf(push).getNextStartedActivityForResult();
        ViewImageActivity viewer = start(ViewImageActivity.class, view.intent);
        assertEquals("1/2", text(viewer.getWindow().getDecorView(), R.id.viewImageIndicator));
        click(viewer, R.id.viewImageDelete);
        // Deleting one of two leaves 1/1.
        assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.viewImageIndicator));
        click(viewer, R.id.viewImageBack);
        shadowOf(push).receiveResult(view.intent, shadowOf(viewer).getResultCode(), null);
        // Two cells remain after one of two pictures is deleted: the picture and the cell with no
        // item, as picturesStayWithTheirUploads also shows.
        assertEquals(2, grid.getAdapter().getCount());
        type(push, R.id.content, "今天天气真好");
        click(push, R.id.send);
        // The screen finishes once the post has gone through.
        idleUntil(push::isFinishing);
        assertTrue(push.isFinishing());

        // A refresh fetches the new mood. bigImg is expected visible on a mood carrying a single
        // picture.
        RecyclerView feel = list(main, R.id.recyFeel);
        ((PullToRefreshLayout) main.findViewById(R.id.mainRefresh)).getRefreshListener().refresh();
        idleUntil(() -> "今天天气真好".equals(text(row(feel, 0), R.id.content)));
        assertEquals("今天天气真好", text(row(feel, 0), R.id.content));
        assertEquals(View.VISIBLE, row(feel, 0).findViewById(R.id.bigImg).getVisibility());
    }

    @Test
    public void picturesStayWithTheirUploads() throws Exception {
        // The token is kept to read the posted mood back from the server at the end.
        String mine = loginAs("13900023001", "小马");
        Robolectric.setupContentProvider(Gallery.class, "feedtest.pics");
        PushActivity push = start(PushActivity.class);
        shadowOf(push.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = push.findViewById(R.id.pushPicture);
        pick(push, 0, Color.RED);
        // The second picture's thumbnail and upload are still on their way when the first is deleted.
        List<Runnable> io = new ArrayList<>();
        // Every io-scheduler task goes into the io list instead of running, so the blue pick's
        // work waits while the red picture is deleted. The loop below then runs the tasks in order
        // from the front, and it also runs any tasks those tasks queue, since it checks the list
        // again.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        choose(push, 1, Color.BLUE);
        deleteInViewer(push, 0);
        while (!io.isEmpty()) io.remove(0).run();
        // Restores the default schedulers before the waits that follow.
        RxJavaPlugins.reset();
        // The blue picture must end up in cell 0 with its own upload, leaving one address and two
        // cells with the second empty.
        idleUntil(() -> uploaded(push).size() == 1 && grid.getAdapter().getItem(0) != null);
        List<String> blue = uploaded(push);
        assertEquals(1, blue.size());
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(0) != null);
        assertEquals(null, grid.getAdapter().getItem(1));

        offline();
        // Offline, a pick at cell 1 fails to upload with a toast, and the grid keeps its two
        // cells.
        assertEquals("图片上传失败", toastAfter(() -> choose(push, 1, Color.GREEN)));
        assertEquals(2, grid.getAdapter().getCount());
        type(push, R.id.content, "留下一张");
        // Sending offline shows the network toast, closes the progress dialog and keeps the screen
        // open so the mood can be sent again.
        assertEquals("请检查网络", toastAfter(() -> click(push, R.id.send)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(push.isFinishing());
        // Points village.server back at the test server so the second send goes through.
        System.setProperty("village.server", server.url());
        click(push, R.id.send);
        idleUntil(push::isFinishing);
        String body = new OkHttp().getFeel(mine, "1", "-1").body().string();
        // The posted mood's image must be exactly the blue upload, not the deleted red one or the
        // failed green pick.
        assertEquals(blue.get(0), new Gson().fromJson(body, TalkFeel.class).getData().get(0).getImgurl());
    }

    @Test
    public void ninePicturesScrolledKeepTheirCells() throws Exception {
        loginAs("13900023004", "小兔");
        Robolectric.setupContentProvider(Gallery.class, "feedtest.pics");
        PushActivity push = start(PushActivity.class);
        shadowOf(push.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nine picks fill nine cells, each waiting for its own upload as pick requires.
        for (int p = 0; p < 9; p++) pick(push, p, Color.RED);
        GridView grid = push.findViewById(R.id.pushPicture);
        // Down to the hidden tenth cell and back up.
        drag(grid, 240, 10);
        // Scrolling down and back makes the grid reuse cells for other positions.
        drag(grid, 10, 240);
        // Back at the top after the return drag.
        assertEquals(0, grid.getFirstVisiblePosition());
        // Every cell on screen must be visible: a reused cell must not stay hidden.
        for (int i = 0; i < grid.getChildCount(); i++) assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
    }

    /**
     * Returns the id of the first mood on page 1 of the feed as the user with token sees it; this
     * throws if that page is empty.
     */
    private static int latestMood(String token) throws Exception {
        String body = new OkHttp().getFeel(token, "1", "-1").body().string();
        return new Gson().fromJson(body, TalkFeel.class).getData().get(0).getId();
    }

    /**
     * Returns the server's view of a mood with its comments and replies, used to check what the
     * screen sent without going through the UI.
     */
    private static FellDetail.DataBean detailOf(String token, int id) throws Exception {
        return new Gson().fromJson(new OkHttp().getFeelDetail(token, "" + id).body().string(), FellDetail.class).getData();
    }

    /** The home feed's newest mood opened by a tap on its row. */
    private static FellDetailActivity openNewest(MainActivity main) {
        RecyclerView feel = list(main, R.id.recyFeel);
        // Waits for a row to exist before tapping it.
        idleUntil(() -> feel.getAdapter().getItemCount() > 0);
        row(feel, 0).performClick();
        FellDetailActivity detail = follow(main, FellDetailActivity.class);
        // Returns only once the detail's list reports items, so callers can read its rows at once.
        idleUntil(() -> list(detail, R.id.recyclerFell).getAdapter().getItemCount() > 0);
        return detail;
    }

    @Test
    public void commentAndReplyOnMood() throws Exception {
        String mine = loginAs("13900000022", "小王");
        String other = server.addUser("13900000122", "123456", "老张");
        post(other, "谁家的猫", "");
        int id = latestMood(other);
        // The author's own comment gives the detail a comment row to reply to later.
        new OkHttp().sendComment(other, "1", "" + id, "0", "是我家的");
        FellDetailActivity detail = openNewest(start(MainActivity.class));
        assertEquals("谁家的猫", text(detail.getWindow().getDecorView(), R.id.content));
        EditText comment = detail.findViewById(R.id.comment);
        // Sending with empty text posts nothing: after idling, the server still holds only the
        // seeded comment.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detailOf(mine, id).getComment().size());

        RecyclerView comments = list(detail, R.id.recyclerFell);
        comment.setText("真可爱");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Two rows: the new comment on top and the seeded one below it.
        idleUntil(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("真可爱", text(row(comments, 0), R.id.content));
        // The input is cleared after a successful send.
        assertEquals("", comment.getText().toString());
        // Tapping the seeded comment makes the input a reply to its author, shown in the hint.
        row(comments, 1).performClick();
        // The keyboard coming up lays the window out again before it shows: the reply stays.
        detail.getWindow().getDecorView().requestLayout();
        // 100 ms lets the requested layout run; the hint must survive it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("回复：老张", comment.getHint().toString());
        comment.setText("叫什么名字");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> comment.getText().length() == 0);
        // The reply shows in the nested sonList of the second comment row.
        assertTrue(text(row(list(row(comments, 1), R.id.sonList), 0), R.id.sonContent).contains("叫什么名字"));
        FellDetail.DataBean held = detailOf(mine, id);
        assertEquals("真可爱", held.getComment().get(0).getContent());
        // On the server the reply is a son of the second comment, because the newer comment comes
        // first.
        assertEquals("叫什么名字", held.getComment().get(1).getSon().get(0).getContent());

        offline();
        comment.setText("有人吗");
        // Offline, the send shows the network toast, and no dialog may be left showing.
        assertEquals("请检查网络", toastAfter(() -> comment.onEditorAction(EditorInfo.IME_ACTION_SEND)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeMoodAndComment() throws Exception {
        String mine = loginAs("13900000023", "小赵");
        String other = server.addUser("13900000123", "123456", "老孙");
        // Ten older moods, then the new one: it heads page 1, and loading more brings the rest.
        for (int i = 0; i < 10; i++) post(other, "旧事" + i, "");
        post(other, "新开了一家面馆", "");
        int id = latestMood(other);
        new OkHttp().sendComment(other, "1", "" + id, "0", "味道不错");
        MainActivity main = start(MainActivity.class);
        RecyclerView feel = list(main, R.id.recyFeel);
        idleUntil(() -> feel.getAdapter().getItemCount() == 10 && "新开了一家面馆".equals(text(row(feel, 0), R.id.content)));
        // The like shows on the row at once, before any reload.
        row(feel, 0).findViewById(R.id.reZan).performClick();
        assertEquals("1", text(row(feel, 0), R.id.zanNum));
        ((PullToRefreshLayout) main.findViewById(R.id.mainRefresh)).getRefreshListener().loadMore();
        // After the next page is appended, the first row must still show as liked.
        idleUntil(() -> feel.getAdapter().getItemCount() > 10);
        assertTrue(row(feel, 0).findViewById(R.id.zanTag).isSelected());
        FellDetailActivity detail = openNewest(main);
        // The detail screen must show the like made on the feed.
        idleUntil(() -> detail.findViewById(R.id.zanTag).isSelected());
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.zanNum));
        View first = row(list(detail, R.id.recyclerFell), 0);
        // Liking the first comment shows one like at once. The server is then polled until its
        // iszan flag is 1, and each poll turns a request error into false so a failed call only
        // waits longer.
        first.findViewById(R.id.goodBtn).performClick();
        assertEquals("1", text(first, R.id.goodNum));
        idleUntil(() -> {
            try {
                return detailOf(mine, id).getComment().get(0).getIszan() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, detailOf(mine, id).getComment().get(0).getIszan());
        // A second tap on zanTag removes the mood like. With no likes the count view is gone, and
        // the server count falls to 0.
        click(detail, R.id.zanTag);
        assertEquals(View.GONE, detail.findViewById(R.id.zanNum).getVisibility());
        idleUntil(() -> {
            try {
                return detailOf(mine, id).getMood().getGood_number() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, detailOf(mine, id).getMood().getGood_number());
    }

    @Test
    public void likesAndDetailAfterSigningOut() throws Exception {
        // Collects failures raised while the steps run; the test passes only if none was raised.
        List<Throwable> crashes = crashes();
        loginAs("13900023002", "小羊");
        String other = server.addUser("13900023102", "123456", "老牛");
        post(other, "明早停水", "");
        new OkHttp().sendComment(other, "1", "" + latestMood(other), "0", "几点来水");
        MainActivity main = start(MainActivity.class);
        FellDetailActivity detail = openNewest(main);
        // Signed out meanwhile: the expired-login dialog's "later" clears the stored login.
        Utils.setAllInfo(context(), "", "UserToken");
        // Likes on the detail, on a comment and on a feed row, then reopening the detail, all run
        // without a login and must not crash.
        click(detail, R.id.zanTag);
        row(list(detail, R.id.recyclerFell), 0).findViewById(R.id.goodBtn).performClick();
        RecyclerView feel = list(main, R.id.recyFeel);
        row(feel, 0).findViewById(R.id.reZan).performClick();
        row(feel, 0).performClick();
        follow(main, FellDetailActivity.class);
        // Lets pending work finish, so late failures are also caught.
        settle();
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    private static void pull(View refresh) {
        // Drags the view down from 10 to 410 to start its refresh.
        drag(refresh, 10, 410);
    }

    @Test
    public void followedPostsAndActivities() throws Exception {
        String mine = loginAs("13900023003", "小鹿");
        String other = server.addUser("13900023103", "123456", "老秦");
        new OkHttp().follow(mine, idOf(other), "2");
        post(other, "黄瓜熟了", "");
        new OkHttp().pushAct(other, "周日钓鱼", "", "2000000000", "2000003600", "10", "0", "0", "水库", "", "1", "[]", "");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tabTalk);
        click(main, R.id.follow);
        // A one-slot array lets the lambda keep the fragment view it finds.
        View[] feed = new View[1];
        idleUntil(() -> {
            // MyFollowFragment sits in a child fragment manager of a top-level fragment, so both
            // levels are searched.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof MyFollowFragment) feed[0] = child.getView();
                }
            }
            return feed[0] != null;
        });
        RecyclerView posts = feed[0].findViewById(R.id.followList), acts = feed[0].findViewById(R.id.actList);
        // One followed post and one followed activity are seeded, so each list holds one item.
        idleUntil(() -> posts.getAdapter().getItemCount() == 1 && acts.getAdapter().getItemCount() == 1);
        // The activities are chosen, then the bar is opened and closed again on their label.
        feed[0].findViewById(R.id.neighbor).performClick();
        // The neighbor label toggles the bar, and acts chooses the activities.
        feed[0].findViewById(R.id.acts).performClick();
        feed[0].findViewById(R.id.neighbor).performClick();
        feed[0].findViewById(R.id.neighbor).performClick();
        // With activities chosen, the refresh layout is on screen and refreshFollow is gone.
        assertEquals(View.VISIBLE, feed[0].findViewById(R.id.refresh).getVisibility());
        assertEquals(View.GONE, feed[0].findViewById(R.id.refreshFollow).getVisibility());
        offline();
        // A failed pull, then a successful one, must leave the activities list with its one item.
        pull(feed[0].findViewById(R.id.refresh));
        settle();
        System.setProperty("village.server", server.url());
        pull(feed[0].findViewById(R.id.refresh));
        idleUntil(() -> acts.getAdapter().getItemCount() == 1);
        assertEquals(1, acts.getAdapter().getItemCount());

        // Switches back to the followed posts, which show one row before the failed refresh.
        feed[0].findViewById(R.id.neighbor).performClick();
        feed[0].findViewById(R.id.acts).performClick();
        idleUntil(() -> posts.getChildCount() == 1);
        offline();
        pull(feed[0].findViewById(R.id.refreshFollow));
        settle();
        // No row is left on screen for an item the list no longer holds: a tap on it would crash.
        assertEquals(0, posts.getChildCount());
        // Points village.server back at the test server, so the next pull reloads the post.
        System.setProperty("village.server", server.url());
        pull(feed[0].findViewById(R.id.refreshFollow));
        idleUntil(() -> posts.getChildCount() == 1);
        assertEquals(1, posts.getChildCount());
        assertEquals("黄瓜熟了", text(posts.getChildAt(0), R.id.content));
    }

    /** The Me page of the main screen. */
    private static View mePage(MainActivity main) {
        click(main, R.id.tabMy);
        Fragment[] me = new Fragment[1];
        idleUntil(() -> {
            // Only top-level fragments are searched. The wait also covers the view, which exists
            // only once the fragment is created.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) me[0] = f;
            return me[0] != null && me[0].getView() != null;
        });
        return me[0].getView();
    }

    private static boolean follows(String token, String type, String nickname) throws Exception {
        // Matches the nickname as a quoted JSON string. For example, x finds a value exactly equal
        // to x, but not one that merely contains it.
        return new OkHttp().getMyFollowList(token, type).body().string().contains("\"" + nickname + "\"");
    }

    @Test
    public void viewAnotherUsersProfile() throws Exception {
        loginAs("13900000024", "小周");
        String other = server.addUser("13900000124", "123456", "老吴");
        new OkHttp().pushAct(other, "广场舞", "", "" + (System.currentTimeMillis() / 1000 + 3600),
                "" + (System.currentTimeMillis() / 1000 + 7200), "0", "0", "0", "广场", "", "1", "晚上跳舞", "");
        post(other, "饭后散步", "");
        MainActivity main = start(MainActivity.class);
        RecyclerView feel = list(main, R.id.recyFeel);
        idleUntil(() -> feel.getAdapter().getItemCount() > 0 && "老吴".equals(text(row(feel, 0), R.id.name)));
        // Tapping the avatar opens the author's profile.
        row(feel, 0).findViewById(R.id.icon).performClick();
        OtherInfoActivity profile = follow(main, OtherInfoActivity.class);
        RecyclerView moods = list(profile, R.id.fellList), acts = list(profile, R.id.actList);
        idleUntil(() -> moods.getAdapter().getItemCount() == 1 && acts.getAdapter().getItemCount() == 1);
        View screen = profile.getWindow().getDecorView();
        assertEquals("老吴", text(screen, R.id.name));
        assertEquals("老吴的主页", text(screen, R.id.topName));
        // A new user has no followers and is not followed by the viewer.
        assertEquals("0", text(screen, R.id.beFollowNum));
        assertEquals("+关注", text(screen, R.id.follow));
        // The background image must be set even though the user has no picture of their own.
        assertTrue(((ImageView) profile.findViewById(R.id.mainBg)).getDrawable() != null);
        click(profile, R.id.actText);
        assertEquals(View.VISIBLE, acts.getVisibility());
        // The message button opens the chat with the user's nickname as an extra.
        click(profile, R.id.senMs);
        Intent chat = nextStarted(profile);
        assertEquals(TalkDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("老吴", chat.getStringExtra("nickName"));
    }

    @Test
    public void followFromProfileAndDetail() throws Exception {
        String mine = loginAs("13900000025", "小郑");
        String other = server.addUser("13900000125", "123456", "老冯");
        post(other, "明天赶集", "");
        FellDetailActivity detail = openNewest(start(MainActivity.class));
        Button followBtn = detail.findViewById(R.id.followBtn);
        // Waits for the detail to load the follow state before leaving it.
        idleUntil(() -> "+关注".equals(followBtn.getText().toString()));
        click(detail, R.id.icon);
        // The profile is started for result from the detail; it is started here with that intent
        // so its follow button runs.
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        OtherInfoActivity profile = start(OtherInfoActivity.class, open.intent);
        Button follow = profile.findViewById(R.id.follow);
        idleUntil(() -> "+关注".equals(follow.getText().toString()));
        click(profile, R.id.follow);
        idleUntil(() -> "已关注".equals(follow.getText().toString()));
        // The server now lists the followed user.
        assertTrue(follows(mine, "1", "老冯"));
        // Backing out hands the profile's result to the detail, which must show the new follow
        // state at once, with no reload.
        profile.onBackPressed();
        shadowOf(detail).receiveResult(open.intent, shadowOf(profile).getResultCode(), null);
        assertEquals("已关注", followBtn.getText().toString());
        // Unfollowing from the detail is checked on the button and on the server.
        click(detail, R.id.followBtn);
        idleUntil(() -> "+关注".equals(followBtn.getText().toString()));
        assertEquals("+关注", followBtn.getText().toString());
        assertFalse(follows(mine, "1", "老冯"));

        offline();
        // Offline, the tap shows the network toast, closes its dialog and leaves the button
        // unchanged.
        assertEquals("请检查网络", toastAfter(() -> click(detail, R.id.followBtn)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("+关注", followBtn.getText().toString());
    }

    @Test
    public void seeAndDeleteMyMoods() throws Exception {
        String mine = loginAs("13900000026", "小陈");
        post(mine, "第一条", "");
        post(mine, "第二条", "");
        MainActivity main = start(MainActivity.class);
        mePage(main).findViewById(R.id.reTalk).performClick();
        HomeTalkActivity talk = follow(main, HomeTalkActivity.class);
        RecyclerView moods = list(talk, R.id.talkList);
        idleUntil(() -> moods.getAdapter().getItemCount() == 2);
        // Newest first.
        assertEquals("第二条", text(row(moods, 0), R.id.content));
        row(moods, 0).findViewById(R.id.reMore).performClick();
        // The more button opens a popup whose delete removes the row at once; the server is then
        // polled until the mood is gone.
        PopupWindow popup = shadowOf(talk.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pDelete).performClick();
        assertEquals(1, moods.getAdapter().getItemCount());
        idleUntil(() -> {
            try {
                return !new OkHttp().getMyFeelList(mine).body().string().contains("第二条");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("第一条", text(row(moods, 0), R.id.content));
        // The remaining row still opens its detail.
        row(moods, 0).performClick();
        FellDetailActivity detail = follow(talk, FellDetailActivity.class);
        assertEquals("第一条", text(detail.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void followListsFromMePage() throws Exception {
        String mine = loginAs("13900000027", "小林");
        String idol = server.addUser("13900000127", "123456", "老何");
        String fan = server.addUser("13900000227", "123456", "小吕");
        // The user follows one account and is followed by another, so each list has one row.
        new OkHttp().follow(mine, idOf(idol), "2");
        new OkHttp().follow(fan, idOf(mine), "2");
        MainActivity main = start(MainActivity.class);
        View me = mePage(main);
        me.findViewById(R.id.reFollow).performClick();
        MyFollowListActivity following = follow(main, MyFollowListActivity.class);
        RecyclerView rows = list(following, R.id.followList);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("老何", text(row(rows, 0), R.id.name));
        // A followed user shows the followed label.
        assertEquals("已关注", text(row(rows, 0), R.id.followBtn));
        row(rows, 0).findViewById(R.id.icon).performClick();
        Intent profile = nextStarted(following);
        assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The avatar opens that user's profile, identified by the id extra.
        assertEquals(idOf(idol), profile.getStringExtra("id"));

        me.findViewById(R.id.reBeFollow).performClick();
        MyFollowListActivity fans = follow(main, MyFollowListActivity.class);
        RecyclerView fanRows = list(fans, R.id.followList);
        idleUntil(() -> fanRows.getAdapter().getItemCount() == 1);
        assertEquals("小吕", text(row(fanRows, 0), R.id.name));
        // A fan who is not followed back shows the follow label; tapping it follows them on the
        // server.
        assertEquals("+关注", text(row(fanRows, 0), R.id.followBtn));
        row(fanRows, 0).findViewById(R.id.followBtn).performClick();
        idleUntil(() -> "已关注".equals(text(row(fanRows, 0), R.id.followBtn)));
        assertTrue(follows(mine, "1", "小吕"));
    }

    @Test
    public void profileAndFollowListSignedOutOrOffline() throws Exception {
        // Signed out, on a profile whose avatar no longer loads: the header, the follow state, the follow tap.
        String other = server.addUser("13900000130", "123456", "老马");
        // The avatar address points at an upload the server does not hold.
        new OkHttp().setUserData(other, "老马", "1", "3", server.url() + "/upload/gone.png");
        Intent open = new Intent(context(), OtherInfoActivity.class).putExtra("id", idOf(other));
        // Opened before any login, straight from an intent carrying only the user id.
        OtherInfoActivity profile = start(OtherInfoActivity.class, open);
        View screen = profile.getWindow().getDecorView();
        idleUntil(() -> "老马的主页".equals(text(screen, R.id.topName)));
        assertEquals("老马的主页", text(screen, R.id.topName));
        assertEquals("+关注", text(screen, R.id.follow));
        assertTrue(closes(() -> click(profile, R.id.follow)));
        // Offline: the follow list's button and tab close their dialogs; send-message on an unloaded profile does nothing.
        String mine = loginAs("13900000030", "小马");
        // The follow is made on the server, so the list opened next has one row.
        new OkHttp().follow(mine, idOf(other), "2");
        MyFollowListActivity following = start(MyFollowListActivity.class,
                new Intent(context(), MyFollowListActivity.class).putExtra("type", 1));
        RecyclerView rows = list(following, R.id.followList);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        offline();
        assertTrue(closes(() -> row(rows, 0).findViewById(R.id.followBtn).performClick()));
        // A failed unfollow leaves the followed label in place.
        assertEquals("已关注", text(row(rows, 0), R.id.followBtn));
        assertTrue(closes(() -> click(following, R.id.beFollow)));
        // A second profile on the same intent opens while offline, so its data never loads.
        OtherInfoActivity away = start(OtherInfoActivity.class, open);
        click(away, R.id.senMs);
        // No chat starts from a profile that never loaded.
        assertNull(shadowOf(away).getNextStartedActivity());
    }

    private static String idOf(String token) throws Exception {
        // Reads the user id from the refreshToken response parsed as LoginToken; concatenating it
        // with "" makes it the string that the OkHttp calls and intent extras take.
        return "" + new Gson().fromJson(new OkHttp().refreshToken(token).body().string(), LoginToken.class).getData().getId();
    }

    @Test
    public void viewPicturesFullScreen() throws Exception {
        loginAs("13900000029", "小黄");
        String other = server.addUser("13900000129", "123456", "老曹");
        String img = server.url() + "/upload/banner1.png";
        // Three copies of one address, comma-separated, give a mood with three pictures.
        post(other, "三张照片", img + "," + img + "," + img);
        MainActivity main = start(MainActivity.class);
        RecyclerView feel = list(main, R.id.recyFeel);
        idleUntil(() -> feel.getAdapter().getItemCount() > 0 && "三张照片".equals(text(row(feel, 0), R.id.content)));
        // img2 is the second picture, so the viewer opens at 2/3 of three pages.
        row(feel, 0).findViewById(R.id.img2).performClick();
        ViewImageActivity viewer = follow(main, ViewImageActivity.class);
        assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.viewImageIndicator));
        // Pictures opened from the feed cannot be deleted, so the delete button is gone.
        assertEquals(View.GONE, viewer.findViewById(R.id.viewImageDelete).getVisibility());
        ViewPager pages = viewer.findViewById(R.id.viewImagePager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        assertEquals("3/3", text(viewer.getWindow().getDecorView(), R.id.viewImageIndicator));

        // A 60 by 40 PNG is written for the incoming chat image.
        File photo = new File(context().getCacheDir(), "chat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The messaging SDK's test server registers u9 and delivers one image message from it in a
        // one-to-one session.
        NimServer.addUser("u9", "老曹", "");
        NimServer.deliver("u9", SessionTypeEnum.P2P, "u9", MsgTypeEnum.image, "", new ImageAttachment(photo.getPath()));
        Intent open = new Intent(context(), TalkDetailActivity.class).putExtra("name", "u9").putExtra("type", 1).putExtra("nickName", "老曹");
        TalkDetailActivity chat = start(TalkDetailActivity.class, open);
        RecyclerView messages = list(chat, R.id.talkList);
        // The chat shows that single message.
        idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        row(messages, 0).findViewById(R.id.otherPic).performClick();
        ImageLookAcitivity look = follow(chat, ImageLookAcitivity.class);
        // The full-screen viewer must have loaded the chat picture.
        assertTrue(((SubsamplingScaleImageView) look.findViewById(R.id.img)).hasImage());
    }
}
