/*
 * Holds the server addresses used by the app's network requests as string constants on an
 * interface. Most are built by appending a path to one shared base. A few spell out a second API
 * base in full. Callers read the constants directly, with no shared state or call order, since
 * interface fields are implicitly public, static and final.
 */
package com.caltenix.cum.liuchixiang.others.NetWork;

// 所有网络请求网址
public interface NetAdress {

    /**
     * Base prefix for most endpoints. Each head + path below is a compile-time constant, so
     * classes compiled against this interface inline the joined values and must be recompiled when
     * head changes.
     */
    String head = "https://www.village.example/api3";
    /**
     * Example: head plus "/login/login" gives ".../api3/login/login". Each path piece starts with
     * a slash because head has no trailing one.
     */
    String login = head + "/login/login"; // 登录
    /**
     * newRegister and register share the same note but target different routes ("/login/register"
     * versus "/login/register_password"), so pick by path.
     */
    String newRegister = head + "/login/register"; // 新注册
    String sendMs = head + "/login/sms"; // 发送短信验证码
    String userDetail = head + "/realname/data"; // 个人信息与审核结果
    String getUserInfo = head + "/server/getUinfos"; // 通过用户ids获取用户信息  (可用户找人)
    String idCardValidate = head + "/realname/real_name"; // 实名认证
    String uploadIdCard = head + "/realname/id_card"; // 上传身份证
    String logOut = head + "/login/user_out"; // 注销
    /**
     * Goes to "/user/refresh", which is a different route from updateToken's
     * "/server/updateUserToken" further down.
     */
    String refreshToken = head + "/user/refresh"; // 刷新token
    String getFeel = head + "/show/index"; // 心情列表
    /**
     * Written as a full literal on api1 rather than built from head. Editing head leaves this
     * address unchanged, as well as feedback_home, konw, weiquan, daiKuan and aboutUs.
     */
    String feedback = "https://www.village.example/api1/activist/feedback"; // 报修投诉
    String feedback_home = "https://www.village.example/api1/activist/feedback_home"; // 报修投诉Table
    String cumList = head + "/show/region"; // 村小组列表
    String konw = "https://www.village.example/api1/activist/act_title"; // 了解公共活动
    String follow = head + "/operation/follow"; // 关注  取消关注
    String zan = head + "/operation/favor"; // 点赞
    String upload = head + "/release/upload"; // 图片上传
    String putFell = head + "/release/mood"; // 上传心情
    String moodType = head + "/show/mood_type"; // 心情类型
    String getMyFeel = head + "/show/user_follow"; // 获取我关注过的心情
    String getFellDetail = head + "/show/mood_details"; // 心情详情
    String infoNews = head + "/user/notice"; // 消息
    String sendComment = head + "/operation/comment"; // 评论
    String otherDetail = head + "/show/user_details"; // 其他用户的详情
    String actDetail = head + "/show/activity_details"; // 活动详情
    String myFollowList = head + "/user/follow"; // 我关注的
    String myPeopleList = head + "/user/activity_user"; // 我的活动 人员列表
    String actSwitch = head + "/user/activity_switch"; // 活动打开 关闭
    String myActList = head + "/user/activity_list"; // 我的活动列表
    String actPush = head + "/release/activity"; // 发布活动
    String otherAct = head + "/show/user_activity"; // 他人活动
    String otherFell = head + "/show/user_mood"; // 他人心情
    String onlineValidate = head + "/realname/owner"; // 线上实名认证
    String forgetPass = head + "/login/new_password"; // 重置密码
    /**
     * Another full api1 literal under "/activist", beside the head-based "/activist" routes that
     * follow, which live under api3.
     */
    String weiquan = "https://www.village.example/api1/activist/feedback_location"; // 为民维权
    String xiaogong = head + "/activist/coolie"; // 小公
    String xiaohong = head + "/show/xiaohong"; // 小红
    String wujin = head + "/activist/five_gole"; // 五金
    String zhuangxiu = head + "/activist/decorate_list"; // 装修
    String jiancai = head + "/activist/jiancai"; // 建材
    String daiKuan = "https://www.village.example/api1/activist/home_loans"; // 贷款
    String registeIdPush = head + "/user/aurora"; // 注册推送ID
    String banner = head + "/show/banner"; // 获取banner
    String alertList = head + "/user/notice_remind"; // 活动提醒开关列表
    String validateCode = head + "/login/mobile_code"; // 获取验证码
    String completeInfo = head + "/user/change_user"; // 完善信息
    String setUserData = head + "/login/set_data"; // 设置用户资料
    /**
     * sendRegisterMs hits "/login/mobile_sms", while sendMs uses "/login/sms". The two
     * code-sending routes are distinct.
     */
    String sendRegisterMs = head + "/login/mobile_sms"; // 新注册 发送验证码
    String register = head + "/login/register_password"; // 新注册
    String joinAct = head + "/operation/can_activity"; // 能否参加活动
    String homeFeelList = head + "/user/mood_list"; // 我的家园广播
    String homeFamilyList = head + "/realname/family_list"; // 家庭成员列表
    String addHomePeople = head + "/realname/family"; // 添加家人
    String deleteHomeMember = head + "/realname/family_del"; // 删除家人
    String homeValidatePic = head + "/realname/house_img"; // 实名认证页面 上传图片
    String homeOtherPic = head + "/release/rent_upload"; // 上传出租图片
    String deleteMyFeel = head + "/user/del_mood"; // 删除我发布的心情
    String toSevre = head + "/operation/report";  // 举报其他用户的内容
    String messagetoWithdraw = head + "/server/messagetoWithdraw";  // 撤回消息
    String updateGroup = head + "/server/updateGroup"; // 修改群资料
    String blockId = head + "/server/blockUserId";  // 禁用用户
    String unblockId = head + "/server/unblockUserId";  // 解除禁用用户
    String address = head + "/show/contact";  // 乡村通讯录
    String queryGroup = head + "/server/queryGroup";  // 查询应用内群组成员
    String createGroup = head + "/server/createGroup";  // 创建群聊
    /**
     * joinTeams and addIntoGroup carry the same note but call different server routes, so callers
     * choose by the path they need.
     */
    String joinTeams = head + "/server/joinTeams";  // 加入群聊
    String kickFromGroup = head + "/server/kickFromGroup";  // 从群组移除成员
    String addFriend = head + "/server/addFriend";  // 添加好友
    String updateFriend = head + "/server/updateFriend";  // 更新好友资料
    String queryGroupMsg = head + "/server/queryGroupMsg";  // 获取群聊消息记录
    String querySessionMsg = head + "/server/querySessionMsg";  // 获取单聊消息记录
    String deleteFriend = head + "/server/deleteFriend";  // 删除好友
    String updateToken = head + "/server/updateUserToken";  // 更新用户token
    String creatId = head + "/server/createUserId";  // 注册单个用户ID
    String updateId = head + "/server/updateUserId";  // 更新用户ID
    String removeGroup = head + "/server/removeGroup";  // 删除群组
    String removeGroupManager = head + "/server/removeGroupManager";  // 移除群聊管理员
    String addGroupManager = head + "/server/addGroupManager";  // 添加群管理员
    String changeGroupOwner = head + "/server/changeGroupOwner";  // 转让群主
    String updateGroupNick = head + "/server/updateGroupNick";  // 修改群成员昵称
    String updateUserInfo = head + "/server/updateUinfo";  // 修改用户信息
    String getFriend = head + "/server/getFriend";  // 获取好友
    String sendMsg = head + "/server/sendMsg";  // 单聊发送消息
    String sendAttachMsg = head + "/server/sendAttachMsg";  // 聊天扩展字段
    String uploadMsg = head + "/server/uploadMsg";  // 上传文件
    String addIntoGroup = head + "/server/addIntoGroup";  // 加入群聊
    /**
     * The "/server" group ends here; specializeFriend below also sits under "/server".
     */
    String listBlackFriend = head + "/server/listBlackFriend";  // 获取被封禁用户


    String specializeFriend = head + "/server/specializeFriend";  // 设置特别用户
    /**
     * A full api1 address under "/user", so it is unaffected by head.
     */
    String aboutUs = "https://www.village.example/api1/user/about";  // 关于我们
    String infoAct = head + "/user/notice_hd";  // 活动消息
    String messNoti = head + "/user/notice_official";  // 系统通知
    /**
     * Points at the "/operation/version" route.
     */
    String update = head + "/operation/version"; // 更新
}
