/*
 * Serializable bean for the details of one feed entry: its text and author, scope, location, image
 * and thumbnail, attachment, best answer, and support, comment and favorite state. Every field,
 * including counts, flags, sizes and coordinates, is a String, and the setters store the value
 * given, including null, without checks.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 动态详情VO</p>
 */
public class FeedDetailVO implements Serializable {
    private String attachmentId;
    private String attachmentLogoUrl;
    private String attachmentName;
    /**
     * The best* fields describe one chosen answer: its id, time, text and the answering user's id
     * and name. Each is set on its own, and nothing here keeps them consistent with each other.
     */
    private String bestAnswerId;
    private String bestAnswerTime;
    private String bestContent;
    private String bestUserId;
    private String bestUserName;
    private String commendType;
    /**
     * Comment and support counts are held as text, so callers must parse them before any
     * arithmetic; a null or non-numeric value reaches them unchanged.
     */
    private String commentAmount;
    private String content;
    private String createTime;
    /**
     * Favorite and support flags are strings rather than booleans, so callers must compare them
     * against whatever values the data source uses.
     */
    private String favoriteFlag;
    private String feedId;
    private String feedType;
    /**
     * Image and thumbnail sizes are text, like the counts, and need parsing before being used as
     * numbers.
     */
    private String imageHeight;
    private String imageId;
    private String imageUrl;
    private String imageWidth;
    /**
     * Latitude and longitude are kept as strings with no range check or parsing; positionDes holds
     * a separate text description of the place.
     */
    private String latitude;
    private String longitude;
    /**
     * The mthumbnail fields form a second set of width, height and URL, separate from the full
     * image's set.
     */
    private String mthumbnailHeight;
    private String mthumbnailUrl;
    private String mthumbnailWidth;
    private String positionDes;
    /**
     * The resource id and type are set independently of each other; nothing here links the type to
     * a particular id format.
     */
    private String resourceId;
    private String resourceType;
    /**
     * The scope id, name and type are three separate strings, and this class does not check that
     * they agree.
     */
    private String scopeId;
    private String scopeName;
    private String scopeType;
    private String supportAmount;
    private String supportFlag;
    private String userAvatarUrl;
    private String userId;
    private String userName;

    /**
     * Stores the argument as given, including null; this holds for every setter in this class.
     */
    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setAttachmentLogoUrl(String attachmentLogoUrl) {
        this.attachmentLogoUrl = attachmentLogoUrl;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getBestAnswerId() {
        return bestAnswerId;
    }

    public void setBestAnswerId(String bestAnswerId) {
        this.bestAnswerId = bestAnswerId;
    }

    public String getBestAnswerTime() {
        return bestAnswerTime;
    }

    public void setBestAnswerTime(String bestAnswerTime) {
        this.bestAnswerTime = bestAnswerTime;
    }

    public String getBestContent() {
        return bestContent;
    }

    public void setBestContent(String bestContent) {
        this.bestContent = bestContent;
    }

    public void setBestUserId(String bestUserId) {
        this.bestUserId = bestUserId;
    }

    public String getBestUserName() {
        return bestUserName;
    }

    public void setBestUserName(String bestUserName) {
        this.bestUserName = bestUserName;
    }

    public String getCommendType() {
        return commendType;
    }

    public void setCommendType(String commendType) {
        this.commendType = commendType;
    }

    public String getCommentAmount() {
        return commentAmount;
    }

    public void setCommentAmount(String commentAmount) {
        this.commentAmount = commentAmount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * Returns the raw type string; this class does not map it to any fixed set of values.
     */
    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMthumbnailHeight(String mthumbnailHeight) {
        this.mthumbnailHeight = mthumbnailHeight;
    }

    public String getMthumbnailUrl() {
        return mthumbnailUrl;
    }

    public void setMthumbnailUrl(String mthumbnailUrl) {
        this.mthumbnailUrl = mthumbnailUrl;
    }

    public void setMthumbnailWidth(String mthumbnailWidth) {
        this.mthumbnailWidth = mthumbnailWidth;
    }

    /**
     * Returns the place text exactly as stored, with no link to the latitude and longitude values.
     */
    public String getPositionDes() {
        return positionDes;
    }

    public void setPositionDes(String positionDes) {
        this.positionDes = positionDes;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public String getSupportAmount() {
        return supportAmount;
    }

    public void setSupportAmount(String supportAmount) {
        this.supportAmount = supportAmount;
    }

    /**
     * Returns the flag text as stored, or null if it was never set.
     */
    public String getSupportFlag() {
        return supportFlag;
    }

    public void setSupportFlag(String supportFlag) {
        this.supportFlag = supportFlag;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the author's name as stored; nothing here falls back to userId when it is null.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
