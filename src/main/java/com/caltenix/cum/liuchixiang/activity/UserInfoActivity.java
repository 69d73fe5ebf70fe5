/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and birthday. initUserInfo
 * fills the views and the fields sex, birth and iconUri from the login token JSON stored under
 * "UserToken". The name, sex and birthday dialogs change only those fields and views. Tapping the
 * avatar picks a gallery image, onActivityResult sends it to a system crop at 250x250, and
 * upLoadPicture uploads it and replaces iconUri with the server address. uploadInfo sends all four
 * values and, only on a reply code of 1, writes them back into the stored token before closing the
 * screen.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.PhotoUtils;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户的个人信息
 */

public class UserInfoActivity extends AppCompatActivity {
    private CircleImageView icon;
    private TextView sexText, name, birthdayTag, birthday;
    private ImageView birthdayArrow;

    int CAMERA_CAPTURE = 1;
    /**
     * Request code for the image pick started by choosePic or PhotoUtils.openPic, matched in
     * onActivityResult.
     */
    private int RESULT_LOAD_IMAGE = 2;              //从相册中选
    /**
     * Request code for the crop step; its result is read back from cropImageUri, not from the
     * returned intent.
     */
    final int CROP_PIC = 3;                         //剪裁
    /**
     * MediaStore row inserted by choosePic, used as the picked image when the pick result carries
     * no data uri.
     */
    private Uri fileUri;
    private Uri desUri;                             //剪裁后储存的url
    /**
     * Cache file "<cache>/2.jpg" that the crop activity writes into; set in onCreate before any
     * pick can start, and overwritten by each new crop.
     */
    private File fileCropUri;
    /**
     * File uri of fileCropUri, passed as the crop output and later decoded into the avatar bitmap.
     */
    private Uri cropImageUri;
    /**
     * Server address of the avatar: loaded from the token, replaced after a successful upload, and
     * sent by uploadInfo even when no new picture was picked.
     */
    private String iconUri = "";
    /**
     * 0 = undisclosed (保密), 1 = male (男), 2 = female (女); any other stored value is read as 0.
     */
    private int sex = 0;
    /**
     * Birthday in epoch milliseconds; 0 means unset, which shows the tag and arrow instead of a
     * date.
     */
    private long birth = 0;
    /**
     * Replaced by the stored token in initUserInfo; its data object is updated and re-saved after
     * a successful uploadInfo.
     */
    private LoginToken loginToken = new LoginToken();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        fileCropUri = new File(MyApplication.getAppCacheDir(this) + "/" + 2 + ".jpg");
        // initView must run first, because initUserInfo writes into the views it looks up.
        initView();
        initData();
    }

    public void initData() {
        initUserInfo();
    }

    public void initView() {
        icon = findViewById(R.id.icon);
        sexText = findViewById(R.id.sex);
        name = findViewById(R.id.name);
        birthdayTag = findViewById(R.id.birthdayTag);
        birthday = findViewById(R.id.birthday);
        birthdayArrow = findViewById(R.id.arrow);

        setReClick();
    }

    /**
     * Reads the stored token afresh on each call, so after a save it shows the values just
     * written. Any exception is swallowed and leaves the remaining views as they were. For
     * example, a non-numeric birthday makes Long.valueOf throw, so sex and the avatar are never
     * filled.
     */
    public void initUserInfo() {
        try {
            loginToken = new Gson().fromJson(Utils.getAllInfo(this, "UserToken"), LoginToken.class);
            name.setText(loginToken.getData().getNickname());
            if (!TextUtils.isEmpty(loginToken.getData().getBirthday())) {
                birth = Long.valueOf(loginToken.getData().getBirthday());
            } else {
                birth = 0;
            }
            if (birth == 0) {
                birthday.setVisibility(View.GONE);
                birthdayTag.setVisibility(View.VISIBLE);
                birthdayArrow.setVisibility(View.VISIBLE);
                birthday.setText("");
            } else {
                // The stored millis are shown as a zero-padded local date. For example,
                // 946684800000 (midnight 2000-01-01 UTC) shows as "2000/01/01" in a UTC zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                String d1 = format.format(new Date(birth));
                birthday.setText(d1);
                birthday.setVisibility(View.VISIBLE);
                birthdayTag.setVisibility(View.GONE);
                birthdayArrow.setVisibility(View.GONE);
            }
            // Values outside 0..2 reach default and are treated as undisclosed.
            switch (loginToken.getData().getSex()) {
                case 0:
                    sexText.setText("保密");
                    sex = 0;
                    break;
                case 1:
                    sexText.setText("男");
                    sex = 1;
                    break;
                case 2:
                    sexText.setText("女");
                    sex = 2;
                    break;
                default:
                    sex = 0;
                    sexText.setText("保密");
                    break;
            }
            iconUri = loginToken.getData().getUser_img();
            Utils.loadImg(iconUri, icon);
        } catch (Exception e) {

        }

    }

    public void setReClick() {
        // Before Android 6.0 storage permission is granted at install, so choosePic opens the
        // picker at once. On 6.0 and later, a missing permission is requested first, and
        // onRequestPermissionsResult calls choosePic when it is granted. If the permission is
        // already held, PhotoUtils.openPic starts the pick under RESULT_LOAD_IMAGE.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    choosePic();
                } else {
                    int storagePermission = ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        PhotoUtils.openPic(UserInfoActivity.this, RESULT_LOAD_IMAGE);
                    }
                }

            }
        });
    }

    //判断sdcard是否被挂载
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The else branch falls back to the MediaStore row created in choosePic. The crop source
        // is the path resolved from the chosen uri.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage;
            if (null != data && data.getData() != null) {
                // 调用文件管理器返回的URI与本地相册的不相同,所以直接用本地相册fileUri，其它用data.getData()
                selectedImage = data.getData();
            } else {
                selectedImage = fileUri;
            }
            // 将相册回调的uri转换成绝对路径

            cropImageUri = Uri.fromFile(fileCropUri);
            // PhotoUtils.getPath turns the picked content uri into a file path. Parsing that path
            // gives a uri whose getPath is the plain path again, which the FileProvider branch
            // needs.
            Uri uri = Uri.parse(PhotoUtils.getPath(this, selectedImage));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果在Android7.0以上,使用FileProvider获取Uri
                PhotoUtils.cropImageUri(this, FileProvider.getUriForFile(this, "com.donkor.demo.takephoto.fileprovider",
                        new File(uri.getPath())), cropImageUri, 1, 1, 250, 250, CROP_PIC);
            } else {
                PhotoUtils.cropImageUri(this, uri, cropImageUri, 1, 1, 250, 250, CROP_PIC);
            }

        } else if (requestCode == CROP_PIC && resultCode == RESULT_OK) {
            Bitmap bit = getBitmapFromUri(cropImageUri, this);
            icon.setImageBitmap(bit);
            upLoadPicture(bit, 1);
        }
    }

    /**
     * 将uri转换成bitmap
     *
     * @param uri        uri
     * @param context 上下文
     * @return 转换成功的bitmap
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 剪裁图片
     */
    public void cropImageUri(Activity activity, Uri uri, Uri outUri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);// 输出图片大小
        intent.putExtra("outputY", 250);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", outUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Layout onClick handler for the rows; a view id with no case does nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.reName:
                dialogNameSelect(this);
                break;
            case R.id.reSex:
                // The sex dialog opens only while sex is 0. Once a non-zero value has been loaded
                // or picked, the row stops responding. The toast warns of this before the choice
                // is made.
                if (sex == 0) {
                    Toast.makeText(this, "性别选择后不可更改", Toast.LENGTH_SHORT).show();
                    dialogSexSelect(this);
                }
                break;
            case R.id.reBirthday:
                dialogBirthday(this);
                break;
            case R.id.upload:
                uploadInfo();
                break;
        }
    }

    // 延迟打开相册选择图片
    private void choosePic() {
        // The Handler posts to the calling thread's looper, here the UI thread, so the pick starts
        // 200 ms later on that thread. An empty MediaStore row titled "1" is inserted and passed
        // as EXTRA_OUTPUT, and its uri becomes the fallback in onActivityResult.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "1");
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                UserInfoActivity.this.startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
        }, 200);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Neither the request code nor any result after the first is checked. A grant opens the
        // picker through choosePic. A denial, or the empty array from a cancelled request, shows
        // the toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePic();
        } else {
            // Permission Denied
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @SuppressLint("CheckResult")
    public void uploadInfo() {
        // The loading dialog is closed in accept whatever reply arrives.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "保存中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okhttp = new OkHttp();
                try {
                    // sex and birth are sent as decimal strings, e.g. "1" and "0" when no birthday
                    // is set. On any failure "s" is emitted, which accept cannot parse, so it
                    // closes the dialog and shows the failure toast.
                    e.onNext(okhttp.upLoadInfo(loginToken.getData().getToken(), iconUri, name.getText().toString(), sex + "", birth + "").body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (loadingDialog != null) {
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        Gson gson = new Gson();
                        try {
                            ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                            // Only code 1 counts as saved. The edited values then go into the
                            // token, the JSON is stored back under "UserToken", and initUserInfo
                            // reloads the views from it. A reply that parses but carries another
                            // code shows no toast.
                            if (validateInfo.getCode() == 1) {
                                loginToken.getData().setNickname(name.getText().toString());
                                loginToken.getData().setUser_img(iconUri);
                                loginToken.getData().setSex(sex);
                                loginToken.getData().setBirthday(birth + "");
                                Utils.setAllInfo(UserInfoActivity.this, gson.toJson(loginToken), "UserToken");
                                Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                initUserInfo();
                            }
                        } catch (Exception e) {
                            Toast.makeText(UserInfoActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                        // This runs after success, failure or any other code, so the screen closes
                        // once any reply arrives.
                        finish();
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void upLoadPicture(final Bitmap bmp, final int position) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okhttp = new OkHttp();
                try {
                    // zipBitmap returns null on an IOException while writing the file. Any
                    // failure here, a null bitmap included, emits "s", which accept cannot parse.
                    e.onNext(okhttp.uploadPicture(zipBitmap(bmp, position)).body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        try {
                            UploadFeel uploadFeel = gson.fromJson(s, UploadFeel.class);
                            // Replaces iconUri with the address the server returned. If the upload
                            // fails, the previous iconUri is kept and shown again.
                            if (uploadFeel.getCode() == 1) {
                                // The new address is held in memory only. The stored token
                                // receives it when uploadInfo next succeeds.
                                iconUri = uploadFeel.getData();
                                return;
                            }
                        } catch (Exception e) {
                        }
                        // Reached on a parse failure or a code other than 1. It reloads the old
                        // avatar over the cropped bitmap already shown.
                        Utils.loadImg(iconUri, icon);
                        Toast.makeText(UserInfoActivity.this, "头像上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes the bitmap as JPEG at full quality to "<cache>/<position>.png", so position 1 gives
     * "1.png". Compressor then makes a smaller copy, and that copy's file is returned. An
     * IOException yields null.
     */
    public File zipBitmap(Bitmap bitmap, int position) {
        File f = null;
        String s = MyApplication.getAppCacheDir(this) + "/" + position + ".png";
        try {
            f = new File(s);
            int quality = 100;
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(f));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);  //先按原清晰度压缩
            stream.flush();
            stream.close();
            return new Compressor(this).compressToFile(f);
        } catch (IOException e) {
            return null;
        }
    }

    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 250);
            cropIntent.putExtra("outputY", 250);
            cropIntent.putExtra("outputFormat", "JPG");
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, CROP_PIC);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * The picker opens on today's date. DatePicker months are zero-based, hence month + 1. Picking
     * 5 March 2000 gives month 2, shows "2000/3/5" and sets birth to local midnight of that day.
     * Unlike the format in initUserInfo, the shown text is not zero-padded.
     */
    public void dialogBirthday(Context context) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthdayTag.setVisibility(View.GONE);
                birthdayArrow.setVisibility(View.GONE);
                birthday.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                birthday.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    Date date = format.parse(year + "/" + (month + 1) + "/" + dayOfMonth);
                    birth = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Edits only the name view; the nickname reaches the server and the token through uploadInfo,
     * which reads name's text.
     */
    public Dialog dialogNameSelect(Context context) {
        final Dialog loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_name_select, null);// 得到加载view
        final EditText nickName = v.findViewById(R.id.nickName);
        TextView confirm = v.findViewById(R.id.confirm);
        TextView cancel = v.findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String names = nickName.getText().toString();
                // Accepts 2 to 10 characters inclusive. "ab" passes, while "a" or an empty field
                // keeps the dialog open and shows the toast.
                if (TextUtils.isEmpty(names) || names.length() < 2 || names.length() > 10) {
                    Toast.makeText(UserInfoActivity.this, "请输入二到十位昵称", Toast.LENGTH_SHORT).show();
                } else {
                    name.setText(names);
                    loadingDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(true);// 点击屏幕外Dialog消失
        loadingDialog.setContentView(v);// 设置布局

        // Window attributes make the dialog span the full width, centred; dialogSexSelect uses the
        // same setup anchored to the bottom.
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();

        return loadingDialog;
    }

    /**
     * Each option sets sex and its label, then dismisses the dialog; nothing is saved until
     * uploadInfo. Cancelling with back or an outside tap leaves sex unchanged.
     */
    public Dialog dialogSexSelect(Context context) {
        final Dialog loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_select_sex, null);// 得到加载view

        TextView no = v.findViewById(R.id.no);
        TextView man = v.findViewById(R.id.man);
        TextView woman = v.findViewById(R.id.woman);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 0;
                sexText.setText("保密");
                loadingDialog.dismiss();
            }
        });
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 1;
                sexText.setText("男");
                loadingDialog.dismiss();
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 2;
                sexText.setText("女");
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(true);// 点击屏幕外Dialog消失
        loadingDialog.setContentView(v);// 设置布局

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);

        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();

        return loadingDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService tracking is paired: onResume here and onPause in onPause.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
