/*
 * Saves a JSONObject as text in an app-private file and reads it back, both through
 * NeuSdkApplication's context. Writing with MODE_PRIVATE replaces any earlier contents of the
 * file. Reading returns null whenever the collected text does not parse as JSON, and read errors
 * are only printed.
 */
package com.neusoft.sdk.util;

import android.content.Context;

import com.neusoft.sdk.NeuSdkApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInputOutput {
    public static void onWriteFile(String fileName, JSONObject json) {
        try {
            String jsonString = json.toString();
            FileOutputStream fout = NeuSdkApplication.neuSdkContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // Both directions use the platform default charset, so text written and read on
                // the same device round-trips.
                byte[] bytes = jsonString.getBytes();
                fout.write(bytes);
                fout.flush();
            } finally {
                // Closed in finally, so a failed write still releases the stream; the error is
                // only printed.
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static JSONObject onReadFile(String fileName){
        String res = "";
        try{
            FileInputStream fin = NeuSdkApplication.neuSdkContext().openFileInput(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads at most 1024 bytes per call until read returns -1, so a 2500-byte file takes
            // at least three reads.
            while ((len = fin.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            byte[] content = bos.toByteArray();
            res = new String(content);
            fin.close();
            bos.close();
        } catch(IOException e){
            e.printStackTrace();
        }
        JSONObject object = null;

        try {
            object = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
