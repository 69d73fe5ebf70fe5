package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Static helpers: the saved login data and other values (all in the preferences file
 * "UserToken"), image loading through Universal Image Loader, and small view helpers.
 */
public class Utils {

    private static final String PREFS = "UserToken";
    private static final String FIRST_START = "FirstStart";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The value saved under key, or "" when there is none. */
    public static String getAllInfo(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** Saves value under key (value first). */
    public static void setAllInfo(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The data of the saved login reply ("UserToken"), or null when none is saved or it does not parse. */
    public static LoginToken.DataBean getToken(Context context) {
        String json = getAllInfo(context, "UserToken");
        if (json.isEmpty()) {
            return null;
        }
        try {
            LoginToken token = new Gson().fromJson(json, LoginToken.class);
            return token == null ? null : token.getData();
        } catch (Exception e) {
            return null;
        }
    }

    /** True once the intro pages have been shown. */
    public static boolean getFirstStart(Context context) {
        return prefs(context).getBoolean(FIRST_START, false);
    }

    public static void setFirstStart(Context context, boolean shown) {
        prefs(context).edit().putBoolean(FIRST_START, shown).apply();
    }

    /**
     * Narrows the tab indicator: every tab view gets the given left and right margins (dip), so
     * the indicator line is as wide as the space left between them.
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        if (tabs == null || tabs.getChildCount() == 0 || !(tabs.getChildAt(0) instanceof LinearLayout)) {
            return;
        }
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        int left = MyApplication.dip2px(leftDip);
        int right = MyApplication.dip2px(rightDip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            tab.setLayoutParams(params);
            tab.invalidate();
        }
    }

    private static final int[] AROUND_COLORS = {
            0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFE2574C, 0xFF9B59B6, 0xFF1ABC9C, 0xFF7F8C8D, 0xFFD35400
    };

    /**
     * Shows the mood type with this id: a solid colour mark per type in image and its label in
     * name; extra (may be null) gets the label too.
     */
    public static void setAroundsResources(ImageView image, TextView name, int id, TextView extra) {
        String label = "话题" + id;
        if (image != null) {
            image.setImageDrawable(new ColorDrawable(AROUND_COLORS[Math.abs(id) % AROUND_COLORS.length]));
        }
        if (name != null) {
            name.setText(label);
        }
        if (extra != null) {
            extra.setText(label);
        }
    }

    private static DisplayImageOptions round(int dip) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(MyApplication.dip2px(dip)))
                .build();
    }

    /** Local paths become file:// uris; urls and other uris are left as they are. */
    private static String uri(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.startsWith("/") ? "file://" + url : url;
    }

    /** Network image. An empty url clears the view. */
    public static void loadImg(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(uri(url), view, MyApplication.options);
    }

    /** Avatar image; an empty or failed one shows the default avatar. */
    public static void loadAva(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(uri(url), view, MyApplication.optionsAva);
    }

    /** A picked or taken picture, given as a uri string (content://, file://) or a path. */
    public static void loadImgUri(String uri, ImageView view) {
        loadImg(uri, view);
    }

    public static void loadImgRound5(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(uri(url), view, round(5));
    }

    public static void loadImgRound2(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(uri(url), view, round(2));
    }

    public static void loadImageRound2InfoNews(String url, ImageView view) {
        loadImgRound2(url, view);
    }

    /** Chat picture: a remote url, or the local uri or path of a picture being sent. */
    public static void loadP2PImg(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(uri(url), view, MyApplication.optionsPicture);
    }
}
