/*
 * Lets the user add a person to an account by collecting a name, phone number, SMS code and a type
 * chosen from three tabs, and, for the third type, two photos, then posting them to the server.
 * Photos come from the gallery or the camera through a bottom dialog, a permission request and
 * onActivityResult. Camera shots go through the system crop first. Each chosen or cropped image is
 * compressed to a cache file and uploaded at once, and the value the server returns is kept for
 * its slot. The fields state, pictureOne and pictureTwo are shared by the tab clicks, the uploads
 * and addPeople, which reads them when confirm is tapped. Network calls run on an RxJava io thread
 * and their replies are handled on the main thread.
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
import android.os.Message;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.PhotoUtils;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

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
import java.util.Timer;
import java.util.TimerTask;

public class ValidateAddPeopleActivity extends AppCompatActivity {

    /**
     * The tab now highlighted; initView sets it to the first tab, which matches the starting state
     * of 1.
     */
    private TextView lastView;
    private ImageView homeIdOne, homeIdTwo;
    /**
     * imageUri is where the camera writes (mFile, passed through FileProvider on Android 7 and
     * later), cropImageUri is the crop output (fileCropUri), and fileUri is the media record
     * choosePic inserts for gallery picks.
     */
    private Uri fileUri, imageUri, cropImageUri;
    private File fileCropUri, mFile;
    /**
     * Person type, sent to the server as "1", "2" or "3"; the three tabs set it, and only 3 shows
     * and sends the two photos.
     */
    private int state = 1;
    private EditText nameEdit, phoneEdit, codeEdit;
    private Timer timer;
    /**
     * Seconds left on the resend countdown; 59 means no countdown is running, which lets the send
     * button start a new request.
     */
    public int i = 59;
    private Button sendCode;
    /**
     * Server values returned by the photo uploads for slots 1 and 2: null until an upload reply is
     * handled, the reply's data on code 1, and an empty string on any other code or an unparsable
     * reply.
     */
    private String pictureOne, pictureTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_add_people);


        // Both files sit in the app cache and are reused, so each new camera shot overwrites
        // photo.jpg and each crop overwrites crop_photo.jpg.
        fileCropUri = new File(MyApplication.getAppCacheDir(this) + "/crop_photo.jpg");
        mFile = new File(MyApplication.getAppCacheDir(this) + "/photo.jpg");

        initView();
        initData();
    }

    public void initView() {
        lastView = findViewById(R.id.familyMember);
        nameEdit = findViewById(R.id.nameEdit);
        phoneEdit = findViewById(R.id.phoneEdit);
        codeEdit = findViewById(R.id.codeEdit);
        sendCode = findViewById(R.id.sendCode);
        homeIdOne = findViewById(R.id.homeIdOne);
        homeIdTwo = findViewById(R.id.homeIdTwo);
    }

    public void initData() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        // The branch below looks only at grantResults[0], which is CAMERA for a capture request
        // and storage for a gallery request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //用户同意使用write
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Take photo asks with the capture code (slot + 3, 4 or 5) and starts the camera with
            // it; choose photo asks with the slot number (1 or 2) and reaches choosePic.
            if (requestCode > 3) {

                //通过FileProvider创建一个content类型的Uri
                imageUri = Uri.fromFile(mFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    imageUri = FileProvider.getUriForFile(ValidateAddPeopleActivity.this, "com.sample.demo.takephoto.fileprovider", mFile);

                // The request code (4 or 5) comes back in onActivityResult, which then starts the
                // crop for the matching slot.
                PhotoUtils.takePicture(ValidateAddPeopleActivity.this, imageUri, requestCode);
            } else {
                choosePic(requestCode);
            }

        } else {
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri uri = null;
        // Request codes: 1 and 2 are gallery picks for the first and second slot, 4 and 5 (slot +
        // 3) are camera shots, 7 and 8 are crops of those shots. A cancelled shot starts no crop.
        switch (requestCode) {
            case 1:

                // The Uri the picker returns wins; fileUri, the record inserted by choosePic, is
                // used only when the result carries no data.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null && fileUri != null) {
                    uri = fileUri;
                }

                // A cancelled pick shows and uploads nothing, even when the fallback Uri is set.
                if (uri != null && resultCode == Activity.RESULT_OK) {
                    Utils.loadImgUri(uri.toString(), homeIdOne);
                    // requestCode doubles as the slot number, so a pick with code 1 fills
                    // pictureOne.
                    upLoadPicture(uri, requestCode);
                }

                break;

            case 2:

                // Same steps as case 1, for the second slot and pictureTwo.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null && fileUri != null) {
                    uri = fileUri;
                }

                if (uri != null && resultCode == Activity.RESULT_OK) {
                    Utils.loadImgUri(uri.toString(), homeIdTwo);
                    upLoadPicture(uri, requestCode);
                }

                break;

            //裁切图片
            case 4:
                if (resultCode == RESULT_OK) {
                    // The crop reads the camera file through imageUri and writes to fileCropUri;
                    // 118 by 80 is both the aspect ratio and the output size in pixels, and the
                    // result comes back with code 7, the slot plus 6.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    cropImageUri(ValidateAddPeopleActivity.this, imageUri, cropImageUri, 118, 80, 118, 80, 7);
                }
                break;
            //裁切图片
            case 5:
                if (resultCode == RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Same crop for the second slot, returning with code 8.
                    cropImageUri(ValidateAddPeopleActivity.this, imageUri, cropImageUri, 118, 80, 118, 80, 8);
                }
                break;

            case 7:
                if (cropImageUri != null && resultCode == RESULT_OK) {
                    homeIdOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    homeIdOne.setBackgroundColor(getResources().getColor(R.color.white));
                    // The crop is started with return-data false, so the image is read back from
                    // the output file rather than from the result Intent.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, ValidateAddPeopleActivity.this);
                    homeIdOne.setImageBitmap(bitmap);
                    // The upload gets slot 1, not the request code 7, so the cropped image lands
                    // in pictureOne.
                    upLoadPicture(cropImageUri, 1);
                }

                break;
            case 8:
                if (cropImageUri != null && resultCode == RESULT_OK) {
                    homeIdTwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    homeIdTwo.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, ValidateAddPeopleActivity.this);
                    homeIdTwo.setImageBitmap(bitmap);
                    // Slot 2 is passed explicitly so the result fills pictureTwo.
                    upLoadPicture(cropImageUri, 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Decodes the image at data, recompresses it with zipBitmap into a cache file named after
     * position, and posts it on an io thread. The reply is parsed on the main thread into
     * pictureOne when position is 1 and into pictureTwo for any other value. If the upload throws
     * IOException nothing is emitted and the slot keeps its previous value.
     */
    @SuppressLint("CheckResult")
    public void upLoadPicture(final Uri data, final int position) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data));
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.uploadHomeOtherPic(zipBitmap(bmp, position)).body().string());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {

                try {
                    Gson gson = new Gson();
                    UploadFeel uploadFeel = gson.fromJson(s, UploadFeel.class);
                    // Code 1 means success, and the reply's data becomes the slot's picture value.
                    if (uploadFeel.getCode() == 1) {
                        if (position == 1) {
                            pictureOne = uploadFeel.getData();
                        } else {
                            pictureTwo = uploadFeel.getData();
                        }
                    } else {

                        if (position == 1) {
                            pictureOne = "";
                        } else {
                            pictureTwo = "";
                        }
                    }
                } catch (Exception e) {

                    // A reply that Gson cannot parse also clears the slot, so addPeople sends an
                    // empty string for it.
                    if (position == 1) {
                        pictureOne = "";
                    } else {
                        pictureTwo = "";
                    }
                }
            }
        });
    }

    /**
     * Writes bmp as a quality-100 JPEG to <cache>/<position>.png. If that file is more than 1028 ×
     * 1028 bytes by integer division, it writes the image again at a lower quality to the same
     * path. It returns null on any IOException.
     */
    public File zipBitmap(Bitmap bmp, int position) {
        String filePath = MyApplication.getAppCacheDir(this) + "/" + position + ".png";
        try {
            File mFile = new File(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            // Example: a first write of 3,000,000 bytes gives 3000000 / 1028 = 2918, which passes
            // the test; size = 2918 / 1028 = 2, so the second write uses quality 100 / 2 = 50.
            // Passing the test means size is at least 1, so the division never divides by zero.
            if (mFile.length() / 1028 > 1028) {
                int size = ((int) mFile.length() / 1028) / 1028;
                int quality = 100 / size;
                // The second stream targets the same path and replaces the first output, so the
                // returned mFile points to the recompressed data.
                File file = new File(filePath);
                BufferedOutputStream bos1 = new BufferedOutputStream(new FileOutputStream(file));
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos1);
                bos1.flush();
                bos1.close();

            }

            return mFile;
        } catch (IOException e) {
            return null;
        }


    }

    /**
     * Handles clicks for the views bound to this method in the layout; each tab case sets state,
     * moves the highlight and shows the photo section only for the third type.
     */
    public void click(View view) {

        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;

            case R.id.familyMember:
                state = 1;
                changeState(findViewById(R.id.familyMember));
                turnLin(View.GONE);
                break;

            case R.id.man:
                state = 2;
                changeState(findViewById(R.id.man));
                turnLin(View.GONE);
                break;

            case R.id.others:
                state = 3;
                changeState(findViewById(R.id.others));
                turnLin(View.VISIBLE);
                break;

            case R.id.confirm:
                addPeople();
                break;

            case R.id.sendCode:
                // i is 59 only while no countdown runs, so taps during a countdown do nothing.
                if (i == 59) {
                    sendMs();
                }
                break;

            case R.id.homeIdOne:
                // The number passed is the photo slot; it becomes the gallery request code as it
                // is, or the camera request code plus 3.
                takePhotoDialog(ValidateAddPeopleActivity.this, 1);
                break;

            case R.id.homeIdTwo:
                takePhotoDialog(ValidateAddPeopleActivity.this, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the photo row and its label together.
     */
    public void turnLin(int visibility) {

        LinearLayout linearLayout = findViewById(R.id.homePicLin);
        TextView hint2 = findViewById(R.id.picTag);
        linearLayout.setVisibility(visibility);
        hint2.setVisibility(visibility);

    }

    /**
     * Sets the previous tab back to 16sp grey, makes the given tab 18sp blue and remembers it, so
     * the next call resets this tab.
     */
    public void changeState(TextView view) {

        lastView.setTextSize(16f);
        lastView.setTextColor(getResources().getColor(R.color.normal94));
        view.setTextSize(18f);
        view.setTextColor(getResources().getColor(R.color.normalBlue));
        lastView = view;

    }

    /**
     * Builds, shows and returns a full-width dialog at the bottom of the screen with take, choose
     * and cancel buttons for slot type. Below Android 6 permissions are granted at install, so the
     * camera or gallery starts at once. On later versions a missing permission is requested first
     * and onRequestPermissionsResult carries on. Each button closes the dialog after starting its
     * action.
     */
    public Dialog takePhotoDialog(Context context, final int type) {
        final Dialog dialog = new Dialog(context, R.style.MySelfDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_takephoto, null);
        Button takePhoto = contentView.findViewById(R.id.takePhoto);
        Button choosePhoto = contentView.findViewById(R.id.choosePhoto);
        Button cancel = contentView.findViewById(R.id.cancel);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    imageUri = Uri.fromFile(mFile);
                    PhotoUtils.takePicture(ValidateAddPeopleActivity.this, imageUri, type + 3);
                } else if (ContextCompat.checkSelfPermission(ValidateAddPeopleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ValidateAddPeopleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The request code is the capture code, slot + 3; the result goes to
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(ValidateAddPeopleActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, type + 3);
                } else {
                    imageUri = Uri.fromFile(mFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        imageUri = FileProvider.getUriForFile(ValidateAddPeopleActivity.this, "com.sample.demo.takephoto.fileprovider", mFile);

                    PhotoUtils.takePicture(ValidateAddPeopleActivity.this, imageUri, type + 3);
                }
                dialog.dismiss();
            }
        });


        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    choosePic(type);
                } else if (ContextCompat.checkSelfPermission(ValidateAddPeopleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Only storage is needed to read from the gallery; the code is the slot
                    // number.
                    ActivityCompat.requestPermissions(ValidateAddPeopleActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
                } else {
                    choosePic(type);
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

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

    /**
     * Starts the system crop action on uri with the given aspect ratio and output size, and
     * returns with requestCode. The output goes to the field cropImageUri, which onActivityResult
     * sets just before each call to the same value it passes as outUri.
     */
    public void cropImageUri(Activity activity, Uri uri, Uri outUri, int aspectX, int aspectY,
                             int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //授予裁剪程序读取该Uri的权限

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        // With return-data false the cropped image is only written to the output Uri, which is why
        // the result handler reads cropImageUri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a loading dialog and posts the form on an io thread with the stored token and the
     * state as text. Only state 3 adds the two picture values, which are still null for a slot
     * whose upload reply never arrived. On code 1 it opens TurnToManageAddActivity and finishes
     * this screen; any other code or an unparsable reply shows a failure toast.
     */
    @SuppressLint("CheckResult")
    public void addPeople() {
        final Dialog dialog = WeiboDialogUtils.createLoadingDialog(ValidateAddPeopleActivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {

                    if (state == 3) {
                        e.onNext(okHttp.addHomePeople(Utils.getToken(ValidateAddPeopleActivity.this).getToken(),
                                "" + state,
                                nameEdit.getText().toString(),
                                phoneEdit.getText().toString(),
                                codeEdit.getText().toString(),
                                pictureOne,
                                pictureTwo).body().string());
                    } else {
                        e.onNext(okHttp.addHomePeople(Utils.getToken(ValidateAddPeopleActivity.this).getToken(),
                                "" + state,
                                nameEdit.getText().toString(),
                                phoneEdit.getText().toString(),
                                codeEdit.getText().toString()).body().string());
                    }
                } catch (Exception e1) {
                    // The loading dialog is closed here because a failed request (or no stored
                    // token) emits nothing and accept never runs.
                    WeiboDialogUtils.closeDialog(dialog);
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                try {
                    WeiboDialogUtils.closeDialog(dialog);

                    Gson gson = new Gson();
                    ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                    if (validateInfo.getCode() == 1) {
                        Toast.makeText(ValidateAddPeopleActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ValidateAddPeopleActivity.this, TurnToManageAddActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ValidateAddPeopleActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ValidateAddPeopleActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    WeiboDialogUtils.closeDialog(dialog);
                }
            }
        });
    }

    /**
     * Requests an SMS code for the typed phone number and, when the request returns, starts the
     * resend countdown on the button.
     */
    @SuppressLint("CheckResult")
    public void sendMs() {

        final Dialog dialog = WeiboDialogUtils.createLoadingDialog(ValidateAddPeopleActivity.this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.sendMs(phoneEdit.getText().toString()).body().string());
                } catch (IOException e1) {
                    // The literal "s" tells accept that the request failed, so it shows a network
                    // error instead of starting the countdown.
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            // The countdown starts on any reply body, without checking its content; "s" means
            // the request failed, which is said instead.
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(dialog);
                if ("s".equals(s)) {
                    Toast.makeText(ValidateAddPeopleActivity.this, "网络链接有误", Toast.LENGTH_SHORT).show();
                } else {
                    timer();
                }
            }
        });

    }

    /**
     * Counts down once every 1024 ms on a Timer thread and posts each value to a main-thread
     * Handler, which writes it on the button. The first tick runs at once with 59, so the button
     * shows 59s, 58s and so on. The message with 0 restores the text, resets i to 59 and cancels
     * the timer, so the countdown ends after 60 ticks.
     */
    public void timer() {


        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (0 == msg.what) {
                    sendCode.setText("重新发送");
                    i = 59;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else {
                    sendCode.setText("重新发送（" + msg.what + "s）");
                }
            }
        };

        // The null check stops a second timer from starting while one runs; handleMessage sets the
        // field back to null when the count ends.
        if (timer == null) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    // The value is sent before it is decremented, so the last message carries 0,
                    // and i stays at -1 only until the handler resets it.
                    msg.what = i;
                    i--;
                    handler.sendMessage(msg);
                }
            };
            timer = new Timer();
            timer.schedule(timerTask, 0, 1024);
        }
    }

    /**
     * Opens the gallery picker 200 ms later with type as the request code, which onActivityResult
     * reads as the slot.
     */
    public void choosePic(final int type) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 预先插入一条媒体记录，用作选图后的备用Uri
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media.TITLE, "1");
                // The Uri of the new record is kept in fileUri and also given to the picker as
                // EXTRA_OUTPUT.
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(imageIntent, type);
            }
        }, 200);


    }
}
