/*
 * Shows one post with its author, text, time, images, like count and comments, and lets the user
 * like it, follow the author, and comment or reply. initData takes the post bean from the intent,
 * or builds a stub from an id. initView fills the views from that bean, then getLoadDetail fetches
 * the full detail on an IO thread and copies it into the same bean on the main thread. The like,
 * follow, comment and reply actions share the bean, listCom and replyPosition. Each network call
 * first parses the stored "UserToken" JSON to get the token it sends.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.FellDetailGoodCumAdapter;
import com.caltenix.cum.liuchixiang.adapter.GridImgAdapter;
import com.caltenix.cum.liuchixiang.model.FellDetail;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.model.UploadFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.MyGridView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FellDetailActivity extends AppCompatActivity {

    private CircleImageView icon;
    private TextView name,time;
    private TextView content;
    private GridImgAdapter mAdapter;
    private TextView goodCumNum;
    private RecyclerView recyclerView;
    private FellDetailGoodCumAdapter mFellAdapter;
    private Button followBtn;
    private MyGridView gridImg;
    private ImageView singleImg;
    /**
     * Image URLs for the multi-image grid. The list object is given to GridImgAdapter, so it is
     * changed in place and followed by notifyDataSetChanged; it is never reassigned.
     */
    private List<String> listImg = new ArrayList<>();
    /**
     * Comments shown by FellDetailGoodCumAdapter, which holds this same list. getLoadDetail
     * replaces its contents, sendComment inserts into it, and replyPosition indexes into it.
     */
    private List<FellDetail.DataBean.CommentBean> listCom = new ArrayList<>();
    private TextView zanNum;
    private ImageView zanTag;
    private EditText editTalk;
    private RelativeLayout reGridImg;
    /**
     * The single post model the screen works from. It starts as the intent extra or a stub.
     * getLoadDetail overwrites its fields, and like clicks change its zan and good_number.
     */
    private TalkFeel.DataBean bean;
    /**
     * Shared by getLoadDetail and sendComment, and only created when their refresh flag is true;
     * follow uses its own local dialog instead.
     */
    private Dialog loadingDialog;
    // 0 = comment on the post itself, otherwise index + 1 of the comment being replied to
    private int replyPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fell_detail);
        // initData must run first, because initView reads bean and attaches the two adapters it
        // creates.
        initData();
        initView();
    }

    /**
     * The two adapters are built over the empty lists here, and later updates reach the screen by
     * mutating those lists. Without a "detail" extra, a stub is made from the "id" extra (default
     * 0), so getLoadDetail still has an id to request. Its imgurl is set to an empty string
     * because initView calls isEmpty on it before any server data arrives.
     */
    public void initData() {
        bean = (TalkFeel.DataBean) getIntent().getSerializableExtra("detail");
        mAdapter = new GridImgAdapter(listImg, this);
        mFellAdapter = new FellDetailGoodCumAdapter(listCom);
        mFellAdapter.notifyDataSetChanged();
        if (bean == null) {
            int id = getIntent().getIntExtra("id",0);
            bean = new TalkFeel.DataBean();
            bean.setImgurl("");
            bean.setId(id);
        }
    }

    public void initView() {
        zanNum = findViewById(R.id.zanNum);
        reGridImg = findViewById(R.id.reGridImg);
        zanTag = findViewById(R.id.zanTag);
        // zan is treated as liked for any non-zero value. The count view is hidden at zero rather
        // than showing "0", and the same rule is repeated in the like click handler and in
        // getLoadDetail.
        if (bean.getZan() == 0) {
            zanTag.setSelected(false);
        } else {
            zanTag.setSelected(true);
        }
        if (bean.getGood_number() == 0) {
            zanNum.setVisibility(View.GONE);
        } else {
            zanNum.setText(bean.getGood_number()+"");
            zanNum.setVisibility(View.VISIBLE);
        }
        // initGridImgList sets this visibility again, using TextUtils.isEmpty, when it is called
        // below.
        if (!bean.getImgurl().isEmpty()) {
            reGridImg.setVisibility(View.VISIBLE);
        } else {
            reGridImg.setVisibility(View.GONE);
        }
        editTalk = findViewById(R.id.comment);
        gridImg = findViewById(R.id.gridImg);
        gridImg.setAdapter(mAdapter);
        name = findViewById(R.id.name);
        time = findViewById(R.id.time);
        content = findViewById(R.id.content);
        followBtn = findViewById(R.id.followBtn);
        icon = findViewById(R.id.icon);
        singleImg = findViewById(R.id.singleImg);
        goodCumNum = findViewById(R.id.goodCumNum);
        recyclerView = findViewById(R.id.recyclerFell);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mFellAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Tapping a comment turns the next send into a reply to it. If the stored token is missing
        // or does not parse, loginToken stays null and the tap is ignored; tapping one's own
        // comment (same uid) is ignored as well. Example: tapping position 2 sets replyPosition to
        // 3, and the send handler then uses listCom.get(2).
        mFellAdapter.setItemClickListener(new FellDetailGoodCumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LoginToken loginToken = null;
                try {
                    Gson gson = new Gson();
                    loginToken = gson.fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class);
                } catch (Exception e) {}
                if (loginToken != null && listCom.get(position).getUid() != loginToken.getData().getId()) {
                    replyPosition = position +1;
                    editTalk.setFocusable(true);
                    editTalk.setFocusableInTouchMode(true);
                    editTalk.requestFocus();

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editTalk, 0);
                    editTalk.setHint("回复："+listCom.get(position).getUser_name());
                }
            }
        });
        // The header is filled from the intent data first so the screen isn't blank while the
        // request runs. getLoadDetail(false, ...) then refreshes it without a loading dialog.
        setDetail(bean);
        initGridImgList();
        getLoadDetail(false, "" + bean.getId());
        // Only the keyboard's send action with non-empty text sends anything. Returning false
        // leaves the event to the default editor handling.
        editTalk.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    if (!TextUtils.isEmpty(editTalk.getText().toString())) {
                        String text = editTalk.getText().toString();
                        // A replyPosition of 0 sends fid "0", which makes it a top-level comment.
                        // Otherwise the id of the comment at index replyPosition - 1 becomes the
                        // parent, and that index is passed on so the reply can be inserted
                        // locally.
                        if (replyPosition == 0) {
                            sendComment(true, text, "" + bean.getId(), "0", replyPosition);
                        } else {
                            sendComment(true, text, "" + bean.getId(), "" + listCom.get(replyPosition - 1).getId(), replyPosition - 1);
                        }
                    }
                }
                return false;
            }
        });
        // The like is applied locally before the request is made. The icon flips and the count
        // moves by one: with 4 likes and zan 0, a tap gives 5 and zan 1, and a second tap gives 4
        // and zan 0. The request sends zanType 1 when the icon is now selected and 2 when it is
        // not. A failure is only printed, and the empty subscriber ignores the result.
        zanTag.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View view) {
                zanTag.setSelected(!zanTag.isSelected());
                if (bean.getZan() == 0) {
                    bean.setGood_number(bean.getGood_number()+1);
                    bean.setZan(1);
                } else {
                    bean.setGood_number(bean.getGood_number()-1);
                    bean.setZan(0);
                }
                if (bean.getGood_number() == 0) {
                    zanNum.setVisibility(View.GONE);
                } else {
                    zanNum.setText(bean.getGood_number()+"");
                    zanNum.setVisibility(View.VISIBLE);
                }

                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        OkHttp okHttp = new OkHttp();
                        Gson gson = new Gson();
                        try {
                            int zanType = 1;
                            if (!zanTag.isSelected()) {
                                zanType = 2;
                            }
                            okHttp.zan(gson.fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class)
                                    .getData().getToken(), "1", bean.getId()+"", zanType+"");
                            e.onNext("s");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                    }
                });
            }
        });
        setListenerToRootView();
        // Opens the author's profile with the uid as a string under "id". The result comes back to
        // onActivityResult, which sets the follow button from the result code.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FellDetailActivity.this, OtherInfoActivity.class);
                intent.putExtra("id", "" + bean.getUid());
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * The request code is not checked. A result code of 1 shows the author as followed; any other
     * code, including a cancelled result, shows the follow button as not followed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            followBtn.setText("已关注");
            followBtn.setSelected(true);
        } else {
            followBtn.setSelected(false);
            followBtn.setText("+关注");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * imgurl holds comma-separated URLs. More than one URL fills the grid through listImg, which
     * is cleared first so repeated calls (from initView and then from getLoadDetail) do not
     * duplicate entries. Exactly one URL is loaded into singleImg, and tapping it opens
     * ViewImageActivity at position 0. Example: "a,b" gives two entries and uses the grid, while
     * "a," splits to just ["a"] because String.split drops trailing empty strings, so it uses the
     * single image.
     */
    public void initGridImgList() {
        if (!TextUtils.isEmpty(bean.getImgurl())) {
            reGridImg.setVisibility(View.VISIBLE);
            String img[] = bean.getImgurl().split(",");
            final List<String> listUrl = new ArrayList<>(Arrays.asList(img));
            if (img.length != 1) {
                listImg.clear();
                listImg.addAll(Arrays.asList(img));
                singleImg.setVisibility(View.GONE);
                gridImg.setVisibility(View.VISIBLE);
            } else {
                Utils.loadImg(img[0], singleImg);
                singleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new ViewImageActivity.IntentBuilder()
                                .images(listUrl)
                                .initPosition(0)
                                .themeColor(FellDetailActivity.this.getResources().getColor(R.color.img3Top))
                                .showTopBar(true)
                                .build(FellDetailActivity.this);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                });
                singleImg.setVisibility(View.VISIBLE);
                gridImg.setVisibility(View.GONE);
            }
        } else {
            reGridImg.setVisibility(View.GONE);
            gridImg.setVisibility(View.GONE);
            singleImg.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * bean.getTime() is in seconds, so it is multiplied by 1000L for Date. The format depends on
     * how near the time is to now in the default time zone: a different year gives yyyy-MM-dd, the
     * same year but another month or day gives MM-dd, and today gives HH:mm. Any exception is
     * swallowed and leaves the time text unchanged. The comment count is shown inside full-width
     * parentheses.
     */
    public void setDetail(TalkFeel.DataBean bean) {
        name.setText(bean.getUser_name());
        content.setText(bean.getWords());
        Utils.loadImg(bean.getUser_img(), icon);
        try {
            Date date = new Date(bean.getTime()*1000L);
            Date date2 = new Date();
            if (date.getYear() != date2.getYear()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                time.setText(simpleDateFormat.format(date));
            } else if (date.getMonth() != date2.getMonth() || date.getDate() != date2.getDate()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
                time.setText(simpleDateFormat.format(date));
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                time.setText(simpleDateFormat.format(date));
            }
        } catch (Exception e) {}
        goodCumNum.setText("（" + bean.getComment_sum() + "）");
    }

    /**
     * Fills the header from the server's user record. The follow button is hidden when getOne_man
     * is "1", and shown otherwise. getLoadDetail calls this inside its try block, so an exception
     * here also skips the comment update that follows.
     */
    public void setDetail(FellDetail.DataBean bean) {
        name.setText(bean.getUser().getNickname());
        Utils.loadImg(bean.getUser().getUser_img(), icon);
        if (bean.getUser().getOne_man().equals("1")) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Dispatches by view id. moreBtn does nothing. For followBtn, the current label picks the
     * request: "+关注" sends type 2, which follow() treats as following, and any other label sends
     * type 1, which follow() treats as unfollowing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.moreBtn:
                break;
            case R.id.myFinish:
                finish();
                break;
            case R.id.followBtn:
                if (followBtn.getText().toString().equals("+关注")) {
                    follow(2);
                } else {
                    follow(1);
                }
                break;
        }
    }


    /**
     * Fetches the post detail for id. When refresh is true, a loading dialog stays up until the
     * response arrives. On the IO thread, an exception is only printed and nothing is emitted, so
     * the subscriber does not run and the views keep their current data.
     */
    @SuppressLint("CheckResult")
    public void getLoadDetail(final boolean refresh, final String id) {
        if (refresh) {
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.getFeelDetail(new Gson().fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class)
                            .getData().getToken(), id).body().string());
                } catch (Exception o) {
                    o.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            // On the main thread, the mood and user fields are copied into bean, then like state,
            // images and header are redrawn from it. Follow state and the comment list are updated
            // only when the code is 1. The comment list is replaced as a whole, not merged. Any
            // parse or null error is swallowed silently.
            @Override
            public void accept(@NonNull String s) throws Exception {
                if (refresh) {
                    WeiboDialogUtils.closeDialog(loadingDialog);
                }
                Gson gson = new Gson();
                try {
                    FellDetail detail = gson.fromJson(s, FellDetail.class);
                    bean.setUid(detail.getData().getMood().getUid());
                    bean.setWords(detail.getData().getMood().getWords());
                    bean.setTime(detail.getData().getMood().getTime());
                    bean.setComment_sum(detail.getData().getMood().getComment_sum());
                    bean.setGood_number(detail.getData().getMood().getGood_number());
                    bean.setBrowse_number(detail.getData().getMood().getBrowse_number());
                    bean.setImgurl(detail.getData().getMood().getImgurl());
                    bean.setPosition(detail.getData().getMood().getPosition());
                    bean.setLag_lat(detail.getData().getMood().getLag_lat());
                    bean.setUser_name(detail.getData().getUser().getNickname());
                    bean.setUser_img(detail.getData().getUser().getUser_img());
                    bean.setZan(detail.getData().getMood().getIszan());
                    if (bean.getZan() == 0) {
                        zanTag.setSelected(false);
                    } else {
                        zanTag.setSelected(true);
                    }
                    if (bean.getGood_number() == 0) {
                        zanNum.setVisibility(View.GONE);
                    } else {
                        zanNum.setText(bean.getGood_number()+"");
                        zanNum.setVisibility(View.VISIBLE);
                    }
                    if (!bean.getImgurl().isEmpty()) {
                        reGridImg.setVisibility(View.VISIBLE);
                    } else {
                        reGridImg.setVisibility(View.GONE);
                    }
                    initGridImgList();
                    setDetail(bean);
                    if (detail.getCode() == 1) {
                        if (detail.getData().getUser().getFollow() == 1) {
                            followBtn.setText("已关注");
                            followBtn.setSelected(true);
                        } else {
                            followBtn.setText("+关注");
                            followBtn.setSelected(false);
                        }

                        listCom.clear();
                        setDetail(detail.getData());
                        listCom.addAll(detail.getData().getComment());
                        mFellAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Sends a follow (type 2) or unfollow (type 1) request for the post's author, with its own
     * loading dialog that closes once a value arrives. When the code is 1, it passes "1" or "0"
     * with the author's uid to Utils.setAllInfo and updates the button to match. Any other code
     * changes nothing and shows no message, while a parse failure shows the network toast.
     */
    @SuppressLint("CheckResult")
    public void follow(final int type) {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "请求中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();
                try {
                    e.onNext(okHttp.follow(gson.fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class)
                            .getData().getToken(), "" + bean.getUid(), "" + type).body().string());
                } catch (Exception o) {
                    // A non-JSON value makes the parse below fail, so the dialog still closes.
                    e.onNext("s");
                    o.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                if (loadingDialog != null) {
                    WeiboDialogUtils.closeDialog(loadingDialog);
                }
                Gson gson = new Gson();
                try {
                    ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                    if (validateInfo.getCode() == 1) {
                        if (type == 1) {
                            Utils.setAllInfo(FellDetailActivity.this, "0", "" + bean.getUid());
                            followBtn.setSelected(false);
                            followBtn.setText("+关注");
                        } else if (type == 2) {
                            Utils.setAllInfo(FellDetailActivity.this, "1", "" + bean.getUid());
                            followBtn.setSelected(true);
                            followBtn.setText("已关注");
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(FellDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts text on the post with this id. fid is "0" for a top-level comment, or the parent
     * comment's id for a reply. listId is the index in listCom of the parent comment, and it is
     * read only for replies. When refresh is true, the shared loadingDialog is shown and closed
     * around the request.
     */
    @SuppressLint("CheckResult")
    public void sendComment(final boolean refresh, final String text, final String id, final String fid, final int listId) {
        if (refresh) {
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.sendComment(new Gson().fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class)
                            .getData().getToken(), "1", id, fid, text).body().string());
                } catch (Exception o) {
                    // A non-JSON value makes the parse below fail, so the dialog still closes.
                    e.onNext("s");
                    o.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                if (refresh) {
                    WeiboDialogUtils.closeDialog(loadingDialog);
                }
                try {
                    Gson gson = new Gson();
                    UploadFeel uploadFeel = gson.fromJson(s, UploadFeel.class);
                    if (uploadFeel.getCode() == 1) {
                        // "0" marks a top-level comment. It is built locally from the
                        // server-returned id and the stored user info, then put at the head of the
                        // list so it appears first. uploadFeel.getData() must parse as an integer;
                        // otherwise the catch below is reached and nothing is added.
                        if ("0".equals(fid)) {
                            FellDetail.DataBean.CommentBean commentBean = new FellDetail.DataBean.CommentBean();
                            commentBean.setId(Integer.valueOf(uploadFeel.getData()));
                            LoginToken loginToken = new Gson().fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class);
                            commentBean.setUid(loginToken.getData().getId());
                            commentBean.setPid(bean.getId());
                            commentBean.setNotTime("一分钟前");
                            commentBean.setTime((int) (new Date().getTime() / 1000L));
                            commentBean.setContent(text);
                            commentBean.setGood_number(0);
                            commentBean.setType(1);
                            commentBean.setUser_img(loginToken.getData().getUser_img());
                            commentBean.setUser_name(loginToken.getData().getNickname());
                            commentBean.setFid(0);
                            commentBean.setSon(new ArrayList<FellDetail.DataBean.CommentBean.SonBean>());
                            listCom.add(0, commentBean);
                        } else {
                            // A reply is added locally with only its text and the user's nickname.
                            // It goes at the head of that comment's son list, so listId must still
                            // point at the same comment; otherwise it lands under a different one.
                            FellDetail.DataBean.CommentBean.SonBean sonBean = new FellDetail.DataBean.CommentBean.SonBean();
                            LoginToken loginToken = new Gson().fromJson(Utils.getAllInfo(FellDetailActivity.this, "UserToken"), LoginToken.class);
                            sonBean.setContent(text);
                            sonBean.setUser_name(loginToken.getData().getNickname());
                            listCom.get(listId).getSon().add(0, sonBean);
                        }
                        // Only the text and hint are reset here. replyPosition goes back to 0 through
                        // the layout listener once the keyboard closes.
                        editTalk.setText("");
                        editTalk.setHint("说点什么吧");
                        mFellAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(FellDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(FellDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Called once from initView. The listener it registers stays attached to the content view for
     * the life of the activity.
     */
    private void setListenerToRootView() {
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Runs on every layout pass of the content view. When the keyboard is found hidden after
        // it was shown, the reply target drops back to the post and the hint is restored. Closing
        // the keyboard therefore cancels a pending reply; a layout pass before the keyboard comes
        // up does not.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the keyboard state seen on the previous layout pass. It starts false, so a
            // reset needs at least one pass with the keyboard open.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                // keyboard closed: go back to commenting on the post itself
                boolean wasShown = shown;
                shown = isKeyboardShown(rootView);
                if (wasShown && !shown) {
                    editTalk.setHint("说点什么吧");
                    replyPosition = 0;
                }
            }
        });
    }

    /**
     * The keyboard counts as shown when the visible window frame ends more than 100 dp above the
     * root view's bottom. The dp value is converted with the screen density. Example: at density 3
     * the threshold is 300 px, so an 800 px keyboard (difference 800) counts as shown, and a
     * difference of 0 does not.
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
     * Reports each resume to StatService, paired with the onPause call below, and calls
     * BaseActivity.refreshToken every time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
