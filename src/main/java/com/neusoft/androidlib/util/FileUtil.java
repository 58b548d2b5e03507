/*
 * Small file helpers: a shareable Uri for a file, recreating a file as empty, and copying a file
 * into a directory under a new name.
 */
package com.neusoft.androidlib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 文件的Uri：Android 7.0起经FileProvider（authority为包名+".fileprovider"），之前为file://
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider needs a provider with this authority declared in the manifest; without
            // one, this call throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 删除已有的同名文件后新建空文件（含上级目录）
     */
    public static void createFileByDeleteOldFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // If the parent directory could not be made, createNewFile throws IOException.
        file.createNewFile();
    }

    /**
     * 把文件复制到目录destDir下，名为destName；成功返回true
     */
    public static boolean copyFile(File srcFile, String destDir, String destName) {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            // FileOutputStream truncates an existing destination, so the copy overwrites it. A
            // missing source throws FileNotFoundException, which is an IOException, so the method
            // returns false.
            out = new FileOutputStream(new File(dir, destName));
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether or not the copy succeeded; errors while closing are
            // only printed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
