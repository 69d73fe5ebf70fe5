/*
 * Collects the profile for the fourth registration step and passes it on. Tapping the avatar asks
 * for storage access if needed, then opens the gallery. The picked picture is shown at once and
 * uploaded on an io thread, and a successful reply stores its URL in iconUrl. The sex buttons set
 * sex and recolour both labels, and next checks the nickname before starting the community step.
 * Next does not wait for an upload: it sends whatever iconUrl holds at that moment.
 */
package com.caltenix.cum.liuchixiang.activity.NewRegisterAct;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.PhotoUtils;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Fourth registration step: nickname, sex ("1" man, "2" woman) and an avatar picked from the
 * gallery and uploaded at once (its URL becomes "icon"). The community step gets them as the
 * extras "name", "sex" and "icon".
 */
public class NewRegFourthAcitivity extends BaseActivity {
    /**
     * Request code for the gallery pick; onActivityResult acts only on this code.
     */
    private static final int RESULT_LOAD_IMAGE = 2;
    private EditText name;
    private TextView man, woman;
    private ImageView icon;
    /**
     * Defaults to "1", so a user who never taps a sex button registers as man.
     */
    private String sex = "1";
    /**
     * Stays "" until an upload succeeds; a later failed upload leaves the earlier value in place.
     */
    private String iconUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reg_fourth);
        name = findViewById(R.id.name);
        man = findViewById(R.id.man);
        woman = findViewById(R.id.woman);
        icon = findViewById(R.id.icon);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.icon:
                // Without storage access the picker is not opened here; onRequestPermissionsResult
                // opens it once the user grants access to request 1.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    PhotoUtils.openPic(this, RESULT_LOAD_IMAGE);
                }
                break;
            case R.id.man:
            case R.id.woman:
                // Any id other than man gives "2", and only man and woman reach this branch; both
                // labels are recoloured so exactly one of them shows blue.
                sex = view.getId() == R.id.man ? "1" : "2";
                man.setTextColor(ContextCompat.getColor(this, sex.equals("1") ? R.color.normalBlue : R.color.normal157));
                woman.setTextColor(ContextCompat.getColor(this, sex.equals("2") ? R.color.normalBlue : R.color.normal157));
                break;
            case R.id.next:
                // The nickname is trimmed for both the check and the extra, so a name made only of
                // spaces is refused.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, NewRegFifthActivity.class);
                    intent.putExtra("name", name.getText().toString().trim());
                    intent.putExtra("sex", sex);
                    intent.putExtra("icon", iconUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read and the request code is not checked; an empty array, as
        // from a cancelled request, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PhotoUtils.openPic(this, RESULT_LOAD_IMAGE);
        } else {
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a reply without a URI is ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = PhotoUtils.getPath(this, data.getData());
            // A URI that yields no file path is dropped: there is no preview and no upload.
            if (path != null) {
                // The preview is loaded from the content URI, while the upload reads the file at
                // the resolved path.
                Utils.loadImgUri(data.getData().toString(), icon);
                upLoadPicture(new File(path));
            }
        }
    }

    /**
     * Uploads the avatar; the URL in the reply is what the profile will carry.
     */
    @SuppressLint("CheckResult")
    public void upLoadPicture(final File file) {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    // Any failure, including one while reading the body, emits "s" instead; Gson
                    // cannot parse that into UploadFeel, so it ends in the failure toast.
                    e.onNext(new OkHttp().uploadPicture(file).body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    UploadFeel uploadFeel = new Gson().fromJson(s, UploadFeel.class);
                    // Only code 1 keeps the URL; any other code falls through to the toast, as a
                    // parse error does.
                    if (uploadFeel.getCode() == 1) {
                        iconUrl = uploadFeel.getData();
                        return;
                    }
                } catch (Exception ignored) {
                }
                Toast.makeText(NewRegFourthAcitivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
