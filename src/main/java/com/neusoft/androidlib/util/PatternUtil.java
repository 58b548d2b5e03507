/*
 * Re-exports the platform's email address, web URL and phone number patterns as constants in one
 * utility class.
 */
package com.neusoft.androidlib.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 常用正则：邮箱、网址、电话
 */
public class PatternUtil {

    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    public static final Pattern WEB_URL = Patterns.WEB_URL;

    public static final Pattern PHONE = Patterns.PHONE;
}
