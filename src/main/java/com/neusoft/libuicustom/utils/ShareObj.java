/*
 * Serializable bean carrying a share's title, description, page URL and thumbnail as resource id
 * or URL.
 */
package com.neusoft.libuicustom.utils;

import java.io.Serializable;

/**
 * 分享需要的信息产生的对象相当于bean
 *
 */
public class ShareObj implements Serializable{
    public String title;

    public int thumbImgId;

    public String thumbImgUrl;

    public String webpageUrl;

    public String description;
}
