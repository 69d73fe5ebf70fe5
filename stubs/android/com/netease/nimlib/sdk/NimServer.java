// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server side of the IM stand-in, and its one JVM-wide state: the logged-in account, users,
 * stored messages per session, recent contacts, friends, mute list, teams and observers. The app
 * reaches it through NIMClient's services; a test acts as the server (other accounts) through the
 * public static methods here. Call everything on the main thread; callbacks and observers are
 * posted to the main looper.
 */
public final class NimServer {
    static StatusCode status = StatusCode.UNLOGIN;
    static String me;
    static String chattingKey;
    static MsgAttachmentParser parser;
    static final Map<String, User> users = new HashMap<>();
    static final Map<String, List<Message>> sessions = new HashMap<>();
    static final Map<String, Contact> contacts = new LinkedHashMap<>();
    static final Map<String, FriendImpl> friends = new LinkedHashMap<>();
    static final List<String> muted = new ArrayList<>();
    static final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    static final java.util.Set<String> dismissed = new java.util.HashSet<>();
    static final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    static final List<Observer<List<RecentContact>>> contactObservers = new ArrayList<>();
    static final List<Observer<SystemMessage>> systemObservers = new ArrayList<>();

    private NimServer() {
    }

    // ---------------------------------------------------------------- test side (the server)

    /** Forgets everything: logged out, no users, messages, contacts, friends, teams, observers. */
    public static void reset() {
        status = StatusCode.UNLOGIN;
        me = null;
        chattingKey = null;
        parser = null;
        users.clear();
        sessions.clear();
        contacts.clear();
        friends.clear();
        muted.clear();
        teams.clear();
        dismissed.clear();
        messageObservers.clear();
        contactObservers.clear();
        systemObservers.clear();
    }

    /** Sets the profile (nickname, avatar URL) of an account. */
    public static void addUser(String account, String name, String avatar) {
        User user = seen(account);
        user.name = name;
        user.avatar = avatar;
    }

    /** The logged-in account, null when logged out. */
    public static String getAccount() {
        return me;
    }

    /** The stored messages of a session, oldest first (sent ones included). */
    public static List<IMMessage> getMessages(String sessionId, SessionTypeEnum sessionType) {
        List<Message> list = sessions.get(key(sessionId, sessionType));
        return list == null ? new ArrayList<IMMessage>() : new ArrayList<IMMessage>(list);
    }

    /** Another account sends a text into a session (for P2P the session id is that account). */
    public static IMMessage deliverText(String sessionId, SessionTypeEnum sessionType, String fromAccount, String text) {
        return deliver(sessionId, sessionType, fromAccount, MsgTypeEnum.text, text, null);
    }

    /** As deliverText, sent at the given time (ms), e.g. on another day. */
    public static IMMessage deliverText(String sessionId, SessionTypeEnum sessionType, String fromAccount, String text, long time) {
        Message message = new Message(sessionId, sessionType, fromAccount, MsgDirectionEnum.In, MsgTypeEnum.text, text, null, time);
        message.status = MsgStatusEnum.success;
        return receive(message);
    }

    /**
     * Another account sends a message into a session: it is stored, the session's recent contact
     * gets it with unread + 1 (not while that chat is open) and the observers are told. A custom
     * attachment travels as JSON through the app's registered parser, as it would over the wire.
     */
    public static IMMessage deliver(String sessionId, SessionTypeEnum sessionType, String fromAccount,
                                    MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        if (msgType == MsgTypeEnum.custom && attachment != null && parser != null) {
            attachment = parser.parse(attachment.toJson(true));
        }
        if (attachment instanceof FileAttachment) {
            ((FileAttachment) attachment).setUploaded();
        }
        Message message = new Message(sessionId, sessionType, fromAccount, MsgDirectionEnum.In, msgType,
                content, attachment, System.currentTimeMillis());
        message.status = MsgStatusEnum.success;
        return receive(message);
    }

    /** Creates a team; the creator and the members (add the logged-in account to join it) belong to it. */
    public static Team createTeam(String teamId, String name, String creator, String... members) {
        TeamImpl team = new TeamImpl(teamId, name, creator, System.currentTimeMillis());
        seen(creator);
        team.members.put(creator, new Member(teamId, creator));
        for (String account : members) {
            seen(account);
            team.members.put(account, new Member(teamId, account));
        }
        teams.put(teamId, team);
        return team;
    }

    /** The team is dismissed: it leaves every list, and a query for it ends in an exception. */
    public static void dismissTeam(String teamId) {
        if (teams.remove(teamId) != null) {
            dismissed.add(teamId);
        }
    }

    /** Another account adds the logged-in one as a friend directly; the system-message observers are told. */
    public static void addFriend(String account) {
        seen(account);
        if (!friends.containsKey(account)) {
            friends.put(account, new FriendImpl(account));
        }
        final SystemMessage message = new SystemMessage(SystemMessageType.AddFriend,
                new AddFriendNotify(account, AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT));
        for (final Observer<SystemMessage> observer : new ArrayList<>(systemObservers)) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(message);
                }
            });
        }
    }

    // ---------------------------------------------------------------- shared by the services

    /** An outgoing message of the logged-in account (MessageBuilder). */
    public static IMMessage outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                                     String content, MsgAttachment attachment, long time) {
        return new Message(sessionId, sessionType, me, MsgDirectionEnum.Out, msgType, content, attachment, time);
    }

    static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    static User seen(String account) {
        User user = users.get(account);
        if (user == null) {
            user = new User(account);
            users.put(account, user);
        }
        return user;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    static void store(Message message) {
        String key = key(message.sessionId, message.sessionType);
        List<Message> list = sessions.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sessions.put(key, list);
        }
        if (!list.contains(message)) {
            list.add(message);
        }
        Contact contact = contacts.get(key);
        if (contact == null) {
            contact = new Contact(message.sessionId, message.sessionType);
            contacts.put(key, contact);
        }
        contact.content = message.content;
        contact.time = message.time;
        if (message.direct == MsgDirectionEnum.In && !key.equals(chattingKey)) {
            contact.unread++;
        }
        contactsChanged(key);
    }

    private static IMMessage receive(final Message message) {
        seen(message.fromAccount);
        store(message);
        final List<IMMessage> batch = Collections.<IMMessage>singletonList(message);
        for (final Observer<List<IMMessage>> observer : new ArrayList<>(messageObservers)) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(new ArrayList<>(batch));
                }
            });
        }
        return message;
    }

    /** Tells the recent-contact observers of the contact as it is when the event runs (none if deleted by then). */
    static void contactsChanged(final String key) {
        for (final Observer<List<RecentContact>> observer : new ArrayList<>(contactObservers)) {
            post(new Runnable() {
                @Override
                public void run() {
                    Contact contact = contacts.get(key);
                    if (contact != null) {
                        observer.onEvent(new ArrayList<RecentContact>(Arrays.asList(contact.copy())));
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- records

    static final class Message implements IMMessage {
        final String sessionId;
        final SessionTypeEnum sessionType;
        final String fromAccount;
        final MsgDirectionEnum direct;
        final MsgTypeEnum msgType;
        final String content;
        final MsgAttachment attachment;
        final long time;
        MsgStatusEnum status = MsgStatusEnum.sending;
        String pushContent;

        Message(String sessionId, SessionTypeEnum sessionType, String fromAccount, MsgDirectionEnum direct,
                MsgTypeEnum msgType, String content, MsgAttachment attachment, long time) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.fromAccount = fromAccount;
            this.direct = direct;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
        }

        @Override public String getSessionId() { return sessionId; }
        @Override public String getFromAccount() { return fromAccount; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public MsgStatusEnum getStatus() { return status; }
        @Override public long getTime() { return time; }
        @Override public String getContent() { return content; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public String getPushContent() { return pushContent; }

        /** The sender's nickname, or the account when it has none. */
        @Override
        public String getFromNick() {
            User user = fromAccount == null ? null : users.get(fromAccount);
            return user != null && user.name != null ? user.name : fromAccount;
        }
    }

    static final class Contact implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        int unread;
        String content = "";
        long time;
        long tag;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        Contact copy() {
            Contact copy = new Contact(contactId, sessionType);
            copy.unread = unread;
            copy.content = content;
            copy.time = time;
            copy.tag = tag;
            return copy;
        }

        @Override public String getContactId() { return contactId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public int getUnreadCount() { return unread; }
        @Override public String getContent() { return content; }
        @Override public long getTime() { return time; }
        @Override public void setTag(long tag) { this.tag = tag; }
    }

    static final class User implements NimUserInfo {
        final String account;
        String name;
        String avatar;

        User(String account) {
            this.account = account;
        }

        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        @Override public String getAvatar() { return avatar; }
    }

    static final class FriendImpl implements Friend {
        final String account;
        Map<String, Object> extension;

        FriendImpl(String account) {
            this.account = account;
        }

        @Override public String getAccount() { return account; }
        @Override public Map<String, Object> getExtension() { return extension; }
    }

    static final class TeamImpl implements Team {
        final String id;
        final String name;
        final String creator;
        final long createTime;
        final Map<String, Member> members = new LinkedHashMap<>();
        TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;

        TeamImpl(String id, String name, String creator, long createTime) {
            this.id = id;
            this.name = name;
            this.creator = creator;
            this.createTime = createTime;
        }

        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        /**
         * Icon and introduction are always null in this stub, unlike the SDK, where a team returns
         * the icon and introduction set for it.
         */
        @Override public String getIcon() { return null; }
        @Override public String getIntroduce() { return null; }
        @Override public String getCreator() { return creator; }
        @Override public long getCreateTime() { return createTime; }
        @Override public int getMemberCount() { return members.size(); }
        @Override public TeamMessageNotifyTypeEnum getMessageNotifyType() { return notifyType; }
    }

    static final class Member implements TeamMember {
        final String tid;
        final String account;
        Map<String, Object> extension;

        Member(String tid, String account) {
            this.tid = tid;
            this.account = account;
        }

        @Override public String getTid() { return tid; }
        @Override public String getAccount() { return account; }
        /**
         * Always null in this stub, unlike the SDK, where a member returns the nickname set for it
         * in the team.
         */
        @Override public String getTeamNick() { return null; }
    }

    /** A finished call; the callback is posted to the main looper. */
    static final class Future<T> implements AbortableFuture<T> {
        /**
         * The outcome is fixed when the future is made and nothing can abort it, unlike an SDK
         * AbortableFuture, which has abort().
         */
        private final int code;
        private final T result;
        private Throwable error;

        private Future(int code, T result) {
            this.code = code;
            this.result = result;
        }

        static <T> Future<T> error(Throwable error) {
            Future<T> future = new Future<>(ResponseCode.RES_EXCEPTION, null);
            future.error = error;
            return future;
        }

        static <T> Future<T> ok(T result) {
            return new Future<>(ResponseCode.RES_SUCCESS, result);
        }

        static <T> Future<T> fail(int code) {
            return new Future<>(code, null);
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        callback.onException(error);
                    } else if (code == ResponseCode.RES_SUCCESS) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }
    }
}
