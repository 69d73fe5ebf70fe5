/*
 * Collects a house address from the dong, danyuan, ceng and shi fields, a living-state option and
 * one or two receipt photos, then posts them for host verification. Tapping a photo slot opens a
 * bottom dialog that starts the camera or the album picker, first asking for permissions where
 * needed. Results come back through onActivityResult: album picks are uploaded at once, while
 * camera shots are first cropped. upLoadPicture compresses each picture with zipBitmap, uploads
 * it, and stores the returned string in pictureOne or pictureTwo, which submitData later sends
 * along with state. The Uri fields carry data between these separate callbacks, so each must be
 * set before the result that reads it arrives.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.GridHousePeopleManageAdapter;
import com.caltenix.cum.liuchixiang.model.HomeMember;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Secret;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.MyGridView;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/*
 * 验证房主信息
 * */
public class ValidateHomeHostActivity extends AppCompatActivity {
    private MyGridView mGridView;
    /**
     * Loading dialog shown while submitData runs; only the latest one is held here.
     */
    private Dialog dialog;
    /**
     * Camera output target, set just before the camera starts and read again in onActivityResult
     * as the crop source. It is a file Uri below N and a FileProvider content Uri on N and above.
     */
    private Uri imageUri;
    /**
     * Row that choosePic inserts into MediaStore. Album results fall back to it when the returned
     * intent has no data Uri.
     */
    private Uri fileUri;
    /**
     * Crop destination, built from fileCropUri when a camera shot returns and read back when the
     * crop result (7 or 8) arrives.
     */
    private Uri cropImageUri;
    /**
     * Fixed camera output file in the app cache dir; every shot overwrites it, for either slot.
     */
    private File mFile;
    private File fileCropUri;
    /**
     * Gets a single empty HomeMember.DataBean in initView.
     */
    private List<HomeMember.DataBean> list = new ArrayList<>();
    private TextView realName;
    private EditText dong, danyuan, ceng, shi;
    private ImageButton homeIdOne;
    private ImageView homeIdTwo;
    /**
     * pictureOne starts empty, so a submit before the receipt photo is uploaded is refused. The
     * second photo is optional; pictureTwo is sent empty until one is uploaded.
     */
    private String pictureOne = "", pictureTwo = "";
    /**
     * Living-state option sent as its decimal string on submit: 1 mySelf (the default), 2 friend,
     * 3 others, 4 sale, 5 free, as set in click.
     */
    private int state = 1;
    private GridHousePeopleManageAdapter mAdapter;
    /**
     * Currently highlighted option view. It starts as the mySelf view, so the first changeState
     * un-highlights the default choice.
     */
    private TextView lastView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_home_host);
        // Both cache paths are built once here, so every crop and every shot reuse the same two
        // files.
        fileCropUri = new File(MyApplication.getAppCacheDir(this) + "/crop_photo.jpg");
        mFile = new File(MyApplication.getAppCacheDir(this) + "/photo.jpg");
        initView();
        initData();
    }
    
    public void initView() {
        realName = findViewById(R.id.realName);
        dong = findViewById(R.id.dong);
        danyuan = findViewById(R.id.danyuan);
        ceng = findViewById(R.id.ceng);
        shi = findViewById(R.id.shi);
        homeIdOne = findViewById(R.id.homeIdOne);
        homeIdTwo = findViewById(R.id.homeIdTwo);
        lastView = findViewById(R.id.mySelf);
        // The hint text is set in code, replacing whatever the layout holds.
        TextView tagToast = findViewById(R.id.tagToast);
        tagToast.setText("1.如您的楼栋无单元区分，请填写1单元。\n2.为确保您是本小区邻居，需要您上传（水电缴费票据/物业缴费票据/购房缴费票据）之一。为了节约您的审核时间，拍照请勿遮挡房号与姓名。");
        mGridView = findViewById(R.id.mGridView);
        list.add(new HomeMember.DataBean());
    }
    
    /**
     * Reads the stored "Secret" JSON and shows the card name with a verified suffix. Any failure,
     * such as null stored data or a null getData() or getCard() throwing, is swallowed, and
     * realName keeps its layout text.
     */
    public void initData() {
        String userData = Utils.getAllInfo(this, "Secret");
        Gson mGson = new Gson();
        try {
            Secret secret = mGson.fromJson(userData, Secret.class);
            realName.setText(secret.getData().getCard().getName()+"  |  已实名");
        } catch (Exception e) {
        
        }
    }
    
    /**
     * Single click handler, dispatched by view id. Option views set state and move the highlight.
     * The two photo views open the dialog for slot 1 or 2. The confirm view submits.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.friend:
                state = 2;
                changeState((TextView) view);
                break;
            case R.id.myFinish:
                finish();
                break;
            case R.id.confirm:
                submitData();
                break;
            case R.id.others:
                state = 3;
                changeState((TextView) view);
                break;
            case R.id.sale:
                state = 4;
                changeState((TextView) view);
                break;
            case R.id.free:
                state = 5;
                changeState((TextView) view);
                break;
            case R.id.mySelf:
                state = 1;
                changeState((TextView) view);
                break;
            case R.id.homeIdOne:
                takePhotoDialog(this, 1);
                break;
            case R.id.homeIdTwo:
                takePhotoDialog(this, 2);
                break;
            default:
                break;
        }
    }
    
    //提交数据验证
    @SuppressLint("CheckResult")
    public void submitData() {
        // A previous loading dialog is closed first, so a repeated tap does not leave an earlier
        // one on screen.
        if (dialog != null) {
            WeiboDialogUtils.closeDialog(dialog);
        }
        dialog = WeiboDialogUtils.createLoadingDialog(this, "");
        // Network work runs on the io scheduler and the result is handled on the main thread.
        // Besides the response body, the stream emits two sentinel strings. "one" means pictureOne
        // is empty: no receipt photo uploaded yet, or its upload failed. "s" means there is no
        // token or an IOException was thrown.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    LoginToken.DataBean token = Utils.getToken(ValidateHomeHostActivity.this);
                    if (token != null) {
                        if (!TextUtils.isEmpty(pictureOne)) {
                            // Text fields are sent as typed, with no checks. state goes as a
                            // string, so sale sends "4". pictureTwo may be "".
                            Response response = okHttp.homeValidate(token.getToken(), dong.getText().toString(), danyuan.getText().toString(), ceng.getText().toString(), shi.getText().toString(), pictureOne, pictureTwo, state + "");
                            e.onNext(response.body().string());
                        } else {
                            e.onNext("one");
                        }
                    } else {
                        e.onNext("s");
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                        // Any value other than the two sentinels is parsed as ValidateInfo. On
                        // code 1 it toasts, opens TurnToManageActivity and finishes. Other codes
                        // and parse errors only close the dialog, with no message.
                        if (!"s".equals(s) && !"one".equals(s)) {
                            try {
                                Gson mGson = new Gson();
                                ValidateInfo mValidateInfo = mGson.fromJson(s, ValidateInfo.class);
                                if (mValidateInfo.getCode() == 1) {
                                    Toast.makeText(ValidateHomeHostActivity.this, "用户信息认证成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ValidateHomeHostActivity.this, TurnToManageActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                WeiboDialogUtils.closeDialog(dialog);
                            } catch (Exception e1) {
                                WeiboDialogUtils.closeDialog(dialog);
                            }
                        } else {
                            if ("one".equals(s)) {
                                WeiboDialogUtils.closeDialog(dialog);
                                Toast.makeText(ValidateHomeHostActivity.this, "请上传水电票凭证", Toast.LENGTH_SHORT).show();
                            } else {
                                WeiboDialogUtils.closeDialog(dialog);
                                Toast.makeText(ValidateHomeHostActivity.this, "网络链接有误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //1,2是从相册获取，4,5是从相机获取，7,8是裁剪后的照片
        Uri uri = null;
        // Request codes map to the two photo slots: 1 and 2 come back from the album picker, 4 and
        // 5 from the camera (slot + 3), and 7 and 8 from the crop screen. Slot 1 fills homeIdOne
        // and slot 2 fills homeIdTwo. A cancelled shot starts no crop.
        switch (requestCode) {
            case 1:
                // Album result for slot 1. The picked Uri is preferred, and the inserted fileUri
                // is the fallback.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null && fileUri != null) {
                    uri = fileUri;
                }
                // A non-OK result is ignored even when a Uri was found, so backing out of the
                // picker changes nothing.
                if (uri != null && resultCode == RESULT_OK) {
                    // Album pictures are shown and uploaded as picked, without the crop step used
                    // for camera shots.
                    Utils.loadImgUri(uri.toString(), homeIdOne);
                    upLoadPicture(uri, 1);
                }
                break;
            case 2:
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null && fileUri != null) {
                    uri = fileUri;
                }
                if (uri != null && resultCode == RESULT_OK) {
                    Utils.loadImgUri(uri.toString(), homeIdTwo);
                    upLoadPicture(uri, 2);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // Camera shot for slot 1. It is cropped 1:1 to 105 by 105 into fileCropUri,
                    // and crop code 7 carries the slot forward. Slot 2 uses 8 below.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    cropImageUri(this, imageUri, cropImageUri, 105, 105, 105, 105, 7);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    cropImageUri(this, imageUri, cropImageUri, 105, 105, 105, 105, 8);
                }
                break;
            case 7:
                // Crop result for slot 1. The cropped file is decoded for display and then
                // uploaded under position 1.
                if (cropImageUri != null && resultCode == RESULT_OK) {
                    homeIdOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    homeIdOne.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap mBitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    homeIdOne.setImageBitmap(mBitmap);
                    upLoadPicture(cropImageUri, 1);
                }
                break;
            case 8:
                if (cropImageUri != null && resultCode == RESULT_OK) {
                    homeIdTwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    homeIdTwo.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap mBitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    homeIdTwo.setImageBitmap(mBitmap);
                    upLoadPicture(cropImageUri, 2);
                }
                break;
            default:
                break;
        }
    }
    
    //打开照相dialog
    public Dialog takePhotoDialog(Context mContext, int type) {
        final Dialog bottomDialog = new Dialog(mContext, R.style.MySelfDialogStyle);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_takephoto, null);
        final Button takePhoto = contentView.findViewById(R.id.takePhoto);
        final Button choosePhoto = contentView.findViewById(R.id.choosePhoto);
        final Button cancel = contentView.findViewById(R.id.cancel);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below M there are no runtime permissions, so the camera opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //低于6.0版本
                    imageUri = Uri.fromFile(mFile);
                    //打开摄像头，拍照片
                    PhotoUtils.takePicture(ValidateHomeHostActivity.this, imageUri, type + 3);
                } else {
                    // If either permission is missing, both are requested with code type + 3. A
                    // code above 3 is how onRequestPermissionsResult knows to open the camera.
                    if (ContextCompat.checkSelfPermission(ValidateHomeHostActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ValidateHomeHostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //该权限没有打开
                        //请求该权限 
                        ActivityCompat.requestPermissions(ValidateHomeHostActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, type + 3);
                    } else {
                        //该权限已经允许
                        imageUri = Uri.fromFile(mFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On N and above, handing a file Uri to another app throws
                            // FileUriExposedException, so a FileProvider content Uri is used
                            // instead.
                            imageUri = FileProvider.getUriForFile(ValidateHomeHostActivity.this, "com.sample.demo.takephoto.fileprovider", mFile);
                        }
                        //打开摄像头，拍照片
                        PhotoUtils.takePicture(ValidateHomeHostActivity.this, imageUri, type + 3);
                    }
                }
                // The sheet is dismissed on every branch, including when only a permission request
                // was made. The follow-up happens in onRequestPermissionsResult.
                bottomDialog.dismiss();
            }
        });
        
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //低于6.0版本
                    choosePic(type);
                } else {
                    // The album needs only storage. The request code is the bare slot (1 or 2),
                    // which stays at or below 3.
                    if (ContextCompat.checkSelfPermission(ValidateHomeHostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //该权限没有打开
                        //请求该权限
                        ActivityCompat.requestPermissions(ValidateHomeHostActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
                    } else {
                        //该权限已经允许
                        choosePic(type);
                    }
                }
                bottomDialog.dismiss();
            }
        });
        
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        
        // Tapping outside or pressing back closes the sheet. The window is then made full width
        // and pinned to the bottom.
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.setContentView(contentView);
        Window window = bottomDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        //设置dialog的动画效果
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        
        bottomDialog.show();
        return bottomDialog;
    }
    
    //在Activity中调用dialog获取相机/相册权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result array shows one toast, whether the camera or the album
        // asked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A code above 3 comes from take photo (slot + 3) and opens the camera with that code.
            // Any other code opens the album picker with the code itself. Only the first grant
            // result is checked, so a request for camera plus storage goes ahead once the camera
            // is granted.
            if (requestCode > 3) {
                //允许申请摄像头权限
                imageUri = Uri.fromFile(mFile);
                // Same Uri choice as in the take-photo handler. requestCode is passed through
                // unchanged as 4 or 5, so the result goes to the crop branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.sample.demo.takephoto.fileprovider", mFile);
                }
                //打开摄像头，拍照片
                PhotoUtils.takePicture(this, imageUri, requestCode);
            } else {
                // Here requestCode is the slot itself (1 or 2), matching the album cases in
                // onActivityResult.
                choosePic(requestCode);
            }
        } else {
            //拒绝申请权限
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }
    
    //点击跳转系统相册
    public void choosePic(final int requestCode) {
        // The picker is launched 200 ms later through a Handler on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intents = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Each call inserts a new MediaStore row titled "1" and offers its Uri as
                // EXTRA_OUTPUT. fileUri keeps it for the no-data fallback in onActivityResult.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "1");
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intents.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intents, requestCode);
            }
        }, 200);
        
    }
    
    /**
     * 通过Uri进行裁剪
     *
     * @param activity   Activity
     * @param sourceUri  原图片的Uri
     * @param desUri     目标图片的Uri
     * @param aspectX    裁剪的宽比例
     * @param aspectY    裁剪的高比例
     * @param outputX    输出的宽
     * @param outputY    输出的高
     * @param requestFor 请求码
     */
    public void cropImageUri(Activity activity, Uri sourceUri, Uri desUri, int aspectX,
                             int aspectY, int outputX, int outputY, int requestFor) {
        
        // Uses the system crop action. On N and above, read permission is granted because the
        // source may be a FileProvider content Uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(sourceUri, "image/*");
        //可裁剪
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // 输出图片大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        //将剪切的图片保存到目标Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        // The cropped image is read from the output file, not from intent extras.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestFor);
    }
    
    //压缩图片
    public File zipBitmap(Bitmap bt, int index) {
        BufferedOutputStream bos = null;
        String url = MyApplication.getAppCacheDir(this) + "/" + index + ".png";
        File file = null;
        try {
            file = new File(url);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            
            bos.flush();
            bos.close();
            file = new Compressor(this).compressToFile(file);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
    
    //通过上传图片
    @SuppressLint("CheckResult")
    public void upLoadPicture(final Uri data, final int position) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The picture is decoded on the io thread. A missing token or a failed upload
                // emits nothing, so pictureOne and pictureTwo keep their previous values.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data));
                OkHttp okHttp = new OkHttp();
                try {
                    LoginToken.DataBean token = Utils.getToken(ValidateHomeHostActivity.this);
                    // The file name follows position, so each slot's upload file overwrites that
                    // slot's previous one.
                    File file = zipBitmap(bitmap, position);
                    Response res = okHttp.uploadHomePic(file, token.getToken());
                    e.onNext(res.body().string());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                        // A reply code other than 1, or an unparsable reply, clears the slot. For
                        // example, a failed slot 1 upload sets pictureOne to "", and a later
                        // submit then gets "one" and asks for the receipt.
                        try {
                            Gson mGson = new Gson();
                            UploadFeel mUploadFeel = mGson.fromJson(s, UploadFeel.class);
                            if (mUploadFeel.getCode() == 1) {
                                if (position == 1) {
                                    pictureOne = mUploadFeel.getData();
                                } else {
                                    pictureTwo = mUploadFeel.getData();
                                }
                            } else {
                                if (position == 1) {
                                    pictureOne = "";
                                } else {
                                    pictureTwo = "";
                                }
                            }
                        } catch (Exception e1) {
                            if (position == 1) {
                                pictureOne = "";
                            } else {
                                pictureTwo = "";
                            }
                        }
                    }
                });
    }
    
    // 改变当前状态
    public void changeState(TextView newView) {
        lastView.setTextSize(13);
        lastView.setBackgroundColor(getResources().getColor(R.color.white));
        lastView.setTextColor(getResources().getColor(R.color.normal157));
        newView.setTextSize(13);
        newView.setBackground(getResources().getDrawable(R.drawable.home_validate_livestate));
        newView.setTextColor(getResources().getColor(R.color.normalBlue));
        lastView = newView;
    }
    
}
