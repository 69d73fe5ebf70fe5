package com.caltenix.cum.liuchixiang;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The README's start command (mvn test -Dtest=StartApp): Robolectric launches the launcher activity with the
 * real MyApplication against the replacement server, and prints what the screen shows.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        Activity welcome = start(WelcomeActivity.class);
        idleUntil(() -> false); // lets the pictures load
        System.out.println("Screen: " + welcome.getClass().getSimpleName());
        print(welcome.getWindow().getDecorView());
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
