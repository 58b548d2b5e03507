/*
 * Keeps a string-keyed map in memory and persists the whole map as JSON in a text file, encrypted
 * by default, under either the current user's data directory or the base data directory. setName
 * loads the file into the map, the getters read the map, and the single Editor writes into the
 * same map and saves all of it on commit. Editor changes are seen by the getters at once, before
 * commit, and do not reach the file unless commit is called.
 */
package com.neusoft.nmaf.utils;

import android.text.TextUtils;

import com.neusoft.androidlib.util.EncryptUtil;
import com.neusoft.nmaf.security.DesEncrypt;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.MyJsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个类似Android的SharedPreferences方式来保存数据。
 */
public class MyKeyValuesStore {

    /**
     * Chooses the base directory in getFile.
     */
    private boolean useUserDataDir = false;

    /**
     * When true, commit encrypts the JSON and setName decrypts it on load.
     */
    private boolean encrypt = true;

    private String name = "default";

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Map<String, Object> map = new HashMap<String, Object>();

    private Editor editor = null;

    /**
     * @param name           存放高速存储数据的文件名称。
     * @param useUserDataDir true - 标志使用用户DATA根目录，否则使用基础的DATA根目录
     */
    public MyKeyValuesStore(String name, boolean useUserDataDir, boolean encrypt) {
        // Both flags are assigned before setName because setName uses them to locate and decrypt
        // the file.
        this.useUserDataDir = useUserDataDir;
        this.encrypt = encrypt;
        setName(name);
    }

    /**
     * @param name 存放高速存储数据的文件名称。
     */
    public MyKeyValuesStore(String name) {
        // Uses the base data directory with encryption on.
        this(name, false);
    }

    /**
     * @param name           存放高速存储数据的文件名称。
     * @param useUserDataDir true - 标志使用用户DATA根目录，否则使用基础的DATA根目录
     */
    public MyKeyValuesStore(String name, boolean useUserDataDir) {
        this(name, useUserDataDir, true);
    }

    /**
     * 获取当前使用的存放高速存储数据的文件名。
     *
     * @return name 文件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置存放高速存储数据的文件名称。
     * 此方法并不能移除原来的文件，如果不需要原来的文件数据应当自己在文件文件目录管理。
     * 可以通过getFile方法获取文件
     *
     * @param name 文件名称
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setName(String name) {
        this.name = name;
        // The map is replaced first, so switching names never carries keys over from the previous
        // file; a missing file leaves an empty map.
        map = new HashMap<String, Object>();
        File f = getFile(name);
        if (f.exists()) {
            String fileJson = MyFileUtils.readTxtFile(f);
            String deCryptJson = fileJson;
            // Loading tries the current decryption first and falls back to DES with the
            // application key only when that gives an empty result, so files in either form can be
            // read; commit writes only the first form.
            if (encrypt) {
                //先采用加密方式解密
                deCryptJson = EncryptUtil.getInstance(SnapApplication.getApplication()).decrypt(deCryptJson);
                if (TextUtils.isEmpty(deCryptJson)) {
                    //再采用DES方式解密
                    deCryptJson = DesEncrypt.decodeStr(DesEncrypt.getEncryptSecurityKey(SnapApplication.getApplication()), fileJson);
                }
            }

            if (NMafStringUtils.isNotEmpty(deCryptJson)) {
                map = MyJsonUtils.fromJson(deCryptJson, Map.class);
            }
            // Covers JSON that parses to nothing, so the getters never meet a null map.
            if (map == null) {
                map = new HashMap<String, Object>();
            }
        }
    }

    /**
     * 根据文件名获取文件。
     *
     * @param name 文件名
     * @return 文件对象
     */
    public File getFile(String name) {
        File baseDir;
        if (useUserDataDir) {
            baseDir = FilePathConstant.getCurrentUserDataDir();
        } else {
            baseDir = FilePathConstant.getBaseDataDir();

        }

        // For name "default" this is keyvalue_default.txt in the chosen base directory.
        File file = new File(baseDir, "keyvalue_" + name + ".txt");
        return file;
    }

    /**
     * 根据Key获取存放配置的String值，如果不存在则返回默认值。
     *
     * @param key          Key值
     * @param defaultValue 默认返回的值
     * @return 如果存在则返回Key对应值，否则返回默认值
     */
    public String getString(String key, String defaultValue) {
        // Both a missing key and a stored null give defaultValue; a non-string value under the key
        // makes the cast throw ClassCastException.
        String value = (String) map.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 根据Key获取存放配置的boolean值，如果不存在则返回默认值。
     *
     * @param key          Key值
     * @param defaultValue 默认返回的值
     * @return 如果存在则返回Key对应值，否则返回默认值
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = (Boolean) map.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 获取编辑对象，可以多次设置值，在最后调用其commit方法统一进行保存。
     *
     * @return 编辑对象
     */
    public Editor edit() {
        // One Editor per store is created lazily and reused; it holds no pending changes of its
        // own.
        if (editor == null) {
            editor = new Editor();
        }
        return editor;
    }

    /**
     * 编辑存储内容的对象
     */
    public class Editor {

        /**
         * 根据Key设置值，如果该Key在存储内容中并不存在，则会自动加入，否则会覆盖原来的内容。
         *
         * @param key   Key值
         * @param value 值
         * @return 编辑对象
         */
        @SuppressWarnings("unchecked")
        public Editor putString(String key, String value) {
            // Writes straight into the shared map, so getString sees the value before commit.
            map.put(key, value);
            return this;
        }

        /**
         * 根据Key设置值，如果该Key在存储内容中并不存在，则会自动加入，否则会覆盖原来的内容。
         *
         * @param key   Key值
         * @param value 值
         * @return 编辑对象
         */
        @SuppressWarnings("unchecked")
        public Editor putBoolean(String key, boolean value) {
            map.put(key, value);
            return this;
        }

        /**
         * 提交刚才编辑的内容，将数据进行持久化保存。
         *
         * @return 当前编辑对象，可继续进行编辑操作。
         */
        public Editor commit() {
            // Serialises the whole map, not just recent changes, and overwrites the file for the
            // current name.
            File f = getFile(name);
            String jsonStr = MyJsonUtils.toJsonStr(map);
            if (encrypt) {
                jsonStr = EncryptUtil.getInstance(SnapApplication.getApplication()).encrypt(jsonStr);
            }
            MyFileUtils.saveTxtFile(f, jsonStr);
            return this;
        }

        /**
         * 从编辑的内容中，根据Key移除内容，如果该Key不在当前的编辑内容中，则不做任何操作，直接返回。
         * 如果希望移除全部内容，可以使用清空文件的方式来实现。
         *
         * @param key Key值
         * @return 当前编辑对象，可继续进行编辑操作。
         */
        public Editor remove(String key) {
            map.remove(key);
            return this;
        }
    }

}
