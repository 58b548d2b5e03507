package com.neusoft.snap.utils.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 角标的业务接口抽象类，用于定义角标提示的启动类型
 */
public interface Badger {

    /**
     * 修改角标
     * @param context         上下文
     * @param notification    用于获取channel通道id的通知
     * @param componentName   ComponentName
     * @param badgeCount      角标数量
     * @throws ShortcutBadgeException 自定义异常
     */
    void executeBadge(Context context, Notification notification, ComponentName componentName,
                      int badgeCount) throws ShortcutBadgeException;

    /**
     * 获取此角标所支持的手机机型
     * @return 支持的机型列表
     */
    List<String> getSupportLaunchers();
}
