/*
 * Data for one banner page: an image given either by a local resource id or by a URL, a text, and
 * a target address.
 */
package com.neusoft.snap.views.bannerview;

/**
 * 轮播图的一项：图片（网络地址 url 或本地资源 imageId）、说明文字和点击后打开的地址。
 */
public class ADInfo {

    /**
     * Strings default to empty so the getters return null only if null is set explicitly.
     */
    private String content = "";
    private String url = "";
    private String goToUrl = "";
    /**
     * 0 means no local resource; ImageCycleView then loads the image from url instead.
     */
    private int imageId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGoToUrl() {
        return goToUrl;
    }

    public void setGoToUrl(String goToUrl) {
        this.goToUrl = goToUrl;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
