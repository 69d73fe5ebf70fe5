/*
 * Runs a one-to-one chat screen. It loads the newest page of the P2P session named by the "name"
 * intent extra, pages older history in on pull-to-refresh, and appends incoming messages for that
 * account through a registered observer. It sends text, image, sticker and voice messages through
 * the IM SDK's MsgService. Messages and their per-row display state live in two parallel lists,
 * listMess and listState, which the adapter reads by index; every add, set and clear here updates
 * both, so index i names one row in each. A send appends or replaces a row with a pending state,
 * notifies the adapter, sends, and in the callback finds the row again to mark success or failure.
 * A press-and-hold button drives AudioRecorder, a single MediaPlayer plays voice clips, and
 * onDestroy removes the observer registered in getP2PMess.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.util.Log;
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
import com.caltenix.cum.liuchixiang.adapter.TalkInfoP2PAdapter;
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
 * The activity is handed as itself to the adapter and to emoView.setmView. It implements
 * TalkDetailActView (the sendMsg overloads, playAudio, getName and setSendEmojiBtn),
 * IAudioRecordCallback for AudioRecorder events, and IEmoticonSelectedListener for emoji and
 * sticker picks.
 */
public class TalkDetailActivity extends AppCompatActivity implements TalkDetailActView, IAudioRecordCallback, IEmoticonSelectedListener {


    /**
     * Public and static, so it is shared by every instance of this activity and can be set from
     * outside it.
     */
    public static boolean historyCleared = false;

    /**
     * Request code for the RECORD_AUDIO permission. onRequestPermissionsResult compares against it
     * to tell a voice request from the storage request, which uses code 1.
     */
    private int RecordAudioCode = 3305;

    private SwipeRefreshLayout refreshTalk;
    private RecyclerView talkList;
    /**
     * Row data and row state are index-aligned: listState.get(i) holds the send and voice-playback
     * flags for listMess.get(i). Any insert, removal or replacement in one list must be made in
     * the other at the same index.
     */
    private List<IMMessage> listMess = new ArrayList<>();
    private List<P2PState> listState = new ArrayList<>();
    /**
     * Built at field initialization from listMess and listState. This class only mutates those two
     * lists, never reassigns them, and notifies the adapter after each change.
     */
    private TalkInfoP2PAdapter mInfoAdapter = new TalkInfoP2PAdapter(listMess, TalkDetailActivity.this, listState);
    private Button sendText;
    private EditText inputext;
    private String myUserName;
    private String token;
    private TextView name;
    /**
     * Set when the emoji or skill panel opens, and cleared by the global layout listener once it
     * has scrolled the list to the end, so that scroll happens after the panel's new layout is in
     * place.
     */
    private boolean emoClick;
    private boolean sendClick;
    private boolean skillClick;
    private LinearLayout lInput;
    private ImageView inputTypeSelect;
    private TextView voiceLoadBtn;
    private EmoticonPickerView emoView;
    private LinearLayout skill;
    /**
     * Created lazily on the first press of the voice button and reused afterwards.
     */
    protected AudioRecorder audioMessageHelper;
    protected View audioAnimLayout;
    private Chronometer time;
    private TextView timerTip;
    private LinearLayout timerTipContainer;
    /**
     * Passed to AudioRecorder as its maximum recording length; reaching it calls
     * onRecordReachedMaxTime.
     */
    private int maxTime = 3000;
    /**
     * MediaStore entry created by choosePic and passed as the picker's output URI.
     * onActivityResult falls back to it when the result carries no data URI.
     */
    private Uri fileUri;
    /**
     * Request code shared by both picture pickers and checked in onActivityResult.
     */
    private int RESULT_LOAD_IMAGE = 2;
    /**
     * Recording flags. started turns true in onRecordStart and false in onEndAudioRecord,
     * cancelled mirrors which tip is showing, and touched records whether a finger is still on the
     * voice button.
     */
    private boolean started = false;
    private boolean cancelled = false;
    private boolean touched = false;
    private boolean isKeyboardShowed = true; // 是否显示键盘
    /**
     * Playback state. mMediaPlayer is the one player in use, isPlay tells whether a clip is
     * playing, lastPosition is the row of the last clip started, and samePath is that clip's file
     * path, compared to tell a second tap on the same clip from a tap on another.
     */
    private MediaPlayer mMediaPlayer;
    private boolean isPlay;
    private ImageView lastImageView;
    private int lastPosition;
    private String samePath = "";

    /**
     * Kept in a field so onDestroy can unregister the same instance that getP2PMess registered.
     */
    private Observer<List<IMMessage>> incomingMessageObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        // initView must run first, because getP2PMess, setListenerToRootView and
        // initAudioRecordButton all use the views it looks up.
        initView();
        setListenerToRootView();
        getP2PMess();
        initAudioRecordButton();
    }

    /**
     * Loads the first page, installs pull-to-refresh paging, registers the incoming-message
     * observer and marks this account as the open chat. onCreate calls it once; each call creates
     * and registers a new observer and overwrites the field that onDestroy unregisters.
     */
    public void getP2PMess() {
        // An empty message timestamped now serves as the anchor. QUERY_OLD with limit 20 asks for
        // up to 20 messages older than this moment, which is the newest page.
        IMMessage anchor = MessageBuilder.createEmptyMessage(getName(), SessionTypeEnum.P2P, new Date().getTime());
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                // A null result leaves the list empty, and nothing is retried.
                if (messages == null) return;
                // One state is built per message, in the same order, so the states line up with
                // the messages appended below. A message still marked sending shows as in progress
                // (resetState true), a failed one shows as not sent with no spinner, and every
                // other status keeps a new P2PState's defaults.
                for (int i = 0; i < messages.size(); i++) {
                    P2PState state = new P2PState();
                    if (messages.get(i).getStatus().getValue() == MsgStatusEnum.sending.getValue()) {
                        state.setSendSuccess(false);
                        state.setResetState(true);
                        state.setFilePath(null);
                    } else if (messages.get(i).getStatus().getValue() == MsgStatusEnum.fail.getValue()) {
                        state.setSendSuccess(false);
                        state.setResetState(false);
                        state.setFilePath(null);
                    }
                    listState.add(state);
                }
                // The states were appended first; appending the messages now keeps both lists the
                // same length.
                listMess.addAll(messages);
                mInfoAdapter.notifyDataSetChanged();
                // Jumps to the last row so the newest loaded message is visible.
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });

        // Each pull loads up to 20 messages older than the oldest one shown.
        refreshTalk.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                IMMessage anchor;
                // With nothing loaded, the anchor is "now", as in the first load. Otherwise it is
                // listMess.get(0), the oldest row, so the query continues further back.
                if (listMess != null && listMess.isEmpty()) {
                    anchor = MessageBuilder.createEmptyMessage(getName(), SessionTypeEnum.P2P, new Date().getTime());
                } else {
                    if (listMess != null) {
                        anchor = listMess.get(0);
                    } else {
                        anchor = MessageBuilder.createEmptyMessage(getName(), SessionTypeEnum.P2P, new Date().getTime());
                    }
                }
                NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        // The spinner is stopped on every path, including a null result.
                        if (messages == null) {
                            refreshTalk.setRefreshing(false);
                            return;
                        }
                        for (int i = 0; i < messages.size(); i++) {
                            P2PState state = new P2PState();
                            if (messages.get(i).getStatus().getValue() == MsgStatusEnum.sending.getValue()) {
                                state.setSendSuccess(false);
                                state.setResetState(true);
                                state.setFilePath(null);
                            } else if (messages.get(i).getStatus().getValue() == MsgStatusEnum.fail.getValue()) {
                                state.setSendSuccess(false);
                                state.setResetState(false);
                                state.setFilePath(null);
                            }
                            // older messages go in front, so their states must too
                            listState.add(i, state);
                        }
                        // Prepending keeps the returned page's order above the rows already shown,
                        // matching the states inserted at indices 0 to n-1.
                        listMess.addAll(0, messages);
                        mInfoAdapter.notifyDataSetChanged();
                        // With a full page of 20 prepended, the row that was first before the pull
                        // is now at index 20, so the view stays near where the reader was. An
                        // empty page leaves the scroll position alone.
                        if (messages.size() != 0)
                            talkList.scrollToPosition(20);
                        refreshTalk.setRefreshing(false);
                    }
                });
            }
        });

        // Receives messages from every session. Only those whose session id equals getName() are
        // appended, each with a default state, and the list then scrolls to the end.
        incomingMessageObserver =
                new Observer<List<IMMessage>>() {
                    @Override
                    public void onEvent(List<IMMessage> messages) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getSessionId().equals(getName())) {
                                P2PState state = new P2PState();
                                listState.add(state);
                                listMess.add(messages.get(i));
                            }
                        }
                        mInfoAdapter.notifyDataSetChanged();
                        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                    }
                };

        // true registers the observer; onDestroy passes false with the same instance to remove it.
        NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(incomingMessageObserver, true);

        // Tells the SDK which P2P account is the open chat; onDestroy replaces this setting when
        // the screen goes away.
        NIMClient.getService(MsgService.class).setChattingAccount(getName(), SessionTypeEnum.P2P);
    }

    /**
     * Reads the stored "UserToken" JSON, parses it with Gson into LoginToken, and copies its token
     * and username into fields. An empty stored string leaves both fields unchanged. Any
     * exception, such as a parse error or missing data, is printed and also leaves them unchanged.
     */
    public void getToken() {
        LoginToken LT;
        Gson g = new Gson();
        try {
            String loginToken = Utils.getAllInfo(this, "UserToken");
            if (!loginToken.isEmpty()) {
                LT = g.fromJson(loginToken, LoginToken.class);
                this.token = LT.getData().getToken();
                myUserName = LT.getData().getUsername();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, binds the adapter, and installs the scroll, editor, focus and layout
     * listeners. It must run before anything else touches these fields.
     */
    public void initView() {
        sendText = findViewById(R.id.sendText);
        refreshTalk = findViewById(R.id.refreshTalk);
        emoView = findViewById(R.id.emoView);
        // Stickers are enabled before show(this), and the activity is then handed to the picker.
        emoView.setWithSticker(true);
        emoView.show(this);
        emoView.setmView(this);
        name = findViewById(R.id.name);
        // The title shows the "nickName" extra, while the "name" extra (returned by getName) is
        // the account used as the session id.
        name.setText(this.getIntent().getStringExtra("nickName"));
        audioAnimLayout = findViewById(R.id.layoutPlayAudio);
        time = findViewById(R.id.timer);
        timerTip = findViewById(R.id.timer_tip);
        timerTipContainer = findViewById(R.id.timer_tip_container);
        voiceLoadBtn = findViewById(R.id.voiceLoad);
        inputTypeSelect = findViewById(R.id.inputTypeSelect);
        talkList = findViewById(R.id.talkList);
        // The layout is vertical and not reversed, so index 0 is the top (oldest) row and the last
        // index the bottom (newest). That is why scrolls to the end use getItemCount() - 1.
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        talkList.setLayoutManager(mLinearLayout);
        talkList.setAdapter(mInfoAdapter);
        skill = findViewById(R.id.skills);
        inputext = findViewById(R.id.inputText);
        lInput = findViewById(R.id.lInput);
        ((SimpleItemAnimator) talkList.getItemAnimator()).setSupportsChangeAnimations(false);
        talkList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A cleared history leaves no row at lastPosition. If the last played row is no
                // longer marked as playing, any other row still flagged as playing is reset so
                // only one voice icon animates.
                if (lastPosition >= listState.size()) return;
                if (!listState.get(lastPosition).getVoiceState()) {
                    for (int i = 0; i < listState.size(); i++) {
                        if (listState.get(i).getVoiceState()) {
                            listState.get(i).setVoiceState(false);
                            mInfoAdapter.notifyItemChanged(i);
                        }
                    }
                }
                // Rebinds the last played row on every scroll event so its icon follows its
                // current voice state.
                mInfoAdapter.notifyItemChanged(lastPosition);
            }
        });

        // The keyboard's send action sends the text as a new message (isChange is false, so the
        // index is ignored); blank input only shows a toast. Returning false lets the editor's
        // default handling run as well.
        inputext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!inputext.getText().toString().isEmpty())
                        sendMsg(inputext.getText().toString(), false, 0);
                    else
                        Toast.makeText(TalkDetailActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // Gaining focus hides the emoji panel, skill panel and send button so that only the
        // keyboard is up. On both gain and loss, the list scrolls to the last row.
        inputext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emoView.setVisibility(View.GONE);
                    skill.setVisibility(View.GONE);
                    sendText.setVisibility(View.GONE);
                }
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });


        // If refreshTalk's bottom moves up between layouts (oldBottom > bottom), the window has
        // shrunk, as when the soft keyboard opens. An oldBottom of -1 is skipped.
        refreshTalk.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.e("agh", bottom + "  " + oldBottom);
                if (oldBottom != -1 && oldBottom > bottom) {//软键盘弹出来的时候
                    talkList.requestLayout();
                    // The scroll is posted so it runs after the requested layout has measured the
                    // list at its new height; scrolling at once would use the old height.
                    talkList.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("agh", "run");
                            talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);

                        }
                    });
                }
            }
        });


    }

    /**
     * Dispatches clicks by view id. The emoji, skill and voice cases set panel visibility and then
     * hide the keyboard. hideKeyBoard clears the input's focus, which fires the focus listener
     * with hasFocus false; that listener only scrolls, so it leaves the panels as set here.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.sendText:
                if (!inputext.getText().toString().isEmpty())
                    sendMsg(inputext.getText().toString(), false, 0);
                else
                    Toast.makeText(TalkDetailActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                break;
            // Shows the text input with the emoji panel and send button, and hides the skill panel
            // and keyboard. It sets emoClick so the list is scrolled again after the panel has
            // been laid out.
            case R.id.emoSelect:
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
            // Works like the emoji case but shows the skill panel without the send button, using
            // skillClick as the flag.
            case R.id.skill_btn:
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
            // Toggles the input mode. Selected means voice mode: the press-and-hold button shows,
            // and every panel and the keyboard are hidden. Unselected returns to the text field
            // and opens the keyboard on it.
            case R.id.inputTypeSelect:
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
            case R.id.myFinish:
                finish();
                break;
            // Opens the chat settings screen with the account as "name" and the display name as
            // "userName".
            case R.id.userInfo:
                Intent i = new Intent(this, TalkP2PSettingActivity.class);
                i.putExtra("name", getName());
                i.putExtra("userName", this.getIntent().getStringExtra("nickName"));
                startActivity(i);
                break;
            // Below Android M, storage needs no runtime grant, so choosePic is used. From M on, a
            // missing WRITE_EXTERNAL_STORAGE grant is requested with code 1, and
            // onRequestPermissionsResult opens PhotoUtils.openPic once it is granted.
            case R.id.i1:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    choosePic();
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        PhotoUtils.openPic(TalkDetailActivity.this, RESULT_LOAD_IMAGE);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with non-null data is handled; a cancelled pick does
        // nothing.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // The send time, formatted as year, month, day, hours and minutes, is appended to the
            // image message's text.
            Date out = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            String sentAt = formatter.format(out);
            // The picked item's URI is tried first, with fileUri from choosePic as the fallback.
            // If neither is present or the image cannot be decoded, zipBitmap gets no bitmap,
            // returns null, and the toast below ends the send.
            Uri selectedImage = null;
            if (data != null && data.getData() != null) {
                selectedImage = data.getData();
            }
            if (selectedImage == null) {
                if (fileUri != null) {
                    selectedImage = fileUri;
                }
            }
            // The list size minus one only names the cache file. With 5 messages it becomes
            // "4.png", and with an empty list it becomes "-1.png". A picture that cannot be read
            // gives no file and is not sent.
            File imgFile = zipBitmap(getBitmapFromUri(selectedImage, this), listMess.size() - 1);
            if (imgFile == null) {
                Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The message is addressed to the "name" extra, the same account getName returns, and
            // the compressed file is its attachment.
            IMMessage imgMessage = MessageBuilder.createImageMessage(this.getIntent().getStringExtra("name"),
                    SessionTypeEnum.P2P, imgFile, "图片发送于" + sentAt);
            // isChange is false, so the message is appended and the index argument is not used.
            // The picked URI is stored in the row's state.
            sendMsg(imgMessage, false, listMess.size() - 1, selectedImage);
        }
    }


    /**
     * Decodes the full image through the content resolver; any exception is printed and yields
     * null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to the app cache as JPEG at quality 100, then returns the Compressor
     * output. No bitmap or an IOException returns null.
     */
    public File zipBitmap(Bitmap bitmap, int position) {
        File file = null;
        // Files go to the app cache dir named by position. Two sends computed with the same
        // position share one path, and the second overwrites the first.
        String filePath = MyApplication.getAppCacheDir(this) + "/" + position + ".png";
        try {
            //设置路径以及文件名称
            file = new File(filePath);
            //文件输出流
            FileOutputStream out = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(out);//放入缓冲流中
            /******* 压缩方式： *******/
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The stream is flushed and closed before compression so Compressor reads the complete
            // file from disk.
            bos.flush();
            bos.close();
            // The caller sends the file Compressor returns rather than the one written above.
            return new Compressor(this).compressToFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RecordAudioCode marks the voice request; every other code is treated as the storage request
     * made for pictures. An empty grantResults array, as when the dialog is dismissed, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A granted storage request opens the picker at once. A granted microphone request
            // does nothing here, so the user presses the voice button again to record.
            if (requestCode != RecordAudioCode)
                PhotoUtils.openPic(this, RESULT_LOAD_IMAGE);
        } else {
            if (requestCode != RecordAudioCode)
                Toast.makeText(this, "请允许访问相册后再次尝试上传图片", Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(this, "请开启语音录制权限发送语音", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Used below Android M. After a 200 ms delay on a Handler bound to the calling thread's
     * looper, it inserts an empty MediaStore image row titled "1" to get fileUri. It then passes
     * that URI as EXTRA_OUTPUT and starts the picker with RESULT_LOAD_IMAGE.
     */
    private void choosePic() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ContentValues value = new ContentValues();
                value.put(MediaStore.Images.Media.TITLE, "1");
                fileUri = TalkDetailActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
        }, 200);
    }

    /**
     * Watches global layouts of the content view so the list scrolls to the end after an emoji or
     * skill panel change has taken effect. Each flag triggers one scroll and is then cleared.
     */
    private void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int num = mInfoAdapter.getItemCount();
                        // emoClick is checked first. If both flags are set, this layout handles
                        // the emoji flag and a later layout handles the skill flag. An empty list
                        // clears neither flag.
                        if (num > 0 && emoClick) {
                            talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                            emoClick = false;
                        } else if (num > 0 && skillClick) {
                            talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
                            skillClick = false;
                        }
                    }
                });
    }

    /**
     * Treats the keyboard as shown when the root view's bottom sits more than 100 dp below the
     * bottom of the visible window frame. For example, at density 3 the threshold is 300 px, so a
     * gap of 800 px returns true and a gap of 150 px returns false.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Focuses the view and asks the input method to show the keyboard for it. Without an
     * InputMethodManager nothing is focused, but the list still scrolls to the last row.
     */
    public void showKeyBoard(View v) {
        InputMethodManager keyboard = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            v.requestFocus();
            keyboard.showSoftInput(v, 0);
        }
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
    }


    /**
     * Clears focus first, which fires the input's focus listener with hasFocus false (a scroll
     * only), then hides the keyboard for the input's window.
     */
    public void hideKeyBoard() {
        inputext.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputext.getWindowToken(), 0);
    }

    /**
     * A touch cancels when it leaves the view horizontally or rises more than 40 px above its top;
     * moving below the view does not cancel. For a button at x 100, y 1500 with width 200: raw
     * (50, 1520) cancels, (150, 1450) cancels because 1450 < 1460, and (150, 1470) or (150, 1600)
     * does not.
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1] - 40;
    }

    /**
     * Sends text. isChange true replaces the row at num with the new message and a pending state,
     * as for a resend. isChange false appends both and ignores num. The row shows as pending
     * before the network call starts.
     */
    @SuppressLint("CheckResult")
    @Override
    public void sendMsg(String str, boolean isChange, int num) {
        IMMessage message = MessageBuilder.createTextMessage(this.getIntent().getStringExtra("name"), SessionTypeEnum.P2P, str);
        // The input is cleared once its text has been copied into the message.
        inputext.setText("");
        if (isChange) {
            listMess.set(num, message);
        } else {
            listMess.add(message);
        }
        P2PState state = new P2PState();
        state.setSendSuccess(false);
        state.setResetState(true);
        if (isChange) {
            listState.set(num, state);
        } else {
            listState.add(state);
        }
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        // isChange becomes sendMessage's second argument. Each callback finds the row with indexOf
        // instead of a stored index, because rows can shift: a message appended at index 20 moves
        // to 40 if a pull-to-refresh prepends 20 older messages before the reply arrives.
        NIMClient.getService(MsgService.class).sendMessage(message, isChange).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Success clears the pending flag, marks the row sent and rebinds it. The failure
                // and exception callbacks below mark it unsent without the pending flag and do not
                // scroll.
                int i = listMess.indexOf(message);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                int i = listMess.indexOf(message);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
            }

            @Override
            public void onException(Throwable exception) {
                int i = listMess.indexOf(message);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
            }
        });

    }

    /**
     * Sends an image, with the same row handling and callbacks as the text overload. The message
     * arrives prebuilt, and picUri is kept as the row state's file path, then set again on
     * success.
     */
    @SuppressLint("CheckResult")
    @Override
    public void sendMsg(IMMessage imgMessage, boolean isChange, int num, Uri picUri) {
        inputext.setText("");
        if (isChange) {
            listMess.set(num, imgMessage);
        } else {
            listMess.add(imgMessage);
        }
        P2PState state = new P2PState();
        state.setSendSuccess(false);
        state.setResetState(true);
        state.setFilePath(picUri);
        if (isChange) {
            listState.set(num, state);
        } else {
            listState.add(state);
        }
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(imgMessage, isChange).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(true);
                listState.get(i).setFilePath(picUri);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
            }

            @Override
            public void onException(Throwable exception) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
            }
        });
    }


    /**
     * Resends an existing row at position. No row is added or replaced; only its state goes back
     * to pending and is rebound. Success updates the captured position, while failure and
     * exception look the row up again with indexOf.
     */
    @Override
    public void sendMsg(IMMessage imgMessage, int position) {
        listState.get(position).setResetState(true);
        listState.get(position).setSendSuccess(false);
        mInfoAdapter.notifyItemChanged(position);
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        // true is passed as sendMessage's second argument, as the other overloads do when isChange
        // is true.
        NIMClient.getService(MsgService.class).sendMessage(imgMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                listState.get(position).setResetState(false);
                listState.get(position).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(position);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onException(Throwable exception) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Sends a sticker; onStickerSelected calls it. The state's file path is null, and assetId, an
     * asset path string, is stored with setAssetUri. Row handling and callbacks follow the image
     * overload.
     */
    @Override
    public void sendMsg(IMMessage imgMessage, boolean isChange, int num, String assetId) {
        inputext.setText("");
        if (isChange) {
            listMess.set(num, imgMessage);
        } else {
            listMess.add(imgMessage);
        }
        P2PState state = new P2PState();
        state.setSendSuccess(false);
        state.setResetState(true);
        state.setFilePath(null);
        state.setAssetUri(assetId);
        if (isChange) {
            listState.set(num, state);
        } else {
            listState.add(state);
        }
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(imgMessage, isChange).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
            }

            @Override
            public void onException(Throwable exception) {
                int i = listMess.indexOf(imgMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
            }
        });
    }


    /**
     * Lets the view side show or hide the send button, using View visibility constants.
     */
    @Override
    public void setSendEmojiBtn(int visibility) {
        sendText.setVisibility(visibility);
    }

    /**
     * Wraps str in single-quoted, JSON-like text without escaping, so "hi" becomes {'msg':'hi'}.
     */
    public String toMsgJson(String str) {
        return "{" +
                "'msg':'" + str + '\'' +
                '}';
    }

    /**
     * Reads the peer account from the intent on each call rather than caching it. It is the
     * session id for history queries and the observer filter, and the same value the send paths
     * read directly from the intent.
     */
    @Override
    public String getName() {
        return this.getIntent().getStringExtra("name");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Installs the press-and-hold handler. From Android M on, every touch event first checks
     * RECORD_AUDIO, and while the permission is missing the event only triggers the request.
     * Otherwise DOWN starts a recording, MOVE updates the cancel tip, and UP or CANCEL finishes
     * it, discarding it when the finger ended outside the button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initAudioRecordButton() {
        voiceLoadBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(TalkDetailActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TalkDetailActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioCode);
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touched = true;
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
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touched = true;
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
                // Returning true consumes every event so the button receives the rest of the
                // gesture.
                return true;
            }
        });


    }

    /**
     * Creates the recorder once, recording AAC up to maxTime with this activity receiving its
     * callbacks.
     */
    private void initAudioRecord() {
        if (audioMessageHelper == null) {
            audioMessageHelper = new AudioRecorder(this, RecordType.AAC, maxTime, this);
        }
    }


    private void onStartAudioRecord() {
        // 发声时保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioMessageHelper.startRecord();
        // cancelled is reset after starting, so each new recording begins in the not-cancelled tip
        // state.
        cancelled = false;
    }


    /**
     * Finishes the recording: completeRecord(true) discards it and false keeps it. started is
     * cleared first so later MOVE events are ignored by cancelAudioRecord. The button label and
     * background are then restored and the timer is hidden.
     */
    private void onEndAudioRecord(boolean cancel) {
        started = false;
        // 结束后恢复屏幕锁定
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioMessageHelper.completeRecord(cancel);
        voiceLoadBtn.setText(R.string.record_audio);
        voiceLoadBtn.setBackgroundResource(R.drawable.voice_btn_bg);
        stopAudioRecordAnim();
    }


    /**
     * Acts only during a started recording, and only when the cancel state changes, so repeated
     * MOVE events on the same side of the edge do not redraw the tip.
     */
    private void cancelAudioRecord(boolean cancel) {
        if (!started) {
            return;
        }

        if (cancelled == cancel) {
            return;
        }

        this.cancelled = cancel;
        updateTimerTip(cancel);
    }


    /**
     * true shows the cancel tip on the red background. false shows the normal tip and removes the
     * background (resource 0).
     */
    private void updateTimerTip(boolean cancel) {
        if (cancel) {
            timerTip.setText(R.string.recording_cancel_tip);
            timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTip.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }

    private void playAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.VISIBLE);
        // The base is set to now so the chronometer counts from zero for this recording.
        // stopAudioRecordAnim sets it again, so the next start also begins at zero.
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

    /**
     * Marks the recording as started even if the finger is already up. The button text, tip and
     * timer are shown only while touched is true.
     */
    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        this.started = true;
        if (!touched) {
            return;
        }
        voiceLoadBtn.setText(R.string.record_audio_end);
        voiceLoadBtn.setBackgroundResource(R.drawable.voice_btn_bg);
        updateTimerTip(false);
        playAudioRecordAnim();
    }

    /**
     * The finished clip is appended with a default P2PState, unlike the text and image paths,
     * which set the pending state first. It is then sent as a new message, and each callback finds
     * its row with indexOf.
     */
    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        IMMessage audioMessage = MessageBuilder.createAudioMessage(getName(), SessionTypeEnum.P2P, audioFile, audioLength);
        listMess.add(audioMessage);
        P2PState state = new P2PState();
        listState.add(state);
        mInfoAdapter.notifyDataSetChanged();
        talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
        NIMClient.getService(MsgService.class).sendMessage(audioMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                int i = listMess.indexOf(audioMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(true);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                int i = listMess.indexOf(audioMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }

            @Override
            public void onException(Throwable exception) {
                int i = listMess.indexOf(audioMessage);
                listState.get(i).setResetState(false);
                listState.get(i).setSendSuccess(false);
                mInfoAdapter.notifyItemChanged(i);
                talkList.scrollToPosition(mInfoAdapter.getItemCount() - 1);
            }
        });

    }

    @Override
    public void onRecordFail() {
    }

    @Override
    public void onRecordCancel() {

    }

    /**
     * Only hides the timer. The button label and screen-on flag are restored when the finger
     * lifts, in onEndAudioRecord.
     */
    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        stopAudioRecordAnim();
    }

    /**
     * Returns false before the first press, because the recorder does not exist yet.
     */
    public boolean isRecording() {
        return audioMessageHelper != null && audioMessageHelper.isRecording();

    }


    /**
     * Plays or stops a voice clip for the row at position. Tapping row 3 while idle plays it;
     * tapping row 3 again stops the player without restarting the clip (same path). Tapping row 5
     * while row 3 plays unmarks row 3 and plays row 5. A null attachment only stops what is
     * playing.
     */
    @Override
    public void playAudio(AudioAttachment audioAttachment, OnPlayListener onPlayListener, ImageView voiceImg, int position) {
        // A clip is playing: its row is unmarked and the current player stopped before deciding
        // what to do next.
        if (isPlay) {
            listState.get(lastPosition).setVoiceState(false);
            mInfoAdapter.notifyItemChanged(lastPosition);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            if (audioAttachment == null) {
                isPlay = false;
                return;
            }
            // The old player is released and a fresh one created for the tapped clip, even when it
            // is the clip that was playing.
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File("" + audioAttachment.getPath())));
            // null: the clip's file cannot be played (e.g. not downloaded yet).
            if (mMediaPlayer == null) {
                isPlay = false;
                return;
            }
            // A different path starts the new clip and marks its row. The same path means a second
            // tap on the playing clip, which leaves the new player unstarted and isPlay false.
            if (!samePath.equals(audioAttachment.getPath())) {
                listState.get(position).setVoiceState(true);
                mInfoAdapter.notifyItemChanged(position);
                mMediaPlayer.start();
                samePath = audioAttachment.getPath();
            } else {
                isPlay = false;
            }
        } else {
            // Idle: the row is marked before the player exists. If creation fails, the mark is
            // cleared without a rebind.
            if (audioAttachment == null) {
                return;
            }
            listState.get(position).setVoiceState(true);
            mInfoAdapter.notifyItemChanged(position);
            // Any leftover player, such as one left unstarted by the same-clip branch, is released
            // before a new one is made.
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File("" + audioAttachment.getPath())));
            if (mMediaPlayer == null) {
                listState.get(position).setVoiceState(false);
                return;
            }
            mMediaPlayer.start();
            isPlay = true;
            samePath = audioAttachment.getPath();
        }
        // Recorded on every path that reaches here, including the same-clip stop; onScrolled and
        // the completion listener read lastPosition.
        lastImageView = voiceImg;
        lastPosition = position;
        // When a clip completes, the player is stopped and reset, isPlay is cleared, and both
        // lastPosition and this call's position are unmarked. An index no longer in listState, as
        // after the history was cleared, is caught and ignored.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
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

    /**
     * Stops and releases the player and clears isPlay, so after the activity returns, the next
     * playAudio takes the idle branch and builds a new player.
     */
    @Override
    protected void onStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        // Nulled even when there was no player, so playAudio's null check before release sees
        // none.
        mMediaPlayer = null;
        isPlay = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Passing false with the same instance removes the observer added in getP2PMess.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        // Replaces the open-chat account set in getP2PMess.
        NIMClient.getService(MsgService.class).setChattingAccount("", SessionTypeEnum.P2P);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // historyCleared is a static flag checked on every resume. Both lists are cleared together to keep
        // them aligned, and the flag is reset so the wipe happens once.
        if(historyCleared){
            listMess.clear();
            listState.clear();
            mInfoAdapter.notifyDataSetChanged();
            historyCleared = false;
        }
        // Paired with StatService.onPause in onPause for page statistics;
        // BaseActivity.refreshToken then runs on every resume.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    /**
     * The delete key becomes a DEL key-down event, so the editor removes text as backspace would.
     * Any other key replaces the current selection, or is inserted at the cursor when nothing is
     * selected.
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = inputext.getText();
        if (key.equals(EmoticonPickerView.DELETE_KEY)) {
            inputext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = inputext.getSelectionStart();
            int end = inputext.getSelectionEnd();
            // A negative selection start, as when the field has no cursor, is treated as 0, so the
            // key is inserted at the beginning.
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
            MoonUtil.identifyFaceExpressionAndTags(this, inputext, inputext.getText().toString(), 0, 0.35f);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
        StickerAttachment attachment = new StickerAttachment(categoryName, stickerName);
        IMMessage customMessage = MessageBuilder.createCustomMessage(this.getIntent().getStringExtra("name"), SessionTypeEnum.P2P, "动画表情", attachment);
        sendMsg(customMessage, false, listMess.size() - 1, "assets://sticker/" + categoryName + "/" + stickerName + ".png");
    }

}
