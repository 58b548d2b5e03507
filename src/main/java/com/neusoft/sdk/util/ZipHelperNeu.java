/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes. close must come before
 * toByteArray because closing writes the gzip trailer.
 */
package com.neusoft.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 上传数据的 gzip 压缩（请求头 ziptype: gzip）
 */
public class ZipHelperNeu {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        gzip.close();
        return bos.toByteArray();
    }
}
