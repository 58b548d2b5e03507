/*
 * Keeps HTTP cookies in a concurrent in-memory map and mirrors each change into a MyKeyValuesStore
 * so they can be reloaded later. Each cookie is keyed by name plus domain plus path and stored as
 * a JSON string under "cookie_" + key, and the key list is kept comma-joined under "names". The
 * constructor and getCookies read that list, decode each entry, then drop expired cookies through
 * clearExpired. addCookie, clearExpired, clear and deleteCookie change the map and the store
 * together, each writing through one editor that it commits at the end.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.text.TextUtils;

import com.neusoft.nmaf.utils.MyKeyValuesStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * CookieStore that persists cookies in a MyKeyValuesStore. When it restores the
 * cookies it will create {@link BasicClientCookie BasicClientCookies}.
 **/
public class SnapCookieStore implements CookieStore {
    private static final String LOG_TAG = "SnapCookieStore";
    /**
     * true时不保存非持久Cookie，默认false
     */
    private boolean omitNonPersistentCookies = false;
    /**
     * Name of the key-value store that holds the key list and one JSON entry per cookie.
     */
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    /**
     * Prefixed to a cookie key to form the store entry that holds that cookie's JSON, e.g. key
     * "sidhost/a" is stored under "cookie_sidhost/a".
     */
    private static final String COOKIE_NAME_PREFIX = "cookie_";
    /**
     * Store entry whose value is the comma-joined list of cookie keys; the constructor and
     * getCookies read it first when reloading.
     */
    private static final String COOKIE_NAME_STORE = "names";

    private final MyKeyValuesStore cookiePrefs;
    /**
     * In-memory cookies by key; a ConcurrentHashMap so clearExpired can remove entries while it
     * iterates.
     */
    private final ConcurrentHashMap<String, Cookie> cookies;

    public SnapCookieStore(Context context) {
        cookiePrefs = new MyKeyValuesStore(COOKIE_PREFS);
        cookies = new ConcurrentHashMap<String, Cookie>();

        // Load any previously stored cookies into the store
        String storedCookieNames = cookiePrefs.getString(COOKIE_NAME_STORE, null);
        // With no stored key list nothing is loaded and the map starts empty; listed keys whose
        // entry is missing or fails to decode are skipped.
        if (storedCookieNames != null) {
            String[] cookieNames = TextUtils.split(storedCookieNames, ",");
            for (String name : cookieNames) {
                String encodedCookie = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        cookies.put(name, decodedCookie);
                    }
                }
            }

            // Clear out expired cookies
            clearExpired(new Date());
        }
    }

    /**
     * 返回Cookiestore中Cookie的key值，拼接如下
     * cookie.getName()+cookie.getDomain()+cookie.getPath()，
     * getPath为null时用空串代替
     */
    public String getCookieNameKey(Cookie cookie) {
        // Name, domain and path are joined with no separator, so a cookie "sid" for domain "host"
        // and path "/a" gets the key "sidhost/a". Two cookies that match on all three parts share
        // one key, and the later one replaces the earlier. Java appends a null domain as the text
        // "null".
        String key = cookie.getName()
                + cookie.getDomain() + (cookie.getPath() != null ? cookie.getPath() : "");
        return key;
    }

    @Override
    public void addCookie(Cookie cookie) {
        // When omission is on, session cookies are dropped before anything is stored.
        if (omitNonPersistentCookies && !cookie.isPersistent())
            return;
        String name = getCookieNameKey(cookie);

        // Save cookie into local store, or remove if expired
        if (!cookie.isExpired(new Date())) {
            // 如果是匹配的项,执行更新
            cookies.put(name, cookie);

            // Save cookie into persistent store
            MyKeyValuesStore.Editor prefsWriter = cookiePrefs.edit();
            // The key list is rebuilt from the whole map on each write, so after this commit the
            // stored list matches the map's keys.
            prefsWriter.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
            prefsWriter.putString(COOKIE_NAME_PREFIX + name, encodeCookie(cookie));
            prefsWriter.commit();
        } else {
            // An already expired cookie acts as a delete: a server that resends a cookie with a
            // past expiry removes the stored copy under the same key.
            cookies.remove(name);

            // Remove cookie from persistent store
            MyKeyValuesStore.Editor prefsWriter = cookiePrefs.edit();
            prefsWriter.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
            prefsWriter.remove(COOKIE_NAME_PREFIX + name);
            prefsWriter.commit();
        }
    }

    @Override
    public void clear() {
        // Clear cookies from persistent store
        MyKeyValuesStore.Editor prefsWriter = cookiePrefs.edit();
        // Stored entries are found through the map's keys, so this loop must run before the map is
        // cleared below.
        for (String name : cookies.keySet()) {
            prefsWriter.remove(COOKIE_NAME_PREFIX + name);
        }
        prefsWriter.remove(COOKIE_NAME_STORE);
        prefsWriter.commit();

        // Clear cookies from local store
        cookies.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean clearedAny = false;
        MyKeyValuesStore.Editor prefsWriter = cookiePrefs.edit();
        // Removing entries from a ConcurrentHashMap while iterating its entry set is allowed and
        // does not throw.
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();
            // A cookie with no expiry date does not count as expired, so session cookies stay
            // until they are cleared or deleted.
            if (cookie.isExpired(date)) {
                // Clear cookies from local store
                cookies.remove(name);

                // Clear cookies from persistent store
                prefsWriter.remove(COOKIE_NAME_PREFIX + name);

                // We've cleared at least one
                clearedAny = true;
            }
        }

        // Update names in persistent store
        if (clearedAny) {
            // The key list is rewritten only when something was removed, but the commit below runs
            // either way.
            prefsWriter.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
        }
        prefsWriter.commit();

        // Returns true if at least one cookie was removed.
        return clearedAny;
    }

    @Override
    public List<Cookie> getCookies() {
        // 如果cookies是空的，重新从持久存储中读取cookie信息
        if (cookies == null || cookies.isEmpty()) {
            // This local variable shadows the field. Reloaded cookies go into this store's map.
            MyKeyValuesStore cookiePrefs = new MyKeyValuesStore(COOKIE_PREFS);
            ConcurrentHashMap<String, Cookie> cookiesTemp = new ConcurrentHashMap<String, Cookie>();

            // 从sp中读取
            String storedCookieNames = cookiePrefs.getString(COOKIE_NAME_STORE, null);
            if (storedCookieNames != null) {
                String[] cookieNames = TextUtils.split(storedCookieNames, ",");
                for (String name : cookieNames) {
                    String encodedCookie = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                    if (encodedCookie != null) {
                        Cookie decodedCookie = decodeCookie(encodedCookie);
                        if (decodedCookie != null) {
                            cookies.put(name, decodedCookie);
                        }
                    }
                }

                // Clear out expired cookies
                clearExpired(new Date());
                // After a reload, the result holds only the cookies that survived clearExpired.
                return new ArrayList<Cookie>(cookies.values());
            }
        }
        // Returns a new list, so callers can change it without touching the map.
        return new ArrayList<Cookie>(cookies.values());
    }

    /**
     * 设置是否不保存非持久Cookie
     */
    public void setOmitNonPersistentCookies(boolean omitNonPersistentCookies) {
        this.omitNonPersistentCookies = omitNonPersistentCookies;
    }

    /**
     * 删除cookie
     */
    public void deleteCookie(Cookie cookie) {
        // Uses the same name+domain+path key as addCookie, so the cookie passed in only needs to
        // match on those three parts.
        String name = getCookieNameKey(cookie);
        // Clear cookies from local store
        cookies.remove(name);

        // Clear cookies from persistent store
        MyKeyValuesStore.Editor prefsWriter = cookiePrefs.edit();
        // This call removes only this cookie's JSON entry from the store.
        prefsWriter.remove(COOKIE_NAME_PREFIX + name);
        prefsWriter.commit();
    }

    // Cookie serialisation code
    protected String encodeCookie(Cookie cookie) {
        String rtn = null;
        if (cookie != null) {
            try {
                // Serialises the fields into a JSON object; the result is null for a null cookie
                // or when building the JSON throws.
                JSONObject jo = new JSONObject();
                jo.put("name", cookie.getName());
                jo.put("value", cookie.getValue());
                jo.put("comment", cookie.getComment());
                jo.put("domain", cookie.getDomain());
                // The expiry is written as epoch milliseconds only when it is set, so a session
                // cookie has no "expiryDate" field and decodes back with no expiry.
                if (cookie.getExpiryDate() != null) {
                    long time = cookie.getExpiryDate().getTime();
                    jo.put("expiryDate", time);
                }
                jo.put("path", cookie.getPath());
                jo.put("version", cookie.getVersion());
                jo.put("secure", cookie.isSecure());
                rtn = jo.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return rtn;
    }

    protected Cookie decodeCookie(String cookieString) {
        // Stays null if the JSON cannot be parsed, which makes the loaders skip the entry; if a
        // later setter throws, the partly filled cookie is still returned.
        BasicClientCookie clientCookie = null;
        try {
            JSONObject jo = new JSONObject(cookieString);
            String name = MyJsonUtils.getString(jo, "name");
            String value = MyJsonUtils.getString(jo, "value");
            clientCookie = new BasicClientCookie(name, value);
            clientCookie.setComment(MyJsonUtils.getString(jo, "comment"));
            clientCookie.setDomain(MyJsonUtils.getString(jo, "domain"));
            Long time = MyJsonUtils.getLong(jo, "expiryDate");
            if (time != null) {
                Date expiryDate = new Date(time);
                clientCookie.setExpiryDate(expiryDate);
            } else {
                clientCookie.setExpiryDate(null);
            }
            clientCookie.setPath(MyJsonUtils.getString(jo, "path"));
            // Missing version and secure fields fall back to 0 and false.
            clientCookie.setVersion(MyJsonUtils.getInt(jo, "version", 0));
            clientCookie.setSecure(MyJsonUtils.getBoolean(jo, "secure", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientCookie;
    }

}
