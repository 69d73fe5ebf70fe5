/*
 * Two parallel lists, images and originalIndexes, shrink together, so each picture still shown
 * knows its index in the caller's list. A delete moves that index into the static listDelete.
 * finish picks the result code from listDelete and images, so callers read listDelete once the
 * result arrives. listDelete is cleared in onCreate, so opening another viewer discards the
 * previous one's deletions.
 */
package com.caltenix.cum.liuchixiang.others.SelectImageView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen pager over a list of pictures (urls or local paths). With the extra "type" = 1 it
 * only shows them; otherwise the top bar's delete button removes the current picture. The
 * indexes removed (positions in the list passed in, ascending) are left in listDelete, and the
 * result code tells the caller whether all, some or none were removed.
 */
public class ViewImageActivity extends AppCompatActivity {

    /**
     * Result codes sit above RESULT_FIRST_USER, so they cannot collide with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int REMOVE_ALLPOSTION = Activity.RESULT_FIRST_USER + 1;
    public static final int REMOVE_PARTPOSTION = Activity.RESULT_FIRST_USER + 2;
    public static final int REMOVE_NONEPOSTION = Activity.RESULT_FIRST_USER + 3;

    /** Indexes (into the list passed in) of the pictures deleted in this session, ascending. */
    public static List<Integer> listDelete = new ArrayList<>();

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_POSITION = "initPosition";
    private static final String EXTRA_THEME_COLOR = "themeColor";
    private static final String EXTRA_SHOW_TOP_BAR = "showTopBar";

    /** Pictures still shown, and for each its index in the list passed in. */
    private final List<String> images = new ArrayList<>();
    /**
     * Always the same length as images; entry i is the caller's index for images.get(i).
     */
    private final List<Integer> originalIndexes = new ArrayList<>();
    private ViewPager pager;
    private TextView indicator;
    private ImagePagerAdapter adapter;

    public static class IntentBuilder {
        /**
         * images() copies the caller's list and turns null into an empty one, so later changes to
         * that list do not reach the intent.
         */
        private ArrayList<String> images = new ArrayList<>();
        private int initPosition;
        private int themeColor;
        private boolean showTopBar = true;

        public IntentBuilder images(List<String> images) {
            this.images = images == null ? new ArrayList<String>() : new ArrayList<>(images);
            return this;
        }

        public IntentBuilder initPosition(int initPosition) {
            this.initPosition = initPosition;
            return this;
        }

        public IntentBuilder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public IntentBuilder showTopBar(boolean showTopBar) {
            this.showTopBar = showTopBar;
            return this;
        }

        /**
         * No "type" extra is written here, so a viewer started only from this intent shows the
         * delete button.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(context, ViewImageActivity.class);
            intent.putStringArrayListExtra(EXTRA_IMAGES, images);
            intent.putExtra(EXTRA_POSITION, initPosition);
            intent.putExtra(EXTRA_THEME_COLOR, themeColor);
            intent.putExtra(EXTRA_SHOW_TOP_BAR, showTopBar);
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        Intent intent = getIntent();
        // Cleared first so deletions from an earlier viewing are not reported again.
        listDelete.clear();
        ArrayList<String> list = intent.getStringArrayListExtra(EXTRA_IMAGES);
        if (list != null) {
            // Three pictures give images [A, B, C] and originalIndexes [0, 1, 2].
            for (int i = 0; i < list.size(); i++) {
                images.add(list.get(i));
                originalIndexes.add(i);
            }
        }

        View topBar = findViewById(R.id.viewImageTopBar);
        // build always puts the color, so a builder-made intent always recolors the bar. If
        // themeColor was never set, it uses 0, which is fully transparent.
        if (intent.hasExtra(EXTRA_THEME_COLOR)) {
            topBar.setBackgroundColor(intent.getIntExtra(EXTRA_THEME_COLOR, 0));
        }
        topBar.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_TOP_BAR, true) ? View.VISIBLE : View.GONE);
        indicator = findViewById(R.id.viewImageIndicator);
        findViewById(R.id.viewImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View delete = findViewById(R.id.viewImageDelete);
        // Any value other than 1, including a missing extra, keeps delete active.
        if (intent.getIntExtra("type", 0) == 1) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        }

        pager = findViewById(R.id.viewImagePager);
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        // An out-of-range start position is ignored, and the pager stays on the first page.
        if (position >= 0 && position < images.size()) pager.setCurrentItem(position, false);
        // Called directly because staying on the first page fires no onPageSelected.
        updateIndicator();
    }

    /** Removes the picture on screen; closes the viewer when none is left. */
    private void deleteCurrent() {
        // Example: with the caller's list [A, B, C, D], deleting B at position 1 gives listDelete
        // [1], images [A, C, D] and originalIndexes [0, 2, 3]. Deleting D next, now at position 2,
        // adds 3.
        int position = pager.getCurrentItem();
        if (position < 0 || position >= images.size()) return;
        listDelete.add(originalIndexes.remove(position));
        // Sorting keeps the order ascending when deletions happen out of order: deleting C and
        // then A records [2, 0], which becomes [0, 2].
        Collections.sort(listDelete);
        images.remove(position);
        // Removing the last picture closes at once, and finish then reports REMOVE_ALLPOSTION.
        if (images.isEmpty()) {
            finish();
            return;
        }
        // A delete that keeps the same current index fires no page change, so the counter is
        // refreshed here.
        adapter.notifyDataSetChanged();
        updateIndicator();
    }

    private void updateIndicator() {
        // The counter is one-based; the second of five pictures shows "2/5".
        indicator.setText(images.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + images.size());
    }

    @Override
    public void finish() {
        // The order of checks matters. A viewer opened with no pictures deletes nothing and so
        // reports REMOVE_NONEPOSTION, not ALL.
        if (listDelete.isEmpty()) {
            setResult(REMOVE_NONEPOSTION);
        } else if (images.isEmpty()) {
            setResult(REMOVE_ALLPOSTION);
        } else {
            setResult(REMOVE_PARTPOSTION);
        }
        // Activity's default back handling calls finish, so the back arrow, system back and the
        // last delete all set a result here.
        super.finish();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView; destroyItem removes it, and nothing is recycled.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String image = images.get(position);
            // Local paths need the file scheme for the image loader.
            String uri = image != null && image.startsWith("/") ? "file://" + image : image;
            ImageLoader.getInstance().displayImage(uri, imageView);
            // The page fills the pager, and FIT_CENTER keeps the whole picture visible.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, since isViewFromObject
            // compares them directly.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a delete, so every picture lands on its new position.
            return POSITION_NONE;
        }
    }
}
