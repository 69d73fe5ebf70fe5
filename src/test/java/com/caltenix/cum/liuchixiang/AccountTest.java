/*
 * Drives the account screens with Robolectric against the in-process server that AppTest starts:
 * launch routing by stored tokens, the intro pager, password login, the old and new registration
 * flows, password reset, and what each step does offline. A flow moves one screen per step: the
 * test types into fields, clicks, then follow or nextStarted takes the Intent that screen started
 * and builds the next activity from it. SMS codes are read back with server.smsCode and typed into
 * the verification view. Static activity state such as secondsLeft and the MainActivity refresh
 * flags is set or checked directly; AppTest clears only the refresh flags before each test.
 */
package com.caltenix.cum.liuchixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegFifthActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegFirstActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegFourthAcitivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegisterSecondActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegisterThirdAcitivity;
import com.caltenix.cum.liuchixiang.activity.OldRegisterAct.RegFirstActivity;
import com.caltenix.cum.liuchixiang.activity.OldRegisterAct.RegisterSecondActivity;
import com.caltenix.cum.liuchixiang.activity.OldRegisterAct.RegisterThirdAcitivity;
import com.caltenix.cum.liuchixiang.activity.WelcomeActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.frogetPassAct.ForgetFirstActivity;
import com.caltenix.cum.liuchixiang.frogetPassAct.ForgetSecondActivity;
import com.caltenix.cum.liuchixiang.frogetPassAct.ForgetThirdActivity;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.VerifyText.VerificationCodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch routing, the intro pages, login, registration, password reset. */
public class AccountTest extends AppTest {

    /**
     * Only the inner EditText of the VerificationCodeView is filled and no button is pressed, so
     * the tests expect the screen to act as soon as the code text is set.
     */
    private static void enterCode(Activity activity, String code) {
        VerificationCodeView view = activity.findViewById(R.id.icv);
        ((EditText) view.findViewById(R.id.verify_code_input)).setText(code);
    }

    /**
     * Launches WelcomeActivity, requires it to finish straight away, and returns the class name of
     * the screen it opened; this gives the route chosen from what is stored at that moment.
     */
    private static String routeOf() {
        Activity welcome = start(WelcomeActivity.class);
        assertTrue(welcome.isFinishing());
        return nextStarted(welcome).getComponent().getClassName();
    }

    @Test
    public void launchRoutesByStoredTokens() throws Exception {
        // With the intro marked as seen and no login stored, launch is expected to go to the login
        // screen.
        Utils.setFirstStart(context(), true);
        assertEquals(MainLoginActivity.class.getName(), routeOf());
        loginAs("13800000001", "阿明");
        assertEquals(MainActivity.class.getName(), routeOf());
        // The nickname is removed from the stored login and a registration token with code 1 is
        // stored; launch is then expected to resume registration at the nickname step.
        Utils.setAllInfo(context(), Utils.getAllInfo(context(), "UserToken").replace("阿明", ""), "UserToken");
        Utils.setAllInfo(context(), "{\"code\":1,\"data\":{\"token\":\"t\"}}", "registerToken");
        assertEquals(NewRegFourthAcitivity.class.getName(), routeOf());
    }

    @Test
    public void introPagesThenEnter() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.viewpager_welcome);
        // Four intro pages; the pager is moved to the last, index 3, before the enter button is
        // tapped.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        click(welcome, R.id.btn__enter);
        assertEquals(MainLoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        // Entering from the intro leaves the first-start flag true, which is the state the routing
        // test sets to skip the intro.
        assertTrue(Utils.getFirstStart(context()));
    }

    @Test
    public void loginByPassword() {
        server.addUser("13800000002", "secret1", "小红");
        MainLoginActivity login = start(MainLoginActivity.class);
        type(login, R.id.num, "13800000002");
        type(login, R.id.pass, "wrong12");
        // toastAfter clears earlier toasts first, so the text read is the one the failed login
        // raised.
        assertEquals("手机号或密码错误", toastAfter(() -> click(login, R.id.loginBtn)));
        type(login, R.id.pass, "secret1");
        click(login, R.id.loginBtn);
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("小红", Utils.getToken(context()).getNickname());
        // AppTest sets these flags false before every test, so reading true here shows the login
        // set them.
        assertTrue(MainActivity.oneFresh && MainActivity.fourFresh);
        // Builds MainActivity from the exact Intent the login screen started, so its extras are
        // exercised.
        start(MainActivity.class, main);
    }

    @Test
    public void mainScreenSwitchesPages() throws Exception {
        loginAs("13800000006", "阿花");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.mainPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Tapping the last tab is expected to select the pager's last page, index 3 of 4.
        click(controller.get(), R.id.tabMy);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void registerInFiveSteps() {
        // secondsLeft is static and outlives a test; it is put back to 59, the value the countdown
        // test waits to see change.
        NewRegisterSecondActivity.secondsLeft = 59;
        NewRegFirstActivity first = start(NewRegFirstActivity.class);
        type(first, R.id.num, "13800000003");
        click(first, R.id.sendMs);
        NewRegisterSecondActivity second = follow(first, NewRegisterSecondActivity.class);
        enterCode(second, server.smsCode("13800000003"));
        NewRegisterThirdAcitivity third = follow(second, NewRegisterThirdAcitivity.class);
        // The new flow's third screen hides the register button and uses the confirm button with a
        // second password field.
        assertFalse(third.findViewById(R.id.register).isShown());
        type(third, R.id.pass, "123456");
        type(third, R.id.passConfirm, "123457");
        assertEquals("两次密码不一致，请确认密码", toastAfter(() -> click(third, R.id.confirm)));
        type(third, R.id.passConfirm, "123456");
        click(third, R.id.confirm);
        NewRegFourthAcitivity fourth = follow(third, NewRegFourthAcitivity.class);
        // The registration token is already stored after the password step, before a nickname is
        // given.
        assertFalse(Utils.getAllInfo(context(), "registerToken").isEmpty());
        type(fourth, R.id.name, "小李");
        click(fourth, R.id.next);
        NewRegFifthActivity fifth = follow(fourth, NewRegFifthActivity.class);
        // The place list fills in asynchronously; the test waits for at least two entries before
        // tapping.
        android.view.ViewGroup places = fifth.findViewById(R.id.myTextView);
        idleUntil(() -> places.getChildCount() > 1);
        // The second entry only raises a toast; the first one finishes registration and opens
        // MainActivity.
        assertEquals("当前社区暂未开放，敬请期待",
                toastAfter(() -> places.getChildAt(1).findViewById(R.id.textView).performClick()));
        places.getChildAt(0).findViewById(R.id.textView).performClick();
        follow(fifth, MainActivity.class);
        assertEquals("小李", Utils.getToken(context()).getNickname());
    }

    @Test
    public void registerTheOldWay() {
        RegFirstActivity first = start(RegFirstActivity.class);
        // A five-digit number is refused with a toast before any code is requested.
        type(first, R.id.num, "12345");
        assertEquals("请输入正确的手机号", toastAfter(() -> click(first, R.id.sendMs)));
        type(first, R.id.num, "13800000004");
        click(first, R.id.sendMs);
        RegisterSecondActivity second = follow(first, RegisterSecondActivity.class);
        enterCode(second, server.smsCode("13800000004"));
        RegisterThirdAcitivity third = follow(second, RegisterThirdAcitivity.class);
        // The old flow shows a single password field, so neither the confirm button nor the
        // confirmation field is visible.
        assertFalse(third.findViewById(R.id.confirm).isShown() || third.findViewById(R.id.passConfirm).isShown());
        type(third, R.id.pass, "abcdef");
        click(third, R.id.register);
        // Registering here finishes the screen instead of starting a new one, so the test waits
        // for isFinishing rather than following an Intent.
        idleUntil(third::isFinishing);
        assertTrue(third.isFinishing());
        assertFalse(Utils.getAllInfo(context(), "UserToken").isEmpty());
        // Registration is expected to set threeSonFresh, which AppTest cleared before the test.
        assertTrue(MainActivity.threeSonFresh);
    }

    @Test
    public void resetForgottenPassword() {
        server.addUser("13800000005", "oldpass", "老王");
        MainLoginActivity login = start(MainLoginActivity.class);
        click(login, R.id.forget);
        ForgetFirstActivity first = follow(login, ForgetFirstActivity.class);
        type(first, R.id.num, "13800000005");
        click(first, R.id.sendMs);
        ForgetSecondActivity second = follow(first, ForgetSecondActivity.class);
        String code = server.smsCode("13800000005");
        // A wrong code guaranteed to differ from the real one: "0000", or "1111" when the real
        // code happens to be "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";
        String message = toastAfter(() -> enterCode(second, wrong));
        // Only that some toast appears is checked, not its text.
        assertFalse(message.isEmpty());
        enterCode(second, code);
        ForgetThirdActivity third = follow(second, ForgetThirdActivity.class);
        type(third, R.id.pass, "newpass");
        click(third, R.id.register);
        idleUntil(third::isFinishing);
        // Resetting the password stores a login that keeps the nickname the user was created with.
        assertEquals("老王", Utils.getToken(context()).getNickname());
        // The login screen stays open under the reset screens, so the same activity is used to log
        // in with the new password.
        assertFalse(login.isFinishing());
        type(login, R.id.num, "13800000005");
        type(login, R.id.pass, "newpass");
        click(login, R.id.loginBtn);
        follow(login, MainActivity.class);
    }

    /**
     * The input type a password field has once its eye toggle shows the text.
     */
    private static final int VISIBLE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    /**
     * Screens deep in a flow are started directly with the phone extra, since offline they cannot
     * be reached by walking the flow.
     */
    private static Intent withPhone(Class<?> type, String phone) {
        return new Intent(context(), type).putExtra("phone", phone);
    }

    /**
     * Expects the offline toast and that the most recent dialog, the step's loading dialog, is no
     * longer showing.
     */
    private static void saysOffline(Runnable step) {
        assertEquals("请检查网络", toastAfter(step));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineEachStepClosesItsDialogAndSaysSo() throws Exception {
        // A stored registration token lets the fifth step be opened directly; its places are
        // loaded while still online.
        Utils.setAllInfo(context(), "{\"code\":1,\"data\":{\"token\":\"t\"}}", "registerToken");
        NewRegFifthActivity fifth = start(NewRegFifthActivity.class);
        android.view.ViewGroup places = fifth.findViewById(R.id.myTextView);
        idleUntil(() -> places.getChildCount() > 0);
        offline();
        saysOffline(() -> places.getChildAt(0).findViewById(R.id.textView).performClick());
        // Starting the fifth step again while offline fails its own place request and shows the
        // same toast.
        saysOffline(() -> start(NewRegFifthActivity.class));

        NewRegFirstActivity newFirst = start(NewRegFirstActivity.class);
        type(newFirst, R.id.num, "13800000010");
        saysOffline(() -> click(newFirst, R.id.sendMs));
        NewRegisterThirdAcitivity newThird = start(NewRegisterThirdAcitivity.class, withPhone(NewRegisterThirdAcitivity.class, "13800000010"));
        type(newThird, R.id.pass, "123456");
        type(newThird, R.id.passConfirm, "123456");
        saysOffline(() -> click(newThird, R.id.confirm));

        RegFirstActivity first = start(RegFirstActivity.class);
        type(first, R.id.num, "13800000011");
        saysOffline(() -> click(first, R.id.sendMs));
        RegisterSecondActivity second = start(RegisterSecondActivity.class, withPhone(RegisterSecondActivity.class, "13800000011"));
        saysOffline(() -> enterCode(second, "1234"));
        // The resend tap is made with the countdown reset to 59.
        saysOffline(() -> {
            RegisterSecondActivity.secondsLeft = 59;
            click(second, R.id.msSecond);
        });
        RegisterThirdAcitivity third = start(RegisterThirdAcitivity.class, withPhone(RegisterThirdAcitivity.class, "13800000011"));
        type(third, R.id.pass, "abcdef");
        saysOffline(() -> click(third, R.id.register));

        ForgetFirstActivity forgetFirst = start(ForgetFirstActivity.class);
        type(forgetFirst, R.id.num, "13800000012");
        saysOffline(() -> {
            click(forgetFirst, R.id.sendMs);
            // Any toast raised during the click itself is dropped, so the one awaited is the one
            // that follows the failed request.
            ShadowToast.reset();
        });
        ForgetSecondActivity forgetSecond = start(ForgetSecondActivity.class, withPhone(ForgetSecondActivity.class, "13800000012"));
        saysOffline(() -> enterCode(forgetSecond, "1234"));
        ForgetThirdActivity forgetThird = start(ForgetThirdActivity.class, withPhone(ForgetThirdActivity.class, "13800000012"));
        type(forgetThird, R.id.pass, "newpass");
        saysOffline(() -> click(forgetThird, R.id.register));
    }

    @Test
    public void anotherNumberDuringTheCountdownGetsItsOwnCode() {
        RegFirstActivity first = start(RegFirstActivity.class);
        type(first, R.id.num, "13800000013");
        click(first, R.id.sendMs);
        RegisterSecondActivity second = follow(first, RegisterSecondActivity.class);
        // Waits until the countdown has ticked off 59, so the number is changed while the
        // countdown is still running.
        idleUntil(() -> RegisterSecondActivity.secondsLeft != 59);
        click(second, R.id.myFinish);
        first = follow(second, RegFirstActivity.class);
        type(first, R.id.num, "13800000014");
        click(first, R.id.sendMs);
        second = follow(first, RegisterSecondActivity.class);
        // The second number gets a code of its own even though the first number's countdown has
        // not ended.
        assertNotNull(server.smsCode("13800000014"));
        enterCode(second, server.smsCode("13800000014"));
        follow(second, RegisterThirdAcitivity.class);

        NewRegFirstActivity newFirst = start(NewRegFirstActivity.class);
        type(newFirst, R.id.num, "13800000015");
        click(newFirst, R.id.sendMs);
        NewRegisterSecondActivity newSecond = follow(newFirst, NewRegisterSecondActivity.class);
        idleUntil(() -> NewRegisterSecondActivity.secondsLeft != 59);
        click(newSecond, R.id.myFinish);
        newFirst = follow(newSecond, NewRegFirstActivity.class);
        type(newFirst, R.id.num, "13800000016");
        click(newFirst, R.id.sendMs);
        newSecond = follow(newFirst, NewRegisterSecondActivity.class);
        assertNotNull(server.smsCode("13800000016"));
        enterCode(newSecond, server.smsCode("13800000016"));
        follow(newSecond, NewRegisterThirdAcitivity.class);
    }

    @Test
    public void passwordTogglesShowTheirOwnField() {
        NewRegisterThirdAcitivity newThird = start(NewRegisterThirdAcitivity.class);
        EditText pass = newThird.findViewById(R.id.pass);
        EditText confirm = newThird.findViewById(R.id.passConfirm);
        // Each eye toggle changes only its own field: the confirmation toggle leaves the first
        // password hidden.
        click(newThird, R.id.passVisConfirm);
        assertEquals(VISIBLE, confirm.getInputType());
        assertNotEquals(VISIBLE, pass.getInputType());
        click(newThird, R.id.passVis);
        assertEquals(VISIBLE, pass.getInputType());

        RegisterThirdAcitivity third = start(RegisterThirdAcitivity.class);
        click(third, R.id.passVis);
        assertEquals(VISIBLE, ((EditText) third.findViewById(R.id.pass)).getInputType());
        ForgetThirdActivity forgetThird = start(ForgetThirdActivity.class);
        click(forgetThird, R.id.passVis);
        assertEquals(VISIBLE, ((EditText) forgetThird.findViewById(R.id.pass)).getInputType());
    }

    @Test
    public void resetCountdownGoesOnAfterLeavingMidway() {
        Intent intent = withPhone(ForgetSecondActivity.class, "13800000017");
        // First screen is set up, left running for three seconds, then destroyed part-way through
        // its countdown.
        ActivityController<ForgetSecondActivity> left = Robolectric.buildActivity(ForgetSecondActivity.class, intent).setup();
        settle();
        left.pause().stop().destroy();
        // A fresh screen for the same phone reads the label once and again after three seconds; a
        // changed label shows the countdown still running.
        TextView label = start(ForgetSecondActivity.class, intent).findViewById(R.id.msSecond);
        String shown = label.getText().toString();
        settle();
        assertNotEquals(shown, label.getText().toString());
    }
}
