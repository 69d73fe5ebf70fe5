/*
 * Shows the recent-contact list for one-to-one and team sessions from the NIM SDK, and works out
 * names and avatars from local data or, when these are missing, from an async fetch. Each bind
 * also sets the unread badge and updates listId, the set of contacts with unread messages, which
 * decides through NewTalkFrgView.setTabRedGone whether this tab's red dot shows. Dragging the
 * badge is handed to the DropManager singleton. A long press opens a popup that sets or clears an
 * "alwaysTalk" value in the friend extension or in the user's team-member extension, using the
 * static NewTalkFragment.normalTabSelected flag, and then asks the view to reload the list. The
 * same popup can delete one-to-one items.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.TalkDetailActivity;
import com.caltenix.cum.liuchixiang.activity.TalkTeamDetailActivity;
import com.caltenix.cum.liuchixiang.fragment.NewTalkFragment;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.drop.DropFake;
import com.caltenix.cum.liuchixiang.others.drop.DropManager;
import com.caltenix.cum.liuchixiang.view.NewTalkFrgView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkListAdapter extends RecyclerView.Adapter<TalkListAdapter.MyViewHolder> {
    private List<RecentContact> list = new ArrayList<>();
    /**
     * Contact ids in this list with unread messages. When it is empty, the tab's red dot is
     * hidden.
     */
    private List<String> listId = new ArrayList<>();
    private NewTalkFrgView mView;
    /**
     * Tab identifier passed back to setTabRedGone, so that each adapter only toggles its own tab's
     * dot.
     */
    private int type;

    public TalkListAdapter(List<RecentContact> list, NewTalkFrgView newTalkFrgView, int i) {
        this.type = i;
        this.mView = newTalkFrgView;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.talk_list_item_large, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Muted contacts get the noMess icon. The messNum visibility set here is not final,
        // because the unread step further down sets it again on every bind.
        List muteList = NIMClient.getService(FriendService.class).getMuteList();
        if (muteList != null && !muteList.isEmpty() && muteList.contains(list.get(position).getContactId())) {
            holder.messNum.setVisibility(View.GONE);
            holder.noMess.setVisibility(View.VISIBLE);
        } else {
            holder.noMess.setVisibility(View.GONE);
        }
        if (list.get(position).getSessionType() == SessionTypeEnum.P2P) {
            // getUserInfo reads only local data. When it returns null, the name is cleared so a
            // recycled holder does not show the previous contact, and the info is fetched in the
            // background.
            NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(list.get(position).getContactId());
            if (userInfo == null) {
                holder.name.setText("");
                List<String> ids = new ArrayList<>();
                ids.add(list.get(position).getContactId());
                NIMClient.getService(UserService.class).fetchUserInfo(ids).setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> list) {
                        // Only while the holder still shows this row: scrolling may have rebound it.
                        if (!list.isEmpty() && holder.getAdapterPosition() == position) {
                            holder.name.setText(list.get(0).getName());
                            Utils.loadAva(list.get(0).getAvatar(), holder.icon);
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }
                });
            } else {
                holder.name.setText(userInfo.getName());
            }

            // userInfo may still be null while it is being fetched: the default avatar until then
            try {
                // Any exception from loading the avatar is swallowed, so a bad URL cannot break
                // binding of the rest of the row.
                Utils.loadAva(userInfo == null ? null : userInfo.getAvatar(), holder.icon);
            } catch (Exception exception) {
            }
        } else if (list.get(position).getSessionType() == SessionTypeEnum.Team) {
            // queryTeamBlock is a synchronous local lookup. When it misses, queryTeam fetches the
            // team in the background, and the callback below acts only on RES_SUCCESS.
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(list.get(position).getContactId());
            if (team == null) {
                holder.name.setText("");
                NIMClient.getService(TeamService.class).queryTeam(list.get(position).getContactId()).setCallback(new RequestCallbackWrapper<Team>() {
                    @Override
                    public void onResult(int code, Team team, Throwable throwable) {
                        if (code == ResponseCode.RES_SUCCESS && holder.getAdapterPosition() == position) {
                            holder.name.setText(team.getName());
                            Utils.loadAva(team.getIcon(), holder.icon);
                        }
                    }
                });
            } else {
                holder.name.setText(team.getName());
            }
            try {
                Utils.loadAva(team == null ? null : team.getIcon(), holder.icon);
            } catch (Exception exception) {
            }
        }
        holder.content.setText(list.get(position).getContent());
        // The nickName extra is the name shown right now, which is "" if the async name fetch has
        // not finished yet. Sessions of any other type do nothing on click.
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(position).getSessionType() == SessionTypeEnum.P2P) {
                    Intent intent = new Intent(holder.messNum.getContext(), TalkDetailActivity.class);
                    intent.putExtra("name", list.get(position).getContactId());
                    intent.putExtra("type", 1);
                    intent.putExtra("nickName", holder.name.getText().toString());
                    holder.main.getContext().startActivity(intent);
                } else if (list.get(position).getSessionType() == SessionTypeEnum.Team) {
                    Intent intent = new Intent(holder.messNum.getContext(), TalkTeamDetailActivity.class);
                    intent.putExtra("name", list.get(position).getContactId());
                    intent.putExtra("type", 2);
                    intent.putExtra("nickName", holder.name.getText().toString());
                    holder.main.getContext().startActivity(intent);
                }
            }
        });
        // Returning true uses up the long press, so the click listener above does not also run.
        holder.main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (list.get(position).getSessionType() == SessionTypeEnum.P2P || list.get(position).getSessionType() == SessionTypeEnum.Team) {
                    createPopup(holder.main.getContext(), holder.flag, list.get(position).getContactId(), list.get(position).getSessionType(), position);
                }
                return true;
            }
        });
        // A badge shows only when this contact and the SDK's total are both unread. The id is
        // added to listId at most once, and the tab dot is turned on.
        if (list.get(position).getUnreadCount() != 0 && NIMClient.getService(MsgService.class).getTotalUnreadCount() != 0) {
            if (!listId.contains(list.get(position).getContactId())) listId.add(list.get(position).getContactId());
            mView.setTabRedGone(this.type, View.VISIBLE);
            holder.messNum.setVisibility(View.VISIBLE);
            // Counts above 99 are capped on screen: 150 shows "99+", 7 shows "7".
            if (list.get(position).getUnreadCount() > 99) {
                holder.messNum.setText("99+");
            } else {
                holder.messNum.setText(list.get(position).getUnreadCount() + "");
            }
        } else {
            holder.messNum.setVisibility(View.GONE);
            // After this contact's id is removed, the tab dot stays on only while other contacts
            // in listId are still unread. For example, with {a, b} and a now read, b keeps it on.
            if (!listId.isEmpty()) {
                if (listId.contains(list.get(position).getContactId())) {
                    listId.remove(list.get(position).getContactId());
                }
                if (listId.isEmpty()) {
                    mView.setTabRedGone(this.type, View.GONE);
                } else {
                    mView.setTabRedGone(this.type, View.VISIBLE);
                }
            } else {
                mView.setTabRedGone(this.type, View.GONE);
            }
        }
        // onDown tells DropManager which contact is being dragged before the drag starts from the
        // badge and its text. Move and up events are passed on unchanged.
        holder.messNum.setTouchListener(new DropFake.ITouchListener() {
            @Override
            public void onDown() {
                DropManager.getInstance().setCurrentId(list.get(position));
                DropManager.getInstance().down(holder.messNum, holder.messNum.getText());
            }

            @Override
            public void onMove(float x, float y) {
                DropManager.getInstance().move(x, y);
            }

            @Override
            public void onUp() {
                DropManager.getInstance().up();
            }
        });
        try {
            // Unlike the post times in the feel list, getTime() here is already in milliseconds. A
            // value of 0 means no message and leaves the label blank.
            Date date = new Date(list.get(position).getTime());
            Date nowD = new Date();
            if (list.get(position).getTime() == 0L) {
                holder.time.setText("");
            } else if (date.getYear() == nowD.getYear()) {
                if (date.getMonth() == nowD.getMonth() && date.getDate() == nowD.getDate()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    String str = simpleDateFormat.format(date);
                    holder.time.setText(str);
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
                    String str = simpleDateFormat.format(date);
                    holder.time.setText(str);
                }
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String str = simpleDateFormat.format(date);
                holder.time.setText(str);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, noMess;
        TextView name, content, time;
        RelativeLayout main;
        DropFake messNum;
        View flag;

        MyViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.flag);
            main = itemView.findViewById(R.id.test);
            noMess = itemView.findViewById(R.id.noMess);
            name = itemView.findViewById(R.id.name);
            messNum = itemView.findViewById(R.id.messNum);
            icon = itemView.findViewById(R.id.icon);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
        }
    }

    /**
     * Builds a small popup anchored under the row's flag view. The label of its first action
     * depends on which tab is selected.
     */
    public void createPopup(Context context, View view, String id, SessionTypeEnum type, int position) {
        View talkPopView = LayoutInflater.from(context).inflate(R.layout.popup_talk_delete, null);
        final TextView talkPText = talkPopView.findViewById(R.id.talkPText);
        TextView delete = talkPopView.findViewById(R.id.delete);
        if (NewTalkFragment.normalTabSelected) {
            talkPText.setText("移出常聊");
        } else {
            talkPText.setText("设为常聊");
        }
        // The popup is 150 × 90 dp, turned into pixels by MyApplication.dip2px.
        final PopupWindow popupWindow = new PopupWindow(MyApplication.dip2px(150), MyApplication.dip2px(90));
        popupWindow.setContentView(talkPopView);
        // A background drawable together with setOutsideTouchable lets a touch outside close the
        // popup. With clipping off, it may reach past the screen edges.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        talkPText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAlwaysTalk(id, type);
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Team sessions cannot be deleted from here and only show a toast. One-to-one
                // deletion is left to the view, given the row position from bind time.
                if (type == SessionTypeEnum.Team) {
                    Toast.makeText(context, "群聊不可删除", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                } else {
                    mView.deleteP2PItem(position);
                    popupWindow.dismiss();
                }

            }
        });
        popupWindow.showAsDropDown(view);
    }

    /**
     * On the frequent-chats tab this clears the flag; on the other tab it sets it. Session types
     * other than P2P and Team are ignored.
     */
    public void setAlwaysTalk(String id, SessionTypeEnum type) {
        if (type == SessionTypeEnum.P2P) {
            if (NewTalkFragment.normalTabSelected) {
                //移除常聊
                setFriendExtra(id, "no");
            } else {
                //设常聊,判断是否是好友
                List<String> array = NIMClient.getService(FriendService.class).getFriendAccounts();
                // The extension can only be written for a friend, so a non-friend is first added
                // with DIRECT_ADD, and "talk" is written only if that succeeds. If adding fails,
                // nothing happens.
                if (array.contains(id)) {
                    setFriendExtra(id, "talk");
                } else {
                    NIMClient.getService(FriendService.class).addFriend(new AddFriendData(id, VerifyType.DIRECT_ADD, ""))
                            .setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    setFriendExtra(id, "talk");
                                }

                                @Override
                                public void onFailed(int code) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                }
            }
        } else if (type == SessionTypeEnum.Team) {
            if (NewTalkFragment.normalTabSelected) {
                setTeamExtra(id, "no");
            } else {
                setTeamExtra(id, "talk");
            }
        }
    }

    /**
     * Writes the "alwaysTalk" value into the friend's EXTENSION field. Only on success is the view
     * told to rebuild its list, so failures leave the UI unchanged.
     */
    public void setFriendExtra(String id, String para) {
        Map<FriendFieldEnum, Object> map = new HashMap<>();
        Map<String, Object> d = new HashMap<>();
        d.put("alwaysTalk", para);
        map.put(FriendFieldEnum.EXTENSION, d);
        NIMClient.getService(FriendService.class)
                .updateFriendFields(id, map)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        mView.initListTypeMess();
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * Writes "alwaysTalk" into the current user's own member extension in that team. Success
     * reloads the list, and failures are only logged.
     */
    private void setTeamExtra(String id, String para) {
        Map<String, Object> map = new HashMap<>();
        map.put("alwaysTalk", para);
        NIMClient.getService(TeamService.class).updateMyMemberExtension(id, map).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.e("per", "成功");
                mView.initListTypeMess();
            }

            @Override
            public void onFailed(int code) {
                Log.e("per", "失败");
            }

            @Override
            public void onException(Throwable exception) {
                Log.e("per", exception.toString());
            }
        });
    }

    /**
     * Only drops the id from listId; the tab red dot is not updated until the next bind that
     * reaches the unread step.
     */
    public void removeId(String id) {
        if (listId.contains(id)) {
            listId.remove(id);
        }
    }
}
