/*
 * Client-side form of a message attachment. It copies the metadata of a BaseFileBean and adds
 * local state: markId, the stored paths, selfFlag and voiceState. When no local path is stored,
 * getRealPath and getThumbnailPath build a download URL from UrlConstant.getFileUrl(), the file id
 * and the tenant id from SharePreUtil. getVideoImageUrl always builds its URL from videoImage. The
 * class is Serializable with a fixed serialVersionUID, so the field layout is part of any stored
 * form.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.vo.CardVO;

import java.io.Serializable;

public class ReceivedMessageFileBean implements Serializable {
    /**
     * Keeping this value fixed lets instances serialized earlier still deserialize after
     * compatible field changes; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 7084661035423218346L;

    // 发送文件消息的属性
    private String id = "";// id
    /**
     * Not set by the BaseFileBean constructor; only setMarkId fills it.
     */
    private String markId = "";// 与客户端数据库中文件关联的id
    private String name = "";// 文件名
    private String ext = "";// 文件后缀
    private String from = "";// 来源
    private Long size = 0l;// 大小
    // 保存该文件的代理地址。
    private String realPath = "";
    //保存该视频文件的截帧地址
    private String videoImageRealPath = "";
    // 下列的属性用于语音，音频
    private Double second = 0.0;// 时长

    private Integer imageWidth = 0;// 图片文件的原宽
    private Integer imageHeight = 0;// 图片文件的原高
    private float mthumbnailWidth = 0;// 图片文件的缩略图宽
    private float mthumbnailHeight = 0;// 图片文件的缩略图高
    private String ownerName = "";
    private String owner = "";
    private String shareId = "";
    private String pathId = "";
    private String uid = "";
    private String location = "";//地理位置信息
    private CardVO contact ;//名片
    private String videoImage;//视频截帧url
    private String info;//地点名称
    private int haveOriginal;//是否有原图
    private long originalWidth;//原图宽
    private long originalHight;//原图高
    private String content ;//图片描述
    // 本地属性
    private boolean selfFlag = false;// 是否为自己发送的消息
    /**
     * Voice state codes: 0 unread, 1 read, 2 playing.
     */
    private Integer voiceState = 0;// 0-语音未读，1-语音已读，2-语音播放中

    public ReceivedMessageFileBean() {
        super();
    }

    /**
     * With a null argument every field keeps its default. Otherwise every copied field takes the
     * source value as is, null included. For example, a null shareId in the source replaces the ""
     * default with null. markId, realPath, videoImageRealPath, selfFlag and voiceState are not
     * copied and keep their defaults.
     */
    public ReceivedMessageFileBean(BaseFileBean baseFileBean) {
        super();
        if (baseFileBean != null) {
            // 初始化
            this.id = baseFileBean.getId();
            this.name = baseFileBean.getName();
            this.ext = baseFileBean.getExt();
            this.from = baseFileBean.getFrom();
            this.second = baseFileBean.getSecond();
            this.size = baseFileBean.getSize();
            this.imageHeight = baseFileBean.getImageHeight();
            this.imageWidth = baseFileBean.getImageWidth();
            this.mthumbnailHeight = baseFileBean.getMthumbnailHeight();
            this.mthumbnailWidth = baseFileBean.getMthumbnailWidth();
            this.shareId = baseFileBean.getshareId();
            this.owner = baseFileBean.getOwner();
            this.ownerName=baseFileBean.getOwnerName();
            this.pathId = baseFileBean.getPathId();
            this.uid = baseFileBean.getuId();
            this.location = baseFileBean.getLocation();
            this.contact = baseFileBean.getContact();
            this.videoImage = baseFileBean.getVideoImage();
            this.info = baseFileBean.getInfo();
            this.haveOriginal = baseFileBean.getHaveOriginal();
            this.originalWidth = baseFileBean.getOriginalWidth();
            this.originalHight = baseFileBean.getOriginalHight();
            this.content = baseFileBean.getContent();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
    public int getHaveOriginal() {
        return haveOriginal;
    }

    public void setHaveOriginal(int haveOriginal) {
        this.haveOriginal = haveOriginal;
    }

    public long getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(long originalWidth) {
        this.originalWidth = originalWidth;
    }

    public long getOriginalHight() {
        return originalHight;
    }

    public void setOriginalHight(long originalHight) {
        this.originalHight = originalHight;
    }

    public CardVO getContact() {
        return contact;
    }

    public void setContact(CardVO contact) {
        this.contact = contact;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getshareId() {
        return shareId;
    }

    public void setshareId(String shareId) {
        this.shareId = shareId;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt() {
        return ext;
    }

    public String getVideoImageRealPath() {
        return videoImageRealPath;
    }

    public void setVideoImageRealPath(String videoImageRealPath) {
        this.videoImageRealPath = videoImageRealPath;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    /**
     * A non-empty realPath wins. Otherwise it builds the server URL for the reduced image: for id
     * abc the path part is image/obtain/abc_mobile?tenantId= followed by the tenant id. The tenant
     * id is read on every call, not cached.
     */
    public String getThumbnailPath() {
        if (realPath != null && !realPath.isEmpty()) {
            return realPath;
        } else {
            return UrlConstant.getFileUrl() + "image/obtain/" + this.getId()
                    + "_mobile?tenantId="
                    + SharePreUtil.getInstance().getTenantId() + "";
        }
    }

    /**
     * Uses videoImage, not the file id, and does not consult videoImageRealPath. If videoImage is
     * null, string concatenation puts the text "null" into the URL.
     */
    public String getVideoImageUrl(){
            return UrlConstant.getFileUrl() + "image/obtain/" + this.getVideoImage()
                    + "_mobile?tenantId="
                    + SharePreUtil.getInstance().getTenantId() + "";
    }

    /**
     * Same fallback as getThumbnailPath but without the _mobile suffix, giving the full-size image
     * URL. An empty or null stored value is never returned; setting either makes the getter build
     * the server URL again.
     */
    public String getRealPath() {
        if (realPath != null && !realPath.isEmpty()) {
            return realPath;
        } else {
            return UrlConstant.getFileUrl() + "image/obtain/" + this.getId()
                    + "?tenantId=" + SharePreUtil.getInstance().getTenantId()
                    + "";
        }
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public Double getSecond() {
        return second;
    }

    public void setSecond(Double second) {
        this.second = second;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public Integer getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(Integer voiceState) {
        this.voiceState = voiceState;
    }

    public float getMthumbnailHeight() {
        return mthumbnailHeight;
    }

    public void setMthumbnailHeight(float mthumbnailHeight) {
        this.mthumbnailHeight = mthumbnailHeight;
    }

    public float getMthumbnailWidth() {
        return mthumbnailWidth;
    }

    public void setMthumbnailWidth(float mthumbnailWidth) {
        this.mthumbnailWidth = mthumbnailWidth;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public boolean isSelfFlag() {
        return selfFlag;
    }

    public void setSelfFlag(boolean selfFlag) {
        this.selfFlag = selfFlag;
    }

    /**
     * The getter and setter use the name uId, but the field they touch is uid.
     */
    public String getuId() {
        return uid;
    }

    public void setuId(String uId) {
        this.uid = uId;
    }

    /**
     * Lists only part of the state. owner, ownerName, shareId, location, contact, videoImage,
     * videoImageRealPath, info, content and the original-image fields are left out.
     */
    @Override
    public String toString() {
        return "ReceivedMessageFileBean [id=" + id + ", markId=" + markId
                + ", name=" + name + ", ext=" + ext + ", from=" + from
                + ", size=" + size + ", realPath=" + realPath + ", second="
                + second + ", imageWidth=" + imageWidth + ", imageHeight="
                + imageHeight + ", mthumbnailWidth=" + mthumbnailWidth
                + ", mthumbnailHeight=" + mthumbnailHeight + ", pathId="
                + pathId + ", uid=" + uid + ", selfFlag=" + selfFlag
                + ", voiceState=" + voiceState + "]";
    }

}
