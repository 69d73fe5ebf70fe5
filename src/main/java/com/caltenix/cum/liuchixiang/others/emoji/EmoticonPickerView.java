/*
 * Builds an emoji panel, with an optional sticker strip read from assets, in code on the first
 * show call, and sends taps to an IEmoticonSelectedListener. show creates the emoji grid, the
 * sticker strip if enabled and a bottom tab row only once, then returns to the emoji page through
 * select. select is the single place that swaps page visibility, tab highlight and, through the
 * TalkDetailActView, the send button. withSticker is read only on the first show, so later changes
 * have no effect.
 */
package com.caltenix.cum.liuchixiang.others.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.view.TalkDetailActView;

import java.io.IOException;

/**
 * The emoji panel of the chat input: a grid of emoji with a delete key and, with
 * setWithSticker(true), a sticker page from assets/sticker/CATEGORY/NAME.png. Tabs at the bottom
 * switch the pages; the send button shows only on the emoji page (stickers are sent on a tap).
 */
public class EmoticonPickerView extends LinearLayout {
    /**
     * Passed to onEmojiSelected in place of an emoji key when the delete cell is tapped.
     */
    public static final String DELETE_KEY = "/DEL";
    private static final int COLUMNS = 5;
    /**
     * Background of the tab whose page is showing; the other tab is white.
     */
    private static final int TAB_SELECTED = Color.parseColor("#E0E0E0");

    /**
     * Replaced on each show; the click handlers read this field at tap time, so they reach the
     * newest listener.
     */
    private IEmoticonSelectedListener listener;
    private TalkDetailActView mView;
    private boolean withSticker;
    private View emojiPage, stickerPage;
    private TextView emojiTab, stickerTab;

    public EmoticonPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setWithSticker(boolean withSticker) {
        this.withSticker = withSticker;
    }

    /** Builds the pages (once) and sends the taps to listener. */
    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        // emojiPage doubles as the built-once flag; a later show only swaps the listener and
        // resets the page.
        if (emojiPage == null) {
            setBackgroundColor(Color.WHITE);
            emojiPage = buildEmojiPage();
            addView(emojiPage);
            LinearLayout tabs = new LinearLayout(getContext());
            // The emoji tab must be added first: addTab makes any tab added to a non-empty row
            // select the sticker page.
            emojiTab = addTab(tabs, "表情");
            if (withSticker) {
                stickerPage = buildStickerPage();
                addView(stickerPage);
                stickerTab = addTab(tabs, "贴图");
            }
            // Added after the pages, so the tab row sits at the bottom of this vertical layout.
            addView(tabs);
        }
        // Every show opens on the emoji page and so also makes the send button visible.
        select(false);
    }

    /** The chat screen whose send button follows the page shown. */
    public void setmView(TalkDetailActView mView) {
        this.mView = mView;
    }

    private void select(boolean sticker) {
        // Without a sticker page only the emoji side changes.
        emojiPage.setVisibility(sticker ? GONE : VISIBLE);
        emojiTab.setBackgroundColor(sticker ? Color.WHITE : TAB_SELECTED);
        if (stickerPage != null) {
            stickerPage.setVisibility(sticker ? VISIBLE : GONE);
            stickerTab.setBackgroundColor(sticker ? TAB_SELECTED : Color.WHITE);
        }
        if (mView != null) {
            // The send button goes with typed emoji, so it is hidden while stickers show.
            mView.setSendEmojiBtn(sticker ? GONE : VISIBLE);
        }
    }

    private TextView addTab(LinearLayout tabs, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextColor(Color.DKGRAY);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(16), dp(8), dp(16), dp(8));
        // The first tab added selects the emoji page; any later one selects the sticker page.
        final boolean sticker = tabs.getChildCount() > 0;
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(sticker);
            }
        });
        tabs.addView(tab);
        return tab;
    }

    private View buildEmojiPage() {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        // Each entry e gives the key in e[0], sent to the listener and used as the content
        // description, and the asset file name in e[1].
        for (String[] e : MoonUtil.EMOJI) {
            ImageView cell = cell();
            cell.setImageBitmap(MoonUtil.loadAsset(getContext(), "emoji/" + e[1] + ".png"));
            cell.setContentDescription(e[0]);
            final String key = e[0];
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmojiSelected(key);
                    }
                }
            });
            grid.addView(cell);
        }
        // The delete cell comes after all the emoji, in the next free grid cell.
        TextView delete = new TextView(getContext());
        delete.setText("删除");
        delete.setTextColor(Color.DKGRAY);
        delete.setGravity(Gravity.CENTER);
        delete.setLayoutParams(new LayoutParams(dp(48), dp(48)));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiSelected(DELETE_KEY);
                }
            }
        });
        grid.addView(delete);
        return grid;
    }

    /** One cell per picture found under assets/sticker/, category by category. */
    private View buildStickerPage() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        try {
            // Each entry under sticker is normally a category folder, which is listed again for
            // its files.
            for (String entry : getContext().getAssets().list("sticker")) {
                String[] files = getContext().getAssets().list("sticker/" + entry);
                // a host that lists the whole tree gives "category/file" entries with nothing below
                for (String path : files.length == 0 ? new String[]{entry} : prefixed(entry, files)) {
                    // Paths with no folder part or not ending in .png are skipped, such as a loose
                    // file directly under sticker.
                    int slash = path.indexOf('/');
                    if (slash < 0 || !path.endsWith(".png")) {
                        continue;
                    }
                    final String category = path.substring(0, slash);
                    // Category and name come from the path: cat/smile.png gives category cat and
                    // name smile, which is what the listener receives.
                    final String name = path.substring(slash + 1, path.length() - 4);
                    ImageView cell = cell();
                    cell.setImageBitmap(MoonUtil.loadAsset(getContext(), "sticker/" + path));
                    cell.setContentDescription(name);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onStickerSelected(category, name);
                            }
                        }
                    });
                    row.addView(cell);
                }
            }
        } catch (IOException e) {
            // no stickers: the page stays empty
        }
        // All cells go in one row that scrolls sideways; an IOException part-way keeps the cells
        // already added.
        scroll.addView(row);
        return scroll;
    }

    private static String[] prefixed(String category, String[] files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Turns file names into category/file paths, matching the entries that a flat listing
            // gives.
            paths[i] = category + "/" + files[i];
        }
        return paths;
    }

    private ImageView cell() {
        ImageView cell = new ImageView(getContext());
        cell.setPadding(dp(8), dp(8), dp(8), dp(8));
        cell.setLayoutParams(new LayoutParams(dp(48), dp(48)));
        return cell;
    }

    private int dp(int value) {
        // Rounded rather than truncated: 8 dp at density 1.5 gives 12 px, and 48 dp at 2.625 gives
        // 126 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
