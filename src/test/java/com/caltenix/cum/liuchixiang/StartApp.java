package com.caltenix.cum.liuchixiang;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.WelcomeActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;

import org.junit.Test;

/**
 * The README's start command (mvn test -Dtest=StartApp): Robolectric launches the launcher activity with the
 * real MyApplication against the replacement server, and prints what each screen shows as a user goes from the
 * intro pages through the login screen to the main screen.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Activity welcome = show(start(WelcomeActivity.class));
        ((ViewPager) welcome.findViewById(R.id.viewpager_welcome)).setCurrentItem(3); // swipes to the last page
        click(show(welcome), R.id.btn__enter);
        Activity login = show(follow(welcome, MainLoginActivity.class));
        server.addUser("13900000000", "123456", "村民");
        type(login, R.id.num, "13900000000");
        type(login, R.id.pass, "123456");
        click(login, R.id.loginBtn);
        show(follow(login, MainActivity.class));
    }

    private static Activity show(Activity activity) {
        settle(); // lets the pictures and the replies come in
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  [picture]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
