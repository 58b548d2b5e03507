/*
 * Mutable holder of attachment metadata for chat messages: plain files, images, voice, video,
 * locations, contact cards, cloud files and folders. The value of from selects the kind. toJsonStr
 * writes the fields to a JSON string; owner and ownerName are not written. toJson returns a
 * JSONObject with only the keys that matter for the kind named by from. In both, the contact card
 * is stored as a JSON string produced by MyJsonUtils rather than as a nested object, so a reader
 * must parse that value a second time. ReceivedMessageFileBean copies these fields in its
 * constructor.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.CardVO;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFileBean {
    private String id;
    private String name;
    private Long size;
    private String ext;
    private String from;
    private String shareId;
    private String ownerName;//文件拥有者
    private String pathId;
    private String uId;
    /**
     * Width and height start at 0 rather than null, so they appear as numbers in the JSON even
     * when never set.
     */
    private Integer imageWidth = 0;
    private Integer imageHeight = 0;
    private float mthumbnailWidth = 0;
    private float mthumbnailHeight = 0;
    /**
     * Duration in seconds; a boxed Double that stays null unless set.
     */
    private Double second;
    private String location;//地理位置
    private CardVO contact;//名片
    private String videoImage;//视频截帧url
    private String info;//地点名称
    private int haveOriginal;//是否有原图
    /**
     * Plain longs and an int, so these default to 0 and, unlike the boxed fields, are always
     * written as numbers.
     */
    private long originalWidth;//原图宽
    private long originalHight;//原图高
    private String content;//图片描述
    private String owner;//文件夹拥有者

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public void setContact(CardVO contact) {
        this.contact = contact;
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

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getMthumbnailWidth() {
        return mthumbnailWidth;
    }

    public void setMthumbnailWidth(float mthumbnailWidth) {
        this.mthumbnailWidth = mthumbnailWidth;
    }

    public float getMthumbnailHeight() {
        return mthumbnailHeight;
    }

    public void setMthumbnailHeight(float mthumbnailHeight) {
        this.mthumbnailHeight = mthumbnailHeight;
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

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getExt() {
        return ext;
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

    public Double getSecond() {
        return second;
    }

    public void setSecond(Double second) {
        this.second = second;
    }

    /**
     * Builds a fresh JSONObject on each call. With org.json, put with a null value removes the
     * key, so unset reference fields such as name, ext or second are absent from the output, while
     * primitive fields always appear. ownerName and owner are never written here.
     */
    public String toJsonStr() throws JSONException {
        JSONObject fileJson = new JSONObject();
        fileJson.put("id", getId());
        fileJson.put("name", getName());
        fileJson.put("size", getSize());// 文件字节大小
        fileJson.put("ext", getExt());// 后缀名
        fileJson.put("from", getFrom());// 来源
        fileJson.put("imageWidth", getImageWidth());
        fileJson.put("imageHeight", getImageHeight());
        fileJson.put("mthumbnailWidth", getMthumbnailWidth());
        fileJson.put("mthumbnailHeight", getMthumbnailHeight());
        fileJson.put("second", getSecond());
        fileJson.put("shareId", getshareId());// 文件shareId
        fileJson.put("pathId", getPathId());// 文件pathId
        fileJson.put("uid", getuId());// 文件uId
        fileJson.put("location", getLocation());// 地理位置信息
        // The card becomes a string value inside the JSON, not an object.
        fileJson.put("contact", MyJsonUtils.toJsonStr(getContact()));// 名片信息
        fileJson.put("videoImage", getVideoImage());// 视频截帧url
        fileJson.put("info", getInfo());// 地点名称
        fileJson.put("haveOriginal", getHaveOriginal());
        fileJson.put("originalWidth", getOriginalWidth());
        fileJson.put("originalHight", getOriginalHight());
        fileJson.put("content", getContent());
        return fileJson.toString();
    }

    /**
     * Picks the keys by comparing from with fixed names, and the first matching branch wins. For
     * example, from = "image" gives id, name, size, ext, from, both pairs of dimensions and the
     * three original-image fields, but no second or content. Any other value, including null,
     * takes the final branch. As in toJsonStr, null values leave their keys out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject fileJson = new JSONObject();
        // Contact cards carry only the id, the card string, from and ext.
        if (NMafStringUtils.equals(getFrom(), "contact")) {// 名片
            fileJson.put("id", getId());
            fileJson.put("contact", MyJsonUtils.toJsonStr(getContact()));// 名片信息
            fileJson.put("from", getFrom());// 来源
            fileJson.put("ext", getExt());// 后缀名
        } else if (NMafStringUtils.equals(getFrom(), "video")) {
            fileJson.put("ext", getExt());// 后缀名
            fileJson.put("from", getFrom());// 来源
            fileJson.put("id", getId());
            fileJson.put("name", getName());
            fileJson.put("size", getSize());// 文件字节大小
            fileJson.put("videoImage", getVideoImage());// 视频截帧url

        } else if (NMafStringUtils.equals(getFrom(), "location")) {// 地理位置信息
            fileJson.put("id", getId());
            fileJson.put("from", getFrom());// 来源
            fileJson.put("ext", getExt());// 后缀名
            fileJson.put("location", getLocation());// 地理位置信息
            fileJson.put("info", getInfo());// 地点名称
        } else if (NMafStringUtils.equals(getFrom(), "image")) {
            fileJson.put("id", getId());
            fileJson.put("name", getName());
            fileJson.put("size", getSize());// 文件字节大小
            fileJson.put("ext", getExt());// 后缀名
            fileJson.put("from", getFrom());// 来源
            fileJson.put("imageWidth", getImageWidth());// 图像的宽（用作为图片消息时）
            fileJson.put("imageHeight", getImageHeight());// 图像的高
            fileJson.put("mthumbnailWidth", getMthumbnailWidth());// 生成的缩略图的宽（用作为图片消息时）
            fileJson.put("mthumbnailHeight", getMthumbnailHeight());// 生成的缩略图的高
            fileJson.put("haveOriginal", getHaveOriginal());
            fileJson.put("originalWidth", getOriginalWidth());
            fileJson.put("originalHight", getOriginalHight());
        } else if (NMafStringUtils.equals(getFrom(), "file")) {
            fileJson.put("id", getId());
            fileJson.put("name", getName());
            fileJson.put("size", getSize());// 文件字节大小
            fileJson.put("ext", getExt());// 后缀名
            fileJson.put("from", getFrom());// 来源
            fileJson.put("second", getSecond());// 用作为语音消息时，语音的时长
        } else if (NMafStringUtils.equals(getFrom(), "CloudFile")) {// 云盘文件
            fileJson.put("id", getId());
            fileJson.put("name", getName());
            fileJson.put("size", getSize());// 文件字节大小
            fileJson.put("ext", getExt());// 后缀名
            fileJson.put("from", getFrom());// 来源
            fileJson.put("pathId", getPathId());
            fileJson.put("uid", getuId());
            fileJson.put("shareId", getshareId());
        } else if (NMafStringUtils.equals(getFrom(), "folder")) {// 文件夹
            fileJson.put("from", getFrom());// 来源
            fileJson.put("id", getId());
            fileJson.put("name", getName());
            fileJson.put("shareId", getshareId());// 文件shareId
            fileJson.put("owner", getOwner());
            fileJson.put("ownerName", getOwnerName());// 文件owner
            fileJson.put("shareId", getshareId());// 文件shareId
        } else {
            fileJson.put("id", getId());
            fileJson.put("name", getName());
            fileJson.put("size", getSize());// 文件字节大小
            fileJson.put("ext", getExt());// 后缀名
            fileJson.put("from", getFrom());// 来源
            fileJson.put("imageWidth", getImageWidth());
            fileJson.put("imageHeight", getImageHeight());
            fileJson.put("mthumbnailWidth", getMthumbnailWidth());
            fileJson.put("mthumbnailHeight", getMthumbnailHeight());
            fileJson.put("second", getSecond());
            fileJson.put("shareId", getshareId());// 文件shareId
            fileJson.put("ownerName", getOwnerName());// 文件owner
            fileJson.put("shareId", getshareId());// 文件shareId
            fileJson.put("pathId", getPathId());// 文件pathId
            fileJson.put("uid", getuId());// 文件uId
            fileJson.put("location", getLocation());// 地理位置信息
            fileJson.put("contact", MyJsonUtils.toJsonStr(getContact()));// 名片信息
            fileJson.put("videoImage", getVideoImage());// 视频截帧url
            fileJson.put("info", getInfo());// 地点名称
            fileJson.put("content", getContent());
        }
        return fileJson;
    }
}
