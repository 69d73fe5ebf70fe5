/*
 * Lets the user write a text post, attach gallery pictures to a grid, and send both. Each pick is
 * saved under the app cache and uploaded on an io thread, and the returned server address goes
 * into listUri. Once its compressed thumbnail is ready, the picture is shown in the cell it was
 * picked into. Tapping a picture opens ViewImageActivity on listPath, and the removals it reports
 * are applied to all three lists by index. Sending joins the addresses that came back and posts
 * them with the text and the stored token, closing the screen when the reply's code is 1. The grid
 * position travels as the permission and pick request code and names the cache file.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.GridPushAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Composes a post of text plus images. Three lists run side by side: listBitMap backs the grid and
 * ends with a null entry that is the add cell, listPath holds local file paths in pick order, and
 * listUri holds the server address of each picture at its listPath index, null until its upload
 * is back.
 */
public class PushActivity extends AppCompatActivity{

    private EditText contentEdit;
    private GridView gridPush;
    /**
     * MediaStore entry inserted by choosePic and passed as EXTRA_OUTPUT. onActivityResult falls
     * back to it when the result carries no data URI.
     */
    private Uri fileUri;
    private GridPushAdapter mAdapter;

    final int REQUEST_CODE_PRESSION_PHONE_STATE = 330006;

    private List<Bitmap> listBitMap;
    private ArrayList<String> listUri;
    private List<String> listPath;
    private List<Integer> taskDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        // The lists must exist before initView, which hands listBitMap to the adapter.
        initListBitMap();
        initView();
    }

    public void initListBitMap() {
        listBitMap = new ArrayList<>();
        listUri = new ArrayList<>();
        listPath = new ArrayList<>();
        taskDelete = new ArrayList<>();
    }

    public void initView() {
        contentEdit = findViewById(R.id.content);
        gridPush = findViewById(R.id.pushPicture);

        mAdapter = new GridPushAdapter(listBitMap,this);

        gridPush.setAdapter(mAdapter);

        gridPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick starts only from the last cell, the add cell, and only below position 9.
                // After nine pictures the add cell sits at index 9, so tapping it opens the viewer
                // like any picture.
                if (position<9&&listBitMap.size()-1==position) {

                    // Below Android 6.0, storage access is granted at install. Otherwise a missing
                    // grant is requested with the position as the request code, which
                    // onRequestPermissionsResult hands back to choosePic.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
                        choosePic(position);
                    }
                    else {
                        if (ContextCompat.checkSelfPermission(PushActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PushActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, position);
                        }else {
                            choosePic(position);
                        }
                    }
                }
                else {
                    // The viewer gets listPath, whose indexes match the picture cells, so the
                    // positions it reports as removed apply to all three lists.
                    Intent intent = new ViewImageActivity.IntentBuilder()
                            .images(listPath)
                            .initPosition(position)
                            .themeColor(getResources().getColor(R.color.img3Top))
                            .showTopBar(true)
                            .build(PushActivity.this);

                    // This request code routes the viewer's result to the first branch of
                    // onActivityResult.
                    startActivityForResult(intent,0x00000E10);
                }
            }
        });
    }

    /**
     * Reads the file path from the DATA column of the first row. loadInBackground runs the query
     * synchronously on the calling thread, here the main thread, and any failure reaches the catch
     * in onActivityResult.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this,contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void click(View view) {

        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
            case R.id.bLocation:
                ImageView locationSelect = findViewById(R.id.locationSelect);
                // Toggles the indicator's selected state on each tap.
                locationSelect.setSelected(!locationSelect.isSelected());
                break;
            case R.id.send:
                String content = contentEdit.getText().toString();

                // An empty text stops the send with a prompt, even when pictures are attached.
                if (!TextUtils.isEmpty(content)) {
                    sendAct(content);
                }
                else {
                    Toast.makeText(this, "请输入心情", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void sendAct(final String content) {

        // Shown before the request starts and closed in the main-thread consumer, whatever the
        // reply.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okhttp = new OkHttp();
                try {
                    String tokenJson = Utils.getAllInfo(PushActivity.this,"UserToken");

                    Gson gson = new Gson();
                    // Gson returns null for a null string, so a missing token fails at
                    // login.getData() and ends in the catch.
                    LoginToken login = gson.fromJson(tokenJson,LoginToken.class);

                    // Comma-joined with no trailing separator, for example ["a","b"] becomes
                    // "a,b". An empty list sends "", and an upload not back yet is left out.
                    StringBuffer buffer = new StringBuffer();

                    for (int i=0;i<listUri.size();++i) {
                        if (listUri.get(i)==null) continue;
                        if (buffer.length()!=0) buffer.append(",");
                        buffer.append(listUri.get(i));
                    }

                    // Runs on the io thread and blocks until the body is read, then hands it to
                    // the consumer on the main thread.
                    e.onNext(okhttp.pushFell(login.getData().getToken(), content, "示例小区","1",buffer.toString()).body().string());
                } catch (Exception e1) {
                    // A non-JSON value makes the parse below fail, so the dialog still closes.
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                mAdapter.notifyDataSetChanged();
                try {
                    Gson gson = new Gson();
                    ValidateInfo result = gson.fromJson(s,ValidateInfo.class);
                    // Only code 1 closes the screen. Any other parsed code leaves it open with no
                    // message, and a reply that doesn't parse shows the network prompt.
                    if (result.getCode() == 1) {
                        finish();
                    }
                }catch (Exception e) {
                    Toast.makeText(PushActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is the grid position from the click handler, so the pick resumes for the
        // same cell. A denial or an empty result only shows a prompt.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePic(requestCode);
        }
        else {
            //用户不同意，自行处理即可
            Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the picked image on the io thread, writes it to a cache file named by position,
     * uploads it, and stores the returned address in listUri at the picture's index.
     */
    @SuppressLint("CheckResult")
    public void upLoadPicture(final Uri imageUri, final int position) {

        // The picture's own listPath entry. Pictures deleted in the viewer meanwhile shift the
        // indexes, so the picture is found again by this entry (the same object, so a picture
        // picked twice keeps two entries) when its work is back.
        final String path = listPath.get(position);

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {

                // Reads the full-size image from the content URI on the io thread; zipBitmap then
                // writes it to the cache file.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

                OkHttp okhttp = new OkHttp();
                try {
                    e.onNext(okhttp.uploadPicture(zipBitmap(bitmap,position,path)).body().string());
                } catch (IOException e1) {
                    // A non-JSON value makes the parse below fail, which drops the picture.
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {

                // No index when the picture was removed in the viewer meanwhile.
                int index = -1;
                for (int i=0;i<listPath.size();++i) if (listPath.get(i)==path) index = i;
                try {
                    Gson gson = new Gson();
                    UploadFeel feel = gson.fromJson(s,UploadFeel.class);

                    if (index>=0) {
                        // Fills the null placeholder set in onActivityResult, which sendAct skips
                        // until then.
                        listUri.set(index,feel.getData());
                    }
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e) {
                    // The upload failed: the picture leaves the grid, so what is shown is what
                    // the post carries, and the user can pick it again.
                    if (index>=0) {
                        listBitMap.remove(index);
                        listPath.remove(index);
                        listUri.remove(index);
                        Toast.makeText(PushActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 0x00000E10){


            // Everything was removed, so the lists are emptied and one null add cell is put back
            // for the grid to start over.
            if (resultCode == ViewImageActivity.REMOVE_ALLPOSTION) {
                listBitMap.clear();
                listPath.clear();
                listUri.clear();
                listBitMap.add(null);
                mAdapter.notifyDataSetChanged();
            }
            else if (resultCode == ViewImageActivity.REMOVE_PARTPOSTION) {
                if (ViewImageActivity.listDelete.size()>0) {
                    // Walks listDelete from its end, which keeps earlier indexes valid when the
                    // list is ascending. With [1,3] it removes 3 and then 1; going front to back,
                    // the second removal would hit the old index 4.
                    for (int i=ViewImageActivity.listDelete.size()-1;i>=0;--i) {
                        // intValue() selects List.remove(int), the index overload. Passing the
                        // Integer would call remove(Object), which on listBitMap matches nothing.
                        listBitMap.remove(ViewImageActivity.listDelete.get(i).intValue());
                        listPath.remove(ViewImageActivity.listDelete.get(i).intValue());

                        int position = ViewImageActivity.listDelete.get(i).intValue();
                        // listUri runs beside listPath, with null for an upload not back yet.
                        listUri.remove(position);
                    }
                }
                // listDelete is static in ViewImageActivity, so it is cleared here and the next
                // viewing starts empty.
                ViewImageActivity.listDelete.clear();
                mAdapter.notifyDataSetChanged();
            }
            else if (resultCode == ViewImageActivity.REMOVE_NONEPOSTION) {
                mAdapter.notifyDataSetChanged();
            }
            // Returning here keeps viewer results out of the pick branch below.
            return;
        }
        else {

            // A cancelled pick returns null data and changes nothing.
            if(data!=null){//防止点击取消报错

                // The tapped add cell becomes this picture's placeholder, and a new null add cell
                // is appended behind it unless ten cells already exist. zipBitmapCache later puts
                // the thumbnail into the placeholder.
                if (listBitMap.size()<10) listBitMap.add(null);
                mAdapter.notifyDataSetChanged();

                try {

                    Uri uri = null;
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    }

                    // Without a data URI, the MediaStore entry made in choosePic is used instead.
                    if (uri == null) {
                        if (fileUri != null) {
                            uri = fileUri;
                        }
                    }

                    // The path and a null address are appended together, so listPath and listUri
                    // stay aligned with the picture cells. requestCode is the grid position that
                    // choosePic used.
                    listPath.add(getRealPathFromURI(uri));
                    listUri.add(null);
                    upLoadPicture(uri,requestCode);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void choosePic(final int position){

        // Starts the gallery pick after 200 ms on a Handler bound to the calling thread's looper,
        // with the position as the request code.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                String fileName = "" + position;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                // Each call inserts a fresh MediaStore entry titled with the position and keeps
                // its URI in fileUri, replacing the previous one.
                fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
                startActivityForResult(intent,position);
            }

        }, 200);

    }

    /**
     * Writes a JPEG at quality 100 to "<position>.png" in the app cache, so a later pick for the
     * same slot overwrites it. It starts the thumbnail build asynchronously for the picture whose
     * listPath entry is path and returns the Compressor output for upload, or null on IOException.
     */
    public File zipBitmap(Bitmap photo, int position, String path) {
        // For example, position 2 gives <cache dir>/2.png.
        String url = MyApplication.getAppCacheDir(this) + "/" + position + ".png";
        OutputStream os = null;

        try {
            File file = new File(url);
            os = new BufferedOutputStream(new FileOutputStream(
                    file));
            photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            // The stream is flushed and closed before the thumbnail and upload compressions read
            // the file back.
            os.close();

            // Runs the thumbnail work on its own io thread, alongside the upload that follows.
            zipBitmapCache(file,path);

            return new Compressor(this).compressToFile(file);
        } catch (IOException e) {
            return null;
        }

    }

    // 指定路径删除单个文件
    @Override
    public boolean deleteFile(String filePath) {
        // Overrides Context.deleteFile, so through this activity the argument is a full path
        // rather than a name in the app's private files dir. It returns true only when an existing
        // regular file is removed, and logs each outcome to standard output.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * Decodes a downsized bitmap from the cache file with Compressor on an io thread and swaps it
     * into the grid on the main thread.
     */
    @SuppressLint("CheckResult")
    public void zipBitmapCache(final File file, final String path) {

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                e.onNext(new Compressor(PushActivity.this).compressToBitmap(file));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {

                // Replaces the placeholder of the picture whose listPath entry is path, wherever
                // deletions in the viewer have moved it; a picture removed meanwhile has none.
                for (int i=0;i<listPath.size();++i) if (listPath.get(i)==path) listBitMap.set(i,bitmap);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //百度统计
        StatService.onResume(this);
        //token过期刷新
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度统计
        StatService.onPause(this);
    }

}
