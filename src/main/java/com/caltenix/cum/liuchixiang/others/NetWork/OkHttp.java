/*
 * Each public method names its form fields in pairs and passes them to post, or to upload when a
 * picture goes along. Both build a request body and hand it to send, which rewrites the url
 * through serverUrl and runs it on one shared client. Callers own the returned Response and must
 * close it.
 */
package com.caltenix.cum.liuchixiang.others.NetWork;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// 网络请求: every call is synchronous (run it on an io thread), POSTs a form to its NetAdress
// endpoint and returns the Response. Every failure reaches the caller as IOException.
public class OkHttp {

    /**
     * One client serves every request, so its connection pool and threads are reused across calls;
     * it uses default settings.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The server setting: when the Java system property "village.server" is set (for example
     * http://127.0.0.1:8080), the url keeps its path and query and goes to that server. Unset, the
     * url is used as given.
     */
    public static String serverUrl(String url) {
        // The property is read on every call, so changing it affects the next request.
        String server = System.getProperty("village.server");
        // A null url, or an unset or empty setting, leaves the url exactly as given.
        if (url == null || server == null || server.isEmpty()) return url;
        // If either string cannot be parsed by HttpUrl, for example one without an http or https
        // scheme, the url passes through unchanged.
        HttpUrl u = HttpUrl.parse(url), s = HttpUrl.parse(server);
        if (u == null || s == null) return url;
        // Scheme, host and port come from the server setting; path and query come from url. A path
        // on the server setting is dropped, and a url without a query yields none.
        return s.newBuilder().encodedPath(u.encodedPath()).encodedQuery(u.encodedQuery()).build().toString();
    }

    /** Form post of name/value pairs; a null value is sent as "". */
    static Response post(String url, String... fields) throws IOException {
        // With no fields, as from getData, the form is empty but is still sent as a POST.
        FormBody.Builder form = new FormBody.Builder();
        // Fields are read as name, value pairs. The bound i + 1 < length skips a trailing name
        // without a value, so "a", "1", "b" sends only a=1.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            // A null value becomes "" so the key is still sent; every named field is always
            // present in the body.
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        return send(url, form.build());
    }

    /** Multipart upload: the image as part "file", plus name/value pairs. */
    private static Response upload(String url, File file, String... fields) throws IOException {
        // A missing file fails as IOException before any request is built, the same way other
        // failures reach callers.
        if (file == null) throw new IOException("no file to upload");
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        // The file part comes after the text fields. It is always labeled image/jpeg, and its
        // filename is the local file's name.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        return send(url, body.build());
    }

    private static Response send(String url, RequestBody body) throws IOException {
        try {
            // execute blocks until the server answers. A non-2xx status still returns a Response;
            // only transport failures throw.
            return CLIENT.newCall(new Request.Builder().url(serverUrl(url)).post(body).build()).execute();
        } catch (RuntimeException e) {
            // Runtime errors, such as Request.Builder rejecting an unparsable url, become
            // IOException so callers need a single catch.
            throw new IOException(e);
        }
    }

    // 登录 / 注册 / 密码
    public Response login(String phone, String password) throws IOException {
        return post(NetAdress.login, "phone", phone, "password", password);
    }

    public Response refreshToken(String token) throws IOException {
        return post(NetAdress.refreshToken, "token", token);
    }

    public Response logOut(String token) throws IOException {
        return post(NetAdress.logOut, "token", token);
    }

    public Response sendMs(String phone) throws IOException {
        return post(NetAdress.sendMs, "phone", phone);
    }

    public Response sendRegisterMs(String phone) throws IOException {
        return post(NetAdress.sendRegisterMs, "phone", phone);
    }

    /**
     * The endpoint comes from the caller, so the same phone and code check can serve several
     * flows.
     */
    public Response validateCode(String url, String phone, String code) throws IOException {
        return post(url, "phone", phone, "code", code);
    }

    public Response newRegister(String phone, String password) throws IOException {
        return post(NetAdress.newRegister, "phone", phone, "password", password);
    }

    public Response register(String phone, String password) throws IOException {
        return post(NetAdress.register, "phone", phone, "password", password);
    }

    public Response forgetPass(String phone, String password) throws IOException {
        return post(NetAdress.forgetPass, "phone", phone, "password", password);
    }

    public Response setUserData(String token, String nickname, String sex, String region, String userImg) throws IOException {
        return post(NetAdress.setUserData, "token", token, "nickname", nickname, "sex", sex, "region", region, "user_img", userImg);
    }

    /** Request to an absolute url with no fields. */
    public Response getData(String url) throws IOException {
        // Despite the name, this sends a POST with an empty form, not a GET.
        return post(url);
    }

    // 个人信息 / 实名认证 / 家人
    public Response getSecret(String token) throws IOException {
        return post(NetAdress.userDetail, "token", token);
    }

    public Response upLoadInfo(String token, String userImg, String nickname, String sex, String birthday) throws IOException {
        // Sends exactly the same endpoint and fields as submitData.
        return post(NetAdress.completeInfo, "token", token, "user_img", userImg, "nickname", nickname, "sex", sex, "birthday", birthday);
    }

    public Response submitData(String token, String userImg, String nickname, String sex, String birthday) throws IOException {
        return post(NetAdress.completeInfo, "token", token, "user_img", userImg, "nickname", nickname, "sex", sex, "birthday", birthday);
    }

    public Response uploadPicture(File file) throws IOException {
        // The upload carries only the file part, with no token.
        return upload(NetAdress.upload, file);
    }

    public Response uploadIdcard(File file, String token, String side) throws IOException {
        // Token and side go as text parts ahead of the file.
        return upload(NetAdress.uploadIdCard, file, "token", token, "side", side);
    }

    public Response idCardValidate(String token, String name, String num, String imgBack, String imgFace, String startDate,
                                   String endDate, String sex, String nationality, String address, String birth, String issue) throws IOException {
        // Twelve fields are sent. Any left null still go as empty strings, so the server always
        // receives every key.
        return post(NetAdress.idCardValidate, "token", token, "name", name, "num", num, "img_back", imgBack, "img_face", imgFace,
                "start_date", startDate, "end_date", endDate, "sex", sex, "nationality", nationality, "address", address,
                "birth", birth, "issue", issue);
    }

    public Response homeValidate(String token, String building, String unit, String layer, String room,
                                 String imgOne, String imgTwo, String state) throws IOException {
        return post(NetAdress.onlineValidate, "token", token, "building", building, "unit", unit, "layer", layer,
                "room", room, "img_one", imgOne, "img_two", imgTwo, "state", state);
    }

    public Response uploadHomePic(File file, String token) throws IOException {
        return upload(NetAdress.homeValidatePic, file, "token", token);
    }

    public Response uploadHomeOtherPic(File file) throws IOException {
        return upload(NetAdress.homeOtherPic, file);
    }

    public Response addHomePeople(String token, String type, String name, String mobile, String code) throws IOException {
        // Unlike the longer overload, this one omits the img_one and img_two keys entirely rather
        // than sending them empty.
        return post(NetAdress.addHomePeople, "token", token, "type", type, "name", name, "mobile", mobile, "code", code);
    }

    public Response addHomePeople(String token, String type, String name, String mobile, String code,
                                  String imgOne, String imgTwo) throws IOException {
        // Same endpoint as the shorter overload, plus the two picture fields.
        return post(NetAdress.addHomePeople, "token", token, "type", type, "name", name, "mobile", mobile, "code", code,
                "img_one", imgOne, "img_two", imgTwo);
    }

    public Response getHomeMembers(String token) throws IOException {
        return post(NetAdress.homeFamilyList, "token", token);
    }

    public Response deleteHomeMember(String token, String id) throws IOException {
        return post(NetAdress.deleteHomeMember, "token", token, "id", id);
    }

    // 心情 / 评论 / 点赞 / 关注
    public Response getFeel(String token, String type, String id) throws IOException {
        return post(NetAdress.getFeel, "token", token, "type", type, "id", id);
    }

    public Response getMyFeel(String token, String type, String id) throws IOException {
        return post(NetAdress.getMyFeel, "token", token, "type", type, "id", id);
    }

    public Response getFeelDetail(String token, String id) throws IOException {
        // The endpoint constant is getFellDetail, as spelled in NetAdress.
        return post(NetAdress.getFellDetail, "token", token, "id", id);
    }

    public Response zan(String token, String type, String id, String state) throws IOException {
        return post(NetAdress.zan, "token", token, "type", type, "id", id, "state", state);
    }

    public Response follow(String token, String uid, String type) throws IOException {
        return post(NetAdress.follow, "token", token, "uid", uid, "type", type);
    }

    public Response sendComment(String token, String type, String id, String fid, String content) throws IOException {
        return post(NetAdress.sendComment, "token", token, "type", type, "id", id, "fid", fid, "content", content);
    }

    public Response pushFell(String token, String words, String position, String type, String imgurl) throws IOException {
        return post(NetAdress.putFell, "token", token, "words", words, "position", position, "type", type, "imgurl", imgurl);
    }

    public Response getMyFeelList(String token) throws IOException {
        return post(NetAdress.homeFeelList, "token", token);
    }

    public Response deleteMyFeel(String token, String id) throws IOException {
        return post(NetAdress.deleteMyFeel, "token", token, "id", id);
    }

    public Response getOtherDetail(String token, String id, int type) throws IOException {
        // The int type is sent as its decimal string; for example, 2 is sent as "2".
        return post(NetAdress.otherDetail, "token", token, "id", id, "type", type + "");
    }

    public Response getOtherList(String url, String token, String uid, String lastId) throws IOException {
        // Both the endpoint and the paging id come from the caller, and lastId is sent under the
        // key "id".
        return post(url, "token", token, "uid", uid, "id", lastId);
    }

    public Response getMyFollowList(String token, String type) throws IOException {
        return post(NetAdress.myFollowList, "token", token, "type", type);
    }

    public Response getXiaoHong(String token, String count) throws IOException {
        return post(NetAdress.xiaohong, "token", token, "count", count);
    }

    /** 举报: content reported about the user or item with this id. */
    public Response toSever(String token, String id, String content) throws IOException {
        // Reports go to the endpoint constant toSevre.
        return post(NetAdress.toSevre, "token", token, "id", id, "content", content);
    }

    // 活动
    public Response actDetail(String token, String id) throws IOException {
        return post(NetAdress.actDetail, "token", token, "id", id);
    }

    public Response pushAct(String token, String title, String titleImg, String timeStart, String timeEnd, String manNum,
                            String fei, String suspend, String address, String addressDetails, String type,
                            String contents, String lagLat) throws IOException {
        // Thirteen fields are sent, with coordinates as one lag_lat string.
        return post(NetAdress.actPush, "token", token, "title", title, "title_img", titleImg, "time_start", timeStart,
                "time_end", timeEnd, "man_num", manNum, "fei", fei, "suspend", suspend, "address", address,
                "address_details", addressDetails, "type", type, "contents", contents, "lag_lat", lagLat);
    }

    public Response joinAct(String token, String manNum, String name, String mobile, String hid) throws IOException {
        return post(NetAdress.joinAct, "token", token, "man_num", manNum, "name", name, "mobile", mobile, "hid", hid);
    }

    public Response getMyActList(String token, String type, String state) throws IOException {
        return post(NetAdress.myActList, "token", token, "type", type, "state", state);
    }

    public Response actSwitch(String token, String type, String id) throws IOException {
        return post(NetAdress.actSwitch, "token", token, "type", type, "id", id);
    }

    public Response getPeopleList(String token, String id) throws IOException {
        return post(NetAdress.myPeopleList, "token", token, "id", id);
    }

    // 消息 / 通讯录 / 生活
    public Response getJian(String token, String url) throws IOException {
        // A caller-supplied endpoint that receives only the token.
        return post(url, "token", token);
    }

    public Response getMessList(String token) throws IOException {
        return post(NetAdress.messNoti, "token", token);
    }

    public Response getAlertList(String token) throws IOException {
        return post(NetAdress.alertList, "token", token);
    }

    public Response getHomeBanner(String type) throws IOException {
        // The banner request carries no token.
        return post(NetAdress.banner, "type", type);
    }

    public Response getMoodType(String token) throws IOException {
        return post(NetAdress.moodType, "token", token);
    }

    public Response getAddressBook(String type, String token, String offset) throws IOException {
        // The offset is sent as text, with keys in the order type, token, offset.
        return post(NetAdress.address, "type", type, "token", token, "offset", offset);
    }
}
