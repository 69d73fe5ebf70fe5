package com.caltenix.cum.liuchixiang.others.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoji keys such as "[微笑]" in a text as their images (assets/emoji/NAME.png).
 */
public class MoonUtil {
    /** Each emoji key and the name of its image, in picker order. */
    static final String[][] EMOJI = {
            {"[微笑]", "smile"}, {"[大笑]", "laugh"}, {"[害羞]", "shy"}, {"[流泪]", "cry"},
            {"[生气]", "angry"}, {"[惊讶]", "surprise"}, {"[点赞]", "good"}, {"[爱心]", "heart"},
    };
    private static final Pattern KEY = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static final Map<String, Bitmap> BITMAPS = new HashMap<>();

    /**
     * Replaces the known emoji keys in text with images and sets the result on textView. An
     * EditText keeps its text and cursor; only its image spans are renewed. The images are the text
     * height enlarged by scale (0.35 gives 1.35 times the text size); align is an ImageSpan
     * alignment (0 = bottom).
     */
    public static void identifyFaceExpressionAndTags(Context context, View textView, String text, int align, float scale) {
        if (!(textView instanceof TextView) || text == null) {
            return;
        }
        TextView view = (TextView) textView;
        int size = Math.round(view.getTextSize() * (1 + scale));
        if (view instanceof EditText) {
            Editable editable = ((EditText) view).getText();
            for (ImageSpan span : editable.getSpans(0, editable.length(), ImageSpan.class)) {
                editable.removeSpan(span);
            }
            addSpans(context, editable, align, size);
        } else {
            SpannableString spannable = new SpannableString(text);
            addSpans(context, spannable, align, size);
            view.setText(spannable);
        }
    }

    private static void addSpans(Context context, Spannable text, int align, int size) {
        Matcher m = KEY.matcher(text);
        while (m.find()) {
            Drawable d = getEmojiDrawable(context, m.group(), size);
            if (d != null) {
                text.setSpan(new ImageSpan(d, align), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The image of an emoji key at size x size pixels, or null for an unknown key. */
    static Drawable getEmojiDrawable(Context context, String key, int size) {
        for (String[] e : EMOJI) {
            if (e[0].equals(key)) {
                Bitmap bitmap = loadAsset(context, "emoji/" + e[1] + ".png");
                if (bitmap == null) {
                    return null;
                }
                Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                d.setBounds(0, 0, size, size);
                return d;
            }
        }
        return null;
    }

    /** A picture from the app's assets, decoded once; null when missing. */
    static Bitmap loadAsset(Context context, String path) {
        synchronized (BITMAPS) {
            if (!BITMAPS.containsKey(path)) {
                Bitmap bitmap = null;
                try (InputStream in = context.getAssets().open(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // a missing picture leaves the key as text
                }
                BITMAPS.put(path, bitmap);
            }
            return BITMAPS.get(path);
        }
    }
}
