package com.caltenix.cum.liuchixiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.server.VillageServer;
import com.netease.nimlib.sdk.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

/** Shared set-up for the app's tests: the replacement server in-process, and the moves a user makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static VillageServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new VillageServer(0).start();
            System.setProperty("village.server", server.url());
        }
    }

    @Before
    public void resetState() {
        System.setProperty("village.server", server.url());
        NimServer.reset();
        MyApplication.refresh = false;
        MainActivity.oneFresh = MainActivity.twoFresh = MainActivity.threeSonFresh = false;
        MainActivity.threeSonFresh1 = MainActivity.fourFresh = false;
        // FileProvider keeps the folders it resolved in a static cache, but each test has a fresh
        // data dir (as one install on a phone has one): start every test with that cache empty.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a port where nothing listens, as when the phone is offline; each test starts online. */
    protected static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("village.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** True when the tap opens a loading dialog that closes again once its request is over. */
    protected static boolean closes(Runnable tap) {
        ShadowDialog.reset();
        tap.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> !dialog.isShowing());
        return !dialog.isShowing();
    }

    /** Collects from here on what RxJava gets with no handler: on a phone, each is a crash. */
    protected static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        return crashes;
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** A finger drawn down or up the view over half a second, then a second for what it sets off. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds: the app's calls run on Rx io threads. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for three seconds, while everything a screen asked for comes in. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the screen the activity opens, checks its class and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        org.junit.Assert.assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        org.junit.Assert.assertTrue(view.performClick());
    }

    /** A user made on the server, logged in as the app logs in: its reply kept as "UserToken". */
    protected static String loginAs(String phone, String nickname) throws Exception {
        server.addUser(phone, "123456", nickname);
        String body = new OkHttp().login(phone, "123456").body().string();
        Utils.setAllInfo(context(), body, "UserToken");
        return Utils.getToken(context()).getToken();
    }
}
