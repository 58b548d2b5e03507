/*
 * Supplies a page count and an icon resource id per page index.
 */
package com.neusoft.libuicustom.viewpageindicator;

/**
 * 提供页面图标资源的适配器接口
 *
 */
public interface IconPagerAdapter {
    int getIconResId(int index);
    int getCount();
}
