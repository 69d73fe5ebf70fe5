/*
 * Shows per-contact chat settings for the account passed in the "name" extra, and saves changes
 * through the NIM SDK. initData reads the current state from the friend list, the mute list and
 * the user info cache, fills two SwitchViews, the avatar and the display name, and then attaches
 * the toggle listeners. The first switch goes through setFriends, which adds the account as a
 * friend when needed before setFriendExtra writes the extension. The second switch calls
 * setMessageNotify directly. Each toggle starts a loader animation that the SDK callbacks stop
 * again, moving the switch to the requested state on success or setting it back on failure.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.others.SwitchView;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkP2PSettingActivity extends AppCompatActivity {

    /**
     * switchNormal shows whether the friend extension holds "talk", and switchNo shows whether the
     * account is on the mute list.
     */
    private SwitchView switchNormal, switchNo;
    /**
     * Loader views whose background must be an AnimationDrawable, because every listener and
     * callback casts it to start and stop the animation.
     */
    private ImageView normalLoad, noLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_p2_psetting);
        // initView must run first, because initData dereferences the switches and loaders that it
        // finds.
        initView();
        initData();
    }

    public void initView() {
        switchNormal = findViewById(R.id.normalSwitch);
        switchNo = findViewById(R.id.noSwitch);
        normalLoad = findViewById(R.id.normalLoad);
        noLoad = findViewById(R.id.noLoad);
    }

    public void initData() {
        List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
        // The friend lookup only happens when the account is in the friend list, so a non-friend
        // or an empty list always shows the first switch off.
        if (accounts != null && !accounts.isEmpty() && accounts.contains(getName())) {
            Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(getName());
            // containsValue matches "talk" under any extension key, not only under the
            // "alwaysTalk" key that setFriendExtra writes.
            if (friend.getExtension() != null && friend.getExtension().containsValue("talk")) {
                switchNormal.setOpened(true);
            } else {
                switchNormal.setOpened(false);
            }
        } else {
            switchNormal.setOpened(false);
        }
        // A muted account shows switchNo on, which matches toggleToOn below turning message
        // notification off.
        if (NIMClient.getService(FriendService.class).getMuteList().contains(getName())) {
            switchNo.setOpened(true);
        } else {
            switchNo.setOpened(false);
        }
        // Stays "!" when no user info is cached or when the lookup throws, and is then passed to
        // Utils.loadAva as is.
        String load = "!";
        try {
            NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(getName());
            if (user != null) {
                load = user.getAvatar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.loadAva(load, findViewById(R.id.icon));
        ((TextView) findViewById(R.id.userName)).setText(getUserName());
        // Listeners are attached after the initial setOpened calls, so restoring the saved state
        // does not go through setFriends or setMessageNotify.
        switchNormal.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                normalLoad.setVisibility(View.VISIBLE);
                ((AnimationDrawable) normalLoad.getBackground()).start();
                // Turning the switch on stores "talk" and turning it off stores "no", both under
                // the same extension key.
                setFriends("talk");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                normalLoad.setVisibility(View.VISIBLE);
                ((AnimationDrawable) normalLoad.getBackground()).start();
                setFriends("no");
            }
        });
        switchNo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                noLoad.setVisibility(View.VISIBLE);
                ((AnimationDrawable) noLoad.getBackground()).start();
                // Disables message notification for the account. On success toggleSwitch(true)
                // moves the switch to on, and on failure or exception it is set back to off, the
                // state it had before the tap.
                NIMClient.getService(FriendService.class).setMessageNotify(getName(), false).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        switchNo.toggleSwitch(true);
                        noLoad.setVisibility(View.GONE);
                        ((AnimationDrawable) noLoad.getBackground()).stop();
                    }

                    @Override
                    public void onFailed(int code) {
                        switchNo.setOpened(false);
                        noLoad.setVisibility(View.GONE);
                        ((AnimationDrawable) noLoad.getBackground()).stop();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        switchNo.setOpened(false);
                        noLoad.setVisibility(View.GONE);
                        ((AnimationDrawable) noLoad.getBackground()).stop();
                    }
                });
            }

            @Override
            public void toggleToOff(SwitchView view) {
                noLoad.setVisibility(View.VISIBLE);
                ((AnimationDrawable) noLoad.getBackground()).start();
                // Mirror of the on case: notification is enabled again, success moves the switch
                // to off, and any failure sets it back to on.
                NIMClient.getService(FriendService.class).setMessageNotify(getName(), true).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        switchNo.toggleSwitch(false);
                        noLoad.setVisibility(View.GONE);
                        ((AnimationDrawable) noLoad.getBackground()).stop();
                    }

                    @Override
                    public void onFailed(int code) {
                        switchNo.setOpened(true);
                        noLoad.setVisibility(View.GONE);
                        ((AnimationDrawable) noLoad.getBackground()).stop();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        switchNo.setOpened(true);
                        noLoad.setVisibility(View.GONE);
                        ((AnimationDrawable) noLoad.getBackground()).stop();
                    }
                });
            }
        });
    }

    /**
     * A non-friend is first added with VerifyType.DIRECT_ADD and an empty message, and
     * setFriendExtra runs only from the add's success callback.
     */
    private void setFriends(final String value) {
        if (NIMClient.getService(FriendService.class).getFriendAccounts().contains(getName())) {
            setFriendExtra(getName(), value);
        } else {
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(getName(), VerifyType.DIRECT_ADD, "")).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    setFriendExtra(getName(), value);
                }

                @Override
                public void onFailed(int code) {
                    // Rolls the switch back: a failed "talk" returns it to off and a failed "no"
                    // returns it to on. The spinner is stopped here, because setFriendExtra never
                    // runs on this path.
                    if (value.equals("talk")) {
                        switchNormal.setOpened(false);
                    } else {
                        switchNormal.setOpened(true);
                    }
                    normalLoad.setVisibility(View.GONE);
                    ((AnimationDrawable) normalLoad.getBackground()).stop();
                }

                @Override
                public void onException(Throwable exception) {
                    if (value.equals("talk")) {
                        switchNormal.setOpened(false);
                    } else {
                        switchNormal.setOpened(true);
                    }
                    normalLoad.setVisibility(View.GONE);
                    ((AnimationDrawable) normalLoad.getBackground()).stop();
                }
            });
        }
    }

    /**
     * Writes a one-entry extension map, {"alwaysTalk": value}, for account. The spinner started by
     * the toggle handler is stopped in every callback.
     */
    private void setFriendExtra(String account, final String value) {
        Map<FriendFieldEnum, Object> friendFields = new HashMap<>();
        Map<String, String> extensionMap = new HashMap<>();
        extensionMap.put("alwaysTalk", value);
        friendFields.put(FriendFieldEnum.EXTENSION, extensionMap);
        NIMClient.getService(FriendService.class).updateFriendFields(account, friendFields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Example: value "no" calls toggleSwitch(false) on success, while the failure
                // branches below call setOpened(true).
                if (value.equals("talk")) {
                    switchNormal.toggleSwitch(true);
                } else {
                    switchNormal.toggleSwitch(false);
                }
                normalLoad.setVisibility(View.GONE);
                ((AnimationDrawable) normalLoad.getBackground()).stop();
            }

            @Override
            public void onFailed(int code) {
                if (value.equals("talk")) {
                    switchNormal.setOpened(false);
                } else {
                    switchNormal.setOpened(true);
                }
                normalLoad.setVisibility(View.GONE);
                ((AnimationDrawable) normalLoad.getBackground()).stop();
            }

            @Override
            public void onException(Throwable exception) {
                if (value.equals("talk")) {
                    switchNormal.setOpened(false);
                } else {
                    switchNormal.setOpened(true);
                }
                normalLoad.setVisibility(View.GONE);
                ((AnimationDrawable) normalLoad.getBackground()).stop();
            }
        });
    }

    public void click(View view) {
        // Any view id other than the three listed falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.reDelete:
                clearHistory(this);
                break;
            case R.id.toServerRe:
                Intent intent = new Intent(this, ToSeverActivity.class);
                // ToSeverActivity receives the same account that this screen read from "name", but
                // under the key "id".
                intent.putExtra("id", getName());
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds and shows a confirmation dialog. Only confirm clears the local P2P history and raises
     * TalkDetailActivity.historyCleared before closing. Cancel, back or an outside touch just dismiss it.
     */
    public Dialog clearHistory(Context context) {
        // The dialog is built anew on every call and returned after show(), so each tap on
        // reDelete creates a separate instance.
        final Dialog loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_p2p_clear, null);
        TextView confirm = v.findViewById(R.id.confirm);
        TextView cancel = v.findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIMClient.getService(MsgService.class).clearChattingHistory(getName(), SessionTypeEnum.P2P);
                // A static flag, so it is set whether or not a TalkDetailActivity instance exists
                // at that moment.
                TalkDetailActivity.historyCleared = true;
                loadingDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(v);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width while
        // its height fits the inflated layout.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * The other side's account, read from the intent on each call. getStringExtra returns null
     * when the launching intent did not put "name".
     */
    public String getName() {
        return getIntent().getStringExtra("name");
    }

    /**
     * The display name from the "userName" extra, used only for the header TextView.
     */
    public String getUserName() {
        return getIntent().getStringExtra("userName");
    }
}
