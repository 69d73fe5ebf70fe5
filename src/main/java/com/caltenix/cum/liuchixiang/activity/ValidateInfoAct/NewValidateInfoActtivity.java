/*
 * Walks the user through a three-page form and submits it to the server: gender first, then name,
 * avatar and birthday, then the front and back of an ID card. Taps handled in click move the
 * ViewPager forward, and onPageSelected redraws the header buttons and progress dots for the page
 * now shown. Each image starts in takePhotoDialog and asks for permissions where needed. It then
 * goes to the gallery (request codes 1–3) or to the camera (4–6, then crop 7–9), and
 * onActivityResult uploads the result on an RxJava io thread. Upload results are kept in picture,
 * cardFace and cardBack next to sex and birthday, and submitData reads them all when the last
 * page's button is pressed.
 */
package com.caltenix.cum.liuchixiang.activity.ValidateInfoAct;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.ValidateAdapter;
import com.caltenix.cum.liuchixiang.model.IdCardBack;
import com.caltenix.cum.liuchixiang.model.IdCardFace;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

/**
 * 个人信息补充认证第一次界面
 */
public class NewValidateInfoActtivity extends AppCompatActivity {

    private TextView birthdayTag;
    private TextView birthSelect;
    private Button mNext;
    private Button mSkip;
    private ImageView firstP;
    private ImageView secondP;
    private ImageView thirdP;
    private ImageView falseCard;
    private ImageView trueCard;
    private ImageView close;
    private ImageView myFinish;
    private ImageView manSelect;
    private ImageView womanSelect;
    private EditText editName;
    private ImageView arrow;

    private ViewPager mViewPager;

    /**
     * Uri of an empty MediaStore image row that choosePic inserts and passes to the picker;
     * onActivityResult falls back to it when a gallery result carries no data Uri.
     */
    private Uri fileUri;// 文件的uri
    /**
     * Camera capture target for mFile: a file Uri below Android N and a FileProvider content Uri
     * from N on. It is also the crop input for request codes 4–6.
     */
    private Uri imageUri;
    /**
     * Set to the Uri of fileCropUri just before a crop is launched, and read back by results 7–9
     * to load the cropped bitmap.
     */
    private Uri cropImageUri;// 裁剪后的uri

    /**
     * Cache file the crop activity writes into; every crop reuses this one path.
     */
    private File fileCropUri;
    /**
     * Cache file the camera writes its full photo into before cropping.
     */
    private File mFile;

    /**
     * Page views in display order; index 0–2 here is the page index that click and onPageSelected
     * switch on.
     */
    private List<View> list = new ArrayList<>();
    private ValidateAdapter mAdapter = new ValidateAdapter(list);
    private View view1;
    private View view2;
    private View view3;

    private CircleImageView iconPic;
    /**
     * Avatar value returned by the server on a successful upload; stays empty until then and is
     * sent as-is by submitData.
     */
    private String picture = "";
    /**
     * Loading dialog of the current submission, kept so a new submit can close the previous one
     * first.
     */
    private Dialog dialog;
    /**
     * Gender code sent to the server: "1" for man (the default) and "2" for woman, set by the
     * manRe and womanRe taps.
     */
    private String sex = "1";
    /**
     * Birthday as epoch milliseconds in text form; empty until a date is picked in dialogBirthday.
     */
    private String birthday = "";
    /**
     * Parsed recognition results for the two card sides; each stays null until its upload returns
     * code 1, and submitData only validates the card when both are set.
     */
    private IdCardFace cardFace;
    private IdCardBack cardBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_validate_info_acttivity);

        // Both files live in the app cache directory and must exist as paths before any photo
        // dialog runs, since the camera and crop flows write to them.
        fileCropUri = new File(MyApplication.getAppCacheDir(this) + "/crop_photo.jpg");
        mFile = new File(MyApplication.getAppCacheDir(this) + "/photo.jpg");

        // initView fills the page list and binds every view field that click and onActivityResult
        // use later.
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Runs before setAdapter so the three pages are already in the list and their child views
        // are bound.
        initViewpagerViewList();
        myFinish = findViewById(R.id.myFinish);
        close = findViewById(R.id.close);
        mNext = findViewById(R.id.btnNext);
        mSkip = findViewById(R.id.btnSkip);
        firstP = findViewById(R.id.firstP);
        secondP = findViewById(R.id.secondP);
        thirdP = findViewById(R.id.thirdP);
        mViewPager = findViewById(R.id.layoutPager);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the current page the dot is shown as bluewhite, on finished pages as
                // selected, and on later pages as gray. Only page 1 shows the back arrow and the
                // skip button; pages 0 and 2 show the close icon.
                switch (position) {
                    case 0:
                        close.setVisibility(View.VISIBLE);
                        myFinish.setVisibility(View.GONE);
                        mSkip.setVisibility(View.GONE);
                        mNext.setText("下一步");
                        firstP.setImageDrawable(getResources().getDrawable(R.drawable.validate_point_bluewhite));
                        secondP.setImageDrawable(getResources().getDrawable(R.drawable.validate_point_gray));
                        thirdP.setImageDrawable(getResources().getDrawable(R.drawable.validate_point_gray));
                        break;
                    case 1:
                        close.setVisibility(View.GONE);
                        myFinish.setVisibility(View.VISIBLE);
                        mSkip.setVisibility(View.VISIBLE);
                        mNext.setText("下一步");
                        firstP.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                        secondP.setImageDrawable(getResources().getDrawable(R.drawable.validate_point_bluewhite));
                        thirdP.setImageDrawable(getResources().getDrawable(R.drawable.validate_point_gray));
                        break;
                    case 2:
                        close.setVisibility(View.VISIBLE);
                        myFinish.setVisibility(View.GONE);
                        mSkip.setVisibility(View.GONE);
                        // On the last page the button reads "完成" and a tap submits instead of
                        // paging.
                        mNext.setText("完成");
                        secondP.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                        thirdP.setImageDrawable(getResources().getDrawable(R.drawable.validate_point_bluewhite));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 监听事件
     */
    public void click(View view) {
        // Dispatches on the tapped view's id; the ID card and avatar taps pass type 1 (face), 2
        // (back) or 3 (avatar), and that type becomes the request code chain used through the
        // whole photo flow.
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.trueCardUpload: //上传身份证反面
                takePhotoDialog(this, 2);
                break;
            case R.id.falseCardUpload://上传身份证正面
                takePhotoDialog(this, 1);
                break;
            case R.id.btnNext: //下一步
                // The same button advances one page at a time and only submits on page 2.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        mViewPager.setCurrentItem(1);
                        break;
                    case 1:
                        // Hides skip right away; onPageSelected for page 2 also hides it once the
                        // page change lands.
                        mSkip.setVisibility(View.GONE);
                        mViewPager.setCurrentItem(2);
                        break;
                    case 2:
                        submitData();
                        break;
                }
                break;
            case R.id.btnSkip:
                // Skip jumps from the profile page to the ID card page, leaving name, avatar and
                // birthday as they are.
                mViewPager.setCurrentItem(2);
                mSkip.setVisibility(View.GONE);
                break;
            case R.id.reIcon: //上传头像
                takePhotoDialog(this, 3);
                break;
            case R.id.close: // 关闭活动
                finish();
                break;
            case R.id.birthRe: //点击出现对话框
                dialogBirthday(NewValidateInfoActtivity.this);
                break;
            case R.id.manRe: //选择男
                manSelect.setVisibility(View.VISIBLE);
                womanSelect.setVisibility(View.GONE);
                // Gender lives only in this field and the two check marks; nothing is sent until
                // submitData.
                sex = "1";
                break;
            case R.id.womanRe: //选择女
                manSelect.setVisibility(View.GONE);
                womanSelect.setVisibility(View.VISIBLE);
                sex = "2";
                break;
        }
    }

    /**
     * 拍照与处理
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        switch (requestCode) {
            case 1: // 任意选择图库
                // Gallery results prefer the Uri the picker returns and fall back to the
                // pre-inserted fileUri. A cancelled pick fails the RESULT_OK check, so the preview
                // and upload are skipped.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    if (fileUri != null) {
                        uri = fileUri;
                    }
                }
                if (uri != null && resultCode == Activity.RESULT_OK) {
                    Utils.loadImgUri(uri.toString(), falseCard);
                    // Card images are compressed to the cache file named by num 1 and then
                    // uploaded as the given side.
                    File file = zipBitmap(PhotoUtils.getBitmapFromUri(uri, this), 1);
                    upLoadIdCard(file, "face");
                }
                break;
            case 2:
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    if (fileUri != null) {
                        uri = fileUri;
                    }
                }
                if (uri != null && resultCode == Activity.RESULT_OK) {
                    Utils.loadImgUri(uri.toString(), trueCard);
                    File file = zipBitmap(PhotoUtils.getBitmapFromUri(uri, this), 1);
                    upLoadIdCard(file, "back");
                }
                break;
            case 3:
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    if (fileUri != null) {
                        uri = fileUri;
                    }
                }
                if (uri != null && resultCode == Activity.RESULT_OK) {
                    // The avatar is passed by Uri; upLoadPicture decodes and compresses it on the
                    // io thread.
                    Utils.loadImgUri(uri.toString(), iconPic);
                    upLoadPicture(uri, 2);
                }
                break;
            case 4: //正面拍照
                // A camera result is cropped from imageUri into fileCropUri at a 118:80 aspect and
                // 118×80 output, and the crop result comes back as code 7 (face) or 8 (back).
                if (resultCode == Activity.RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    cropImageUri(this, imageUri, cropImageUri, 118, 80, 118, 80, 7);
                }
                break;
            case 5: //背面拍照
                if (resultCode == Activity.RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    cropImageUri(this, imageUri, cropImageUri, 118, 80, 118, 80, 8);
                }
                break;
            case 6: // 头像拍照
                if (resultCode == Activity.RESULT_OK) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Avatars are cropped square, 100×100, and come back as code 9.
                    cropImageUri(this, imageUri, cropImageUri, 100, 100, 100, 100, 9);
                }
                break;
            case 7://正面裁剪
                // Cropped card images are shown centred on a white background, then compressed and
                // uploaded like gallery picks.
                if (cropImageUri != null && resultCode == Activity.RESULT_OK) {
                    falseCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    falseCard.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    falseCard.setImageBitmap(bitmap);
                    File file = zipBitmap(bitmap, 1);
                    upLoadIdCard(file, "face");
                }
                break;
            case 8: //背面裁剪
                if (cropImageUri != null && resultCode == Activity.RESULT_OK) {
                    trueCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    trueCard.setBackgroundColor(getResources().getColor(R.color.white));
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    trueCard.setImageBitmap(bitmap);
                    File file = zipBitmap(bitmap, 1);
                    upLoadIdCard(file, "back");
                }
                break;
            case 9: // 头像裁剪
                if (cropImageUri != null && resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    iconPic.setImageBitmap(bitmap);
                    upLoadPicture(cropImageUri, 2);
                }
                break;
        }
    }

    /**
     * 权限请求操作
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is examined, which for the camera request is the CAMERA
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Codes above 3 come from take photo (type + 3) and start a camera capture with the
            // same code, which lands in results 4–6. Codes 1–3 come from choose photo and open the
            // gallery picker with the same code.
            if (requestCode > 3) {
                imageUri = Uri.fromFile(mFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.example.demo.takephoto.fileprovider", mFile);
                }
                PhotoUtils.takePicture(this, imageUri, requestCode);
            } else {
                // Codes 1–3 reach the gallery with the same code, so the result lands in the
                // matching gallery branch.
                choosePic(requestCode);
            }
        } else {
            // Any denial ends the flow with a toast; the user has to tap the upload area again.
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 生成viewpager中内容
     */

    public void initViewpagerViewList() {
        // Pages are inflated with no parent, so their child views are looked up on each page view,
        // not on the activity.
        view1 = LayoutInflater.from(this).inflate(R.layout.validate_first, null);
        view2 = LayoutInflater.from(this).inflate(R.layout.validate_second, null);
        view3 = LayoutInflater.from(this).inflate(R.layout.validate_third, null);

        manSelect = view1.findViewById(R.id.manSelect);
        womanSelect = view1.findViewById(R.id.womanSelect);
        birthdayTag = view2.findViewById(R.id.birthdayTag);
        birthSelect = view2.findViewById(R.id.birthSelect);
        iconPic = view2.findViewById(R.id.iconPic);
        arrow = view2.findViewById(R.id.arrow);
        editName = view2.findViewById(R.id.editName);
        falseCard = view3.findViewById(R.id.falseCard);
        trueCard = view3.findViewById(R.id.trueCard);

        // The name field is pre-filled with the stored nickname when a login token exists;
        // otherwise it starts empty.
        LoginToken.DataBean token = Utils.getToken(this);
        if (token != null) {
            editName.setText(token.getNickname());
        }

        // The add order fixes the page order: gender, profile, ID card.
        list.add(view1);
        list.add(view2);
        list.add(view3);
    }

    /**
     * 图片压缩
     */
    public File zipBitmap(Bitmap bitmap, int num) {
        // JPEG bytes go to a cache path built from num; card uploads use 1 and the avatar uses 2.
        String path = MyApplication.getAppCacheDir(this) + "/" + num + ".png";
        try {
            File file = new File(path);  //压缩后的文件
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The first pass at quality 100 also serves to measure the size of the output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            // Recompression starts once the file is at least 1029×1028 = 1,057,812 bytes long.
            if (file.length() / 1028L > 1028L) { //需要压缩
                // Quality is 100 divided by roughly the size in 1028×1028-byte units. For example,
                // 3,200,000 bytes gives 3,112, then 3, so quality 33; files under about 2.1 MB
                // give a divisor of 1 and are rewritten at 100.
                int reSize = 100 / ((int) file.length() / 1028 / 1028);  //压缩比例
                // The smaller output overwrites the same path.
                file = new File(path);  //重新生成一个图片文件
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, reSize, bos);
                bos.flush();
                bos.close();
            }
            return file;
        } catch (IOException ignored) {
        }
        // Returned only when writing failed; the caller still hands the null on to the upload.
        return null;
    }

    /**
     * 上传身份证并做处理
     */
    @SuppressLint("CheckResult")
    public void upLoadIdCard(final File file, final String face_back) {
        // The subscriber closes this dialog before parsing, so it is dismissed on success, on
        // error code and on failure alike.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(NewValidateInfoActtivity.this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> e) throws Exception {
                OkHttp ok = new OkHttp();
                try {
                    Response res = ok.uploadIdcard(file, Utils.getToken(NewValidateInfoActtivity.this).getToken(), face_back);
                    e.onNext(res.body().string());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // No token stored or the request failed. "s" cannot parse as ValidateInfo, so
                    // the subscriber's catch closes the dialog and shows the network message.
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String o) throws Exception {
                        WeiboDialogUtils.closeDialog(loadingDialog);
                        try {
                            Gson gson = new Gson();
                            // The reply is first read as a generic ValidateInfo to check the code,
                            // and only on code 1 is it parsed again into the side-specific card
                            // type.
                            if (face_back.equals("face")) {
                                ValidateInfo info = gson.fromJson(o, ValidateInfo.class);
                                if (info.getCode() == 1) {
                                    cardFace = gson.fromJson(o, IdCardFace.class);
                                    // The result is unused. A missing level in the chain throws,
                                    // and the catch below reports it.
                                    cardFace.getData().getImg_content().getNum();
                                } else {
                                    Toast.makeText(NewValidateInfoActtivity.this, "请选择有效身份证进行上传", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ValidateInfo info = gson.fromJson(o, ValidateInfo.class);
                                if (info.getCode() == 1) {
                                    cardBack = gson.fromJson(o, IdCardBack.class);
                                } else {
                                    // A non-1 code leaves any earlier result for that side in
                                    // place.
                                    Toast.makeText(NewValidateInfoActtivity.this, "请选择有效身份证进行上传", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(NewValidateInfoActtivity.this, "网络链接有误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 信息提交
     */
    @SuppressLint("CheckResult")
    public void submitData() {
        // Closing the earlier dialog first keeps repeated taps on the final button from stacking
        // loading dialogs.
        if (dialog != null) {
            WeiboDialogUtils.closeDialog(dialog);
        }
        dialog = WeiboDialogUtils.createLoadingDialog(NewValidateInfoActtivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> e) throws Exception {
                OkHttp ok = new OkHttp();
                try {
                    LoginToken.DataBean data = Utils.getToken(NewValidateInfoActtivity.this);
                    if (data != null) {
                        // Fields never set go out as their defaults: empty picture, empty
                        // birthday, and sex "1".
                        Response response = ok.submitData(data.getToken(), picture, editName.getText().toString(),
                                sex, birthday);
                        // Card validation runs only when both sides were recognised. Its response
                        // is not read, so only the profile submit response decides the outcome.
                        if (cardBack != null && cardFace != null) {
                            IdCardFace.DataBean.ImgContentBean faceData = cardFace.getData().getImg_content();
                            IdCardBack.DataBean.ImgContentBean backData = cardBack.getData().getImg_content();
                            ok.idCardValidate(data.getToken(), faceData.getName(), faceData.getNum(),
                                    cardBack.getData().getImg_url(), cardFace.getData().getImg_url(),
                                    backData.getStart_date(), backData.getEnd_date(), faceData.getSex(),
                                    faceData.getNationality(), faceData.getAddress(), faceData.getBirth(),
                                    backData.getIssue());
                        }
                        e.onNext(response.body().string());
                    } else {
                        // "s" marks a missing token; the subscriber turns it into a network error
                        // toast.
                        e.onNext("s");
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String o) throws Exception {
                        // On code 1 the activity shows success and finishes. A different code or
                        // unparsable reply only closes the dialog with no message, and the dialog
                        // is closed on every branch.
                        if (!"s".equals(o)) {
                            try {
                                Gson gson = new Gson();
                                ValidateInfo info = gson.fromJson(o, ValidateInfo.class);
                                if (info.getCode() == 1) {
                                    Toast.makeText(NewValidateInfoActtivity.this, "用户信息认证成功", Toast.LENGTH_SHORT).show();
                                    NewValidateInfoActtivity.this.finish();
                                }
                                WeiboDialogUtils.closeDialog(dialog);
                            } catch (Exception e) {
                                WeiboDialogUtils.closeDialog(dialog);
                            }
                        } else {
                            WeiboDialogUtils.closeDialog(dialog);
                            Toast.makeText(NewValidateInfoActtivity.this, "网络链接有误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 生日选择
     */
    public void dialogBirthday(Context context) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();//获取日历
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthdayTag.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                // DatePicker months are 0-based, so 1 is added for display and parsing.
                birthSelect.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    // For example, year 2000, month 0, day 5 gives "2000/1/5". SimpleDateFormat
                    // accepts the one-digit fields and turns it into midnight of that day in the
                    // device time zone, stored as milliseconds text.
                    birthday = sdf.parse(year + "/" + (month + 1) + "/" + dayOfMonth).getTime() + "";
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 拍照选框
     */
    public Dialog takePhotoDialog(Context context, final int type) {
        final Dialog dialog = new Dialog(context, R.style.MySelfDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_takephoto, null);
        Button takePhoto = view.findViewById(R.id.takePhoto);
        Button choosePhoto = view.findViewById(R.id.choosePhoto);
        Button cancel = view.findViewById(R.id.cancel);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M no runtime permission is needed and a plain file Uri is used,
                // since FileProvider is only required from N on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    imageUri = Uri.fromFile(mFile);
                    PhotoUtils.takePicture(NewValidateInfoActtivity.this, imageUri, type + 3);
                } else {
                    // Both camera and storage permission must be held; if either is missing, both
                    // are requested.
                    if (ContextCompat.checkSelfPermission(NewValidateInfoActtivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(NewValidateInfoActtivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The request code is the capture code, type + 3 (4 face, 5 back, 6
                        // avatar). onRequestPermissionsResult reads it back to open the camera.
                        ActivityCompat.requestPermissions(NewValidateInfoActtivity.this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, type + 3);
                    } else {
                        imageUri = Uri.fromFile(mFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(NewValidateInfoActtivity.this, "com.example.demo.takephoto.fileprovider", mFile);
                        }
                        PhotoUtils.takePicture(NewValidateInfoActtivity.this, imageUri, type + 3);
                    }
                }
                // The sheet is dismissed on every path, whether the camera opened or a permission
                // request is pending.
                dialog.dismiss();
            }
        });
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing from the gallery uses the bare type (1–3) both as the permission
                // request code and as the picker request code.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    choosePic(type);
                } else {
                    if (ContextCompat.checkSelfPermission(NewValidateInfoActtivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(NewValidateInfoActtivity.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, type);
                    } else {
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
        // The sheet spans the full width at the bottom of the screen and can be cancelled with
        // back or an outside touch.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutparams = window.getAttributes();
        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutparams);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        // The returned dialog is not used by the click handlers.
        return dialog;
    }

    /**
     * 选择图片
     */
    public void choosePic(final int type) {
        // The Handler is tied to the calling thread's looper; both callers run on the main thread,
        // so the picker starts there 200 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ContentValues values = new ContentValues();
                // Inserts a new image row titled "1" whose Uri is stored in fileUri, so
                // onActivityResult has a fallback when the picker returns no data Uri.
                values.put(MediaStore.Images.Media.TITLE, "1");

                fileUri = NewValidateInfoActtivity.this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // The request code is the photo type, so the result is routed to the gallery
                // branch for face, back or avatar.
                startActivityForResult(intent, type);
            }
        }, 200);

    }

    /**
     * 图片裁剪
     */

    public void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                             int width, int height, int requestCode) {
        // Uses the system crop action. On N and above it grants read access so the crop app can
        // open the FileProvider Uri from the camera.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果大于等于7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect ratio and output size set the crop frame and the pixel size of the saved image.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // The output location is the cropImageUri field, which each caller assigns to the crop
        // cache file just before this call.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        // With return-data false the image comes back through the output file instead of the
        // result extras, which the 7–9 branches read back.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 头像上传
     */

    @SuppressLint("CheckResult")
    public void upLoadPicture(final Uri data, final int position) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> e) throws Exception {
                // Decoding happens on the io thread, so a large image does not block the UI.
                Bitmap bitmap = BitmapFactory.decodeStream(NewValidateInfoActtivity.this.getContentResolver()
                        .openInputStream(data));
                OkHttp ok = new OkHttp();
                try {
                    // position becomes zipBitmap's num, so the avatar is written to "2.png" and
                    // never to the "1.png" used by the ID cards.
                    Response res = ok.uploadPicture(zipBitmap(bitmap, position));
                    e.onNext(res.body().string());
                } catch (IOException e1) {
                    // On an IOException nothing is emitted, so the subscriber never runs and
                    // picture keeps its earlier value.
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String o) throws Exception {
                        Gson gson = new Gson();
                        try {
                            // picture holds the server's data only on code 1; any other code or an
                            // unparsable reply resets it to empty, so a failed upload submits no
                            // avatar.
                            UploadFeel uf = gson.fromJson(o, UploadFeel.class);
                            if (uf.getCode() == 1) {
                                picture = uf.getData();
                            } else {
                                picture = "";
                            }
                        } catch (Exception e) {
                            picture = "";
                        }
                    }
                });
    }

    /**
     * 初始化数据
     */
    public void initData() {

    }
}
