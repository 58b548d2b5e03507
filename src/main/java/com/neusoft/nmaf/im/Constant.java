package com.neusoft.nmaf.im;

import com.neusoft.nmaf.im.beans.StompCommandBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.CommonUtils;

public class Constant {

    public static final String WEB_BRIDGE                   = "WebSnapBridge";
    public static final String RESPONSE_SUCCESS_CODE        = "0";
    public static final String GROUP_NAME                   = "groupName";
    public static final String SEARCH_STR                   = "searchStr";
    public static final String SEARCH_FLAG                  = "searchFlag";


    public static final String RELATION_FRIEND              = "2";
    public static final String MSG_OFFICIAL_ACCOUNTS_DYNAMIC= "public_account";
    public static final String OFFICIAL_ACCOUNT_NAME        = "OFFICIAL_ACCOUNT_NAME";

    public static final String COLLECTION_DETAIL             = "COLLECTION_DETAIL";
    public static final String COLLECTION_DETAIL_REMARK     = "COLLECTION_DETAIL_REMARK";
    public static final String COLLECTION_DETAIL_ID         = "COLLECTION_DETAIL_ID";


    public static final String HEARTBEAT                    = "[\"SEND\\ndestination:/app/mobile-heartbeat\\n\\n\\u0000\"]";
    public static final String HOLDBEAT                     = "[\"\\n\"]";
    public static final String ANDROID                      = "android";
    public static final String CONNECT_IM                   = "[\"CONNECT\\naccept-version:1.1,1.0\\nheart-beat:20000,20000\\nlogin:snap\\npasscode:snap\\n\\n\\u0000\"]";
    public static final String HANDS_SHAKE_CLIENT_NAME      = ANDROID;
    public static final String WEBSOCKET                    = "websocket";
    public static final String AT_ALL_USER_ID_PRE           = "All+";

    public static final int ACTIVITY_RESULT_FILE            = 1;
    public static final int ACTIVITY_RESULT_PHOTO_ALBUM     = 2;
    public static final int MESSAGE_NUM_PER_PAGE            = 20; // 每页默认显示的消息数目
    public static int SEARCH_CONTACT_NUM                    = 10;
    public static int MSG_MAX_LENGTH                        = 900;
    public static final String CURSOR_NOW                   = "now";
    public static final String AVATAR_UPLOAD_USER_POATFIX   = "_user_mobile_middle"; // 用户头像接口后缀
    public static final String AVATAR_UPLOAD_GROUP_POATFIX  = "_discussionGroup"; // 群头像接口后缀

    public static final String GROUP_ID                     = "groupId";
    public static final String CREATOR_ID                   = "creatorId";
    public static final String USER_ID                      = "userId";
    public static final String TARGET_ID                    = "targetId";
    public static final String TARGET_USER_ID               = "targetUserId";
    public static final String TARGET_USER_NAME             = "targetUserName";
    public static final String PUBLIC_ACCOUNT               = "public_account";
    public static final String QR_CODE_PERSONAL_INFO        = "QR_CODE_PERSONAL_INFO";
    public static final String QR_CODE_GROUP_INFO           = "QR_CODE_GROUP_INFO";
    public static final String QR_CODE_IS_PERSONAL          = "QR_CODE_IS_PERSONAL";
    public static final String GROUP_QR_CARD                = "GroupQRCard";
    public static final String PERSONAL_QR_CARD             = "QRCard";
    public static final String IS_FROM_IM                   = "IS_FROM_IM";  // 是从消息页面进入的讨库
    public static final String IS_FROM_HOME                 = "IS_FROM_HOME";  // 是从工作页面进入的讨库



    //上下文传的属性
    public static final String REGISTE_MOBILE_NUM           = "REGISTE_MOBILE_NUM";
    public static final String REGISTE_VERIFY_CODE          = "REGISTE_VERIFY_CODE";//验证码
    public static final String REGISTE_VERIFY_CODE_DATA     = "REGISTE_VERIFY_CODE_DATA";//传递返回数据的data
    public static final String REGISTE_NAME                 = "REGISTE_NAME";
    public static final String IS_REGISTE                   = "IS_REGISTE";//区分修改密码是走注册还是走忘记密码
    public static final String CERIFY_DATA                  = "CERIFY_DATA";//认证活体
    public static final String WEN_LIAN_APP_LOCAL           = "WEN_LIAN_APP_LOCAL";
    public static final String WEN_LIAN_TAB_LOCAL           = "WEN_LIAN_TAB_LOCAL";
    public static final String WEN_LIAN_BANNER_LOCAL        = "WEN_LIAN_BANNER_LOCAL";

    //上下文尚未分类或者共项属性
    public static final String DRAFT                        = "DRAFT";

    public static final String GROUP_NEW_NAME               = "group_new_name";
    public static final String CREAT_GROUP                  = "creategroup";
    public static final String GROUP_TYPE                   = "GROUP_TYPE";

    public static final String TEAM_AVATAR                  = "TEAM_AVATAR";
    public static final String TEAM_TYPE                    = "TEAM_TYPE";
    public static final String TEAM_TEAM_NAME               = "TEAM_TEAM_NAME";
    public static final String TEAM_TEAM_ID                 = "TEAM_TEAM_ID";
    public static final String TEAM_INFO_TEAEM_INTRODUCE    = "TEAM_INFO_TEAEM_INTRODUCE";
    public static final String TEAM_ADMIN_USRS              = "TEAM_ADMIN_USRS";
    public static final String TEAM_REFER_USERS             = "TEAM_REFER_USERS";
    public static final String TEAM_DISCUSS_ID              = "TEAM_DISCUSS_ID";


    public static final String TEAM_GROUP_AVATAR            = "team_group_avatar";  //团队类型的讨库聊天的简称
    public static final String TEAM_GROUP_FLAG              = "team_group_flag";   //区分群聊和团队聊天的标志
    public static final String TEAM_DYNAM_USER_ID           = "TEAM_DYNAM_USER_ID";   //跳转到团队动态的id

    public static final String BROADCAST_SINGLE_MSG_REACHED = "Single_Message_Reached";   // for 普通单聊消息
    public static final String BROADCAST_SECURITY_MSG_REACHED = "Sec_Message_Reached";   // 密信消息
    public static final String BROADCAST_SECURITY_AUDIO_PLAYED = "Sec_Audio_Played";   //密信语音消息
    public static final String FRIEND_MSG_REQUEST = "request";
    public static final String FRIEND_MSG_ACCEPT = "accept";
    public static final String FRIEND_MSG_DELETE = "delete";
    public static final String FOLLOWEDTYPE = "followedType";

    static String createStompCommand(StompCommandBean scb) {

        return scb.toString();
    }

    /**
     * 获取handshake的str
     */
    public static String getHandsShakeStr() {

        return UrlConstant.getImHandShakeUrls() + HANDS_SHAKE_CLIENT_NAME + "/" + CommonUtils.getRandomStr(16) + "/" + WEBSOCKET;
    }

    public enum WebsocketVersion {
        V17(17), V10(10), V75(75), V76(76);

        private int version;

        WebsocketVersion(int version) {

            this.version = version;
        }

        public int getVersion() {

            return version;
        }

        public void setVersion(int version) {

            this.version = version;
        }
    }

    public static final Integer PAGE_SIZE               = 20;
    public static final String GROUP_EXIT_REASON_MSG    = "group_exit_reason_msg";
    public static final int UN_READ_NEW_FRIEND          = 1;
    public static final int UN_READ_GROUP_APPLY         = 2;
    public static final String EXTRA_IMAGE_URL          = "image_url";
    public static final String EXTRA_IMAGE_URLS         = "image_urls";
    public static final String EXTRA_IMAGE_POSITION     = "position";
    public static final String EXTRA_IMAGE_FROM_CHAT    = "image_from_chat";
    public static final String DEVICE_TYPE              = "deviceType";
    public static final String MESSAGE_ID               = "msgId";
    public static final String SECURITY_CHAT            = "securityChat";
    public static final String SINGLE_MODE              = "singleMode";
    public static final String UNPUSH_MSG               = "unpushMsg";
    public static final String IM_MESSAGE_TYPE          = "messageType";
    public static final String OFFCIAL_ACCOUNT_ARTICLE  = "OFFCIAL_ACCOUNT_ARTICLE"; //公账详情
    public static final String MICRO_INFO_GROUPID       = "jx_microinfo"; //微消息组
    public static final int ALPHA_TRANSPARENT           = 0; //巡航完全透明

    public static final String TALK_GROUP_TYPE_NORMAL   = "1"; //群聊
    public static final String TALK_GROUP_TYPE_COMPANY  = "2"; //单位团队
    public static final String TALK_GROUP_TYPE_TEAM     = "3"; //普通团队
    public static final String TALK_GROUP_TYPE_MEET     = "4"; //会议
    public static final String STRING_TALK_GROUP_TYPE_NORMAL    = "group";                      // 普通讨库
    public static final String STRING_TALK_GROUP_TYPE_COMPANY   = "";                  // 企业讨库
    public static final String STRING_TALK_GROUP_TYPE_TEAM      = "teamGroup";                       // 团队讨库
    public static final String STRING_TALK_GROUP_TYPE_MEET      = "meetingGroup";                    // 会议讨库

    //获取离线消息的时候用
    public static final String MSG = "message";
    public static final String MSG_MEETING = "meeting";
    public static final String FEED_BACK = "feedback";
    public static final String PAN = "pan";
    public static final String MSG_LIST = "msg_list";
    public static final String MSG_SYS_WORK = "work";
    public static final String SHEQU = "shequ";
    public static final String MSG_TASK = "task";
    public static final String MSG_MAIL = "mail";

    public static final String MSG_CONFIRM_SINGLE = "single";
    public static final String MSG_CONFIRM_GROUP = "group";
    public static final String RECEIVER_NEW_SINGLE_MESSAGE = "com.neusoft.snap.SINGLE_MESSAGE";
    public static final String RECEIVER_NEW_GROUP_MESSAGE = "com.neusoft.snap.GROUP_MESSAGE";
    public static final String RECEIVER_NEW_MICRO_APP_MESSAGE = "com.neusoft.snap.MICRO_APP_MESSAGE";
    public static final String RECEIVER_NEW_OFFICIAL_ACCOUNTS_MESSAGE = "com.neusoft.snap.OFFICIAL_ACCOUNTS_MESSAGE";
    public static final String RECEIVER_ACTION_SEC_MESSAGE = "com.neusoft.snap.SEC_MESSAGE";

    public static final String DELETED_MESSAGE_BODY_BEAN = "deletedMsgBodyBean";

    public static final int LOCAL_MSG_STATUS_SUCCESS = 0;
    public static final int LOCAL_MSG_STATUS_FAIL = 1;
    public static final int LOCAL_MSG_STATUS_ING = 2;

    public static final String ORINAL_IMAGE_ARRAY = "ORINAL_IMAGE_ARRAY";
    public static final String ADDRESS = "address";
    public static final String ADDRESS_NAME = "name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    //类型设置
    public static final String TIME = "time";
    public static final String MESSAGE_TYPE = "message_type";

    //edittext
    public static final String CHAR_MAX = "char_max";
    public static final String CHAR_MIN = "char_min";
    public static final String TITLE_BAR_TITLE = "title_bar_title";
    public static final String EDIT_TEXT_TIP = "edit_text_tip";
    public static final String EDIT_TEXT = "edit_text";  // 从编辑页传回来的输入框数据是这个key，只做储存使用。
    public static final String EDIT_TEXT_CAN_EMPTY = "edit_text_can_empty";
    public static final String SINGLE_LINE = "single_line";

    //网盘
    public static final String PAN_ROOT_ID = "0";
    public static final String FILE_TYPE = "file";  //网盘文件类型
    public static final String DIR_TYPE = "dir";  //网盘文件夹类型
    //多选按钮的设定
    public static final int PICTURE_MULTI_SELECT_MAX_NUMBER = 9;
    //会议
    public static final String MEETING_ID               = "MEETING_ID";//会议id
    public static final String MEETING_CANCEL           = "0";//会议取消
    public static final String MEETING_START            = "1";//会议进行中
    public static final String MEETING_END              = "2";//会议已结束
    public static final String MEETING_CREATE_FLAG      = "meeting_create_flag";

    public static final String CONFRENCE_TYPE_VIDEO     = "video";
    public static final String CONFRENCE_TYPE_VOICE     = "voice";

    //个人信息相关
    public static final String D_SYSTEM_TYPE = "D_SYSTEM_TYPE";
    public static final String D_NATION             = "D_NATION";
    public static final String D_POLITICAL          = "D_POLITICAL";
    public static final String D_SEX                = "D_SEX";
    public static final String D_REGION             = "D_REGION";
    public static final String D_JSPOSITION         = "D_JSPOSITION";
    public static final String CONFRENCE_KEY        = "YOUR_CONFERENCE_KEY";

    public static final int READ_STATE_UNREAD = 0;
    public static final int READ_STATE_READED = 1;
    public static final int RECORD_STATE_UNRECORD = 0;
    public static final int RECORD_STATE_RECORDED = 1;

    //视频
    public static final String VIDEO_TYPE = "mp4";

    /**
     * 目前暂时删除消息时候消息接受id，传递过来的是diseussionId,chatId(两种ID都纳入RecordId)
     * */
    public static final String RECORD_ID = "recordId";

    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_ID = "video_id";

    public static final String MAP_TYPE = "baidu";
    public static final String MAP_BAIDU_URI = "com.baidu.BaiduMap";
    public static final String MAP_GAODE_URI = "com.autonavi.minimap";

    public static final String CHAT_OBJECT_ID = "chatObjectId";

    public static final String RESULT_FROM_EDIT = "result_from_edit";
    public static final String IS_MESSAGE_SEND = "IS_MESSAGE_SEND"; // 跳转创建群聊功能使用
    public static final String WEN_LIAN_AUTHEN_FROM = "WEN_LIAN_AUTHEN_FROM"; //进入文联认证的来源
    public static final String WEN_LIAN_AUTHEN_STATE = "WEN_LIAN_AUTHEN_STATE";

    public static final String H5_URL = "H5_URL"; //需要打开的web的地址
    public static final String H5_TITLE = "H5_TITLE";//需要打开的web的标题
    public static final String H5_RETURN_HOME = "return_home";//返回键直接到工作页面
    public static final String H5_RETURN_HOME_TRUE = "1"; //返回键直接到工作页面
    public static final String H5_RETURN_HOME_FALSE = "0"; //返回键不直接到工作页面
    public static final String H5_COOKIE_CO_FLAG = "H5_COOKIECO_FLAG";//web 返回刷新页面
    public static final String H5_COOKIE_IM_FLAG = "H5_COOKIEIM_FLAG";//web 返回刷新页面
    public static final String H5_RETURN_REFRESH_FLAG = "H5_RETURN_REFRESH_FLAG";//web 返回刷新标志
    public static final String H5_TITLE_FIX_FLAG = "H5_TITLE_FIX_FLAG";

    public static final String SNAP_WEBVIEW_CLEAR_CACHE = "snap_webview_clear_cache";

    public static final String ORG_MEM_SHOW_FRIEND_FLAG = "ORG_MEM_SHOW_FRIEND_FLAG";

    public static final String SYS_CONFIG_SLIDE_PICTURES = "SLIDE_PICTURES";//登录页轮播图
    public static final String SYS_CONFIG_CYCLE_OF_FRIENDS = "CYCLE_OF_FRIENDS_NAME";//圈子tab名称
    public static final String SYS_CONFIG_ENABLE_PAN = "ENABLE_PAN";//启用网盘
    public static final String SYS_CONFIG_ENABLE_FRIEND = "ENABLE_FRIEND";//启用好友
    public static final String SYS_CONFIG_REGIESTERABLE = "REGIESTERABLE";//启用注册
    public static final String SYS_CONFIG_SHOW_ABOUT = "SHOW_ABOUT";//是否显示关于界面
    public static final String SYS_CONFIG_FRIEND_CHAT_ONLY = "FRIEND_CHAT_ONLY";//好友聊天
    public static final String SYS_CONFIG_DISPLAY_ORGANIZATION = "DISPLAY_ORGANIZATION";//是否显示通讯录

    public static final String SYS_CONFIG_USE_HTTPS = "USE_HTTPS";//是否开启https功能
    public static final String SYS_CONFIG_NEED_CHANGE_PASSWORD = "NEED_CHANGE_PASSWORD";//是否手机端首次输入密码后提示需要修改密码
    public static final String SYS_CONFIG_MICROAPP_PERSONAL_SWITCH = "MICROAPP_PERSONAL_SWITCH";//是否显示微应用界面我的中个人服务

    public static final int SEARCH_DEFAULT_SHOW_COUNT = 3;

    public static final String FRIEND_REQUEST_ADDED = "1";
    public static final String FRIEND_REQUEST_NOT_ADD = "0";

    public static final String OFFICAIL_ACCOUNT_UNFOLLOW = "0";
    public static final String OFFICIAL_ACCOUNT_FOLLOW = "1";

    public static final String OFFICIAL_ACCOUNT_FOLLOW_STATUS = "OFFICIAL_ACCOUNT_FOLLOW_STATUS";
    public static final String OFFICIAL_ACCOUNT_ID = "id";

    public static final String OFFICIAL_ACCOUNTS_HISTORY_FLAG = "officail_accounts_history_flag";
    public static final String OFFICIAL_ACCOUNTS_AVATAR = "officail_accounts_avatar";
    public static final String OFFICIAL_ACCOUNTS_TYPE = "officail_accounts_type";

    public static final String MESSAGE_INFO = "MESSAGE_INFO";
    public static final String APPLY_GROUP_REFUSE_INFO = "APPLY_GROUP_REFUSE_INFO";

    public static final String GROUP_APPLY_NO_OPRATION = "0";
    public static final String GROUP_APPLY_AGREE = "1";
    public static final String GROUP_APPLY_REFUSE = "2";
    public static final String GROUP_APPLY_REQUEST_NO_OPRATION = "3";
    public static final String GROUP_APPLY_REQUEST_AGREE = "4";
    public static final String GROUP_APPLY_REQUEST_REFUSE = "5";

    public static final String RELATION_UNFRIEND            = "0";

    public static final String WEN_LIAN_UNAUTHEN            = "0";// 文联未认证
    public static final String WEN_LIAN_AUTHEN              = "1";// 文联已认证
    public static final String WEN_LIAN_TO_BE_AUTHEN        = "2"; // 文联待认证
    public static final String WEN_LIAN_AUTHEN_FAIL         = "3";// 文联认证失败

    //收藏类型
    public static final int COLLECTION_TEXT_TYPE            = 0;    // 文本类
    public static final int COLLECTION_IMAGE_TYPE           = 1;    // 图片类
    public static final int COLLECTION_VEDIO_TYPE           = 2;    // 视频类
    public static final int COLLECTION_FILE_TYPE            = 3;    // 文件类
    public static final int COLLECTION_VOICE_TYPE           = 4;    // 语音类
    public static final int COLLECTION_DISCUSS_TYPE         = 5;    // 讨库动态
    public static final int COLLECTION_WEB_URL_TYPE         = 6;    // 网页
    public static final int COLLECTION_ARTICLE_TYPE         = 7;    // 文章,类似网页

    public static final int COLLECTION_REMARK_EDIT_REQUEST_CODE = 102; // 收藏点击添加或者编辑备注的时候的请求码

    public static final int NEED_FRIEND_VERIFY  = 1; // 需要校验 0:不需要 1:需要

    public static final String MICRO_INFO_PRIVATE_KEY = "YOUR_MICRO_INFO_PRIVATE_KEY";

    public static final String BAIDU_MAP_STATIC_AK          = "YOUR_BAIDU_MAP_AK";  // 百度地图静态图

    public static final String VIDEO_CONFRENCE ="video-conference";
    public static final String TELE_CONFRENCE ="audio-conference";

    //微应用位置跳转的判断
    public static final String WORK_FORWARD_AUTH    = "forward?appUrl=";
    public static final String CONFIG_INFO          = "config_info";//config信息返回数据保存
    public static final String CONFIG_HTTPS          = "config_https";;

    //微信加精灵账号
    public static final String OHWYAA_GROUPID =  "zgmx_snapmsns"; //群号
    public static final String OHWYAA_PRIVATE_KEY =  "YOUR_OHWYAA_PRIVATE_KEY"; //密码
    public static final String OHWYAA_SENDER =  "ohwyaa"; //微信号
    //厂商信息
    public static final String MOBILE_XIAOMI =  "Xiaomi"; //小米
    public static final String MOBILE_HUAWEI =  "HUAWEI"; //华为

    public enum Topic {
        GET_CHAT_USER_STATE("/user/exchange/amq.direct/mobile-unread-state"),

        // FOR  讨库（群聊）

        CREATE_GROUP("/app/discussiongroup-create-{ids}-{type}"),           // 创建讨库
        GET_GROUP_LIST("/app/discussiongroup-obtain"),                 // 获得我自己的最近聊天讨库列表
        GET_GROUP_USERS("/app/discussiongroup-member-obtain-"),        // 获得讨库内所有的成员
        GET_GROUP_HISTORY("/app/history-discussiongroup-"),            // 获得讨库历史聊天信息
        QUIT_GROUP("/app/discussiongroup-quit-"),                      // 退出讨库
        REMOVE_GROUP_MB("/app/discussiongroup-{gId}-remove-{uId}"),
        SEND_MSG_FOR_GROUP("/app/discussiongroup-chat"),               // 给Group发消息
        GET_NEW_GROUPS("/topic/discussiongroup-obtain-"),              // 获得刚创建的Group群
        RECEIVE_SINGLE_MSG_FOR_GROUP("/topic/discussiongroup-messages-"), // 收到Group单独发送的消息
        RECEIVE_GROUP_CHANGE("/topic/discussiongroup-change-"),

        // FOR 讨库消息标记已读 app发送
        MOBILE_GROUP_UNREAD("/app/mobile-unread-discussiongroup-"),

        // FOR 讨库聊天历史 app发送
        MOBILE_GROUP_HISTORY("/app/mobile-chat-records-discussiongroup-{id}-{cursor}"),

        // FOR 讨库标记已读
        MOBILE_GROUP_CHAT_START("/app/mobile-discussiongroup-chating-start-"),  // 讨库开始聊天
        MOBILE_GROUP_CHAT_END("/app/mobile-discussiongroup-chating-end-"),      // 讨库结束聊天

        //获取讨库内（群聊）简述最近聊天列表
        GET_LAST_CHAT_LIST_FOR_GROUP("/app/panel-recent-discussiongroups"),

        MOBILE_OFFLINE("/user/exchange/amq.direct/mobile-login-new"),

        //-------------------------------------------------------------------------------------------
        //通讯录部门发生变化
        TOPIC_DEPS_CHANGE("/topic/panelSummary"),
        //获取未读信息
        TOPIC_UNREADS("/user/exchange/amq.direct-unreads"),
        //未读成员返回
        TOPIC_PANELMINIMUM("/topic/panelMinimum"),

        //在线状态
        TOPIC_ONLINE_CHANGE("/topic/online-change-"),

        //未读成员消息列表
        GET_MOBILE_UNREADS("/app/panel-mobile-unread"),

        //初始化信息 ：部门列表；未读消息列表；用户列表
        GET_DEPT_SATTRS("/app/panel-init-start"),

        //根据部门ID获取部门详细内容 /app/panel-group-"+deptId;
        GET_DEPT_USERS("/app/panel-group-"),

        //获取从当前时间开始得最新聊天人列表
        GET_NEW_MSG_USERS("/app/panel-unread-users"),

        //请求当前聊天人历史
        GET_CHAT_HISTORY("/app/history-user-"),
        GET_CHAT_NEW_MSG("/app/mobile-history-user-"),
        GET_LAST_CHAT_LIST("/app/panel-mobile-recent"),

        //请求在线用户列表
        GET_ONLINE_USERS_LIST("/app/panel-all-users"),

        //问询用户是否在线
        GET_USERS_ONLINE_STATUS("/app/panel-ask-users-"),


        // 发送消息到指定聊天人
        SEND_DESTINATION("/app/chat"),

        //返回消息（消息接收）以及在线状态   收到消息
        RECEIVE_SINGLE_MSG("/user/exchange/amq.direct/mobile-messages"),

        // 收到的好友消息
        RECEIVE_FRIEND_MSG("/user/exchange/amq.direct/friend-message"),

        // 收到被加入群聊等等的申请消息
        RECEIVE_GROUP_REQUEST_MSG("/user/exchange/amq.direct/apply-message"),

        // 收到刷新消息
        RECEIVE_REFRESH_MSG("/user/exchange/amq.direct/refresh-messages"),

        // 删除未推送消息
        CONFIRM_SINGLE_MSG("/app/remove-unpushed-{recordId}-{type}"),

        //开始新聊天
        // 发送  userId + presentUserId(当前人)
        // 手机聊天页面 1v1 未读消息
        MOBILE_CHAT_START("/app/mobile-chating-start-"),
        MOBILE_CHAT_END("/app/mobile-chating-end-"),
        MOBILE_CHAT_UNREAD("/app/mobile-unread-user-"),

        TELE_CONFRENCE ("/user/exchange/amq.direct/voice-conference"),

        MOBILE_CHAT_HISTORY("/app/mobile-chat-records-user-{id}-{cursor}"),
        ;

        private String topicStr;

        Topic(String topicStr) {

            setTopicStr(topicStr);
        }

        public String getTopicStr() {

            return topicStr;
        }

        public void setTopicStr(String topicStr) {

            this.topicStr = topicStr;
        }
    }

    public enum Queue {

        //安全密信的接收消息
        SECURITY_CHAT_RECEIVEMSG("/user/exchange/amq.direct/security-mobile-messages"),;
        private String queueStr;

        Queue(String queueStr) {

            setQueueStr(queueStr);
        }

        public String getQueueStr() {

            return queueStr;
        }

        public void setQueueStr(String queueStr) {

            this.queueStr = queueStr;
        }
    }

    public enum App {
        //删除最近联系人
        DELETE_RENCENT_CONTACT("/app/recent-delete-{id}-{type}-{deviceType}"),
        SECURITY_CHAT_SENDMSG("/app/mobile-security-chat"),//安全会话交流（密信消息）
        SECURITY_CHAT_CONFIRM("/app/security-chat-record-confirm-"),
        SECURITY_CHAT_OPEN("/app/mobile-security-chat-open-"),
        SECURITY_CHAT_CLOSE("/app/mobile-security-chat-close-"),
        SECURITY_CHAT_INVITE("/app/mobile-security-chat-invite-")

        ;
        private String AppStr;

        App(String appStr) {

            setAppStr(appStr);
        }

        public String getAppStr() {

            return AppStr;
        }

        public void setAppStr(String AppStr) {

            this.AppStr = AppStr;
        }
    }
}
