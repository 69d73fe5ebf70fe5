/*
 * Lists the user's recent IM sessions in one RecyclerView split over two tabs, and logs the IM
 * client in first when it is not logged in yet. listMess holds every recent contact.
 * initListTypeMess rebuilds listNormal (friends whose extension has a value "talk", plus teams)
 * and listOther (all else) from listMess, sets the two tab dots, and imports sessions for talk
 * friends and teams that have none yet. listMess is reloaded from queryRecentContacts on login,
 * pull-to-refresh, resume and after an import, and it is patched by the recent-contact observer
 * that initData registers. Login runs realLogin, then registerYxId and getYxToken on an IO thread
 * when needed, then doLogin, whose success calls initData.
 */
package com.caltenix.cum.liuchixiang.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.AddressBookActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.adapter.TalkListAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.model.YxModel.YxToken;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttpYx;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;
import com.caltenix.cum.liuchixiang.view.NewTalkFrgView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is also the NewTalkFrgView handed to both TalkListAdapter instances, so
 * setTabRedGone and deleteP2PItem are its view callbacks.
 */
public class NewTalkFragment extends BaseFragment implements NewTalkFrgView {
    // true while the first tab (normal sessions) is selected
    public static boolean normalTabSelected = true;
    /**
     * Takes no arguments; the empty Bundle only gives the fragment a non-null arguments object.
     */
    public static NewTalkFragment newInstance() {
        Bundle args = new Bundle();

        NewTalkFragment fragment = new NewTalkFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private View contentView;
    /**
     * The master list of recent contacts. listNormal and listOther are never edited on their own
     * except in deleteP2PItem; otherwise they are rebuilt from this list by initListTypeMess.
     */
    private List<RecentContact> listMess = new ArrayList<>();
    private List<RecentContact> listNormal = new ArrayList<>();
    private List<RecentContact> listOther = new ArrayList<>();
    /**
     * The adapters keep these list objects, so listNormal and listOther are only cleared and
     * refilled, never reassigned. The first-tab adapter gets 1 and the second gets 2, the same
     * values setTabRedGone tests: 1 means the first tab's dot, anything else the second.
     */
    private TalkListAdapter mAdapter = new TalkListAdapter(listNormal, this, 1);
    private TalkListAdapter mOtherAdapter = new TalkListAdapter(listOther, this, 2);
    private RecyclerView talkView;
    /**
     * Unread dots on the two tab labels. initListTypeMess sets them from the counters, and
     * setTabRedGone sets them directly.
     */
    private ImageView otherRed;
    private ImageView normalRed;
    /**
     * Count the unread sessions of each tab (friend and team sessions on the first, the rest on
     * the second).
     */
    private int normalRedCount;
    private int otherRedCount;
    /**
     * sessionToken is the password given to LoginInfo for the IM login, token is the app token
     * sent when creating the IM account, and userName is the IM account id. All three come from
     * the stored "UserToken" JSON and can be overwritten by the register and token steps.
     */
    private String sessionToken;
    private String token;
    private String userName;

    private PullToRefreshLayout pullRefresh;
    /** Registered by initData, unregistered before it registers new ones and at onDestroy. */
    private Observer<SystemMessage> incomingSystemMessageObserver;
    /**
     * Has the same lifecycle as the system-message observer. It is replaced on each initData run
     * after the previous instance is unregistered.
     */
    private Observer<List<RecentContact>> messageObserver;
    /** Set once the login chain has fetched a fresh token: a failed login then ends the chain. */
    private boolean freshToken;

    /**
     * Only delegates; the views and data are set up in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取最近会话
     */
    public void initData() {
        // Each successful login runs this again: the observers an earlier run registered go first.
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(incomingSystemMessageObserver, false);
        // On the first run this field is still null when it is unregistered, because it is only
        // assigned further down.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
        incomingSystemMessageObserver = new Observer<SystemMessage>() {
            @Override
            public void onEvent(SystemMessage systemMessage) {
                if (systemMessage.getType() == SystemMessageType.AddFriend) {
                    // 如果是好友添加相关的系统消息，这个是 AddFriendNotify
                    AddFriendNotify attachData = (AddFriendNotify) systemMessage.getAttachObject();
                    if (attachData != null) {
                        // 针对不同的事件分别进行处理
                        switch (attachData.getEvent()) {
                            case RECV_ADD_FRIEND_DIRECT: // 对方直接添加你为好友
                                break;
                            case RECV_ADD_FRIEND_VERIFY_REQUEST: // 对方请求添加好友，一般情况下需要进行处理
                                break;
                            case RECV_AGREE_ADD_FRIEND: // 对方通过了你的好友验证请求
                                break;
                            case RECV_REJECT_ADD_FRIEND: // 对方拒绝了你的好友验证请求
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(incomingSystemMessageObserver, true);
        // Initial load: a null or empty result leaves listMess as it was. The first entry gets tag
        // 1L here and in each other place listMess is reloaded from queryRecentContacts.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (recents == null || recents.size() == 0) {
                    return;
                }
                recents.get(0).setTag(1L);
                listMess.clear();
                listMess.addAll(recents);
                initListTypeMess();
            }
        });
        // The SDK passes only the changed contacts, so the observer merges them into listMess
        // instead of reloading it.
        messageObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> messages) {
                Log.e("e","运行");
                // drop the old entries of updated contacts, then put the updates on top
                for (int i = 0; i < listMess.size(); i++) {
                    for (int j = 0; j < messages.size(); j++) {
                        if (listMess.get(i).getContactId().equals(messages.get(j).getContactId())) {
                            // i-- keeps the index on the element that slid into slot i. break
                            // moves on, because one match per element is enough.
                            listMess.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // Each update is pushed to the front in turn, so the last element of messages ends
                // on top. For example, listMess [A,B,C] with messages [C,D] becomes [A,B], then
                // [C,A,B], then [D,C,A,B].
                for (int i = 0; i < messages.size(); i++) {
                    listMess.add(0, messages.get(i));
                }
                initListTypeMess();
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dot views are looked up before any login or load starts, since initListTypeMess
        // writes to them.
        contentView = inflater.inflate(R.layout.fragment_new_talk, container, false);
        normalRed = contentView.findViewById(R.id.normalRed);
        otherRed = contentView.findViewById(R.id.otherRed);
        Button editSearch = contentView.findViewById(R.id.editSearch);
        editSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only shows a toast.
                Toast.makeText(getContext(), "功能开发中", Toast.LENGTH_SHORT).show();
            }
        });
        talkView = contentView.findViewById(R.id.talkView);
        pullRefresh = contentView.findViewById(R.id.pullRefresh);
        talkView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        talkView.setAdapter(mAdapter);
        // Status codes are compared by value. Anything other than logged in starts the login
        // chain, whose success calls initData; when already logged in, initData runs at once.
        if (NIMClient.getStatus().getValue() != StatusCode.LOGINED.getValue()) {
            realLogin();
        } else {
            initData();
        }
        pullRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Reloads listMess in the same way as initData. finishRefresh is called on both
                // the empty path and the filled path so the spinner stops either way.
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        if (recents == null || recents.size() == 0) {
                            pullRefresh.finishRefresh();
                            return;
                        }
                        recents.get(0).setTag(1L);
                        listMess.clear();
                        listMess.addAll(recents);
                        initListTypeMess();
                        pullRefresh.finishRefresh();
                    }
                });
            }
            @Override
            public void loadMore() {
                // There is no paging; load-more ends at once.
                pullRefresh.finishLoadMore();
            }
        });
        final TextView feelText = contentView.findViewById(R.id.feelText);
        final TextView actText = contentView.findViewById(R.id.actText);
        final TabLayout noTab = contentView.findViewById(R.id.noTab);
        // The two text labels act as tab buttons. Selecting the tab fires the listener below,
        // which does the colour and adapter work.
        feelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTab.getTabAt(0).select();
            }
        });
        actText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTab.getTabAt(1).select();
            }
        });
        // Runs through post, so the indicator width (80, 80) is applied once the TabLayout is
        // attached rather than during onCreateView.
        noTab.post(new Runnable() {
            @Override
            public void run() {
                Utils.setIndicator(noTab, 80, 80);
            }

        });
        noTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs swaps the adapter on the same RecyclerView. normalTabSelected is static, so every
                // instance of this fragment shares it.
                if (tab.getPosition() == 0) {
                    normalTabSelected = true;
                    feelText.setTextColor(getContext().getResources().getColor(R.color.white));
                    actText.setTextColor(getContext().getResources().getColor(R.color.tabLessWhite));
                    talkView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    normalTabSelected = false;
                    actText.setTextColor(getContext().getResources().getColor(R.color.white));
                    feelText.setTextColor(getContext().getResources().getColor(R.color.tabLessWhite));
                    talkView.setAdapter(mOtherAdapter);
                    mOtherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        noTab.setClickable(true);
        // The welcome image opens AddressBookActivity.
        ImageView welcomeRegister = contentView.findViewById(R.id.welcomeRegister);
        welcomeRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddressBookActivity.class);
                getContext().startActivity(intent);
            }
        });
        return contentView;
    }

    /**
     * Sorts listMess into the two tab lists and recounts the unread sessions. A contact that is a
     * friend goes to the first tab if its friend extension has a value "talk", otherwise to the
     * second. A contact whose id is a team id goes to the first tab, and anything else goes to the
     * second. Friends and teams met in listMess are crossed off their lists, and the rest become
     * import candidates. For example, talk friends [u1,u2], team t1 and listMess [u1,t1,x] give
     * listNormal [u1,t1] and listOther [x], and (u2, P2P) is imported.
     */
    @Override
    public void initListTypeMess() {
        // Starts from zero so the counters and dots reflect only this pass, not earlier ones.
        normalRed.setVisibility(View.GONE);
        otherRed.setVisibility(View.GONE);
        normalRedCount = 0;
        otherRedCount = 0;
        listNormal.clear();
        listOther.clear();
        List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
        // The team list is used directly, without a callback. teamIdList is built in the same
        // order, so index i in both lists is the same team.
        List<Team> teamList = NIMClient.getService(TeamService.class).queryTeamListBlock();
        List<String> teamIdList = new ArrayList<>();
        List<Pair<String, SessionTypeEnum>> pairList = new ArrayList<>();
        if (teamList != null && !teamList.isEmpty()) {
            for (int i = 0; i < teamList.size(); i++) {
                teamIdList.add(teamList.get(i).getId());
            }
        }
        for (int i = 0; i < listMess.size(); i++) {
            String contactId = listMess.get(i).getContactId();
            // A friend is matched by account id first, so an id that is both a friend and a team
            // id is treated as a friend.
            if (accounts != null && !accounts.isEmpty() && accounts.contains(contactId)) {
                Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(contactId);
                if (friend.getExtension() != null) {
                    // containsValue looks at the extension map's values, so any key whose value is
                    // "talk" puts the friend on the first tab.
                    if (friend.getExtension().containsValue("talk")) {
                        listNormal.add(listMess.get(i));
                        // A session counts as unread only when its own count is non-zero and the
                        // SDK's total unread count is also non-zero.
                        if (listMess.get(i).getUnreadCount() != 0 && NIMClient.getService(MsgService.class).getTotalUnreadCount() != 0) {
                            normalRed.setVisibility(View.VISIBLE);
                            normalRedCount = normalRedCount + 1;
                        }
                    } else {
                        listOther.add(listMess.get(i));
                        if (listMess.get(i).getUnreadCount() != 0 && NIMClient.getService(MsgService.class).getTotalUnreadCount() != 0) {
                            otherRed.setVisibility(View.VISIBLE);
                            otherRedCount = otherRedCount + 1;
                        }
                    }
                } else {
                    listOther.add(listMess.get(i));
                    if (listMess.get(i).getUnreadCount() != 0 && NIMClient.getService(MsgService.class).getTotalUnreadCount() != 0) {
                        otherRed.setVisibility(View.VISIBLE);
                        otherRedCount = otherRedCount + 1;
                    }
                }
                // Crossing the friend off means that, after the loop, accounts holds only friends
                // with no entry in listMess.
                accounts.remove(contactId);
            } else if (teamList != null && !teamList.isEmpty() && teamIdList.contains(contactId)) {
                listNormal.add(listMess.get(i));
                if (listMess.get(i).getUnreadCount() != 0 && NIMClient.getService(MsgService.class).getTotalUnreadCount() != 0) {
                    normalRed.setVisibility(View.VISIBLE);
                    normalRedCount = normalRedCount + 1;
                }
                // The team is removed from teamList by its index in teamIdList, so this line must
                // run before teamIdList.remove(contactId). In the other order, indexOf returns -1. The
                // two lists stay parallel by index.
                teamList.remove(teamIdList.indexOf(contactId));
                teamIdList.remove(contactId);
            } else {
                // Contacts that are neither friends nor teams, such as strangers, land on the
                // second tab.
                listOther.add(listMess.get(i));
                if (listMess.get(i).getUnreadCount() != 0 && NIMClient.getService(MsgService.class).getTotalUnreadCount() != 0) {
                    otherRed.setVisibility(View.VISIBLE);
                    otherRedCount = otherRedCount + 1;
                }
            }
        }
        // Final dot visibility depends only on the two counters.
        if (normalRedCount > 0) {
            normalRed.setVisibility(View.VISIBLE);
        } else {
            normalRed.setVisibility(View.GONE);
        }
        if (otherRedCount > 0) {
            otherRed.setVisibility(View.VISIBLE);
        } else {
            otherRed.setVisibility(View.GONE);
        }
        pairList.clear();
        // Leftover friends become P2P import candidates only when their extension has a value
        // "talk". Leftover teams are all added below, with no filter.
        if (accounts != null && !accounts.isEmpty()) {
            for (int i = 0; i < accounts.size(); i++) {
                Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(accounts.get(i));
                if (friend.getExtension() != null) {
                    if (friend.getExtension().containsValue("talk")) {
                        pairList.add(new Pair<>(accounts.get(i), SessionTypeEnum.P2P));
                    }
                }
            }
        }
        if (!teamIdList.isEmpty()) {
            for (int i = 0; i < teamIdList.size(); i++) {
                pairList.add(new Pair<>(teamIdList.get(i), SessionTypeEnum.Team));
            }
        }
        if (!pairList.isEmpty()) {
            // After a successful import, listMess is queried again and this method reruns on the
            // new list. That rerun crosses off the imported friends and teams that now appear in
            // listMess. On failure or exception nothing happens, and the lists from this pass
            // stay.
            NIMClient.getService(MsgService.class).importRecentSessions(pairList).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                                @Override
                                public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                                    if (recents == null || recents.size() == 0) {
                                        return;
                                    }
                                    recents.get(0).setTag(1L);
                                    listMess.clear();
                                    listMess.addAll(recents);
                                    initListTypeMess();
                                }
                            });
                            mAdapter.notifyDataSetChanged();
                            mOtherAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    }
            );
        }
        // Refreshes both adapters with this pass's result, whether or not an import was started.
        mAdapter.notifyDataSetChanged();
        mOtherAdapter.notifyDataSetChanged();
    }

    /**
     * type 1 sets the first tab's dot; any other value sets the second tab's dot.
     */
    @Override
    public void setTabRedGone(int type, int visibility) {
        if (type == 1) {
            normalRed.setVisibility(visibility);
        } else {
            otherRed.setVisibility(visibility);
        }
    }

    /**
     * position indexes the list of the tab that is showing, chosen by the static normalTabSelected
     * flag. On the first tab the entry leaves listNormal only after the friend update succeeds. On
     * the second tab it is removed at once and the lists are rebuilt.
     */
    @Override
    public void deleteP2PItem(final int position) {
        if (normalTabSelected) {
            // Clears the unread count and chat history and deletes the recent contact on the SDK
            // side, then drops the id from the adapter, before the friend update is sent.
            NIMClient.getService(MsgService.class).clearUnreadCount(listNormal.get(position).getContactId(), SessionTypeEnum.P2P);
            NIMClient.getService(MsgService.class).clearChattingHistory(listNormal.get(position).getContactId(), SessionTypeEnum.P2P);
            NIMClient.getService(MsgService.class).deleteRecentContact(listNormal.get(position));
            mAdapter.removeId(listNormal.get(position).getContactId());
            // Replaces the friend's extension with {"alwaysTalk":"no"} through
            // FriendFieldEnum.EXTENSION.
            Map<FriendFieldEnum, Object> updateFields = new HashMap<>();
            Map<String, String> extension = new HashMap<>();
            extension.put("alwaysTalk", "no");
            updateFields.put(FriendFieldEnum.EXTENSION, extension);
            // The loading dialog is closed in all three callbacks, so success, failure and
            // exception each end it.
            final Dialog dialog = WeiboDialogUtils.createLoadingDialog(getContext(), "");
            NIMClient.getService(FriendService.class).updateFriendFields(listNormal.get(position).getContactId(), updateFields)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            // listMess.remove must run before listNormal.remove, because it finds
                            // the contact through listNormal.get(position). In the other order, a
                            // different contact would be looked up.
                            listMess.remove(listNormal.get(position));
                            listNormal.remove(position);
                            mAdapter.notifyItemChanged(position);
                            mAdapter.notifyDataSetChanged();
                            WeiboDialogUtils.closeDialog(dialog);
                            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(int code) {
                            WeiboDialogUtils.closeDialog(dialog);
                            Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            WeiboDialogUtils.closeDialog(dialog);
                            Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Second-tab removal runs without waiting on any server call. It uses the same order,
            // listMess before listOther, and ends with initListTypeMess, which rebuilds both lists
            // and the dots.
            mOtherAdapter.removeId(listOther.get(position).getContactId());
            NIMClient.getService(MsgService.class).clearUnreadCount(listOther.get(position).getContactId(), SessionTypeEnum.P2P);
            NIMClient.getService(MsgService.class).deleteRecentContact(listOther.get(position));
            NIMClient.getService(MsgService.class).clearChattingHistory(listOther.get(position).getContactId(), SessionTypeEnum.P2P);
            listMess.remove(listOther.get(position));
            listOther.remove(position);
            mOtherAdapter.notifyItemRemoved(position);
            mOtherAdapter.notifyDataSetChanged();
            initListTypeMess();
        }

    }

    /**
     * Starts the analytics page timing for "会话". onStop ends it under the same name, and the two
     * names must match for the pair to close.
     */
    @Override
    public void onStart() {
        super.onStart();
        StatService.onPageStart(getContext(), "会话");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.onPageEnd(getContext(), "会话");
    }

    /**
     * Unregisters both observers that the last initData run registered, before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(incomingSystemMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
        super.onDestroy();
    }

    /**
     * MainActivity.threeSonFresh asks for a fresh login. It is cleared after realLogin starts, so
     * the next resume only reloads the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.threeSonFresh) {
            realLogin();
            MainActivity.threeSonFresh = false;
        } else {
            // The reload callback reruns initListTypeMess on the fresh list.
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                    if (recents == null || recents.size() == 0) {
                        return;
                    }
                    recents.get(0).setTag(1L);
                    listMess.clear();
                    listMess.addAll(recents);
                    initListTypeMess();
                }
            });
            // Classifies the current listMess straight away, without waiting for the reload
            // callback.
            initListTypeMess();
        }
    }

    /**
     * Reads the stored "UserToken" JSON into sessionToken, userName and token. If there is no IM
     * account name it goes through registerYxId; otherwise it logs in with doLogin. Any exception,
     * such as malformed JSON, is caught and ends the attempt silently.
     */
    public void realLogin() {
        Gson gson = new Gson();
        // Reset so that a failed login with the stored token may restart the chain once.
        freshToken = false;
        try {
            String tempUser = Utils.getAllInfo(getContext(), "UserToken");
            // When nothing is stored, the fields keep whatever values an earlier run left in them.
            if (!tempUser.isEmpty()) {
                LoginToken userToken = gson.fromJson(tempUser, LoginToken.class);
                sessionToken = userToken.getData().getSession_token();
                userName = userToken.getData().getUsername();
                token = userToken.getData().getToken();
            }

            // A null name and an empty name both lead to registration.
            if (userName == null) {
                registerYxId();
            } else {
                if (userName.isEmpty()) {
                    registerYxId();
                } else {
                    doLogin();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server on an IO thread to create the IM account for token, then handles the reply
     * on the main thread. A reply code of 200 or 414 goes on to getYxToken; any other code, or a
     * reply that does not parse, ends the chain.
     */
    @SuppressLint("CheckResult")
    public void registerYxId() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttpYx okHttpYx = new OkHttpYx();
                try {
                    String tempUser = Utils.getAllInfo(getContext(), "UserToken");
                    if (!tempUser.isEmpty()) {
                        // The placeholder "s" is sent when nothing is stored or the request throws
                        // IOException. The consumer catches its parse failure, so the chain stops
                        // there.
                        emitter.onNext(okHttpYx.creatYxId(token).body().string());
                    } else {
                        emitter.onNext("s");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                Gson gson = new Gson();
                try {
                    ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                    // The reply names the account (info.accid), which a stored login may lack.
                    YxToken created = gson.fromJson(s, YxToken.class);
                    if (created.getInfo() != null && created.getInfo().getAccid() != null) userName = created.getInfo().getAccid();
                    // 200 and 414 take the same path; every other code stops here.
                    switch (validateInfo.getCode()) {
                        case 200:
                            getYxToken();
                            break;
                        case 414:
                            getYxToken();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Fetches an IM token for userName on an IO thread. On code 200 it saves that token into the
     * stored login JSON and in the fields, then calls doLogin. Other codes and parse failures end
     * the chain without a login.
     */
    @SuppressLint("CheckResult")
    public void getYxToken() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttpYx okHttpYx = new OkHttpYx();
                try {
                    String tempYx = Utils.getAllInfo(getContext(), "UserToken");
                    if (!tempYx.isEmpty()) {
                        // userName may already have been replaced by the account id from the
                        // registerYxId reply.
                        emitter.onNext(okHttpYx.getYxToken(userName).body().string());
                    } else {
                        emitter.onNext("s");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                Gson gson = new Gson();
                try {
                    YxToken yxToken = gson.fromJson(s, YxToken.class);
                    switch (yxToken.getCode()) {
                        case 200:
                            // This local token shadows the field and holds the stored JSON, not
                            // the app token.
                            String token = Utils.getAllInfo(getContext(), "UserToken");
                            LoginToken userToken = gson.fromJson(token, LoginToken.class);
                            // Only session_token in the stored JSON changes, so the next realLogin
                            // reads the new IM password and the other fields stay as they were.
                            userToken.getData().setSession_token(yxToken.getInfo().getToken());
                            String newToken = gson.toJson(userToken);
                            Utils.setAllInfo(getContext(), newToken, "UserToken");
                            sessionToken = yxToken.getInfo().getToken();
                            userName = yxToken.getInfo().getAccid();
                            // Marks the token as fresh, so a login failure after this point does
                            // not call registerYxId again, which would loop.
                            freshToken = true;
                            doLogin();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Logs the IM client in with userName and sessionToken as they stand. Callers must have set
     * both, from storage or from getYxToken.
     */
    public void doLogin() {
        LoginInfo loginInfo = new LoginInfo(userName, sessionToken);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // Stores the working credentials under "UserName" and "SessionToken" only
                        // after the login succeeds.
                        Utils.setAllInfo(getContext(), userName, "UserName");
                        Utils.setAllInfo(getContext(), sessionToken, "SessionToken");
                        // initData registers the observers and starts the recent-contact load.
                        // initListTypeMess then redraws the tabs from the listMess already in
                        // memory.
                        initData();
                        initListTypeMess();
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failed login with the stored token restarts the chain once from
                        // registerYxId; a failure with the token just fetched ends it.
                        if (!freshToken) registerYxId();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (!freshToken) registerYxId();
                    }

                };
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }
}
