/*
 * Lets the user compose an activity's details as an ordered list of text and picture blocks, then
 * publish them together with the fields the launching intent carries. listContent is the shared
 * model, and the adapter edits it through the MyPushActView callbacks. choosePic starts a picker
 * whose request code is the block position. onActivityResult stores the picked image as a pending
 * block (type 1), and upLoadPicture later swaps in the server's value and marks the block type 3.
 * initListContent refuses to publish while any block is pending; otherwise it joins the blocks
 * into one tagged string and hands it to pushAct, either straight away or after the preview screen
 * returns its publish result.
 */
package com.caltenix.cum.liuchixiang.activity.MyActActivity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.activity.PushActDetailActivity;
import com.caltenix.cum.liuchixiang.adapter.ActPushAddAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.MyActAdd;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.view.MyPushActView;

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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPushActActivitySecond extends AppCompatActivity implements MyPushActView {

    private RecyclerView recyAdd;

    /**
     * MediaStore entry that choosePic creates and gives the picker as its output; it becomes the
     * image when the picker's result carries no data URI.
     */
    private Uri fileUri;

    /**
     * Blocks in display order. Type 0 is text. Type 1 is a picture not yet uploaded, whose content
     * is the local URI string or empty. Type 3 is an uploaded picture, whose content is the value
     * the server returned.
     */
    private List<MyActAdd> listContent = new ArrayList<>();

    private ActPushAddAdapter mAdapter  = new ActPushAddAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_push_act_second);
        // initView runs first because it attaches the adapter and seeds the list with one empty
        // text block, so editing never starts from an empty list.
        initView();
        getIntentModel();
    }


    /**
     * Shared click handler for the layout's buttons: open the preview, go back, or publish at
     * once.
     */
    public void click(View v){
        switch (v.getId()){
            case R.id.reBpush:
                turnDetail();
                break;
            case R.id.last:
                finish();
                break;
            case R.id.pushAtNow:
                initListContent();
                break;
        }
    }

    public void initView(){
        recyAdd = findViewById(R.id.recyAdd);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyAdd.setLayoutManager(manager);
        recyAdd.setAdapter(mAdapter);
        // The list is empty here, so position 0 equals its size and addData appends the first text
        // block.
        addData("",0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3760 is the preview: its publish button (result 3760) publishes. Every
        // other code is the list position passed to choosePic; a pick the user backed out of
        // changes nothing.
        if (requestCode!=PushActDetailActivity.turnOther&&resultCode==RESULT_OK){
            // The URI comes from the result's data when there is one, and otherwise from the entry
            // choosePic inserted.
            Uri originalUri = null;
            if (data!=null){
                if (data.getData()!=null){
                    originalUri = data.getData();        //获得图片的uri
                }
            }
            if (originalUri==null){
                if (fileUri!=null){
                    originalUri = fileUri;
                }
            }
            // The reply arrives later on the main thread, after the pending block below has been
            // stored, so the success check can match the block against this URI.
            upLoadPicture(originalUri,requestCode);
            if (listContent.isEmpty()){
                listContent.add(setAct(originalUri.toString(),1));
                mAdapter.notifyDataSetChanged();
            }else {
                // requestCode is the position given to choosePic, so this replaces that block with
                // a pending picture holding the URI string.
                listContent.set(requestCode,setAct(originalUri.toString(),1));
                mAdapter.notifyDataSetChanged();
            }
        }else if (resultCode == PushActDetailActivity.turnOther) {
            // The preview came back with its publish result, so publishing proceeds from this
            // screen.
            initListContent();
        }
    }


    @Override
    public List<MyActAdd> getData() {
        // Returns the live list itself, so changes callers make to the blocks change what gets
        // published.
        return listContent;
    }

    @Override
    public void setData(String content, int position, int type) {
        // position must be an existing index; the block is replaced and the list is redrawn.
        listContent.set(position,setAct(content,type));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setInputData(String content, int position) {
        // Stores typed text as a type 0 block without redrawing the list.
        listContent.set(position,setAct(content,0));
    }

    @Override
    public void addData(String content,int position,int type) {
        // Inserts at position, or appends when position equals the size. For example, with size 2
        // and position 2 the block becomes the third. A position larger than the size makes add
        // throw IndexOutOfBoundsException.
        if (position!=listContent.size()){
            listContent.add(position,setAct(content,type));
            mAdapter.notifyDataSetChanged();
        }else {
            listContent.add(setAct(content,type));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void delete(int position) {
        // The only remaining block is never removed; a toast is shown instead, so at least one
        // block always stays.
        if (!listContent.isEmpty()){
            if (listContent.size()==1){
                Toast.makeText(this,"最后一条了，留点内容给我吧T-T",Toast.LENGTH_SHORT).show();
            }else {
                listContent.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void choosePic(final int requestid) {
        // Runs 200 ms later through a Handler on the thread that created it. Each call inserts a
        // new MediaStore entry and overwrites fileUri. requestid, the block position, comes back
        // as the requestCode in onActivityResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "1");
                fileUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                startActivityForResult(intent, requestid);
            }
        },200);
    }

    /**
     * Builds one block holding the given content and type code.
     */
    public MyActAdd setAct(String str,int type){
        MyActAdd add =new MyActAdd();
        add.setContent(str);
        add.setType(type);
        return add;
    }

    public void getIntentModel(){
        Intent intent =getIntent();
        String themel = intent.getStringExtra("theme");
        String pay = intent.getStringExtra("pay");
        String people = intent.getStringExtra("people");
        String type = intent.getStringExtra("type");
        String location = intent.getStringExtra("location");
        String address = intent.getStringExtra("address");
        long start = intent.getLongExtra("start",0);
        long end = intent.getLongExtra("end",0);
        String img = intent.getStringExtra("img");
    }

    public void turnDetail(){
        Intent intent = getIntent();
        // Reuses the launching intent, so the preview gets the same activity fields plus the
        // current blocks under contentList.
        intent.setClass(this,PushActDetailActivity.class);
        // The cast holds because listContent is an ArrayList, which is Serializable.
        intent.putExtra("contentList", (Serializable) listContent);
        startActivityForResult(intent, PushActDetailActivity.turnOther);
    }

    @SuppressLint("CheckResult")
    public void pushAct(final String contents){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    Intent intent = getIntent();
                    Gson gson = new Gson();
                    LoginToken loginToken = gson.fromJson(Utils.getAllInfo(MyPushActActivitySecond.this, "UserToken"), LoginToken.class);
                    // The token is parsed from the stored UserToken JSON. start and end are sent
                    // as decimal strings of the longs, or as "0" when an extra is absent. Any
                    // exception, including a missing token, falls to the catch below.
                    emitter.onNext(okHttp.pushAct(
                            loginToken.getData().getToken(),
                            intent.getStringExtra("theme"),
                            intent.getStringExtra("img"),
                            intent.getLongExtra("start",0)+"",
                            intent.getLongExtra("end",0)+"",
                            intent.getStringExtra("people"),
                            intent.getStringExtra("pay"),
                            "0",
                            intent.getStringExtra("locName"),
                            intent.getStringExtra("address"),
                            intent.getStringExtra("type"),
                            contents,
                            intent.getStringExtra("location")).body().string());
                } catch (Exception e) {
                    // A non-JSON value makes the parse below fail, so the failure is shown.
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            Gson gson = new Gson();
                            ValidateInfo info = gson.fromJson(s,ValidateInfo.class);
                            // Only code 1 counts as published: result 110 is set and the screen
                            // closes. Other codes are ignored; a reply that is not JSON (as on a
                            // network failure) is reported.
                            if (info.getCode() ==1){
                                Toast.makeText(MyPushActActivitySecond.this,"发布成功",Toast.LENGTH_SHORT).show();
                                setResult(110);
                                finish();
                            }
                        }catch (Exception e){
                            Toast.makeText(MyPushActActivitySecond.this,"发布失败，请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void upLoadPicture(final Uri data, final int position){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Runs on an io thread. It decodes the picked image, writes it to a cache file
                    // named after the block position, uploads that file, and emits the reply body.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data));
                    OkHttp okHttp = new OkHttp();
                    emitter.onNext(okHttp.uploadPicture(zipBitmap(bitmap,position)).body().string());
                } catch (Exception e) {
                    // A non-JSON value makes the parse below fail, so the failure is shown.
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            Gson gson = new Gson();
                            UploadFeel uploadFeel =gson.fromJson(s,UploadFeel.class);
                            // Only a slot that still holds this pending picture (type 1) is
                            // replaced with the server value and marked uploaded (type 3).
                            if (uploadFeel.getCode() == 1){
                                if (listContent.get(position).getType()==1&&data.toString().equals(listContent.get(position).getContent())){
                                    listContent.get(position).setContent(uploadFeel.getData());
                                    listContent.get(position).setType(3);
                                }
                            }
                        }catch (Exception e){
                            // The slot that still holds this picture is an empty picture block again.
                            if (position<listContent.size()&&data.toString().equals(listContent.get(position).getContent())){
                                setData("",position,1);
                            }
                            Toast.makeText(MyPushActActivitySecond.this,"图片上传失败，请重新选择",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to <cache dir>/<position>.png, so choosing again for
     * the same position overwrites the earlier file. If the first write is over the size
     * threshold, the file is rewritten at a lower quality. Returns null when writing throws an
     * IOException.
     */
    public File zipBitmap(Bitmap bm,int position) {
        String path = MyApplication.getAppCacheDir(this)+"/"+position+".png";
        File f = null;
        try {
            f = new File(path);//创建路径下的文件
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 保存图片
            bos.flush();
            bos.close();
            // The re-encode only runs once the file exceeds 1028*1028 bytes, so megabytes is at least 1
            // and never divides by zero. For a 3,000,000-byte file, megabytes = 3000000/1028/1028 = 2 and
            // the quality is 100/2 = 50.
            if (f.length() / 1028 >1028){
                int megabytes = (int) f.length() / 1028/1028;
                int quality = 100/megabytes;
                // Opening a FileOutputStream on the same path truncates the first write before the
                // smaller one replaces it.
                f = new File(path);//创建路径下的文件
                FileOutputStream fosc = new FileOutputStream(f);
                BufferedOutputStream bosc = new BufferedOutputStream(fosc);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, bosc);// 保存图片
                bosc.flush();
                bosc.close();
            }
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    public void initListContent(){
        StringBuilder builder = new StringBuilder();
        // Publishing stops here with a toast if any block is still a pending picture (type 1).
        for (int first=0;first<listContent.size();first++){
            if (listContent.get(first).getType()==1){
                Toast.makeText(this,"请图片上传完成后再次点击发布",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Each block's content gets the prefix [Image] when its type is 3 and [Text] for any other
        // type. Every block after the first is also preceded by [ZALJ-Activity-Detail-Text-Image].
        // For example, text "hi" followed by an uploaded image "p" gives
        // [Text]hi[ZALJ-Activity-Detail-Text-Image][Image]p.
        for (int second=0;second<listContent.size();second++){
            if (second==0){
                if (listContent.get(second).getType()==3){
                    builder.append("[Image]");
                }else {
                    builder.append("[Text]");
                }
            }else {
                if (listContent.get(second).getType()==3){
                    builder.append("[ZALJ-Activity-Detail-Text-Image]");
                    builder.append("[Image]");
                }else {
                    builder.append("[ZALJ-Activity-Detail-Text-Image]");
                    builder.append("[Text]");
                }
            }
            builder.append(listContent.get(second).getContent());
        }
        pushAct(builder.toString());
    }

    @Override
    protected void onDestroy() {
        setResult(0);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the Baidu statistics session that onPause closes, and calls
        // BaseActivity.refreshToken on every resume.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
