/*
 * Shows a single image, named by the "img" extra, in a zoomable SubsamplingScaleImageView. Strings
 * containing "http" are fetched by Glide as a file at original size, renamed with a ".jpg" suffix,
 * and shown from the new path; anything else is passed to the view as a uri. On a failed download
 * the view shows the failed-image drawable. getAppCacheDir gives the external cache path, or a
 * folder named after the package under external storage.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.caltenix.cum.liuchixiang.R;

import java.io.File;
import java.io.IOException;

public class ImageLookAcitivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_look_acitivity);
        Intent intent = getIntent();
        String img = intent.getStringExtra("img");
        SubsamplingScaleImageView imageView = findViewById(R.id.img);
        if(img.contains("http")){
            downLoadImageNew(img,imageView);
        }else {
            imageView.setImage(ImageSource.uri(img));
        }
    }
    public void click(View v){
        int id = v.getId();
        if(id== R.id.finish){
            finish();
        }
    }
    private void downLoadImageNew(String imgUrl, final SubsamplingScaleImageView imageView) {
        RequestOptions options = new RequestOptions()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(this)
                .asFile()
                .load(imgUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<File> target, boolean b) {
                        imageView.setImage(ImageSource.resource(R.drawable.nim_default_img_failed));
                        // Returning false leaves the failure unhandled here, so Glide still passes
                        // it on to the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File file, Object o, Target<File> target, DataSource dataSource, boolean b) {
                        // Returning false lets Glide pass the file on to the SimpleTarget below.
                        return false;
                    }
                })
                .apply(options)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        // The downloaded file is moved to its own path plus ".jpg", so a path p
                        // becomes p.jpg, and the view is then pointed at that new path.
                        File jpgPic = new File(resource.getPath() + ".jpg");
                        resource.renameTo(jpgPic);
                        imageView.setImage(ImageSource.uri(jpgPic.getPath()));
                    }
                });
    }
    /**
     * Resolves the canonical path of the external cache dir. If that dir is null, cannot be
     * resolved, or gives an empty path, it falls back to the external storage root followed by "/"
     * and the package name.
     */
    public String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            // SD卡应用扩展存储区(APP卸载后，该目录下被清除，用户也可以在设置界面中手动清除)
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This also covers the case where the IOException was caught and storageRootPath is still
        // null.
        if (TextUtils.isEmpty(storageRootPath)) {
            // 外部缓存目录不可用时，退回到SD卡根目录下以包名命名的目录
            storageRootPath = Environment.getExternalStorageDirectory() + "/" + getPackageName();
        }
        return storageRootPath;
    }
}
