package com.neusoft.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpsClient {

    private String mUrl;

    public static final String TAG = "Neusoft SDK";

    public HttpsClient (String urlString) {
        mUrl = urlString;
        if (urlString.startsWith("https://")) {
            contextInit();
        }
    }

    /**
     * Initialising with null key and trust managers uses the platform defaults. The default
     * factory then applies to every HttpsURLConnection opened afterwards in the process, not only
     * this client's. If the context cannot be created, the existing default is left in place.
     */
    public void contextInit() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // use the platform's default trust managers
            sslContext.init(null,null,new SecureRandom());
        } catch (GeneralSecurityException gse) {
        }

        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * Compression comes from the NeuSoftSDK_COMPRESS_FLAG boolean in the manifest meta-data and is
     * off when that key is absent.
     */
    public String requestHttp(Context context, String requestBody, String requestType) {
        String result = "";
        HttpURLConnection connect = null;
        boolean is_compress = false;
        try {
            ApplicationInfo localApplicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (localApplicationInfo != null
                    && localApplicationInfo.metaData.containsKey(
                    "NeuSoftSDK_COMPRESS_FLAG")) {
                is_compress = localApplicationInfo.metaData
                        .getBoolean("NeuSoftSDK_COMPRESS_FLAG");
            }

            URL url = new URL(mUrl);
            connect = (HttpURLConnection) url.openConnection();
            // Reads time out after 10 seconds and connecting times out after 30.
            connect.setReadTimeout(10000);//milliseconds
            connect.setConnectTimeout(30000);
            connect.setDoInput(true);
            connect.setUseCaches(false);
            // text/html is the default content type, replaced by application/json for POST; any
            // requestType other than the three listed keeps HttpURLConnection's default method,
            // GET.
            connect.setRequestProperty("content-type", "text/html");
            if (is_compress) {
                // The header is set whenever compression is on, for any method, though only a POST
                // body is compressed.
                connect.setRequestProperty("ziptype", "gzip");
            }
            if (requestType.equals("GET")) {
                connect.setRequestMethod("GET");
            } else if (requestType.equals("PUT")) {
                connect.setRequestMethod("PUT");
            } else if (requestType.equals("POST")) {
                connect.setDoOutput(true);
                connect.setRequestMethod("POST");
                connect.setRequestProperty("content-type", "application/json");
            }
            connect.connect();
            // GET and PUT send no body, and an empty POST body is skipped.
            if (!requestBody.equals("") && requestType.equals("POST")){
                OutputStream outputStream = connect.getOutputStream();
                byte[] body = requestBody.getBytes("UTF-8");
                InputStream inStream;
                if (is_compress) {
                    // The whole body is compressed in memory before streaming starts.
                    final byte[] gzipped = ZipHelperNeu.compress(body);
                    inStream = new ByteArrayInputStream(gzipped);
                } else {
                    inStream = new ByteArrayInputStream(body);
                }
                BufferedInputStream buffIn = new BufferedInputStream(inStream);
                // Copied in chunks of at most 1024 bytes; an uncompressed 2500-byte body typically
                // goes out as 1024, 1024 and 452.
                int BUFFER_SIZE = 1024;
                int size = 0;
                byte[] buf = new byte[BUFFER_SIZE];
                try {
                    while ((size = buffIn.read(buf)) != -1) {
                        outputStream.write(buf, 0, size); //Push data down
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        buffIn.close();
                        inStream.close();
                        // Closing the output stream ends the request body before the response code
                        // is read.
                        outputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        } catch (Exception mue) {
            Log.e(TAG, "Exception error.", mue);
        }

        // connect stays null only when building the URL or opening the connection threw.
        if (connect == null) {
            return result;
        }
        try {
            // Only 200 counts as "ok"; a 201 or 204 also yields "error".
            if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = "ok";
            } else {
                result = "error";
            }

            Utils.logger("i", "HttpsClient:connect.getResponseCode() = " + result);
        } catch (IOException e) {
            Log.e(TAG, "Exception error.", e);
        } finally {
            // Disconnect runs in finally, so the connection is released even when reading the
            // status fails.
            connect.disconnect();
        }

        return result;
    }


    /**
     * Reads one byte at a time until -1 and decodes with the platform default charset; the stream
     * is left open for the caller to close.
     */
    public static String inputStream2String (InputStream is) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while( (i = is.read()) != -1){
            baos.write(i);
        }
        return baos.toString();
    }

    public JSONObject requestHttpCodeLess(Context context, String requestBody, String requestType) {

        HttpURLConnection connect = null;
        // Fixed at false here, so the compression meta-data is not consulted and POST bodies go
        // out uncompressed.
        boolean is_compress = false;
        JSONObject returnJsonObject = null;
        try {
            URL url = new URL(mUrl);
            connect = (HttpURLConnection) url.openConnection();
            connect.setReadTimeout(10000);//milliseconds
            connect.setConnectTimeout(30000);
            connect.setDoInput(true);
            connect.setUseCaches(false);
            connect.setRequestProperty("content-type", "text/html");
            if (is_compress) {
                connect.setRequestProperty("ziptype", "gzip");
            }
            if (requestType.equals("GET")) {
                connect.setRequestMethod("GET");
            } else if (requestType.equals("PUT")) {
                connect.setRequestMethod("PUT");
            } else if (requestType.equals("POST")) {
                connect.setDoOutput(true);
                connect.setRequestMethod("POST");
                connect.setRequestProperty("content-type", "application/json");
            }
            connect.connect();
            if (!requestBody.equals("") && requestType.equals("POST")){
                OutputStream outputStream = connect.getOutputStream();
                byte[] body = requestBody.getBytes("UTF-8");
                InputStream inStream;
                if (is_compress) {
                    final byte[] gzipped = ZipHelperNeu.compress(body);
                    inStream = new ByteArrayInputStream(gzipped);
                } else {
                    inStream = new ByteArrayInputStream(body);
                }
                BufferedInputStream buffIn = new BufferedInputStream(inStream);
                int BUFFER_SIZE = 1024;
                int size = 0;
                byte[] buf = new byte[BUFFER_SIZE];
                try {
                    while ((size = buffIn.read(buf)) != -1) {
                        outputStream.write(buf, 0, size); //Push data down
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        buffIn.close();
                        inStream.close();
                        outputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        } catch (Exception mue) {
            Log.e(TAG, "Exception error.", mue);
        }
        String result;
        try {
            // A non-200 status, or any exception while reading or parsing, leaves the returned
            // object null.
            if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = "ok";

                InputStream in = connect.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
                bos.close();
                // Decoded with the platform default charset and parsed as a single JSON object.
                String responseText = new String(bos.toByteArray());
                returnJsonObject = new JSONObject(responseText);


            } else {
                result = "error";
            }

            Utils.logger("i", "HttpsClient:connect.getResponseCode() = " + result);

        } catch (IOException e) {
            Log.e(TAG, "Exception error.", e);
        }catch (Exception e){
            Log.e(TAG, "Exception error.", e);
        }

        return returnJsonObject;
    }

}
