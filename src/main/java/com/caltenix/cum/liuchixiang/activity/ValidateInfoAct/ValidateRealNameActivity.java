/*
 * Lets the user photograph or pick the front and back of an identity card, uploads each side as
 * soon as it is chosen, and then submits the recognised fields for real-name verification. A tap
 * on a card image opens a bottom dialog. Taking a photo goes through the camera and a crop step,
 * while an album pick is uploaded uncropped; on Android M and later, runtime permission requests
 * come in between. Each upload runs on an IO thread and, on a success code, stores the parsed
 * response in cardFace or cardBack. Submitting needs both of those fields and sends one
 * verification request built from their values, while request codes carried through permission and
 * activity results tie every step back to the card side it started from.
 */
package com.caltenix.cum.liuchixiang.activity.ValidateInfoAct;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.IdCardBack;
import com.caltenix.cum.liuchixiang.model.IdCardFace;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.PhotoUtils;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValidateRealNameActivity extends AppCompatActivity {
    /**
     * Preview images for the two sides: trueCard shows the front, uploaded as "face" with type 2,
     * and falseCard shows the back, uploaded as "back" with type 1.
     */
    private ImageView trueCard, falseCard;
    /**
     * imageUri is where the camera writes and where the crop reads from. fileUri is the MediaStore
     * row inserted by the latest album pick and is used when the picker returns no data.
     * cropImageUri is the crop output and stays null until the first crop starts.
     */
    private Uri imageUri, fileUri,cropImageUri ;      //拍照或裁剪后照片的Uri
    /**
     * Fixed files in the app cache dir: mFile receives camera shots and fileCropUri the cropped
     * image, so every new shot or crop overwrites the previous one.
     */
    private File mFile,fileCropUri;
    /**
     * Loading dialog of the final submit, kept so that a repeated submit can close the previous
     * one first.
     */
    private Dialog dialog;

    /**
     * Parsed upload responses, one per side. Each stays null until that side's upload returns code
     * 1, and a later failed upload leaves an earlier accepted one in place.
     */
    private IdCardBack cardBack;
    private IdCardFace cardFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_real_name);
        fileCropUri = new File(MyApplication.getAppCacheDir(this)+"/crop_photo.jpg");
        mFile = new File(MyApplication.getAppCacheDir(this)+"/photo.jpg");
        initView();
    }

    public void initData(){
    }

    public void initView(){
        trueCard = findViewById(R.id.trueCard);
        falseCard = findViewById(R.id.falseCard);
    }

    /**
     * Click handler for the card images, the confirm view and the back view. The type passed to
     * the dialog (2 for the front, 1 for the back) becomes the album request code and, plus 3, the
     * camera request code.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.trueCard:
                takePhotoDialog(ValidateRealNameActivity.this, 2);
                break;
            case R.id.falseCard:
                takePhotoDialog(ValidateRealNameActivity.this, 1);
                break;
            case R.id.confirm:
                //直接提交
                if ((cardBack == null) || (cardFace == null)){
                    Toast.makeText(this, "请上传身份证后提交", Toast.LENGTH_SHORT).show();
                }else {
                    submitData();
                }
                break;
            case R.id.myFinish:
                finish();
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void submitData(){
        // Closes a spinner left over from an earlier submit before opening a new one, so at most
        // one is referenced.
        if (dialog != null)
            WeiboDialogUtils.closeDialog(dialog);
        dialog = WeiboDialogUtils.createLoadingDialog(ValidateRealNameActivity.this,"");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try{
                    // Runs on an IO thread. A missing token or card emits the "s" marker, which
                    // the subscriber treats as a network failure.
                    LoginToken.DataBean token = Utils.getToken(ValidateRealNameActivity.this);
                    if (token != null && cardBack != null && cardFace !=  null){
                        IdCardFace.DataBean.ImgContentBean cardFaceData = cardFace.getData().getImg_content();
                        IdCardBack.DataBean.ImgContentBean cardBackData = cardBack.getData().getImg_content();
                        String sex;
                        // Maps the recognised sex to the code the request uses: "1" when it equals
                        // 男, "2" for any other value.
                        if (cardFaceData.getSex().equals("男")){
                            sex = "1";
                        }else {
                             sex = "2";
                        }
                        // The three dates go out as epoch-seconds strings built by
                        // getStringToDate, and the image URLs are the ones returned by the two
                        // upload responses.
                        Response response = okHttp.idCardValidate(
                                token.getToken(),
                                cardFaceData.getName(),
                                cardFaceData.getNum(),
                                cardBack.getData().getImg_url(),
                                cardFace.getData().getImg_url(),
                                getStringToDate(cardBackData.getStart_date()),
                                getStringToDate(cardBackData.getEnd_date()),
                                sex,
                                cardFaceData.getNationality(),
                                cardFaceData.getAddress(),
                                getStringToDate(cardFaceData.getBirth()),
                                cardBackData.getIssue());
                        e.onNext(response.body().string());
                    }
                    else {
                        e.onNext("s");
                    }
                }catch (IOException i){
                    e.onNext("s");
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        // Runs on the main thread. Any reply other than the marker is parsed as
                        // ValidateInfo, and code 1 shows a success toast and ends this screen. A
                        // body Gson cannot parse lands in the catch, so the dialog is closed on
                        // every path.
                        if (!"s".equals(s)){
                            try {
                                Gson gson = new Gson();
                                ValidateInfo validateInfo = gson.fromJson(s,ValidateInfo.class);
                                if (validateInfo.getCode() == 1){
                                    Toast.makeText(ValidateRealNameActivity.this,"用户信息认证成功",Toast.LENGTH_SHORT).show();
                                    finish();
                                }else {
                                    Toast.makeText(ValidateRealNameActivity.this,"用户信息认证失败",Toast.LENGTH_SHORT).show();
                                }
                                WeiboDialogUtils.closeDialog(dialog);
                            }catch (Exception e){
                                Toast.makeText(ValidateRealNameActivity.this,"bug",Toast.LENGTH_SHORT).show();
                                WeiboDialogUtils.closeDialog(dialog);
                            }

                        }else {
                            WeiboDialogUtils.closeDialog(dialog);
                            Toast.makeText(ValidateRealNameActivity.this,"网络链接有误",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Turns a compact date string into epoch seconds, returned as a string. A dash goes after the
     * characters at index 3 and 5, so "20200115" becomes "2020-01-15", which is parsed as local
     * midnight of that day and divided by 1000.
     */
    public String getStringToDate(String s) {
        char[] chars = s.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            if (i == 3 || i == 5) {
                stringBuilder.append(chars[i]);
                stringBuilder.append("-");
            } else {
                stringBuilder.append(chars[i]);
            }
        }
        String date = stringBuilder.toString();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = new Date();
        try {
          // On a ParseException, date1 keeps the current time set above, so the result is then the
          // time of the call.
          date1 = formatter.parse(date);
        } catch (ParseException e) {
        }
        return date1.getTime()/1000+"";
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri originalUri = null;
        switch (requestCode) {
            case 2:
                // Album result for the front. The Uri is the picked image's, or the MediaStore row
                // inserted in choosePic when the picker returned no data. A cancelled pick, with
                // any resultCode other than RESULT_OK, uploads nothing.
                if (data != null && data.getData() != null) {
                    originalUri = data.getData();     //获得图片的uri
                }
                if (originalUri == null && fileUri != null) {
                    originalUri = fileUri;
                }
                // The picked image is shown from its Uri, re-encoded into a cache file and
                // uploaded as the "face" side with no crop step.
                if (originalUri != null && resultCode == RESULT_OK) {
                    Utils.loadImgUri(originalUri.toString(),trueCard);
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(originalUri, this);
                    File file = zipBitmap(bitmap,1);
                    upLoadIdCard(file,"face");
                }
                break;
            case 1:
                // Same steps for the back image, shown in falseCard and uploaded as "back".
                if (data != null && data.getData() != null) {
                    originalUri = data.getData();     //获得图片的uri
                }
                if (originalUri == null && fileUri != null) {
                    originalUri = fileUri;
                }
                if (originalUri != null && resultCode == RESULT_OK) {

                    Utils.loadImgUri(originalUri.toString(),falseCard);
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(originalUri, this);
                    File file = zipBitmap(bitmap,1);
                    upLoadIdCard(file, "back");
                }
                break;
            // Request codes chain: a tap on trueCard uses type 2 and the camera returns with 2 + 3
            // = 5, which crops with code 8 (trueCard, "face"). A tap on falseCard uses type 1, so
            // the camera returns 4 and crops with code 7 (falseCard, "back"). A cancelled shot
            // starts no crop.
            case 5:
                // cropImageUri is set before the call because the crop intent takes its output
                // location from that field; the 118 by 80 values set the crop aspect.
                if (resultCode == RESULT_OK) {
                    cropImageUri =  Uri.fromFile(fileCropUri);
                    cropImageUri(this, imageUri, cropImageUri, 118, 80, 118, 80, 8);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    cropImageUri =  Uri.fromFile(fileCropUri);
                    cropImageUri(this, imageUri, cropImageUri, 118, 80, 118, 80, 7);
                }
                break;
            case 8:
                //取消裁剪 就没有cropImageUri so crash
                if (cropImageUri != null && resultCode == RESULT_OK){
                    // The crop has finished for the front: the preview switches to FIT_CENTER on a
                    // white background and shows the cropped bitmap, and that same bitmap is
                    // compressed and uploaded as "face".
                    trueCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    trueCard.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    trueCard.setImageBitmap(bitmap);
                    File file1 = zipBitmap(bitmap,1);
                    upLoadIdCard(file1,"face");
                }
                break;
            case 7:
                // Counterpart of code 8 for the back side, uploaded as "back".
                if (cropImageUri != null && resultCode == RESULT_OK){
                    falseCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    falseCard.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    falseCard.setImageBitmap(bitmap);
                    File file1 = zipBitmap(bitmap,1);
                    upLoadIdCard(file1,"back");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; for a camera request, that is the CAMERA permission.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {     //同意权限申请
            // Codes of 3 or less come from choose photo and open the album with that same code.
            // Take photo asks with the capture code (type + 3), which opens the camera.
            if (requestCode > 3) {
                // Same Uri choice as in the dialog: a file Uri, replaced on Android N and later by
                // a FileProvider content Uri for mFile, because a plain file Uri cannot be handed
                // to another app there.
                imageUri = Uri.fromFile(mFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.donkor.demo.takephoto.fileprovider", mFile);
                }
                // requestCode is still the capture code, so the camera result comes back as 4 or
                // 5.
                PhotoUtils.takePicture(this, imageUri, requestCode);  //用户点击了调用相机
            } else {
                choosePic(requestCode);  //用户点击了从相册选择
            }
        } else {        //用户拒绝申请权限
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds and shows a full-width dialog anchored to the bottom, with take, choose and cancel
     * buttons. The local dialog shadows the submit dialog field, and each button dismisses it
     * after starting its action, even while a permission request is still pending.
     */
    public  Dialog takePhotoDialog(final Context context, final int type) {
        final Dialog dialog = new Dialog(context, R.style.MySelfDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_takephoto, null);
        final android.widget.Button takePhoto = view.findViewById(R.id.takePhoto);
        final android.widget.Button choosePhoto = view.findViewById(R.id.choosePhoto);
        android.widget.Button cancel = view.findViewById(R.id.cancel);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M no runtime permission is needed, and a plain file Uri is passed
                // to the camera.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    imageUri = Uri.fromFile(mFile);
                    PhotoUtils.takePicture(ValidateRealNameActivity.this, imageUri, type + 3);
                } else {
                    if (ContextCompat.checkSelfPermission(ValidateRealNameActivity.this, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(ValidateRealNameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {       //申请相机和读写存储卡权限
                        // The request code is the capture code, type + 3 (4 or 5), and the
                        // permission callback dispatches on it.
                        ActivityCompat.requestPermissions(ValidateRealNameActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, type + 3);
                    } else {   //已拥有权限，调起相机
                        imageUri = Uri.fromFile(mFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(ValidateRealNameActivity.this, "com.donkor.demo.takephoto.fileprovider", mFile);
                        }
                        PhotoUtils.takePicture(ValidateRealNameActivity.this, imageUri, type + 3);
                    }
                }
                dialog.dismiss();
            }});
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    choosePic(type);
                } else {
                    // Album picks only need storage access. The request code here is the bare type
                    // (1 or 2), which the permission callback recognises as 3 or less.
                    if (ContextCompat.checkSelfPermission(ValidateRealNameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {        //申请读写内存卡内容权限
                        ActivityCompat.requestPermissions(ValidateRealNameActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
                    } else {   //已有权限直接调用相册
                        choosePic(type);
                    }
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Can be dismissed with back or a touch outside, which starts nothing.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        //设置弹出框的参数
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }
    /**
     * Opens the system picker after 200 ms, using the type as the request code so onActivityResult
     * knows which side the image is for.
     */
    public void choosePic( final int type) {   //调用系统相册
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "1");
                // Each call inserts a new MediaStore row and passes it as EXTRA_OUTPUT; its Uri is
                // kept in fileUri as the fallback when the picker returns no data.
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, type);
            }
        }, 200L);
    }
    /**
     * Starts the system crop activity on orgUri with the given aspect ratio. It asks for a JPEG
     * written to the location held in cropImageUri rather than returned as data, and the result
     * arrives under request.
     */
    public void cropImageUri(Activity act, Uri orgUri, Uri desUri, int aspectX, int aspectY,int outputX, int outputY, int request) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later the source is a content Uri, so the crop app needs read
            // permission on it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(orgUri, "image/*");
        // crop为true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是剪裁图片的宽高比
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);//去除黑边
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);//MediaStore.EXTRA_OUTPUT：指定图片输出地址，若不指定，则data为空,有些类型手机不会返回缩略图
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        act.startActivityForResult(intent, request);
    }

    @SuppressLint("CheckResult")
    public void upLoadIdCard(final File file, final String side){
        // Each upload shows its own spinner, which is closed in every branch of the subscriber.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this,"加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // The token, file and side go out on the IO thread, and the body is read there
                    // too, since reading it blocks.
                    Response response = okHttp.uploadIdcard(file, Utils.getToken(ValidateRealNameActivity.this).getToken(),side);
                    emitter.onNext(response.body().string());
                } catch (Exception e) {
                    // No token stored or the request failed: "s" fails to parse in the consumer,
                    // which closes the dialog and says so on the main thread.
                    e.printStackTrace();
                    emitter.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try{
                            Gson gson = new Gson();
                            if (side.equals("face")){
                                ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                                if (validateInfo.getCode() == 1){
                                    // Code 1 means the image was accepted. The same JSON is then
                                    // parsed again as the full face model, which holds the
                                    // recognised fields and the image URL that submitData sends.
                                    cardFace = gson.fromJson(s, IdCardFace.class);
                                    WeiboDialogUtils.closeDialog(loadingDialog);
                                }else {
                                    WeiboDialogUtils.closeDialog(loadingDialog);
                                    Toast.makeText(ValidateRealNameActivity.this,"请选择有效身份证进行上传",Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                // Same steps for the back side, with the result stored in
                                // cardBack.
                                ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                                if (validateInfo.getCode() == 1){
                                    cardBack = gson.fromJson(s, IdCardBack.class);
                                    WeiboDialogUtils.closeDialog(loadingDialog);
                                }else {
                                    WeiboDialogUtils.closeDialog(loadingDialog);
                                    Toast.makeText(ValidateRealNameActivity.this,"请选择有效身份证进行上传",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){
                            // Any parse failure ends here, including the "s" marker emitted on an
                            // upload error.
                            WeiboDialogUtils.closeDialog(loadingDialog);
                            Toast.makeText(ValidateRealNameActivity.this,"请求超时",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the cache file named i plus ".png", then lets
     * Compressor compress it and returns the resulting file. Every caller passes 1, so each upload
     * overwrites the same file.
     */
    public File zipBitmap(Bitmap bitmap,int i){
        String filePath = MyApplication.getAppCacheDir(this)+"/"+i+".png";
        File file = null;
        try {
            file = new File(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            file = new Compressor(this).compressToFile(file);
        } catch (IOException e) {
            // On a write or compression error the caller gets null and passes it to the upload
            // unchanged.
            return null;
        }
        return file;
    }

}
