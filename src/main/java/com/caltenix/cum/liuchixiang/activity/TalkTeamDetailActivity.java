/*
 * Runs the chat screen for one team session on the NIM SDK, with the session id read from the
 * "name" intent extra. It loads the newest 20 messages, pages older history on pull-to-refresh,
 * appends incoming messages for this team, and sends text, picture, sticker and voice messages.
 * Each message sits in listMess with a matching P2PState at the same index in listState; the
 * adapter reads both lists, and each send callback finds its row again and sets that state's send
 * flags. Voice recording goes through an AudioRecorder created on first press, whose callbacks
 * here send the audio. One shared MediaPlayer plays voice rows, and onStop releases it.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.TalkInfoTeamAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.P2PState;
import com.caltenix.cum.liuchixiang.model.YxModel.StickerAttachment;
import com.caltenix.cum.liuchixiang.others.PhotoUtils;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.emoji.EmoticonPickerView;
import com.caltenix.cum.liuchixiang.others.emoji.IEmoticonSelectedListener;
import com.caltenix.cum.liuchixiang.others.emoji.MoonUtil;
import com.caltenix.cum.liuchixiang.view.TalkDetailActView;

import id.zelory.compressor.Compressor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity passes itself to the adapter as its view. It is the recorder's callback through
 * IAudioRecordCallback and the emoji picker's listener through IEmoticonSelectedListener,
 * registered with emoView.show(this).
 */
public class TalkTeamDetailActivity extends AppCompatActivity implements TalkDetailActView, IAudioRecordCallback, IEmoticonSelectedListener {
    private SwipeRefreshLayout refreshTalk;
    private EmoticonPickerView emoView;

    private RecyclerView talkList;
    private LinearLayout skill;
    private EditText inputext;
    private Button sendText;
    private TextView name;
    private String token;
    private ImageView inputTypeSelect;
    private LinearLayout lInput;
    private TextView voiceLoadBtn;
    /**
     * Kept in a field so that onDestroy can unregister the same observer instance that getP2PMess
     * registered.
     */
    private Observer<List<IMMessage>> incomingMessageObserver;

    private String myUserName;


    /**
     * Set by the emoji button and consumed by the global-layout listener, which clears it after
     * one scroll to the bottom.
     */
    private boolean emoClick;       //判断是否有表情点击
    private boolean skillClick;     //判断是否有技能点击

    /**
     * Request code for the RECORD_AUDIO request, which lets onRequestPermissionsResult tell the
     * microphone request apart from the storage request.
     */
    private int RecordAudioCode = 3305;

    /**
     * listMess and listState are parallel lists: every insert, prepend or replace touches both at
     * the same index, so the adapter and the send callbacks can pair message i with state i.
     */
    private List<IMMessage> listMess = new ArrayList<>();
    private List<P2PState> listState = new ArrayList<>();
    private TalkInfoTeamAdapter mInfoAdapter = new TalkInfoTeamAdapter(listMess, this, listState);

    /**
     * Set by choosePic to an empty MediaStore row passed as EXTRA_OUTPUT; onActivityResult uses it
     * only when the picker returns no data Uri.
     */
    private Uri fileUri;
    /**
     * Passed to AudioRecorder as its maximum recording duration; onRecordReachedMaxTime fires when
     * it is reached.
     */
    private int maxTime = 3000;
    private int RESULT_LOAD_IMAGE = 2;
    /**
     * Index of the voice row last handed to playAudio; the scroll listener and the completion
     * listener use it to clear that row's playing flag.
     */
    private int lastPosition;
    private MediaPlayer mMediaPlayer;
    private ImageView lastImageView;
    /**
     * True from the moment playAudio starts a clip until a second tap, completion, onStop or a
     * failed player creation clears it.
     */
    private boolean isPlay;

    /**
     * started is set by onRecordStart and cleared by onEndAudioRecord; cancelled tracks whether
     * the finger is in the cancel zone; touched tracks whether the finger is still down.
     */
    private boolean started = false;
    private boolean cancelled = false;
    private boolean touched = false;
    private boolean isKeyboardShowed = true;

    /**
     * Created lazily by initAudioRecord on the first press of the voice button, then reused for
     * every later recording.
     */
    protected AudioRecorder audioMessageHelper;
    protected View audioAnimLayout;
    private Chronometer time;
    private TextView timerTip;
    private LinearLayout timerTipContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView must bind refreshTalk, talkList and voiceLoadBtn before
        // getP2PMess sets listeners on them and before initAudioRecordButton attaches the touch
        // listener.
        setContentView(R.layout.activity_talk_detail);
        initView();
        setListenerToRootView();
        //获取历史记录
        getP2PMess();
        initAudioRecordButton();
    }

    /**
     * Registers the three data paths for the session: the first history load, the live receive
     * observer, and paging older history on pull-to-refresh.
     */
    public void getP2PMess() {
        //获取最后<message>消息，此消息为空消息
        IMMessage message = MessageBuilder.createEmptyMessage(getName(), SessionTypeEnum.Team, new Date().getTime());
        // An empty message stamped with the current time serves as the anchor, so querying in the
        // QUERY_OLD direction returns the newest 20 messages before now.
        NIMClient.getService(MsgService.class).queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable e) {
                // 查询成功后添加到原本数据链表
                for (int i = 0; i < messages.size(); i++) {
                    // A message still sending is shown as pending (resetState true), and a failed
                    // one as failed with no retry spinner; any other status keeps the P2PState
                    // defaults.
                    P2PState p2PState = new P2PState();
                    if (messages.get(i).getStatus().getValue() == MsgStatusEnum.sending.getValue()) {
                        p2PState.setSendSuccess(false);
                        p2PState.setResetState(true);
                    } else if (messages.get(i).getStatus().getValue() == MsgStatusEnum.fail.getValue()) {
                        p2PState.setSendSuccess(false);
                        p2PState.setResetState(false);
                    }
                    listState.add(p2PState);
                }
                // The states were appended one per message before this addAll, so both lists grow
                // by the same count and stay index-aligned.
                listMess.addAll(messages);
                mInfoAdapter.notifyDataSetChanged();
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });

        //接收信息
        incomingMessageObserver = new Observer<List<IMMessage>>() {

            @Override
            public void onEvent(List<IMMessage> messages) {
                // The observer receives messages for every session, so only those whose session id
                // equals this team's id are kept, each with a default state.
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getSessionId().equals(TalkTeamDetailActivity.this.getName())) {
                        P2PState p2PState = new P2PState();
                        listState.add(p2PState);
                        listMess.add(messages.get(i));
                    }
                }
                mInfoAdapter.notifyDataSetChanged();
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        };
        // Passing true registers the observer; onDestroy passes false with the same instance to
        // remove it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        //设置当前的聊天账号
        NIMClient.getService(MsgService.class).setChattingAccount(getName(), SessionTypeEnum.Team);

        //下拉刷新
        refreshTalk.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IMMessage message;
                // The anchor is the oldest loaded message, listMess.get(0), so each pull fetches
                // the 20 messages before it; with nothing loaded yet, it falls back to the
                // current-time empty anchor used by the first load.
                if (listMess != null && listMess.isEmpty()) {
                    message = MessageBuilder.createEmptyMessage(getName(), SessionTypeEnum.Team, new Date().getTime());
                } else if (listMess != null) {
                    message = listMess.get(0);
                } else {
                    message = MessageBuilder.createEmptyMessage(getName(), SessionTypeEnum.Team, new Date().getTime());
                }
                NIMClient.getService(MsgService.class).queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable e) {
                        // 查询成功后添加到原本数据链表
                        for (int i = 0; i < messages.size(); i++) {
                            P2PState p2PState = new P2PState();
                            if (messages.get(i).getStatus().getValue() == MsgStatusEnum.sending.getValue()) {
                                p2PState.setSendSuccess(false);
                                p2PState.setResetState(true);
                                p2PState.setFilePath(null);
                            } else if (messages.get(i).getStatus().getValue() == MsgStatusEnum.fail.getValue()) {
                                p2PState.setSendSuccess(false);
                                p2PState.setResetState(false);
                                p2PState.setFilePath(null);
                            }
                            // 状态与消息一样插到列表前面，保持下标对应
                            listState.add(i, p2PState);
                        }
                        // Prepending shifts every existing row down. For example, with 30 rows
                        // loaded and 20 older ones arriving, the previous top row moves from index
                        // 0 to index 20.
                        listMess.addAll(0, messages);
                        mInfoAdapter.notifyDataSetChanged();
                        if(messages.size()!=0)
                        talkList.scrollToPosition(20);
                        // The spinner is stopped in every outcome, including an empty result that
                        // adds no rows.
                        refreshTalk.setRefreshing(false);
                    }
                });

            }
        });
    }

    /**
     * Reads the stored JSON under "UserToken" and parses it into LoginToken to fill token and
     * myUserName. An empty string leaves both fields unchanged, and any parse or lookup exception
     * is printed and swallowed, which also leaves them unchanged.
     */
    public void getToken() {
        //获取密钥
        Gson gson = new Gson();
        try {
            String json = Utils.getAllInfo(this, "UserToken");
            if (!json.isEmpty()) {
                LoginToken loginToken = gson.fromJson(json, LoginToken.class);
                this.token = loginToken.getData().getToken();
                myUserName = loginToken.getData().getUsername();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initView() {

        sendText = findViewById(R.id.sendText);
        refreshTalk = findViewById(R.id.refreshTalk);
        emoView = findViewById(R.id.emoView);
        // Sticker support is switched on before show(this) registers the activity as the listener
        // for emoji and sticker picks.
        emoView.setWithSticker(true);
        emoView.show(this);
        emoView.setmView(this);
        name = findViewById(R.id.name);
        // The title shows the "nickName" extra, while the session id comes separately from the
        // "name" extra through getName.
        name.setText(getIntent().getStringExtra("nickName"));
        audioAnimLayout = findViewById(R.id.layoutPlayAudio);
        time = findViewById(R.id.timer);
        timerTip = findViewById(R.id.timer_tip);
        timerTipContainer = findViewById(R.id.timer_tip_container);
        voiceLoadBtn = findViewById(R.id.voiceLoad);
        inputTypeSelect = findViewById(R.id.inputTypeSelect);
        talkList = findViewById(R.id.talkList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        talkList.setLayoutManager(linearLayoutManager);
        talkList.setAdapter(mInfoAdapter);

        skill = findViewById(R.id.skills);
        inputext = findViewById(R.id.inputText);
        lInput = findViewById(R.id.lInput);

        ((SimpleItemAnimator) talkList.getItemAnimator()).setSupportsChangeAnimations(false);
        talkList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step. If the row at lastPosition is no longer marked
                // playing, any other row still flagged as playing is cleared and redrawn; the
                // lastPosition row is refreshed in either case.
                if (!listState.get(lastPosition).getVoiceState()) {
                    for (int i = 0; i < listState.size(); i++) {
                        if (listState.get(i).getVoiceState()) {
                            listState.get(i).setVoiceState(false);
                            mInfoAdapter.notifyItemChanged(i);
                        }
                    }
                }
                mInfoAdapter.notifyItemChanged(lastPosition);
            }
        });

        //点击发送键发送
        inputext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input only shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Sending from the keyboard's Send action uses the same text path as the send
                    // button in click.
                    if (!inputext.getText().toString().isEmpty()) {
                        sendMsg(inputext.getText().toString(), false, 0);
                    } else
                        Toast.makeText(TalkTeamDetailActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the input method keep its default handling of the action.
                return false;
            }
        });

        //回复键盘监听
        inputext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the emoji panel, the skill panel and the send button so
                // that the keyboard replaces them; the list scrolls to the bottom on any focus
                // change.
                if (hasFocus) {
                    emoView.setVisibility(View.GONE);
                    skill.setVisibility(View.GONE);
                    sendText.setVisibility(View.GONE);
                }
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });

        //键盘弹出
        refreshTalk.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires when the refresh layout's bottom shrinks, for example from 1800 to 1100 px
                // as the keyboard opens. The scroll is posted so that it runs after the relayout,
                // otherwise the last row could end up hidden under the keyboard.
                if (oldBottom != -1 && oldBottom > bottom) {
                    talkList.requestLayout();
                    talkList.post(new Runnable() {
                        @Override
                        public void run() {
                            talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                        }
                    });
                }
            }
        });
    }


    /**
     * Dispatches taps by view id to switch the input mode, send text, pick a picture, finish, or
     * open team management.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.i1:       //加号按钮
                // Below API 23 there is no runtime permission, so the picker opens directly. On
                // newer versions storage permission is requested with code 1, and granting it
                // opens the picker from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //进入相册
                    choosePic();
                } else {
                    if (ContextCompat.checkSelfPermission(TalkTeamDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //请求权限
                        ActivityCompat.requestPermissions(TalkTeamDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        //进入相册
                        PhotoUtils.openPic(TalkTeamDetailActivity.this, RESULT_LOAD_IMAGE);
                    }
                }
                break;
            case R.id.sendText:
                if (!inputext.getText().toString().isEmpty())
                    sendMsg(inputext.getText().toString(), false, 0);
                else
                    Toast.makeText(TalkTeamDetailActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                break;
            case R.id.inputTypeSelect:      //输入方式选择
                // Toggles between voice mode (selected: record button shown, text field, panels
                // and keyboard hidden) and text mode (text field shown and focused with the
                // keyboard).
                inputTypeSelect.setSelected(!inputTypeSelect.isSelected());
                if (inputTypeSelect.isSelected()) {
                    voiceLoadBtn.setVisibility(View.VISIBLE);
                    inputext.setVisibility(View.GONE);
                    emoView.setVisibility(View.GONE);
                    skill.setVisibility(View.GONE);
                    sendText.setVisibility(View.GONE);
                    hideKeyBoard();
                } else {
                    voiceLoadBtn.setVisibility(View.GONE);
                    inputext.setVisibility(View.VISIBLE);
                    showKeyBoard(inputext);
                }

                break;
            case R.id.emoSelect:        //点击表情
                // Shows the text field with the emoji panel and the send button and hides the
                // keyboard. emoClick defers one more scroll to the global-layout pass, after the
                // panel has taken its height.
                inputTypeSelect.setSelected(true);
                voiceLoadBtn.setVisibility(View.GONE);
                inputext.setVisibility(View.VISIBLE);
                skill.setVisibility(View.GONE);
                emoView.setVisibility(View.VISIBLE);
                sendText.setVisibility(View.VISIBLE);
                hideKeyBoard();
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                emoClick = true;
                break;
            case R.id.skill_btn:        //点击技能
                // Same as the emoji case, but the skill panel is shown instead and the send button
                // stays hidden.
                inputTypeSelect.setSelected(true);
                voiceLoadBtn.setVisibility(View.GONE);
                inputext.setVisibility(View.VISIBLE);
                skill.setVisibility(View.VISIBLE);
                emoView.setVisibility(View.GONE);
                sendText.setVisibility(View.GONE);
                hideKeyBoard();
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                skillClick = true;
                break;
            case R.id.myFinish:     //按返回按钮
                finish();
                break;

            case R.id.userInfo:
                // Team management receives the display name and the team id, re-keyed from "name"
                // to "id".
                Intent intent = new Intent(TalkTeamDetailActivity.this, TeamManagerActivity.class);
                intent.putExtra("nickName",getIntent().getStringExtra("nickName"));
                intent.putExtra("id",getIntent().getStringExtra("name"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picUri = null;
        // Only a successful result for the picture request with non-null data is handled; any
        // other result is ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            // 获取返回的数据，这里是android自定义的Uri地址
            if (data != null && data.getData() != null) {
                picUri = data.getData();
            }
            if (picUri == null && fileUri != null) {
                picUri = fileUri;
            }
            //获取时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            Date curDate = new Date(System.currentTimeMillis());
            // The caption text is "图片发送于" plus the local time in the pattern above, and it is
            // passed as the last argument of createImageMessage.
            String date = "图片发送于" + formatter.format(curDate);

            //通过Uri获取图片的Bitmap
            Bitmap bitmap = TalkDetailActivity.getBitmapFromUri(picUri, this);
            //压缩图片
            File file = zipBitmap(bitmap, 1);
            // A picture that cannot be read gives no file and is not sent.
            if (file == null) {
                Toast.makeText(TalkTeamDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // With isChange false the position argument is not used to place the message, and the message
            // is appended.
            sendMsg(MessageBuilder.createImageMessage(getIntent().getStringExtra("name"), SessionTypeEnum.Team, file, date), false, listMess.size() - 1, picUri);
        }
    }

    /**
     * Writes the bitmap at quality 100 to the app cache as i + ".png" (i = 1 gives
     * "<cache>/1.png") and then lets Compressor produce a smaller file from it. Calling again with
     * the same i reuses and overwrites that path.
     */
    public File zipBitmap(Bitmap bitmap, int i) {
        String path = MyApplication.getAppCacheDir(this) + "/" + i + ".png";
        File f;
        try {
            f = new File(path);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            bos.flush();
            bos.close();
            //压缩图片
            // Returns the compressed copy, not f. No bitmap or any IOException yields null.
            return new Compressor(this).compressToFile(f);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For any request code other than RecordAudioCode, the picker opens if the first result
        // was granted. Otherwise a toast matching the request is shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A request code other than RecordAudioCode can only be the storage request made in
            // click, so a grant opens the picture picker; a granted microphone request does
            // nothing here, and the user must press the voice button again.
            if (requestCode != RecordAudioCode) {
                PhotoUtils.openPic(TalkTeamDetailActivity.this, RESULT_LOAD_IMAGE);
            }
        } else {
            if (requestCode != RecordAudioCode) {
                Toast.makeText(TalkTeamDetailActivity.this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请开启语音录制权限发送语音", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void choosePic() {
        // The intent is built and launched 200 ms later on the main thread. It inserts an empty
        // MediaStore image row titled "1" and passes its Uri as EXTRA_OUTPUT, keeping it in
        // fileUri as the fallback source in onActivityResult.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //进入相册
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "1");
                fileUri = getContentResolver().
                        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        }, 200);
    }

    private void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Runs on every layout of the content view but acts only while an emoji or skill click is
        // pending, so the list jumps to the bottom once the panel is laid out and not on later
        // layouts.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int itemCount = mInfoAdapter.getItemCount();
                if (itemCount > 0 && emoClick) {
                    talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                    emoClick = false;
                } else if (itemCount > 0 && skillClick) {
                    talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                    skillClick = false;
                }
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Measures the gap between the root view's bottom and the visible window frame, with a
     * threshold of 100 dp. For example, at density 3 the threshold is 300 px, so a gap of 800 px
     * counts as the keyboard being shown.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }


    public void showKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus must come before showSoftInput, which only opens the keyboard for the focused
            // view; the focus change also closes the panels through the focus listener.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
    }

    public void hideKeyBoard() {
        // Clearing focus first fires the focus listener, which scrolls to the bottom, and then the
        // keyboard is hidden using the field's window token.
        inputext.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputext.getWindowToken(), 0); //隐藏键盘
    }

    @Override
    @SuppressLint("CheckResult")
    public void sendMsg(String str, boolean isChange, int pos) {

        //--发送消息
        final IMMessage message = MessageBuilder.createTextMessage(getIntent().getStringExtra("name"), SessionTypeEnum.Team, str);
        // The input is cleared even on a resend, where the text came from an earlier message and
        // not from the field.
        inputext.setText("");
        if (isChange) {
            listMess.set(pos, message);
        } else {
            listMess.add(message);
        }
        P2PState p2PState = new P2PState();
        p2PState.setSendSuccess(false);
        p2PState.setResetState(true);
        if (isChange) {
            listState.set(pos, p2PState);
        } else {
            listState.add(p2PState);
        }
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        // The second argument is the resend flag and matches isChange.
        NIMClient.getService(MsgService.class).sendMessage(message, isChange).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The row is looked up again instead of using a captured index, because a refresh
                // may prepend older messages meanwhile. For example, a message sent at index 30
                // sits at 50 after 20 rows are prepended.
                int id = listMess.indexOf(message);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int i) {
                // Failure keeps the row but turns off the pending spinner, leaving it in the
                // failed state (both flags false).
                int id = listMess.indexOf(message);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
            }

            @Override
            public void onException(Throwable throwable) {
                int id = listMess.indexOf(message);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    public void sendMsg(IMMessage message, boolean isChange, int pos, Uri picUri) {

        inputext.setText("");
        if (isChange) {
            listMess.set(pos, message);
        } else {
            listMess.add(message);
        }
        P2PState p2PState = new P2PState();
        p2PState.setSendSuccess(false);
        p2PState.setResetState(true);
        p2PState.setFilePath(picUri);
        if (isChange) {
            listState.set(pos, p2PState);
        } else {
            listState.add(p2PState);
        }
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(message, isChange).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int id = listMess.indexOf(message);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(true);
                // The local Uri is set again on success so the row keeps drawing from the local
                // picture after the send completes.
                listState.get(id).setFilePath(picUri);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int i) {
                int id = listMess.indexOf(message);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);

            }

            @Override
            public void onException(Throwable throwable) {
                int id = listMess.indexOf(message);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
            }
        });
    }

    //语音发送
    @Override
    public void sendMsg(IMMessage audioMessage, int Pos) {
        listState.get(Pos).setResetState(true);
        listState.get(Pos).setSendSuccess(false);
        mInfoAdapter.notifyItemChanged(Pos);
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(audioMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The success path updates the captured Pos directly, while the failure paths look
                // the row up again with indexOf.
                listState.get(Pos).setResetState(false);
                listState.get(Pos).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(Pos);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int i) {
                int id = listMess.indexOf(audioMessage);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onException(Throwable throwable) {
                int id = listMess.indexOf(audioMessage);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });
    }


    //动画图片发送
    @Override
    public void sendMsg(IMMessage imgMessage, boolean isChange, int pos, String assetUri) {

        inputext.setText("");
        if (isChange) {
            listMess.set(pos, imgMessage);
        } else {
            listMess.add(imgMessage);
        }
        P2PState p2PState = new P2PState();
        p2PState.setSendSuccess(false);
        p2PState.setResetState(true);
        p2PState.setFilePath(null);
        p2PState.setAssetUri(assetUri);
        if (isChange) {
            listState.set(pos, p2PState);
        } else {
            listState.add(p2PState);
        }
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(imgMessage, isChange).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int id = listMess.indexOf(imgMessage);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int i) {
                int id = listMess.indexOf(imgMessage);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);

            }

            @Override
            public void onException(Throwable throwable) {
                int id = listMess.indexOf(imgMessage);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
            }
        });
    }

    @Override
    public void setSendEmojiBtn(int visible) {
        // The caller passes a View visibility constant such as VISIBLE or GONE for the send
        // button.
        sendText.setVisibility(visible);
    }

    public String toMsgJson(String msg) {
        // Wraps msg in single-quoted JSON-like text, for example "hi" becomes {'msg':'hi'}; msg is
        // inserted as it stands.
        return "{'msg':'" + msg + "'}";
    }

    @Override
    public String getName() {
        // The "name" extra is the team session id used for history queries, the incoming-message
        // filter and every message built here.
        return getIntent().getStringExtra("name");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when the finger's raw X leaves the button horizontally or the finger rises more
     * than 40 px above its top edge. For example, with the button's top at y 1500, a finger at
     * 1450 is under 1460 and cancels; moving below the button never cancels.
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    /**
     * 初始化录音按钮监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initAudioRecordButton() {

        voiceLoadBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On API 23 and later without microphone permission, any touch event requests it
                // with RecordAudioCode and nothing is recorded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(TalkTeamDetailActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    //请求权限
                    ActivityCompat.requestPermissions(TalkTeamDetailActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioCode);
                } else {
                    // Down creates the recorder if needed and starts recording. Up or cancel ends
                    // it, discarding the recording if the finger is in the cancel zone. Move only
                    // updates the cancel tip.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touched = true;
                        // 如果自己处理录音，按下时启动视图动画，启动录音
                        initAudioRecord();
                        onStartAudioRecord();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        touched = false;
                        onEndAudioRecord(isCancelled(v, event));
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        touched = true;
                        cancelAudioRecord(isCancelled(v, event));
                    }
                }


                // Consuming every event is required, otherwise the button would not receive the
                // MOVE and UP events that follow DOWN.
                return true;
            }
        });

    }

    private void initAudioRecord() {
        if (audioMessageHelper == null) {
            audioMessageHelper = new AudioRecorder(this, RecordType.AAC, maxTime, this);
        }
    }

    private void onStartAudioRecord() {
        // Keeps the screen on while recording; onEndAudioRecord clears the same flag by passing 0
        // with the flag as the mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioMessageHelper.startRecord();
        // Resetting cancelled makes the first move into the cancel zone count as a change in
        // cancelAudioRecord.
        cancelled = false;
    }

    private void onEndAudioRecord(boolean cancel) {
        started = false;
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passes the cancel decision to the recorder and then restores the button text, background
        // and timer views whatever the outcome.
        audioMessageHelper.completeRecord(cancel);
        voiceLoadBtn.setText(R.string.record_audio);
        voiceLoadBtn.setBackgroundResource(R.drawable.voice_btn_bg);
        stopAudioRecordAnim();
    }

    private void cancelAudioRecord(boolean cancel) {
        // Moves are ignored until onRecordStart has set started. After that the tip is updated
        // only when the cancel state flips, not on every MOVE event.
        if (!started) {
            return;
        }

        // 状态没有变化
        if (cancelled == cancel) {
            return;
        }

        cancelled = cancel;
        updateTimerTip(cancel);
    }

    private void updateTimerTip(boolean cancel) {
        if (cancel) {
            timerTip.setText(R.string.recording_cancel_tip);
            // The cancel zone shows its tip on a red background; resource 0 removes the background
            // again when the finger returns.
            timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTip.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }

    private void playAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.VISIBLE);
        // The chronometer counts up from the moment the animation starts; stopAudioRecordAnim
        // rebases it, so the next start begins at zero.
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
    }

    private void stopAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.GONE);
        time.stop();
        time.setBase(SystemClock.elapsedRealtime());
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // started is set even if the finger is already up, but in that case no recording animation
        // is shown.
        started = true;
        if (!touched) {
            return;
        }

        // 开始动画
        voiceLoadBtn.setText(R.string.record_audio_end);
        voiceLoadBtn.setBackgroundResource(R.drawable.voice_bg);
        updateTimerTip(false);
        playAudioRecordAnim();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {

        // The recorded file and its length become an audio message for this team, appended with a
        // default state and sent as new (resend false). Failures show a toast and leave the row in
        // the failed state.
        IMMessage audio = MessageBuilder.createAudioMessage(getName(), SessionTypeEnum.Team, audioFile, audioLength);
        listMess.add(audio);
        P2PState p2PState = new P2PState();
        listState.add(p2PState);
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(audio, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int id = listMess.indexOf(audio);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int i) {
                Toast.makeText(TalkTeamDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                int id = listMess.indexOf(audio);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onException(Throwable throwable) {
                Toast.makeText(TalkTeamDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                int id = listMess.indexOf(audio);
                listState.get(id).setResetState(false);
                listState.get(id).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(id);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });


    }

    @Override
    public void onRecordFail() {
        // An error toast appears only if onRecordStart had already fired for this recording.
        if (started) {
            Toast.makeText(this, R.string.recording_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override

    public void onRecordCancel() {

    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // Reaching the maximum time hides only the timer view; the button's text and background
        // stay until onEndAudioRecord runs on finger up.
        stopAudioRecordAnim();
    }

    public boolean isRecording() {
        // Returns false before the first press, when no recorder exists yet.
        return ((audioMessageHelper != null) && audioMessageHelper.isRecording());
    }

    /**
     * Path of the clip started last. A tap on the clip whose path matches it while playback is on
     * stops playback instead of restarting it.
     */
    private String samePath = "";

    //语音播放
    @Override
    public void playAudio(final AudioAttachment attachment, OnPlayListener callback, ImageView play_audio, final int position) {
        if (isPlay) {
            listState.get(lastPosition).setVoiceState(false);
            mInfoAdapter.notifyItemChanged(lastPosition);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            // A null attachment while playing acts as a plain stop request: the player is stopped
            // and reset but kept.
            if (attachment == null) {
                isPlay = false;
                return;
            }
            mMediaPlayer.release();
            // Concatenating with "" turns a null path into the text "null", so the File
            // constructor never receives null. create gives null for a clip it cannot play (e.g.
            // not downloaded yet).
            mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File("" + attachment.getPath())));
            if (mMediaPlayer == null) {
                isPlay = false;
                return;
            }
            if (!samePath.equals(attachment.getPath())) {      //判断前后点击的语音是否相同
                listState.get(position).setVoiceState(true);
                mInfoAdapter.notifyItemChanged(position);
                mMediaPlayer.start();
                samePath = attachment.getPath();
            } else {
                isPlay = false;
            }

        } else {
            if (attachment == null) {
                return;
            }
            // The row is marked as playing before the player is created, and the mark is cleared
            // again if creation gives null.
            listState.get(position).setVoiceState(true);
            mInfoAdapter.notifyItemChanged(position);

            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File("" + attachment.getPath())));
            if (mMediaPlayer == null) {
                listState.get(position).setVoiceState(false);
                return;
            }
            mMediaPlayer.start();
            isPlay = true;
            samePath = attachment.getPath();
        }
        // Remembers the tapped row so that the next call, the scroll listener and the completion
        // listener can clear its playing flag.
        this.lastImageView = play_audio;
        lastPosition = position;
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // When the clip ends, the player is reset and both the remembered row and this
                // call's row are cleared; exceptions from a list that changed since are swallowed.
                if (!mp.isPlaying()) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        isPlay = false;
                        try {
                            if (lastImageView != null) {

                                listState.get(lastPosition).setVoiceState(false);
                                mInfoAdapter.notifyItemChanged(lastPosition);
                            }
                            listState.get(position).setVoiceState(false);
                            mInfoAdapter.notifyItemChanged(position);
                        } catch (Exception e) {

                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops playback when the activity is no longer visible and drops the player, so the
        // next tap starts a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        isPlay = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the observer registered in getP2PMess, so it no longer updates this finished
        // activity's lists.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu statistics calls are paired, onResume here and onPause in onPause;
        // BaseActivity.refreshToken also runs on every resume.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = inputext.getText();
        // The delete key is simulated as a backspace key press, which removes the character or
        // emoji before the cursor.
        if (key.equals(EmoticonPickerView.DELETE_KEY)) {
            inputext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = inputext.getSelectionStart();
            int end = inputext.getSelectionEnd();
            // A negative selection start, as when the field has no cursor, is clamped to 0 so the
            // emoji text is inserted at the start instead of throwing.
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
            // After the insert, the whole text is passed to MoonUtil.identifyFaceExpressionAndTags
            // to re-render the field.
            MoonUtil.identifyFaceExpressionAndTags(this, inputext, inputext.getText().toString(), 0, 0.35f);
        }

    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
        //发送动画表情
        StickerAttachment attachment = new StickerAttachment(categoryName, stickerName);
        //发送自定义消息
        IMMessage message = MessageBuilder.createCustomMessage(getIntent().getStringExtra("name"), SessionTypeEnum.Team, "动画表情", attachment);

        sendMsg(message, false, listMess.size() - 1, "assets://sticker/" + categoryName + "/" + stickerName + ".png");

    }
}
