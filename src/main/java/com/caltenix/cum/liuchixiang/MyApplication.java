package com.caltenix.cum.liuchixiang;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.caltenix.cum.liuchixiang.model.YxModel.CustomAttachParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * The application: holds the app context for the static helpers, sets up Universal Image Loader
 * and registers the IM custom attachment parser.
 */
public class MyApplication extends Application {

    private static Context context;

    /**
     * True while a logout caused by an invalid token is pending, so that it runs only once.
     */
    public static boolean refresh;

    /** Plain network images: cached in memory and on disk. */
    public static DisplayImageOptions options;

    /** Full-size pictures (intro pages, banners, home art), with a fail image. */
    public static DisplayImageOptions optionsPicture;

    /** Avatars: the default avatar for an empty or failed one. */
    public static DisplayImageOptions optionsAva;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsPicture = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.nim_default_img_failed)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsAva = new DisplayImageOptions.Builder().cloneFrom(options)
                .showImageForEmptyUri(R.drawable.example).showImageOnFail(R.drawable.example).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)))
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    /**
     * The app's cache directory (external when mounted, else internal), without a trailing
     * separator: callers append "/" and the file name.
     */
    public static String getAppCacheDir(Context ctx) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalCacheDir();
        }
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context ctx, float pxValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
