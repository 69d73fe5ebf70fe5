/*
 * Robolectric tests for real-name verification from both ID card sides, the guided first
 * verification, household verification with receipt photos, and household member management. pick
 * and takePhoto drive a photo slot the way a user would, through the choice sheet, the permission
 * request and the gallery, camera or crop result. Uploads that show no progress are awaited
 * through uploaded, which reads a private field on the screen by reflection until it holds an http
 * URL. Results are checked in toasts, in screen text and in the account data the server returns
 * through getSecret and refreshToken. The last tests cover cancelled camera shots, the hand-over
 * countdown, and failures while signed out or offline.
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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.NewValidateInfoActtivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.OnlineValidateActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.TurnToManageActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.TurnToManageAddActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateAddPeopleActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateHomeHostActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateManagerHomeActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateRealNameActivity;
import com.caltenix.cum.liuchixiang.fragment.MyFragment;
import com.caltenix.cum.liuchixiang.model.HomeMember;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/** Real-name verification, guided first verification, household verification and members. */
public class ValidateTest extends AppTest {

    /** A small PNG in the app's cache dir, as the gallery would hand it over. */
    private static Uri photo(String name, int rgb) throws Exception {
        // Each pixel is the seed plus x*y, from 0 up to 59*39 = 2301, so images from different
        // seeds differ and none is flat.
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, rgb + x * y);
        File file = new File(context().getCacheDir(), name + ".png");
        // Written through desktop ImageIO, as the tests run on a JVM; the file is named after the
        // first argument and overwritten on reuse.
        ImageIO.write(img, "png", file);
        return Uri.fromFile(file);
    }

    /** Taps a photo slot, picks "from album" on the sheet, and returns the picture as the gallery would. */
    private static void pick(Activity activity, int slot, Uri picture) {
        // Storage is granted first so the album path does not stop for a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, slot);
        // The sheet is the latest dialog after the slot tap; performClick returns true only if
        // choosePhoto has a click listener.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick());
        // Moves the main looper 250 ms ahead so any delayed step after the sheet tap runs before
        // the gallery intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent gallery = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * Taps a photo slot and picks "take photo"; the camera and storage are not yet allowed, so the
     * screen asks, and they are granted as the system would. Returns the capture it then starts.
     */
    private static ShadowActivity.IntentForResult takePhoto(Activity activity, int slot) {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Denying both first makes the screen request them, which is what this helper exercises.
        app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, slot);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Clears started activities so the capture is the next one, not anything started earlier.
        shadowOf(activity).clearNextStartedActivities();
        app.grantPermissions(asked.requestedPermissions);
        // An all-zero results array means every permission is PERMISSION_GRANTED (0), matching
        // what the system would report.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(activity).getAction());
        // Returns the for-result record, so callers can check the request code and send a result
        // back.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Picks a card side and waits until its loading dialog is gone. */
    private static void pickCard(Activity activity, int slot, Uri picture) {
        pick(activity, slot, picture);
        // After the pick, the latest dialog is the upload's loading dialog; its closing marks the
        // card upload as done.
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
    }

    /** A private field of a screen: used only to wait for uploads that show nothing while they run. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so a field declared in a
            // superclass fails with AssertionError.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean uploaded(Object owner, String name) {
        // String.valueOf turns null into "null", so an unset field counts as not uploaded.
        return String.valueOf(field(owner, name)).startsWith("http");
    }

    /** MainActivity on its 我的 page, once the page has loaded the verification state. */
    private static MainActivity myPage() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tabMy);
        // The page is ready once MyFragment's mSecret is set; until then the verification rows may
        // open the wrong screen.
        idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof MyFragment) return field(f, "mSecret") != null;
            return false;
        });
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String secret(String token) throws Exception {
        return new OkHttp().getSecret(token).body().string();
    }

    private static void realName(String token) throws Exception {
        // Marks the account as real-name verified directly through the API, so household tests
        // start past that step.
        new OkHttp().idCardValidate(token, "李四", "110101199001011237", "", "", "", "", "1", "汉", "", "", "").close();
    }

    private static View cell(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell for the position.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void realNameWithBothCardSides() throws Exception {
        String token = loginAs("13800000801", "阿实");
        MainActivity main = myPage();
        click(main, R.id.validateInfo);
        OnlineValidateActivity online = follow(main, OnlineValidateActivity.class);
        click(online, R.id.menuRealName);
        ValidateRealNameActivity card = follow(online, ValidateRealNameActivity.class);
        assertEquals("身份证正面", card.findViewById(R.id.trueCard).getContentDescription());
        pickCard(card, R.id.trueCard, photo("face", 0x336699));
        // With only the front side, confirming must ask for the card instead of submitting.
        assertEquals("请上传身份证后提交", toastAfter(() -> click(card, R.id.confirm)));
        pickCard(card, R.id.falseCard, photo("back", 0x996633));
        assertEquals("用户信息认证成功", toastAfter(() -> click(card, R.id.confirm)));
        assertTrue(card.isFinishing());
        // getSecret's JSON must now hold real_name 1.
        assertTrue(secret(token).contains("\"real_name\":1"));
    }

    @Test
    public void guidedFirstVerification() throws Exception {
        String token = loginAs("13800000802", "阿新");
        MainActivity main = start(MainActivity.class);
        // Waits for the dialog with the atNow button, the first-verification prompt, not any
        // earlier dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.atNow) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.leader).performClick());
        // The guide is a web page; its HTML is fetched again to check it holds the guidance
        // heading.
        WebView lead = follow(main, BaseWebActivity.class).findViewById(R.id.webview_content);
        String page = new OkHttp().getData(shadowOf(lead).getLastLoadedUrl()).body().string();
        assertTrue(page, page.contains("认证指引"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.atNow).performClick());
        NewValidateInfoActtivity guide = follow(main, NewValidateInfoActtivity.class);
        // Choosing womanRe is expected to store sex 2 on the account.
        click(guide, R.id.womanRe);
        click(guide, R.id.btnNext);
        pick(guide, R.id.reIcon, photo("me", 0x55aa55));
        // The avatar upload shows nothing while it runs, so the wait is on the screen's picture
        // field.
        idleUntil(() -> uploaded(guide, "picture"));
        type(guide, R.id.editName, "王芳");
        click(guide, R.id.birthRe);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May and the label reads "1990/5/9".
        date.updateDate(1990, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990/5/9", text(guide, R.id.birthSelect));
        click(guide, R.id.btnSkip);
        // Skip moves the pager to page 2, the ID card page.
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.layoutPager)).getCurrentItem());
        pickCard(guide, R.id.falseCardUpload, photo("face2", 0x224466));
        pickCard(guide, R.id.trueCardUpload, photo("back2", 0x664422));
        assertEquals("用户信息认证成功", toastAfter(() -> click(guide, R.id.btnNext)));
        assertTrue(guide.isFinishing());
        String secret = secret(token), me = new OkHttp().refreshToken(token).body().string();
        assertTrue(secret, secret.contains("\"real_name\":1") && secret.contains("\"sex\":2"));
        // The refreshed login data must show the new nickname and an uploaded avatar path.
        assertTrue(me, me.contains("\"nickname\":\"王芳\"") && me.contains("/upload/"));
    }

    @Test
    public void householdVerification() throws Exception {
        String token = loginAs("13800000803", "阿房");
        realName(token);
        MainActivity main = myPage();
        click(main, R.id.validateInfo);
        OnlineValidateActivity online = follow(main, OnlineValidateActivity.class);
        // The household entry works only once real name is shown as done.
        idleUntil(() -> text(online, R.id.realNameText).equals("已认证"));
        click(online, R.id.menuHomeHost);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.reOnline).performClick());
        ValidateHomeHostActivity host = follow(online, ValidateHomeHostActivity.class);
        type(host, R.id.dong, "3");
        type(host, R.id.danyuan, "2");
        type(host, R.id.ceng, "5");
        type(host, R.id.shi, "501");
        // others is expected to show later as "居住状态：出租".
        click(host, R.id.others);
        assertEquals("请上传水电票凭证", toastAfter(() -> click(host, R.id.confirm)));
        pick(host, R.id.homeIdOne, photo("receipt", 0x777777));
        pick(host, R.id.homeIdTwo, photo("receipt2", 0x333333));
        idleUntil(() -> uploaded(host, "pictureOne") && uploaded(host, "pictureTwo"));
        assertEquals("用户信息认证成功", toastAfter(() -> click(host, R.id.confirm)));
        String details = secret(token);
        // The server must store the second receipt under img_two with the exact URL the screen
        // uploaded.
        assertTrue(details, details.contains("\"img_two\":\"" + field(host, "pictureTwo") + "\""));
        TurnToManageActivity turn = follow(host, TurnToManageActivity.class);
        click(turn, R.id.homeManageT);
        ValidateManagerHomeActivity home = follow(turn, ValidateManagerHomeActivity.class);
        idleUntil(() -> text(home, R.id.houseAddress).contains("501"));
        // The address is built from the four typed fields: 3, 2, 5 and 501.
        assertEquals("房屋信息：3栋2单元5层501室", text(home, R.id.houseAddress));
        assertEquals("居住状态：出租", text(home, R.id.houseState));
    }

    @Test
    public void householdMembers() throws Exception {
        String token = loginAs("13800000804", "阿家");
        realName(token);
        OkHttp http = new OkHttp();
        // Makes the account a verified household owner through the API, so its Me page opens the
        // manager home.
        http.homeValidate(token, "1", "1", "1", "101", "receipt", "receipt", "1").close();
        http.sendMs("13800000811").close();
        // The SMS code is read from the test server, which records each code it sends.
        http.addHomePeople(token, "1", "老李", "13800000811", server.smsCode("13800000811")).close();
        MainActivity main = myPage();
        click(main, R.id.validateInfo);
        ValidateManagerHomeActivity home = follow(main, ValidateManagerHomeActivity.class);
        GridView grid = home.findViewById(R.id.mGridView);
        // Two cells: the seeded member and one more, the add cell, which is the only cell left
        // after the delete.
        idleUntil(() -> grid.getCount() == 2);
        click(home, R.id.managerPeople);
        // A cell built for position 1 and rebound to position 0 must not keep position 1's add
        // action.
        View recycled = grid.getAdapter().getView(1, null, grid);
        grid.getAdapter().getView(0, recycled, grid);
        // performClick returns false when addPeople has no click listener.
        assertFalse("a member cell opens the add screen", recycled.findViewById(R.id.addPeople).performClick());
        // Rebound to position 1, the recycled cell must not keep position 0's delete button.
        grid.getAdapter().getView(1, recycled, grid);
        assertEquals(View.GONE, recycled.findViewById(R.id.delete).getVisibility());
        assertTrue(cell(grid, 0).findViewById(R.id.delete).performClick());
        // Deleting the member leaves one cell, which must then carry a working addPeople button.
        idleUntil(() -> grid.getCount() == 1);
        click(home, R.id.managerPeople);
        assertTrue(cell(grid, 0).findViewById(R.id.addPeople).performClick());
        ValidateAddPeopleActivity add = follow(home, ValidateAddPeopleActivity.class);
        click(add, R.id.others);
        type(add, R.id.nameEdit, "小王");
        type(add, R.id.phoneEdit, "13800000812");
        click(add, R.id.sendCode);
        // Waits until the test server has sent a code to the new phone, then types it.
        idleUntil(() -> server.smsCode("13800000812") != null);
        type(add, R.id.codeEdit, server.smsCode("13800000812"));
        pick(add, R.id.homeIdOne, photo("tenant1", 0x123456));
        pick(add, R.id.homeIdTwo, photo("tenant2", 0x654321));
        idleUntil(() -> uploaded(add, "pictureOne") && uploaded(add, "pictureTwo"));
        assertEquals("添加成功", toastAfter(() -> click(add, R.id.confirm)));
        TurnToManageAddActivity turn = follow(add, TurnToManageAddActivity.class);
        click(turn, R.id.homeManageT);
        ValidateManagerHomeActivity back = follow(turn, ValidateManagerHomeActivity.class);
        GridView members = back.findViewById(R.id.mGridView);
        idleUntil(() -> members.getCount() == 2);
        assertEquals("小王", ((HomeMember.DataBean) members.getAdapter().getItem(0)).getName());
        // The new member is 小王 with type 3, after others was chosen on the add screen.
        assertEquals(3, ((HomeMember.DataBean) members.getAdapter().getItem(0)).getType());
    }

    @Test
    public void takePhotoOpensTheCameraOnceAllowedAndOnlyATakenShotIsCropped() throws Exception {
        loginAs("13800000805", "阿拍");
        ValidateAddPeopleActivity add = start(ValidateAddPeopleActivity.class);
        click(add, R.id.others);
        // The add screen comes first so others can be chosen before its slots are used.
        Activity[] screens = {start(NewValidateInfoActtivity.class), start(ValidateRealNameActivity.class),
                start(ValidateHomeHostActivity.class), add};
        int[] slots = {R.id.reIcon, R.id.trueCard, R.id.homeIdOne, R.id.homeIdOne};
        // The expected capture request codes for each screen's slot, in screen order.
        int[] captures = {6, 5, 4, 4};
        for (int k = 0; k < screens.length; k++) {
            ShadowActivity.IntentForResult shot = takePhoto(screens[k], slots[k]);
            assertEquals(captures[k], shot.requestCode);
            shadowOf(screens[k]).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
            // A cancelled shot must not lead on to the crop step.
            assertNull("a cancelled shot is cropped", shadowOf(screens[k]).getNextStartedActivity());
        }
        ShadowActivity.IntentForResult shot = takePhoto(add, R.id.homeIdTwo);
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent crop = nextStarted(add);
        // Only an accepted shot starts the system crop action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the crop app by writing a PNG to the crop output path before the result
        // comes back.
        Files.copy(new File(photo("shot", 0x446688).getPath()).toPath(), new File(cropped.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
        // After crop, the screen uploads the file and pictureTwo becomes an http URL.
        idleUntil(() -> uploaded(add, "pictureTwo"));
        assertTrue(uploaded(add, "pictureTwo"));
    }

    @Test
    public void handOverCountdownEndsWithItsScreen() {
        TurnToManageActivity closed = start(TurnToManageActivity.class);
        click(closed, R.id.myFinish);
        // Recreating an activity tears it down and builds it again, so its countdown must not run
        // twice.
        Robolectric.buildActivity(TurnToManageAddActivity.class).setup().recreate();
        long end = System.currentTimeMillis() + 4000;
        // Waits 4 seconds of wall-clock time for the countdowns to end.
        idleUntil(() -> System.currentTimeMillis() > end);
        Intent home = shadowOf(closed).getNextStartedActivity();
        assertEquals(ValidateManagerHomeActivity.class.getName(), home.getComponent().getClassName());
        // Exactly one manager home start may come out of both screens.
        assertNull("the manager home opened after close or twice", shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void signedOutOrOfflineEachStepClosesItsDialogAndSaysSo() throws Exception {
        List<Throwable> crashes = crashes();
        // A stored token with only code 1 and no user data stands for a signed-out or broken
        // session.
        Utils.setAllInfo(context(), "{\"code\":1}", "UserToken");
        // Started only to check that opening it with that token does not crash.
        start(OnlineValidateActivity.class);
        pick(start(ValidateHomeHostActivity.class), R.id.homeIdOne, photo("receipt", 0x777777));
        NewValidateInfoActtivity guide = start(NewValidateInfoActtivity.class);
        click(guide, R.id.btnNext);
        click(guide, R.id.btnSkip);
        Uri face = photo("face", 0x336699);
        assertEquals("网络链接有误", toastAfter(() -> pickCard(guide, R.id.falseCardUpload, face)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        loginAs("13800000806", "阿断");
        offline();
        ValidateRealNameActivity card = start(ValidateRealNameActivity.class);
        // Offline, the card upload times out and says so.
        assertEquals("请求超时", toastAfter(() -> pickCard(card, R.id.trueCard, face)));
        ValidateAddPeopleActivity add = start(ValidateAddPeopleActivity.class);
        type(add, R.id.phoneEdit, "13800000813");
        // The send-code label before the tap; after a failed send it must read the same, not a
        // countdown.
        String idle = text(add, R.id.sendCode);
        assertEquals("网络链接有误", toastAfter(() -> click(add, R.id.sendCode)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(idle, text(add, R.id.sendCode));
        // Comparing the string form shows any crash in the failure message.
        assertEquals("[]", crashes.toString());
    }
}
