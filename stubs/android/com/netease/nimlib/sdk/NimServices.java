// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

import android.text.TextUtils;
import android.util.Pair;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.netease.nimlib.sdk.NimServer.Future;
import static com.netease.nimlib.sdk.NimServer.key;

/** The services NIMClient hands out, working on NimServer's state. */
final class NimServices {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(AuthService.class, new Auth());
        SERVICES.put(MsgService.class, new Msg());
        SERVICES.put(MsgServiceObserve.class, new MsgObserve());
        SERVICES.put(SystemMessageObserver.class, new SystemObserve());
        SERVICES.put(TeamService.class, new Teams());
        SERVICES.put(FriendService.class, new Friends());
        SERVICES.put(UserService.class, new Users());
    }

    private NimServices() {
    }

    static Object get(Class<?> clazz) {
        return SERVICES.get(clazz);
    }

    static final class Auth implements AuthService {
        /** Any non-empty account and token (the app's backend hands them out) log in. */
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            // No server check happens here: any non-empty account and token succeed, while the
            // real SDK verifies the token with its server and can refuse it.
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return Future.fail(ResponseCode.RES_UNAUTHORIZED);
            }
            NimServer.me = info.getAccount();
            NimServer.seen(info.getAccount());
            NimServer.status = StatusCode.LOGINED;
            return Future.ok(info);
        }

        @Override
        public void logout() {
            NimServer.me = null;
            NimServer.chattingKey = null;
            NimServer.status = StatusCode.UNLOGIN;
        }
    }

    static final class Msg implements MsgService {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            NimServer.Message m = (NimServer.Message) message;
            boolean canSend = NimServer.me != null && NimServer.me.equals(m.fromAccount);
            if (canSend && m.sessionType == SessionTypeEnum.Team) {
                NimServer.TeamImpl team = NimServer.teams.get(m.sessionId);
                canSend = team != null && team.members.containsKey(NimServer.me);
            }
            if (!canSend) {
                m.status = MsgStatusEnum.fail;
                return Future.fail(NimServer.me == null ? ResponseCode.RES_UNAUTHORIZED : ResponseCode.RES_NOT_FOUND);
            }
            // The real SDK uploads a file attachment to its storage before it sends the message;
            // here nothing is uploaded, and the attachment is only marked as uploaded.
            if (m.attachment instanceof FileAttachment) {
                ((FileAttachment) m.attachment).setUploaded();
            }
            m.status = MsgStatusEnum.success;
            NimServer.store(m);
            return Future.ok(null);
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                      int limit, boolean asc) {
            List<NimServer.Message> all = NimServer.sessions.get(key(anchor.getSessionId(), ((NimServer.Message) anchor).sessionType));
            List<IMMessage> before = new ArrayList<>();
            List<IMMessage> after = new ArrayList<>();
            if (all != null) {
                int at = all.indexOf(anchor);
                for (int i = 0; i < all.size(); i++) {
                    boolean older = at >= 0 ? i < at : all.get(i).time <= anchor.getTime();
                    if (i != at) {
                        (older ? before : after).add(all.get(i));
                    }
                }
            }
            List<IMMessage> result = direction == QueryDirectionEnum.QUERY_OLD
                    ? new ArrayList<>(before.subList(Math.max(0, before.size() - limit), before.size()))
                    : new ArrayList<>(after.subList(0, Math.min(limit, after.size())));
            if (!asc) {
                Collections.reverse(result);
            }
            return Future.ok(result);
        }

        @Override
        public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
            if (TextUtils.isEmpty(sessionId)) {
                NimServer.chattingKey = null;
                return;
            }
            NimServer.chattingKey = key(sessionId, sessionType);
            clearUnreadCount(sessionId, sessionType);
        }

        @Override
        public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
            NimServer.sessions.remove(key(sessionId, sessionType));
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            List<RecentContact> result = new ArrayList<>();
            for (NimServer.Contact contact : NimServer.contacts.values()) {
                result.add(contact.copy());
            }
            Collections.sort(result, new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact a, RecentContact b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            return Future.ok(result);
        }

        @Override
        public int getTotalUnreadCount() {
            int total = 0;
            for (NimServer.Contact contact : NimServer.contacts.values()) {
                total += contact.unread;
            }
            return total;
        }

        @Override
        public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
            String key = key(sessionId, sessionType);
            NimServer.Contact contact = NimServer.contacts.get(key);
            if (contact != null && contact.unread != 0) {
                contact.unread = 0;
                NimServer.contactsChanged(key);
            }
        }

        @Override
        public void deleteRecentContact(RecentContact recent) {
            NimServer.contacts.remove(key(recent.getContactId(), recent.getSessionType()));
        }

        @Override
        public InvocationFuture<Void> importRecentSessions(List<Pair<String, SessionTypeEnum>> sessions) {
            for (Pair<String, SessionTypeEnum> session : sessions) {
                String key = key(session.first, session.second);
                if (!NimServer.contacts.containsKey(key)) {
                    NimServer.contacts.put(key, new NimServer.Contact(session.first, session.second));
                }
            }
            return Future.ok(null);
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            NimServer.parser = parser;
        }
    }

    static final class MsgObserve implements MsgServiceObserve {
        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            NimServer.observe(NimServer.messageObservers, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            NimServer.observe(NimServer.contactObservers, observer, register);
        }
    }

    static final class SystemObserve implements SystemMessageObserver {
        @Override
        public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
            NimServer.observe(NimServer.systemObservers, observer, register);
        }
    }

    static final class Teams implements TeamService {
        private static List<Team> mine() {
            List<Team> result = new ArrayList<>();
            for (NimServer.TeamImpl team : NimServer.teams.values()) {
                if (NimServer.me != null && team.members.containsKey(NimServer.me)) {
                    result.add(team);
                }
            }
            return result;
        }

        @Override
        public InvocationFuture<List<Team>> queryTeamList() {
            return Future.ok(mine());
        }

        @Override
        public List<Team> queryTeamListBlock() {
            return mine();
        }

        @Override
        public Team queryTeamBlock(String teamId) {
            return NimServer.teams.get(teamId);
        }

        @Override
        public InvocationFuture<Team> queryTeam(String teamId) {
            Team team = NimServer.teams.get(teamId);
            if (NimServer.dismissed.contains(teamId)) {
                return Future.error(new IllegalStateException("team " + teamId + " is dismissed"));
            }
            return team == null ? Future.<Team>fail(ResponseCode.RES_NOT_FOUND) : Future.ok(team);
        }

        @Override
        public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
            NimServer.TeamImpl team = NimServer.teams.get(teamId);
            return team == null ? Future.<List<TeamMember>>fail(ResponseCode.RES_NOT_FOUND)
                    : Future.<List<TeamMember>>ok(new ArrayList<TeamMember>(team.members.values()));
        }

        @Override
        public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
            NimServer.TeamImpl team = NimServer.teams.get(teamId);
            if (team == null) {
                return Future.fail(ResponseCode.RES_NOT_FOUND);
            }
            team.notifyType = notifyType;
            return Future.ok(null);
        }

        @Override
        public InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension) {
            NimServer.TeamImpl team = NimServer.teams.get(teamId);
            NimServer.Member member = team == null || NimServer.me == null ? null : team.members.get(NimServer.me);
            if (member == null) {
                return Future.fail(ResponseCode.RES_NOT_FOUND);
            }
            member.extension = new HashMap<>(extension);
            return Future.ok(null);
        }
    }

    static final class Friends implements FriendService {
        @Override
        public List<String> getFriendAccounts() {
            return new ArrayList<>(NimServer.friends.keySet());
        }

        @Override
        public Friend getFriendByAccount(String account) {
            return NimServer.friends.get(account);
        }

        @Override
        public InvocationFuture<Void> addFriend(AddFriendData data) {
            if (NimServer.me == null) {
                return Future.fail(ResponseCode.RES_UNAUTHORIZED);
            }
            NimServer.seen(data.getAccount());
            // The account becomes a friend at once, whatever verify type was given; in the real
            // SDK a verify request adds the friend only after the other side agrees.
            if (!NimServer.friends.containsKey(data.getAccount())) {
                NimServer.friends.put(data.getAccount(), new NimServer.FriendImpl(data.getAccount()));
            }
            return Future.ok(null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
            NimServer.FriendImpl friend = NimServer.friends.get(account);
            if (friend == null) {
                return Future.fail(ResponseCode.RES_NOT_FOUND);
            }
            Object extension = fields.get(FriendFieldEnum.EXTENSION);
            if (extension instanceof Map) {
                friend.extension = new HashMap<>((Map<String, Object>) extension);
            }
            return Future.ok(null);
        }

        @Override
        public List<String> getMuteList() {
            return new ArrayList<>(NimServer.muted);
        }

        @Override
        public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
            NimServer.muted.remove(account);
            if (!notify) {
                NimServer.muted.add(account);
            }
            return Future.ok(null);
        }
    }

    static final class Users implements UserService {
        @Override
        public NimUserInfo getUserInfo(String account) {
            return NimServer.users.get(account);
        }

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
            List<NimUserInfo> result = new ArrayList<>();
            // Only accounts already held locally come back, and unknown accounts are dropped; the
            // real SDK fetches missing user info from its server.
            for (String account : accounts) {
                if (NimServer.users.containsKey(account)) {
                    result.add(NimServer.users.get(account));
                }
            }
            return Future.ok(result);
        }
    }
}
