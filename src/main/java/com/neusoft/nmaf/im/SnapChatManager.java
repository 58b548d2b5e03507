/*
 * Builds outgoing chat messages and records chat traffic in the local database for the IM layer,
 * as a process-wide singleton. Each createSendMsgOf* builder starts from createBaseSendMsg, which
 * fills in sender, recipient, time and routing fields, and then sets the file bean's "from" tag
 * and type-specific fields. Send, resend, forward and delete calls are passed to ImProvider. The
 * save* methods choose a conversation key (bothId) and a recent-chat target from the chat type
 * before writing through SnapDBManager. Recent-chat changes are announced to the UI through
 * UIEventManager broadcasts.
 */
package com.neusoft.nmaf.im;

import android.text.TextUtils;

import com.neusoft.androidlib.util.PatternUtil;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.AddressInfoVO;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能说明：Chat ManagerClass
 */

public class SnapChatManager {
    /**
     * Shared instance, created lazily by getInstance on first use and kept for the life of the
     * process.
     */
    private static SnapChatManager instance;

    /**
     * Returns the single shared manager, creating it on the first call. There is no locking, so
     * the first calls are expected to come from one thread.
     */
    public static SnapChatManager getInstance() {
        if (instance == null) {
            instance = new SnapChatManager();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private SnapChatManager() {

    }

    /**
     * Looks up the database manager on each call, using the application context from
     * SnapApplication.
     */
    private SnapDBManager getSnapDBManager() {
        return SnapDBManager.getInstance(SnapApplication.getApplication());
    }

    /**
     * 清除最近会话
     *
     * @param targetId
     * @param type
     */
    public void clearChatRecent(String targetId, String type) {
        // The local recent-chat row is deleted first, so the list no longer shows it even before
        // the server handles the request.
        getSnapDBManager().deleteRecent(targetId, type);
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", type);
        param.put("id", targetId);
        param.put("deviceType", "android");
        // Asks the server to drop the recent contact as well. The request carries the chat type,
        // the target id and a fixed "android" device type.
        ImProvider.getInstance().sendDeleteRecentContact(param);
        //通知聊天窗口的消息回话ID消失了
        UIEvent event = new UIEvent();
        // Open chat screens and lists receive the target id and chat type, so they can drop the
        // cleared conversation.
        event.setType(UIEventType.ClearChatRecent);
        event.putData("targetId", targetId);
        event.putData("messageType", type);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 清除聊天记录
     *
     * @param targetId
     * @param messageType
     * @param callBack
     */
    public void clearChatLog(String targetId, String messageType, SnapCallBack callBack) {
        // Passes straight to ImProvider; callBack reports the outcome from there.
        ImProvider.getInstance().clearChatLog(targetId, messageType, callBack);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendChatMessage(ReceivedMessageBodyBean msg) {
        // Queues a message built by one of the createSendMsgOf* methods. Text, URL and folder
        // messages go out through this path.
        ImProvider.getInstance().sendChatMessage(msg);
    }

    /**
     * 重新发送消息
     *
     * @param msg
     */
    public void reSendChatMessage(ReceivedMessageBodyBean msg) {
        // Passes an earlier message unchanged to ImProvider for another send attempt.
        ImProvider.getInstance().reSendChatMessage(msg);
    }

    /**
     * 删除聊天消息
     *
     * @param msg
     * @param callBack
     */
    public void deleteChatMessage(ReceivedMessageBodyBean msg, SnapCallBack callBack) {
        ImProvider.getInstance().deleteChatMessage(msg, callBack);
    }

    /**
     * 将文件夹分享给所选对象
     *
     * @param folderSelectedList
     * @param fileVO
     */
    public void sendFolderMessage(List<SelectBaseVO> folderSelectedList, FileVO fileVO) {
        // With no folder given, nothing is sent. Otherwise one separate share message goes to each
        // selected target.
        if (fileVO != null) {
            for (SelectBaseVO selectBaseVO : folderSelectedList) {
                String targetUserId = selectBaseVO.getTargetId();
                String targetUserName = selectBaseVO.getTargetName();
                // Targets are treated as one-to-one users unless they are talk groups; a group
                // supplies its own target type, such as "group" or "teamGroup".
                String msgType = "user";
                if (selectBaseVO instanceof TalkGroupVO) {
                    msgType = selectBaseVO.getTargetType();
                }
                ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfFolder(targetUserId, targetUserName, msgType, fileVO.getId(), fileVO.getName());
                SnapChatManager.getInstance().sendChatMessage(sendMsg);
            }
        }
    }

    /**
     * 转发消息
     *
     * @param msg
     */
    public void forwardChatMessage(ReceivedMessageBodyBean msg, SnapCallBack callBack) {
        // Every forward goes through ImProvider's forward path; callBack is not passed on.
        ImProvider.getInstance().forwardChatMessage(msg);
    }

    /**
     * 将某消息转发给其他人
     *
     * @param forWardSelectedList
     * @param forWardMsg
     */
    public void forWardMessage(List<SelectBaseVO> forWardSelectedList, ReceivedMessageBodyBean forWardMsg) {
        // A null message sends nothing and records no analytics event.
        if (forWardMsg != null) {
            for (SelectBaseVO selectBaseVO : forWardSelectedList) {
                String targetUserId = selectBaseVO.getTargetId();
                String targetUserName = selectBaseVO.getTargetName();
                String msgType = "user";
                if (selectBaseVO instanceof TalkGroupVO) {
                    msgType = selectBaseVO.getTargetType();
                }
                ReceivedMessageFileBean fmfb = forWardMsg.getMessage().getFmfb();
                // The message type is checked before the file bean's "from" tag, so a URL message
                // always takes this branch whatever its tag. It is rebuilt with
                // createSendMsgOfWebUrl and sent as a new message.
                if (TextUtils.equals(forWardMsg.getMessage().getType(), "url")) {
                    String msgContent = forWardMsg.getMessage().getMsg();
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfWebUrl(targetUserId, targetUserName, msgType, msgContent);
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                } else if (NMafStringUtils.equals(fmfb.getFrom(), "")) {
                    String msgContent = forWardMsg.getMessage().getMsg();
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfText(targetUserId, targetUserName, msgType, msgContent);
                    SnapChatManager.getInstance().sendChatMessage(sendMsg);
                } else if (NMafStringUtils.equals(fmfb.getFrom(), "image")) {
                    String path = fmfb.getRealPath();
                    // The local image path and original-image flag are reused. The fields copied
                    // next give the new message the original's server file id, extension, size and
                    // the sizes of the image and its thumbnail.
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfImage(targetUserId, targetUserName, msgType, path, fmfb.getHaveOriginal());
                    sendMsg.getMessage().getFmfb().setId(fmfb.getId());
                    sendMsg.getMessage().getFmfb().setExt(fmfb.getExt());
                    sendMsg.getMessage().getFmfb().setSize(fmfb.getSize());
                    sendMsg.getMessage().getFmfb().setImageWidth(fmfb.getImageWidth());
                    sendMsg.getMessage().getFmfb().setImageHeight(fmfb.getImageHeight());
                    sendMsg.getMessage().getFmfb().setMthumbnailWidth(fmfb.getMthumbnailWidth());
                    sendMsg.getMessage().getFmfb().setMthumbnailHeight(fmfb.getMthumbnailHeight());
                    SnapChatManager.getInstance().forwardChatMessage(sendMsg, null);
                } else if (NMafStringUtils.equals(fmfb.getFrom(), "CloudFile")) {
                    // A cloud file message is turned back into a FileVO so createSendMsgOfPanFile
                    // can rebuild it. The size goes through a string because that builder parses
                    // it back with Long.parseLong.
                    FileVO fileVO = new FileVO();
                    fileVO.setId(fmfb.getId());
                    fileVO.setUid(fmfb.getuId());
                    fileVO.setName(fmfb.getName());
                    fileVO.setSizeInBytes(fmfb.getSize().toString());
                    fileVO.setType(fmfb.getExt());
                    fileVO.setPath(fmfb.getPathId());
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfPanFile(targetUserId, targetUserName, msgType, fileVO);
                    SnapChatManager.getInstance().forwardChatMessage(sendMsg, null);
                } else if (TextUtils.equals(fmfb.getFrom(), "GroupQRCard")) {
                    // Group cards forward the original info string unchanged.
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfGroupCard(targetUserId, targetUserName, msgType, fmfb.getInfo());
                    SnapChatManager.getInstance().forwardChatMessage(sendMsg, null);
                } else if (TextUtils.equals(fmfb.getFrom(), "public_account")) {
                    // Official-account cards keep the account id, the value the builder stores as
                    // avatar in the uId field, and the name.
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfOfficialAccount(targetUserId, targetUserName, msgType, fmfb.getId(), fmfb.getuId(), fmfb.getName());
                    SnapChatManager.getInstance().forwardChatMessage(sendMsg, null);
                } else if (TextUtils.equals(fmfb.getFrom(), "public_account_article")) {
                    // Official articles forward their stored content string as it is.
                    ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfOfficialArticle(targetUserId, targetUserName, msgType, fmfb.getContent());
                    SnapChatManager.getInstance().forwardChatMessage(sendMsg, null);
                }
            }
            // Runs once per forward request, after the loop, even when the selection list is
            // empty.
            CIUtil.eventCustom("TRANSPOND");
        }
    }

    /**
     * Builds a link message of type "url". The raw URL text becomes both the body and msg, and
     * msgJson gets a localized placeholder title. The file bean gets a fresh random id, as other
     * attachment-style messages do.
     */
    public ReceivedMessageBodyBean createSendMsgOfWebUrl(String targetId, String targetName, String msgChatType, String msgContent) {
        ReceivedMessageBodyBean bodyBean = this.createBaseSendMsg(targetId, targetName, msgChatType, msgContent);
        bodyBean.getMessage().setMsg(msgContent);
        ReceivedMessageMsgJsonBean teamBean = new ReceivedMessageMsgJsonBean();
        teamBean.title = SnapApplication.getApplication().getString(R.string.web_url_sending);
        bodyBean.getMessage().setMsgJson(teamBean);
        bodyBean.getMessage().setType("url");
        ReceivedMessageFileBean fmfb = bodyBean.getMessage().getFmfb();
        fmfb.setId(UUID.randomUUID().toString());
        return bodyBean;
    }

    /**
     * 获取超级链接
     *
     * @param msg
     * @return
     */
    public List<ReceivedMessageLinkBean> createLinkBeanList(String msg) {
        //URL集合
        List<ReceivedMessageLinkBean> linkBeanList = new ArrayList<ReceivedMessageLinkBean>();
        // URL matches are added first and phone matches after them, so the list is grouped by kind
        // and not ordered by position in the text. A number inside a URL can be reported both
        // ways.
        List<ReceivedMessageLinkBean> urlList = SnapChatManager.getInstance().createLinkBeanList(msg, PatternUtil.WEB_URL, "link_url");
        if (urlList != null && !urlList.isEmpty()) {
            linkBeanList.addAll(urlList);
        }
        //电话集合
        List<ReceivedMessageLinkBean> phoneList = SnapChatManager.getInstance().createLinkBeanList(msg, PatternUtil.PHONE, "link_phone");
        if (phoneList != null && !phoneList.isEmpty()) {
            linkBeanList.addAll(phoneList);
        }

        return linkBeanList;
    }

    /**
     * 获取正则去文本中查找到的内容
     *
     * @param msg
     * @return
     */
    public List<ReceivedMessageLinkBean> createLinkBeanList(String msg, Pattern pattern, String type) {
        // Scans msg with the given pattern and records every non-overlapping match found by
        // Matcher.find, tagged with type. Empty text or no match returns an empty list, never
        // null.
        List<ReceivedMessageLinkBean> linkBeanList = new ArrayList<ReceivedMessageLinkBean>();
        Matcher urlMatcher = pattern.matcher(msg);
        while (urlMatcher.find()) {
            ReceivedMessageLinkBean linkBean = new ReceivedMessageLinkBean();
            // start is the match's character offset and end holds the match length, both as
            // strings. For example, a match at index 4 covering 11 characters gives start "4" and
            // end "11".
            linkBean.start = String.valueOf(urlMatcher.start());
            linkBean.end = String.valueOf(urlMatcher.end() - urlMatcher.start());
            linkBean.type = type;
            linkBean.text = urlMatcher.group();
            linkBeanList.add(linkBean);
        }
        return linkBeanList;
    }

    /**
     * 创建要发送的普通文本消息
     *
     * @param targetId
     * @param targetName
     * @param msgChatType
     * @param msgContent
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfText(String targetId, String targetName, String msgChatType, String msgContent) {
        // An empty "from" tag is what forWardMessage and the rest of the app use to tell plain
        // text from attachments.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, msgContent);
        msg.getMessage().getFmfb().setFrom("");
        return msg;
    }

    /**
     * 创建要发送的文件类型消息
     *
     * @param fileVO
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfPanFile(String targetId, String targetName, String msgChatType, FileVO fileVO) {
        // The body text is the localized file label. The actual file is described in the file bean
        // below.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_file));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setFrom("CloudFile");
        String uuid = UUID.randomUUID().toString();
        // markId is a new random UUID for this send, while id keeps the cloud file's own id.
        fmfb.setMarkId(uuid);
        fmfb.setId(fileVO.getId());
        fmfb.setuId(fileVO.getUid());
        fmfb.setName(fileVO.getName());
        // Throws NumberFormatException if the FileVO size string is not a plain integer, or if it
        // is null.
        fmfb.setSize(Long.parseLong(fileVO.getSizeInBytes()));
        fmfb.setExt(fileVO.getType());
        fmfb.setPathId(fileVO.getPath());
        return msg;
    }

    /**
     * Builds a shared-folder message tagged "folder" that carries the folder id and name.
     */
    public ReceivedMessageBodyBean createSendMsgOfFolder(String targetId, String targetName, String msgChatType, String folderId, String folderName) {
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_share_dir));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setFrom("folder");
        fmfb.setId(folderId);
        // The owner is the current user, because createBaseSendMsg has already set sender and
        // senderName from the user profile.
        fmfb.setOwner(msg.getSender());
        fmfb.setOwnerName(msg.getSenderName());
        fmfb.setName(folderName);
        return msg;
    }

    /**
     * 创建要发送的地点信息类型消息
     *
     * @param latitude
     * @param longitude
     * @param address
     * @param name
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfLocation(String targetId, String targetName, String msgChatType, double latitude, double longitude, String address, String name, String mapType) {
        // Builds a location message tagged "location". ext holds the map type, and info holds the
        // place name and address as JSON.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_location));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setFrom("location");
        fmfb.setExt(mapType);
        String uuid = UUID.randomUUID().toString();
        AddressInfoVO info = new AddressInfoVO(name, address);
        fmfb.setInfo(MyJsonUtils.toJsonStr(info));
        fmfb.setId(uuid);
        // Coordinates are joined as "lat,lng" with Java's default double formatting. For example,
        // 39.9 and 116.4 give "39.9,116.4".
        fmfb.setLocation(latitude + "," + longitude);
        return msg;
    }

    /**
     * 创建发送名片的消息
     *
     * @param user
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfCard(String targetId, String targetName, String msgChatType, CardVO user) {
        // Builds a contact-card message. The card object goes into the file bean, which gets a new
        // random id.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_card));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setFrom("contact");
        String uuid = UUID.randomUUID().toString();
        fmfb.setId(uuid);
        fmfb.setContact(user);
        return msg;
    }

    /**
     * @param targetId
     * @param targetName
     * @param msgChatType
     * @param info
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfGroupCard(String targetId, String targetName, String msgChatType, String info) {
        // Builds a group QR card message. info is an already-serialized string that this method
        // does not parse.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_group_card));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        String uuid = UUID.randomUUID().toString();
        fmfb.setId(uuid);
        fmfb.setFrom("GroupQRCard");
        fmfb.setInfo(info);
        return msg;
    }

    /**
     * @param targetId
     * @param targetName
     * @param msgChatType
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfOfficialAccount(String targetId, String targetName, String msgChatType, String accountId, String avatar, String name) {
        // Builds an official-account recommendation. The avatar argument goes into the uId field,
        // which forWardMessage reads back as the avatar.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_official_card_recommend));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setFrom("public_account");
        fmfb.setId(accountId);
        fmfb.setuId(avatar);
        fmfb.setName(name);
        return msg;
    }

    /**
     * @param targetId
     * @param targetName
     * @param msgChatType
     * @param content
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfOfficialArticle(String targetId, String targetName, String msgChatType, String content) {
        // Builds an official-account article message with a new random id. The content string is
        // stored opaquely.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_official_account_article));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setId(UUID.randomUUID().toString());
        fmfb.setFrom("public_account_article");
        fmfb.setContent(content);
        return msg;
    }

    /**
     * 创建要发送的视频消息
     *
     * @param videoPath
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfVideo(String targetId, String targetName, String msgChatType, String videoPath, String imagePath) {
        // Builds a video message from a local file. The file name, extension and size are read
        // from videoPath, and imagePath is kept as the preview image path.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_video));
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setFrom("video");
        String uuid = UUID.randomUUID().toString();
        fmfb.setId(uuid);
        File f = new File(videoPath);
        fmfb.setRealPath(videoPath);
        fmfb.setVideoImageRealPath(imagePath);
        // The name is the text after the last '/', or the whole path when it has no '/'. For
        // example, "/sdcard/v/a.mp4" gives "a.mp4".
        fmfb.setName(videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length()));
        // The extension is the text after the last '.'. With no dot, lastIndexOf returns -1 and
        // the whole path comes back, so the "mp4" default applies only when the path ends in a
        // dot, as in "/sdcard/clip.".
        String ext = f.getPath().substring(f.getPath().lastIndexOf(".") + 1);
        if (NMafStringUtils.isEmpty(ext)) {
            ext = "mp4";
        }
        fmfb.setExt(ext);
        // File.length() returns 0 if the file does not exist, so a missing file gives size 0
        // instead of an error.
        fmfb.setSize(f.length());
        // Marks the message as created on this device, so its real path is local.
        fmfb.setSelfFlag(true);
        return msg;
    }

    /**
     * 创建要发送的语音消息
     *
     * @param path
     * @param seconds
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfVoice(String targetId, String targetName, String msgChatType, String path, double seconds) {
        // Builds a voice message tagged "file" from a local recording. The duration is rounded to
        // one decimal place.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_voice));
        // US symbols keep '.' as the decimal separator. Without them, a locale that writes "3,3"
        // would make Double.parseDouble below throw.
        DecimalFormat df = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));
        File f = new File(path);
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setRealPath(path);
        String uuid = UUID.randomUUID().toString();
        fmfb.setMarkId(uuid);
        fmfb.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));
        fmfb.setFrom("file");
        // The duration is formatted with DecimalFormat's default half-even rounding and parsed
        // back. For example, 3.26 seconds becomes "3.3" and then 3.3.
        fmfb.setSecond(Double.parseDouble(df.format(seconds)));
        // Same extension rule as for video. The "amr" default applies only when the path ends in
        // '.'.
        String ext = f.getPath().substring(f.getPath().lastIndexOf(".") + 1);
        if (NMafStringUtils.isEmpty(ext)) {
            ext = "amr";
        }
        fmfb.setExt(ext);
        fmfb.setSize(f.length());
        fmfb.setSelfFlag(true);
        return msg;
    }

    /**
     * 创建要发送的图片信息类型的消息
     *
     * @param path
     * @return
     */
    public ReceivedMessageBodyBean createSendMsgOfImage(String targetId, String targetName, String msgChatType, String path, int haveOriginal) {
        // Builds an image message from a local file. It follows the same name, extension and size
        // rules as voice and video, with "jpg" as the default extension.
        ReceivedMessageBodyBean msg = this.createBaseSendMsg(targetId, targetName, msgChatType, SnapApplication.getApplication().getString(R.string.msg_body_image));
        File f = new File(path);
        ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
        fmfb.setRealPath(path);
        String uuid = UUID.randomUUID().toString();
        fmfb.setMarkId(uuid);
        fmfb.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));
        fmfb.setFrom("image");
        String ext = f.getPath().substring(f.getPath().lastIndexOf(".") + 1);
        if (NMafStringUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        fmfb.setExt(ext);
        fmfb.setSize(f.length());
        fmfb.setSelfFlag(true);
        // haveOriginal records whether the full-size original is sent. forWardMessage passes it
        // through unchanged.
        fmfb.setHaveOriginal(haveOriginal);
        return msg;
    }

    /**
     * 创建要发送的消息基本信息
     *
     * @param targetId    接收者ID
     * @param targetName  接收者name
     * @param msgChatType 消息区分
     * @param msgContent  消息内容
     * @return
     */
    private ReceivedMessageBodyBean createBaseSendMsg(String targetId, String targetName, String msgChatType, String msgContent) {
        // Each outgoing message gets a new id from MessageUtil. The current time in milliseconds
        // is its timestamp, and its status is set to in-progress.
        String mid = MessageUtil.generateNewMessageId();
        ReceivedMessageBodyBean dataBean = new ReceivedMessageBodyBean(
                mid,
                UserProfileManager.getInstance().getCurrentUserInfo().getUserId(),
                targetId,
                new Date().getTime(),
                msgContent,
                null);


        dataBean.setType(msgChatType);
        dataBean.setRecipientName(targetName);
        // Both recipientName and name take the target's display name.
        dataBean.setName(targetName);
        dataBean.setOnline(0);
        dataBean.setMessageType(0);
        // userId copies whatever sender value the constructor stored; sender is then set
        // explicitly from the current profile.
        dataBean.setUserId(dataBean.getSender());
        dataBean.setLocalMsgStatus(Constant.LOCAL_MSG_STATUS_ING);
        dataBean.setSender(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
        dataBean.setSenderName(UserProfileManager.getInstance().getCurrentUserInfo().getUserName());

        //设置头像
        if (NMafStringUtils.equals("user", msgChatType)) {
            dataBean.setAvatar(UrlConstant.getUserAvatarUrlLarge(targetId));
        } else if (NMafStringUtils.equals("group", msgChatType)) {
            dataBean.setDiscussionGroupId(targetId);
        } else if (NMafStringUtils.equals("teamGroup", msgChatType)) {
            dataBean.setDiscussionGroupId(targetId);
        }

        return dataBean;
    }

    /**
     * 保存到数据库中的历史消息，发送时
     *
     * @param bean
     * @param msgType
     * @param isUpdateNewMsgCount
     */
    public void saveHistoryMessage(ReceivedMessageBodyBean bean, String msgType, boolean isUpdateNewMsgCount) {
        // Stores one outgoing message in local history under a conversation key. No recent-chat
        // row is written here.
        String bothId = "";
        MessageVO messageVO = new MessageVO(bean);
        // One-to-one and secure chats use a key built from both user ids. Groups use the group id.
        // Micro-app and official-account messages use the sender. Any other type is stored with an
        // empty key. msgType must not be null, because equals is called on it.
        if (msgType.equals("user") || msgType.equals("security")) {
            bothId = MessageUtil.constructBothId(bean.getRecipient(), bean.getSender());
        } else if (msgType.equals("group") ||
                msgType.equals("teamGroup")) {
            bothId = bean.getRecipient();
        } else if (TextUtils.equals("micro_app_msg", msgType) ||
                "public_account_1".equals(msgType) ||
                "public_account_0".equals(msgType)) {
            bothId = bean.getSender();
        }

        messageVO.setBothId(bothId);

        // Existing messages are not duplicated; addMessageIfNotExist is expected to skip them.
        SnapDBManager.getInstance(SnapApplication.getApplication()).addMessageIfNotExist(messageVO);
    }

    /**
     * 更新草稿
     *
     * @param draft
     * @param recentChatVO
     */
    public void updateDraft(String draft, RecentChatVO recentChatVO) {
        //判断当前的草稿是否存在数据库中
        String dbDraft = SnapDBManager.getInstance(SnapApplication.getApplication()).getDraft(recentChatVO.getTargetId(), recentChatVO.getMsgType());
        //保存草稿也是保存到recentChatVO中去的,如果相同,则不进行写数据库
        if (!TextUtils.equals(draft, dbDraft)) {
            recentChatVO.setDraft(draft);
            long currTime = System.currentTimeMillis();
            // The draft time is the local wall-clock time of this edit.
            recentChatVO.setDraftTime(currTime);
            SnapDBManager.getInstance(SnapApplication.getApplication()).updateDraft(recentChatVO);
            // Tells the conversation list to reload so the new draft shows.
            UIEvent event = new UIEvent(UIEventType.RefreshImList);
            UIEventManager.getInstance().broadcast(event);
        }

    }

    /**
     * 保存到数据库中的历史消息,接收时
     *
     * @param bean
     * @param msgType
     * @param isUpdateNewMsgCount
     */
    public void saveReceivedMessage(ReceivedMessageBodyBean bean, String msgType, boolean isUpdateNewMsgCount) {
        // Empty strings are the defaults for chat types not listed below. Such messages are saved
        // with an empty conversation key and an empty recent target.
        String bothId = "";
        String targetId = "";
        String targetName = "";
        String discussionGroupId = "";

        MessageVO messageVO = new MessageVO(bean);
        //任务类消息不保存
        if (MessageUtil.isTaskMsg(bean) || MessageUtil.isGroupTaskSysMsg(bean)) {
            return;
        }
        if (TextUtils.equals(msgType, "user") || TextUtils.equals(msgType, "security")) {
            bothId = MessageUtil.constructBothId(bean.getRecipient(), bean.getSender());
            String myUserId = UserProfileManager.getInstance().getCurrentUserId();
            // The recent-chat target is always the other party. For example, with current user A,
            // a message from A to B files under B, and a message from B to A also files under B.
            if (TextUtils.equals(myUserId, bean.getSender())) {
                targetId = bean.getRecipient();
            } else {
                targetId = bean.getSender();
            }

            if (TextUtils.equals(myUserId, bean.getSender())) {
                targetName = bean.getRecipientName();
            } else {
                targetName = bean.getSenderName();
            }
        } else if (TextUtils.equals(msgType, "group") || TextUtils.equals(msgType, "teamGroup")) {
            // For group, team-group and official-account types, the conversation key, the target
            // and the discussion group all use the recipient id. Micro-app messages use the sender
            // instead.
            bothId = bean.getRecipient();

            targetId = bean.getRecipient();
            targetName = bean.getRecipientName();
            discussionGroupId = bean.getRecipient();

        } else if (TextUtils.equals("public_account_0", msgType) || TextUtils.equals("public_account_1", msgType)
                || TextUtils.equals("public_account", msgType)) {
            bothId = bean.getRecipient();

            targetId = bean.getRecipient();
            targetName = bean.getRecipientName();
            discussionGroupId = bean.getRecipient();
        } else if (TextUtils.equals("micro_app_msg", msgType)) {
            bothId = bean.getSender();

            targetId = bean.getSender();
            targetName = bean.getSenderName();
        }

        messageVO.setBothId(bothId);
        SnapDBManager.getInstance(SnapApplication.getApplication()).addMessageIfNotExist(messageVO);

        // The recent row shows this message's text and time. It also carries the unread counter,
        // department, creator and avatar that the message holds.
        RecentChatVO recentChatVO = new RecentChatVO(
                targetId,
                targetName,
                bean.getMessage().getMsg(),
                bean.getTime(),
                msgType,
                bean.getNewMsgCtr(),
                discussionGroupId,
                bean.getDept(),
                bean.getCreatorId(), 0, bean.getAvatar());

        boolean isUpdateAtMeInfo = false;
        // An @-mention in a group records the sender's name, and the flag tells saveRecent to
        // store that mention info.
        if ((msgType.equals("group") ||
                msgType.equals("teamGroup")) && bean.isAtMe()) {
            recentChatVO.setRecentAtMeInfos(bean.getSenderName());
            isUpdateAtMeInfo = true;
        }
        if (TextUtils.equals("public_account", msgType)) {
            recentChatVO.setMessage(recentChatVO.getMessage());
        }
        // isUpdateNewMsgCount is passed through, so the caller decides whether this message counts
        // toward the unread total.
        SnapDBManager.getInstance(SnapApplication.getApplication()).saveRecent(recentChatVO, isUpdateNewMsgCount, isUpdateAtMeInfo);

    }

    /**
     * 把近期会话保存到数据库
     *
     * @param bean
     * @param msgType
     * @param isUpdateLastMsg 是否更新消息记录, true=更新,false=不更新
     */
    public void saveUnPushedMessage(ReceivedMessageBodyBean bean, String msgType, boolean isUpdateLastMsg) {
        // Writes a message that arrived without a push and can update its recent chat. Unlike
        // saveReceivedMessage, it does not skip task messages, and it does not map the plain
        // "public_account" type.
        String bothId = "";
        String targetId = "";
        String targetName = "";

        String discussionGroupId = "";
        MessageVO messageVO = new MessageVO(bean);
        // Target selection matches saveReceivedMessage. One-to-one chats file under the other
        // party, groups and official accounts under the recipient, and micro-apps under the
        // sender.
        if (TextUtils.equals(msgType, "user") || TextUtils.equals(msgType, "security")) {
            bothId = MessageUtil.constructBothId(bean.getRecipient(), bean.getSender());
            String myUserId = UserProfileManager.getInstance().getCurrentUserId();
            if (TextUtils.equals(myUserId, bean.getSender())) {
                targetId = bean.getRecipient();
            } else {
                targetId = bean.getSender();
            }

            if (TextUtils.equals(myUserId, bean.getSender())) {
                targetName = bean.getRecipientName();
            } else {
                targetName = bean.getSenderName();
            }
        } else if (TextUtils.equals(msgType, "group") || TextUtils.equals(msgType, "teamGroup")) {
            bothId = bean.getRecipient();

            targetId = bean.getRecipient();
            targetName = bean.getRecipientName();
            discussionGroupId = bean.getRecipient();

        } else if (TextUtils.equals("public_account_0", msgType) || TextUtils.equals("public_account_1", msgType)) {
            bothId = bean.getRecipient();

            targetId = bean.getRecipient();
            targetName = bean.getRecipientName();
            discussionGroupId = bean.getRecipient();
        } else if (TextUtils.equals("micro_app_msg", msgType)) {
            bothId = bean.getSender();

            targetId = bean.getSender();
            targetName = bean.getSenderName();
        }

        messageVO.setBothId(bothId);
        // The message row is always added, whatever isUpdateLastMsg says.
        SnapDBManager.getInstance(SnapApplication.getApplication()).addMessageIfNotExist(messageVO);

        // The row is built even when it is not saved below. Only isUpdateLastMsg decides whether
        // it reaches the database.
        RecentChatVO recentChatVO = new RecentChatVO(
                targetId,
                targetName,
                bean.getMessage().getMsg(),
                bean.getTime(),
                msgType,
                bean.getNewMsgCtr(),
                discussionGroupId,
                bean.getDept(),
                bean.getCreatorId(), 0, bean.getAvatar());

        if ((msgType.equals("group") ||
                msgType.equals("teamGroup")) && bean.isAtMe()) {
            recentChatVO.setRecentAtMeInfos(bean.getSenderName());
        }
        // When saved, the unread counter is never raised. The at-me flag is passed as
        // bean.isAtMe() for every chat type, while the mention name is set only for groups and
        // team groups.
        if (isUpdateLastMsg) {
            SnapDBManager.getInstance(SnapApplication.getApplication()).saveRecent(recentChatVO, false, bean.isAtMe());
        }
    }

}
