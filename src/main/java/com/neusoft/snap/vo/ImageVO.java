/*
 * Describes one uploaded image: its id and URL, int pixel sizes for the full image and the
 * mthumbnail, and the group it belongs to with its place in that group.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * <p>Title: 图片VO（上传返回的图片信息，字段按JSON键由Reflection填充）</p>
 */
public class ImageVO implements Serializable {
    private String imageId;
    private String url;
    /**
     * The int sizes stay 0 until set, so a width or height of 0 can mean the value is missing.
     */
    private int imageWidth;
    private int imageHeight;
    private int mthumbnailWidth;
    private int mthumbnailHeight;
    /**
     * Stored and returned by reference: the getter hands out the same array, so writing into it
     * changes this VO.
     */
    private String[] imgUrlArr;//同组图片ID
    /**
     * Nothing here checks position against the length of imgUrlArr.
     */
    private int position;//在同组中的位置

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getMthumbnailWidth() {
        return mthumbnailWidth;
    }

    public void setMthumbnailWidth(int mthumbnailWidth) {
        this.mthumbnailWidth = mthumbnailWidth;
    }

    public int getMthumbnailHeight() {
        return mthumbnailHeight;
    }

    public void setMthumbnailHeight(int mthumbnailHeight) {
        this.mthumbnailHeight = mthumbnailHeight;
    }

    public String[] getImgUrlArr() {
        return imgUrlArr;
    }

    public void setImgUrlArr(String[] imgUrlArr) {
        this.imgUrlArr = imgUrlArr;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
