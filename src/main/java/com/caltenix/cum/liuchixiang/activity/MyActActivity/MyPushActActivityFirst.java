/*
 * Builds the first form page for publishing an event and checks it before handing over to the
 * second page. Taps go through click, which opens dialogs for head count, online or offline type
 * and date-time, the gallery picker for the cover, or the map picker for a place. Results come
 * back through dialog listeners and onActivityResult into the views and fields. The cover is
 * uploaded in the background as soon as it is picked, and the checks started by the next button
 * read the imgUrl and upload state that this upload leaves behind. A result code 110 from any page
 * started here closes this one.
 */
package com.caltenix.cum.liuchixiang.activity.MyActActivity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.others.DatePickerView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * First step of publishing an activity: collects theme, fee, head count, online or offline type,
 * place, start and end time and cover, and passes them to MyPushActActivitySecond as Intent
 * extras. Checks run in a fixed chain (nextSetNormal, then setUnnecessary, then nextStep, then
 * setTitleImg), and each stops with a toast at the first failure.
 */
public class MyPushActActivityFirst extends AppCompatActivity {
    private TextView numInput;
    private Button getMoney;
    private Button noMoney;
    private ImageView addImg;
    private ImageView addImgTag;
    private TextView addText;
    private TextView typeText;
    private TextView startTime;
    private TextView endTime;
    private EditText editTheme;
    /**
     * MediaStore row created by choosePic and passed as the picker's output target; used as the
     * cover Uri when the picker returns no data Uri.
     */
    private Uri fileUri;
    /**
     * Address of the uploaded cover, taken from the reply's data field; set to empty on failure
     * and sent as the "img" extra.
     */
    private String imgUrl;
    /**
     * Filled only from the map picker's "loc" extra; while empty, an offline or untouched type
     * cannot pass setUnnecessary.
     */
    private String locCoords;//活动经纬度
    private TextView location;//活动地点名字
    private EditText addressDetail;//具体地址
    /**
     * True only after the server answered the latest cover upload with code 1. setTitleImg will
     * not continue until it is set.
     */
    boolean upload;

    /**
     * Number of hour entries initHourList builds; 24 gives "1" to "23" then "0".
     */
    private int hourType = 24;
    /**
     * Picker contents, rebuilt each time the date dialog opens.
     */
    private List<String> listDate = new ArrayList<>();// 日历
    private List<String> listHour = new ArrayList<>();
    private List<String> listMin = new ArrayList<>();
    /**
     * Current picker selections as strings; seeded with the present moment when the dialog opens,
     * changed by each picker's listener and read by the confirm button.
     */
    private String day;
    private String hour;
    private String min;
    /**
     * Parsed start and end moments; each stays null until its dialog is confirmed with text that
     * parses, and nextStep requires both.
     */
    private Date startDate;
    private Date endDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_push_act_first);
        initView();
    }

    public void initView() {
        numInput = findViewById(R.id.numInput);
        getMoney = findViewById(R.id.getMoney);
        noMoney = findViewById(R.id.noMoney);
        // The paid button starts selected, so without a tap the pay extra is "1".
        getMoney.setSelected(true);
        addText = findViewById(R.id.addText);
        addImg = findViewById(R.id.addImg);
        addImgTag = findViewById(R.id.addImgTag);
        typeText = findViewById(R.id.typeText);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        editTheme = findViewById(R.id.editTheme);
        addressDetail = findViewById(R.id.addressDetail);
        location = findViewById(R.id.location);
    }

    /**
     * Dispatches taps by view id.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.numInput:
                createPeopleDialog(MyPushActActivityFirst.this);
                break;
            case R.id.getMoney:
                getMoney.setSelected(true);
                noMoney.setSelected(false);
                getMoney.setTextColor(getResources().getColor(R.color.white));
                noMoney.setTextColor(getResources().getColor(R.color.normalBlue));
                break;
            case R.id.noMoney:
                getMoney.setSelected(false);
                noMoney.setSelected(true);
                getMoney.setTextColor(getResources().getColor(R.color.normalBlue));
                noMoney.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.reAddImg:
                // Below Android 6.0 storage permission is granted at install, so the picker opens
                // directly; otherwise the request result arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    choosePic();
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        choosePic();
                    }
                }

                break;
            case R.id.actType:
                createTypeDialog(MyPushActActivityFirst.this);
                break;
            case R.id.startTime:
                createStartDateDialog(MyPushActActivityFirst.this, 0);
                break;
            case R.id.endTime:
                createStartDateDialog(MyPushActActivityFirst.this, 1);
                break;
            case R.id.next:
                // A fresh Intent per tap means a failed attempt leaves no extras behind for the
                // next one; each check adds its extras before calling the next.
                nextSetNormal(new Intent(this, MyPushActActivitySecond.class));
                break;
            case R.id.reLocation:
                // Request code 2 is read back in onActivityResult as the place name and
                // coordinates.
                startActivityForResult(new Intent(MyPushActActivityFirst.this,MapSelectActivty.class),2);
                break;
            default:
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked: a grant of the first requested permission opens the
        // picker, and anything else, including an empty result from an interrupted request, shows
        // the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePic();
        } else {
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 110 finishes this page whatever the request code; the data handling below
        // still runs afterwards.
        if(resultCode==110){
            finish();
        }
        if (data != null) {
            try {
                switch (requestCode) {
                    case 1://相册
                        Uri uri = null;
                        if (data != null && data.getData() != null) {
                            uri = data.getData();
                        }
                        // With no data Uri, the row inserted by choosePic is used instead.
                        if (uri == null) {
                            if (fileUri != null) {
                                uri = fileUri;
                            }
                        }
                        // The preview is shown and the placeholders hidden before the upload
                        // starts, so addImg has a drawable while upload is still false;
                        // setTitleImg checks both.
                        Utils.loadImgUri(uri.toString(),addImg);
                        addImg.setBackgroundColor(getResources().getColor(R.color.white));
                        addImgTag.setVisibility(View.GONE);
                        addText.setVisibility(View.GONE);
                        // requestCode is 1 here, so the cache file name is always 1.png.
                        upLoadPicture(uri, requestCode);
                        break;
                    case 2:
                         location.setText(data.getStringExtra("name"));
                         locCoords=data.getStringExtra("loc");
                         break;
                    case 3:
                          if(resultCode==110){
                              finish();
                          }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("CheckResult")
    public void upLoadPicture(final Uri data, final int position) {
        // The new cover is not uploaded yet, so an earlier upload no longer counts.
        upload = false;
        // Decoding, writing and uploading run on an io thread; the reply is handled on the main
        // thread, so imgUrl and upload change only there, where setTitleImg reads them.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    Bitmap bm = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(data));
                    OkHttp okHttp = new OkHttp();
                    // The response body text is emitted unchanged for the main-thread parser.
                    e.onNext(okHttp.uploadPicture(zipBitmap(bm, position)).body().string());
                } catch (Exception e1) {
                    // A non-JSON value makes the parse below fail, so the failure is shown.
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                        try {
                            // Expects a JSON object whose code 1 means success and whose data
                            // field holds the image address.
                            UploadFeel uploadFeel = new Gson().fromJson(s, UploadFeel.class);
                            if (uploadFeel.getCode() == 1) {
                                imgUrl = uploadFeel.getData();
                                upload=true;
                            } else {
                                // A failed reply clears imgUrl and leaves upload false.
                                imgUrl = "";
                            }
                        } catch (Exception ex) {
                             imgUrl = "";
                            Toast.makeText(MyPushActActivityFirst.this, "封面上传失败，请重新选择", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the app cache path named after position,
     * overwriting any earlier file, then lets Compressor shrink it into the file that is returned;
     * an IOException returns null.
     */
    public File zipBitmap(Bitmap bitmap, int position) {
        File cacheFile;
        String path = MyApplication.getAppCacheDir(this) + "/" + position + ".png";
        try {
            cacheFile = new File(path);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return new Compressor(this).compressToFile(cacheFile);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the gallery picker 200 ms later through a Handler on the calling thread's looper. Each
     * call inserts a new MediaStore row titled "1" to serve as fileUri.
     */
    public void choosePic() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intentPickPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "1");
                fileUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intentPickPicture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Request code 1 sends the result to the cover branch of onActivityResult.
                startActivityForResult(intentPickPicture, 1);
            }
        }, 200);
    }

    /**
     * Lets the user type a head count or choose no limit; the text lands in numInput, which
     * setUnnecessary reads. Empty input keeps the dialog open with a toast.
     */
    public Dialog createPeopleDialog(Context mContext) {
        final Dialog dialog = new Dialog(mContext, R.style.MySelfDialogStyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_people, null);
        final EditText peopleNum = v.findViewById(R.id.peopleNum);
        TextView morePeople = v.findViewById(R.id.morePeople);
        TextView confirm = v.findViewById(R.id.confirm);
        morePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numInput.setText("不限");
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(peopleNum.getText().toString())) {
                    numInput.setText(peopleNum.getText().toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(MyPushActActivityFirst.this, "请输入人数", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancelling or tapping outside leaves numInput unchanged.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽高
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

    /**
     * The dialog layout reuses the ids morePeople and confirm for its online and offline choices.
     */
    public Dialog createTypeDialog(Context mContext) {
        final RelativeLayout reLocation=findViewById(R.id.reLocation);
        final RelativeLayout reAddress=findViewById(R.id.reAddress);
        final Dialog dialog = new Dialog(mContext, R.style.MySelfDialogStyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_act_type, null);
        TextView onLine = v.findViewById(R.id.morePeople);
        TextView outLine = v.findViewById(R.id.confirm);
        onLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setText("线上活动");
                // Online hides the place and address rows; a stored locCoords is kept but
                // setUnnecessary ignores it for online events.
                reLocation.setVisibility(View.GONE);
                reAddress.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        outLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setText("线下活动");
                reLocation.setVisibility(View.VISIBLE);
                reAddress.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽高
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

    /**
     * type 0 fills the start label and date, any other value the end ones. Each opening resets
     * day, hour and min to now and rebuilds the three lists, so an unconfirmed scroll from an
     * earlier opening is forgotten.
     */
    public Dialog createStartDateDialog(Context mContext, final int type) {
        // The year is always the current one; only month and day come from the picker.
        final String year = new SimpleDateFormat("yyyy年").format(new Date());
        day = new SimpleDateFormat("MM月dd日EE").format(new Date());
        hour = new SimpleDateFormat("HH").format(new Date());
        min = new SimpleDateFormat("mm").format(new Date());
        initDateList();
        initHourList(hourType);
        initMin();
        final Dialog dialog = new Dialog(mContext, R.style.MySelfDialogStyle);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_pick, null);
        TextView tv_select = v.findViewById(R.id.tv_select);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the weekday suffix when EE renders it beginning with 周, leaving "MM月dd日"
                // to join with the year.
                String  []s=day.split("周");
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                if (type == 0) {
                    startTime.setText( year + s[0] + "\n" + hour + ":" + min);
                } else {
                    endTime.setText(year + s[0] + "\n" + hour + ":" + min);
                }
                try {
                    // Parses the same text as the label but with a space instead of the line
                    // break; a single-digit hour from the list such as "9" still parses under HH.
                    // If parsing throws, the label has already changed while the Date keeps its
                    // earlier value.
                    Date date = sdf1.parse( year + s[0] + " " + hour + ":" + min);
                    if(type == 0){
                        startDate=date;
                    }else {
                        endDate=date;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // These locals shadow the fields of the same name; the listeners below write the fields
        // through MyPushActActivityFirst.this.
        DatePickerView day = v.findViewById(R.id.dayPicker);
        day.setData(listDate);
        day.setSelected(this.day);
        DatePickerView hour = v.findViewById(R.id.hourPicker);
        hour.setData(listHour);
        hour.setSelected(this.hour);
        DatePickerView min = v.findViewById(R.id.minPicker);
        min.setData(listMin);
        min.setSelected(this.min);
        day.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                MyPushActActivityFirst.this.day = text;
            }
        });
        hour.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                MyPushActActivityFirst.this.hour = text;
            }
        });
        min.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                MyPushActActivityFirst.this.min = text;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
        return dialog;
    }

    /**
     * Lists every day of the current year as "MM月dd日EE". getFinalDay(i + 1) is the length of the
     * 0-based month i.
     */
    public void initDateList() {
        listDate.clear();
        for (int i = 0; i < 12; i++) {
            // Example: for i = 1, getFinalDay(2) moves to the first of March and steps back a day,
            // giving February's length, 28 or 29.
            for (int j = 0; j < getFinalDay(i + 1); j++) {
                String date = formatDay(i, j + 1);
                listDate.add(date);
            }
        }
    }

    /**
     * Returns the length of the month before the given 0-based month in the current year, as day 1
     * of that month minus one day. Month 12 rolls over to January of next year under the lenient
     * Calendar, so 12 yields December's 31.
     */
    public int getFinalDay(int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DATE, 1);//把日期设置为当月第一天
        a.set(Calendar.HOUR_OF_DAY, 0);
        a.set(Calendar.MINUTE, 0);
        a.set(Calendar.SECOND, 0);
        a.add(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        return a.getTime().getDate();
    }

    /**
     * 获得当月的某天
     */
    public String formatDay(int month, int day) {
        // month is 0-based and day 1-based; the year and time of day stay those of
        // Calendar.getInstance.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DATE, day);//把日期设置为当月第?天
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日EE");
        return sdf.format(a.getTime());
    }

    /**
     * For 24 the list is "1" through "23" followed by "0", with no leading zeros.
     */
    public void initHourList(int type) {
        listHour.clear();
        for (int i = 0; i < type; i++) {
            if (i == 23) {
                listHour.add("0");
            } else {
                listHour.add(i + 1 + "");
            }
        }
    }

    /**
     * Minutes "00" to "59", two digits each, matching the "mm" format used to seed min.
     */
    public void initMin() {
        listMin.clear();
        for (int i = 0; i < 60; ++i) {
            if (i < 10) {
                listMin.add("0" + i);
            } else {
                listMin.add("" + i);
            }
        }
    }

    public void nextStep(Intent intent) {
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        // The Date fields are checked before the label text, so an unset date fails here even
        // though the labels are read above.
        if(startDate==null||endDate==null){
            Toast.makeText(this, "起止时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        long endStamp=endDate.getTime();
        long startStamp=startDate.getTime();

        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            Toast.makeText(this, "起止时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared with the time of the tap, so a start picked earlier can become invalid while
        // the form stays open.
        if(startDate.before(new Date())){
            Toast.makeText(this, "开始时间不能小于当前时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal start and end are rejected as well. Extras are seconds as long: milliseconds
        // divided by 1000 and truncated, so 1500 ms becomes 1.
        if(startStamp<endStamp){
            intent.putExtra("start",startStamp/1000);
            intent.putExtra("end",endStamp/1000);
        }else {
            Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
            return;
        }
        setTitleImg(intent);
    }

    /**
     * Only emptiness is checked, so a theme of spaces passes.
     */
    public void nextSetNormal(Intent intent) {
        String theme = editTheme.getText().toString();
        if (!TextUtils.isEmpty(theme)) {
            intent.putExtra("theme", theme);
            setUnnecessary(intent);
        } else {
            Toast.makeText(this, "请填写活动主题", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Empty or "不限" head count is sent as "0". "请选择" is the untouched type label and is treated
     * like offline (type "1"). An offline or untouched choice with no map coordinates stops here.
     * Online sends type "0" and location "0" with empty names.
     */
    public void setUnnecessary(Intent intent) {
        // Reads the selection state that click sets: free sends "0", paid "1".
        if (noMoney.isSelected()) {
            intent.putExtra("pay", "0");
        } else {
            intent.putExtra("pay", "1");
        }
        String num = numInput.getText().toString();
        if (TextUtils.isEmpty(num) || "不限".equals(num)) {
            intent.putExtra("people", "0");
        } else {
            intent.putExtra("people", num);
        }
        String typeStr=typeText.getText().toString();
        if(("请选择".equals(typeStr)||"线下活动".equals(typeStr))&&!TextUtils.isEmpty(locCoords)){
            intent.putExtra("type", "1");
            intent.putExtra("location",locCoords);
            // locName and address are put in every offline and online result, as empty strings
            // when there is no text.
            if(location.getText().toString().isEmpty()){
                intent.putExtra("locName","");
            }else {
                intent.putExtra("locName",location.getText().toString());
            }
            if(addressDetail.getText().toString().isEmpty()){
                intent.putExtra("address","");
            }else {
                intent.putExtra("address",addressDetail.getText().toString());
            }
        }else if("线上活动".equals(typeStr)){
            intent.putExtra("type", "0");
            intent.putExtra("location","0");
            intent.putExtra("locName","");
            intent.putExtra("address","");
        }else {
            Toast.makeText(this, "请在地图上选择活动位置", Toast.LENGTH_SHORT).show();
            return;
        }
        nextStep(intent);
    }

    /**
     * Needs a drawable in addImg, which onActivityResult sets once a cover is picked, and upload
     * true, which only a successful reply sets; after a failed upload it keeps asking the user to
     * wait until another cover is chosen.
     */
    public void setTitleImg(Intent intent) {
        if(addImg.getDrawable()!=null){
            if(upload){
                intent.putExtra("img",imgUrl);
                startActivityForResult(intent,3);//这里为了关闭此页面才用的这个(onActivityResult的结果就是关闭此页面)；
            }else {
                Toast.makeText(this, "请等待封面上传完成", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "请选择封面", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics tracking starts here and ends in onPause, so the two calls stay paired;
        // BaseActivity.refreshToken runs on every resume.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
