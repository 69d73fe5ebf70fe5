/*
 * Builds the personal-profile tab. It inflates a layout, fills the header from the JSON login
 * record stored under "UserToken", and routes each tappable row to a screen; most rows send the
 * user to the login screen first when no token is stored. On each resume it redraws the
 * verification and address labels from the cached "Secret" record, then starts two background
 * requests. getSecret refreshes that record and those labels, and refreshToken replaces the stored
 * login record and redraws the header; both run the network call on an io thread and update views
 * on the main thread. The mSecret field, set by onResume and getSecret, decides which verification
 * screen the validateInfo row opens.
 */
package com.caltenix.cum.liuchixiang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.AroundActivity;
import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.HomeTalkActivity;
import com.caltenix.cum.liuchixiang.activity.InfoCentrol.InfoCentrolActivity;
import com.caltenix.cum.liuchixiang.activity.LifeActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.MyActListActivity;
import com.caltenix.cum.liuchixiang.activity.MyFollowListActivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.activity.SettingGroup.SettingActivity;
import com.caltenix.cum.liuchixiang.activity.ZhuangXiuWebActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.OnlineValidateActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateManagerHomeActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Secret;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class MyFragment extends BaseFragment {
    private View mView;
    /**
     * Last parsed verification record. It stays null until onResume or getSecret parses one, and
     * while it is null a logged-in tap on the validateInfo row opens nothing.
     */
    private Secret mSecret;
    private ImageView realName;
    private TextView nameReal;
    private TextView address;
    private RelativeLayout validateInfo;
    /**
     * Indicator tied to the "NormalPushMess" store entry; its visibility is set in initView and
     * set again on every resume.
     */
    private ImageView point1;
    private RelativeLayout reAbout;
    private RelativeLayout reFollow;
    private RelativeLayout reBeFollow;
    private TextView name;
    private TextView myFollowNum;
    private TextView myBeFollowNum;
    private CircleImageView icon;
    private RelativeLayout reTalk;
    private RelativeLayout reAct;
    private TextView tag;
    private RelativeLayout reQuestion;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Attaches an empty argument bundle, so getArguments() returns a non-null bundle for this
     * fragment.
     */
    public static MyFragment newInstance(){

        Bundle args = new Bundle();

        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates without a parent, so the root's layout parameters are not resolved against
        // container; the view is kept in mView for the lookups in initView.
        mView = inflater.inflate(R.layout.my_fragment, null);
        initView();
        return mView;
    }

    /**
     * Must run after mView is inflated. It binds the views first, then initUserInfo writes into
     * name, the counters and icon, and initReClick needs every row bound before it attaches
     * listeners.
     */
    public void initView(){
        nameReal = mView.findViewById(R.id.nameReal);
        address = mView.findViewById(R.id.address);

        validateInfo = mView.findViewById(R.id.validateInfo);
        point1 = mView.findViewById(R.id.point1);
        // Shows the indicator when the "NormalPushMess" entry holds any text and hides it when the
        // entry is empty.
        if(Utils.getAllInfo(getContext(),"NormalPushMess").isEmpty()){
            point1.setVisibility(View.GONE);
        }else {
            point1.setVisibility(View.VISIBLE);
        }
        reAbout = mView.findViewById(R.id.reAbout);
        reFollow = mView.findViewById(R.id.reFollow);
        reBeFollow = mView.findViewById(R.id.reBeFollow);
        name = mView.findViewById(R.id.name);
        myFollowNum = mView.findViewById(R.id.myFollowNum);
        myBeFollowNum = mView.findViewById(R.id.myBeFollowNum);
        icon = mView.findViewById(R.id.icon);
        reTalk = mView.findViewById(R.id.reTalk);
        reAct = mView.findViewById(R.id.reAct);
        tag = mView.findViewById(R.id.tag);
        initUserInfo();
        initReClick();
    }
    /**
     * The token check runs on every tap rather than once, so a login or logout made on another
     * screen takes effect without rebuilding this view; the decoration and about rows open with no
     * login check.
     */
    public void initReClick(){
        validateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))){
                    // An auth value of 0 opens the online verification form and any other value
                    // opens the verification management home.
                    if(mSecret != null && mSecret.getData().getAuth() == 0){
                        Intent intent = new Intent(getContext(), OnlineValidateActivity.class);
                        startActivity(intent);
                    }else if(mSecret != null){
                        Intent intent = new Intent(getContext(), ValidateManagerHomeActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        reTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), HomeTalkActivity.class);
                    startActivity(intent);
                }
            }
        });
        reFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), MyFollowListActivity.class);
                    // The same list screen serves both follow rows; the type extra of 1 here tells
                    // it apart from the reBeFollow row, which sends 0.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });
        reBeFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), MyFollowListActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {

                    // Parses the stored token to get the user's own id and passes it as a string
                    // extra; any parse failure is caught and the tap opens nothing.
                    try {
                        Gson gson = new Gson();
                        LoginToken loginToken = gson.fromJson(Utils.getAllInfo(getContext(), "UserToken"), LoginToken.class);
                        Intent intent = new Intent(getContext(), OtherInfoActivity.class);
                        intent.putExtra("id", loginToken.getData().getId() + "");
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        reAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), MyActListActivity.class);
                    startActivity(intent);
                }
            }
        });
        ImageView setting = mView.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        RelativeLayout reInfo = mView.findViewById(R.id.reInfo);
        reInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), InfoCentrolActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The topics and the local services send the user's token: both need a login first.
        View.OnClickListener services = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(),"UserToken"))) {
                    startActivity(new Intent(getContext(), MainLoginActivity.class));
                } else if (view.getId() == R.id.reAround) {
                    startActivity(new Intent(getContext(), AroundActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LifeActivity.class).putExtra("type", 0));
                }
            }
        };
        mView.findViewById(R.id.reAround).setOnClickListener(services);
        mView.findViewById(R.id.reLife).setOnClickListener(services);
        mView.findViewById(R.id.reZhuangXiu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens with no login check; the web screen receives the page address through the
                // url extra.
                Intent intent = new Intent(getContext(), ZhuangXiuWebActivity.class);
                intent.putExtra("url", "https://service.example/api1/activist/deco");
                startActivity(intent);
            }
        });
        reAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The generic web screen takes url and title extras; the title text here means
                // "About us".
                Intent intent = new Intent(getContext(), BaseWebActivity.class);
                intent.putExtra("url", "https://www.server.example/api1/user/about");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });
    }
    /**
     * Redraws the labels from the cache first so they show at once, then getSecret fetches a fresh
     * record that overwrites them when it arrives. Any exception while reading the cache, such as
     * a missing record or field, is swallowed and the previous text stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            Gson gson = new Gson();
            String info = Utils.getAllInfo(getContext(), "Secret");
            Secret secret = gson.fromJson(info, Secret.class);
            mSecret = secret;
            if (secret.getData().getReal_name() != 0) {
                nameReal.setText(secret.getData().getCard().getName() + "   >>");
            } else {
                nameReal.setText("立即认证" + "   >>");
            }
            if (secret.getData().getAuth() != 0) {
                Secret.DataBean.DetailsBean details = secret.getData().getDetails();
                // Worked example: building "3", unit "2", layer "5", room "12" gives "3栋2单元0512室",
                // because twoDigits pads the floor to "05" while the room is already two
                // characters.
                address.setText(details.getBuilding() + "栋" + details.getUnit() + "单元" + twoDigits(details.getLayer()) + twoDigits(details.getRoom()) + "室");
            } else {
                address.setText("未认证住户信息");
            }
        }catch (Exception e){
        }

        getSecret(getContext());
        // Clears MainActivity's static fourFresh flag; nothing else in this class reads it.
        if(MainActivity.fourFresh){
            MainActivity.fourFresh = false;
        }
        // Redraws the header from the stored token at once; refreshToken redraws it again if the
        // server returns a new record with code 1.
        initUserInfo();
        refreshToken(getContext());
        if(Utils.getAllInfo(getContext(),"NormalPushMess").isEmpty()){
            point1.setVisibility(View.GONE);
        }else {
            point1.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Left-pads a one-character string with "0", so "7" becomes "07"; longer strings such as "12"
     * or "123" come back unchanged and an empty string stays empty.
     */
    public String twoDigits(String s){
        if(s.length() == 1){
            return "0" + s;
        }else {
            return s;
        }
    }
    /**
     * 刷新用户登录信息
     */
    @SuppressLint("CheckResult")
    public void refreshToken(Context context){

        // Emits the literal "s" when no token is stored so the consumer can skip it; otherwise
        // sends the stored token to the server and emits the raw response body. On IOException
        // nothing is emitted and the consumer does not run.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                String userToken = Utils.getAllInfo(context,"UserToken");
                if (userToken.isEmpty()){
                    e.onNext("s");
                }else {
                    try{
                        Gson gson = new Gson();
                        LoginToken loginToken = gson.fromJson(userToken, LoginToken.class);
                        String info = okHttp.refreshToken(loginToken.getData().getToken()).body().string();
                        e.onNext(info);
                    }catch (IOException error){
                        error.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                // Reads the code through the ValidateInfo shape first; a code of 1 makes the whole
                // response text replace the stored login record, which initUserInfo then parses as
                // a LoginToken.
                if(!s.equals("s")){
                    try{
                        Gson gson = new Gson();
                        ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                        if(validateInfo.getCode() == 1){
                            Utils.setAllInfo(context,s,"UserToken");
                            initUserInfo();
                        }
                    }catch (Exception w){

                    }
                }
            }
        });
    }
    /**
     * Reads from the store rather than from mSecret or the network, so it shows whatever
     * refreshToken last saved. The follow counters are joined with an empty string to become text.
     * With no token it shows a prompt to tap the avatar to log in, zero counts and the default
     * drawable.
     */
    public void initUserInfo(){
        Gson gson = new Gson();
        String info = Utils.getAllInfo(getContext(), "UserToken");
        if (!TextUtils.isEmpty(info)) {
            LoginToken loginToken = gson.fromJson(info, LoginToken.class);

            name.setText(loginToken.getData().getNickname());
            myFollowNum.setText(loginToken.getData().getMy_follow()+ "");
            myBeFollowNum.setText(loginToken.getData().getFollow()+"");
            Utils.loadAva(loginToken.getData().getUser_img(), icon);
        } else {
            name.setText("请点击头像登录");
            myFollowNum.setText("0");
            myBeFollowNum.setText("0");
            icon.setImageDrawable(getResources().getDrawable(R.drawable.example));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the page start to Baidu Mobile Statistics under the page name "我的"; onStop
        // reports its end with the same name so the two calls pair up.
        StatService.onPageStart(getContext(),"我的");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same page name as in onStart, closing the pair.
        StatService.onPageEnd(getContext(),"我的");
    }

    @SuppressLint("CheckResult")
    public void getSecret(Context context){

        // Follows the same pattern as refreshToken: "s" when no token is stored, otherwise the raw
        // body of the secret request for the stored token, with nothing emitted on IOException.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                String userToken = Utils.getAllInfo(context,"UserToken");
                if (userToken.isEmpty()){
                    e.onNext("s");
                }else {
                    try{
                        Gson gson = new Gson();
                        LoginToken loginToken = gson.fromJson(userToken, LoginToken.class);
                        String info = okHttp.getSecret(loginToken.getData().getToken()).body().string();
                        e.onNext(info);
                    }catch (IOException error){
                        error.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                if(!s.equals("s")){
                    try{
                        Gson gson = new Gson();
                        ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                        if(validateInfo.getCode() == 1){
                            // Saved before parsing as Secret, so the next onResume cache read gets
                            // this response even if the label update below throws.
                            Utils.setAllInfo(context,s,"Secret");
                            Secret secret = gson.fromJson(s, Secret.class);
                            mSecret = secret;
                            // A nonzero real_name shows the name from the card; zero shows a
                            // prompt meaning "verify now".
                            if (secret.getData().getReal_name() != 0) {
                                nameReal.setText(secret.getData().getCard().getName() + "   >>");
                            } else {
                                nameReal.setText("立即认证" + "   >>");
                            }
                            // Mirrors the address logic in onResume: a nonzero auth formats
                            // building, unit, floor and room, and zero shows text saying the
                            // resident information is unverified.
                            if (secret.getData().getAuth() != 0) {
                                Secret.DataBean.DetailsBean details = secret.getData().getDetails();
                                address.setText(details.getBuilding() + "栋" + details.getUnit() + "单元" + twoDigits(details.getLayer()) + twoDigits(details.getRoom()) + "室");
                            } else {
                                address.setText("未认证住户信息");
                            }
                        }
                    }catch (Exception w){

                    }
                }
            }
        });
    }
}
