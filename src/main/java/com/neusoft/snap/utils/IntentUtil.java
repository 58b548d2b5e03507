/*
 * Starts activities and system screens from app code. It routes a scanned QR string to a contact
 * page or a group-join page, opens a file in an external viewer, and launches the camera to write
 * into a given file. It also opens app settings, registers an image with the media store, opens
 * the personal online disk at its root, and restarts at the splash screen. Each static method
 * builds one Intent and sends it through the passed context. The only state kept outside is the
 * camera output path saved in SharePreUtil.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.neusoft.androidlib.util.FileUtil;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.SplashActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtil {

    /**
     * 跳转到用户二维码界面
     *
     * @param ctx
     * @param qrCodeStr
     */
    public static void gotoQRCode(Context ctx, String qrCodeStr) {
        // Accepts only strings of the form "QRCard,<userId>" or "GroupQRCard,<json>". A string
        // without a comma, with another prefix, or whose group JSON fails to parse falls through
        // to the toast at the end.
        if (qrCodeStr.contains(",")) {
            String[] qrCodeArray = qrCodeStr.split(",");
            if (qrCodeArray.length > 1) {
                String preQRCode = qrCodeArray[0];
                if (TextUtils.equals(preQRCode, "QRCard")) {
                    String userId = qrCodeArray[1];
                    Intent intent = new Intent(ctx, ContactDetailInfoActivity.class);
                    intent.putExtra("userId", userId);
                    ctx.startActivity(intent);
                    return;
                } else if (TextUtils.equals(preQRCode, "GroupQRCard")) {
                    JSONObject jsonObj;
                    try {
                        // The comma split also cuts the group JSON, so the first two pieces after
                        // the prefix are rejoined. For example,
                        // "GroupQRCard,{"groupId":"g1","groupType":2}" splits into three parts and
                        // becomes {"groupId":"g1","groupType":2} again. Pieces past the third are
                        // dropped, so JSON with more commas fails to parse and ends in the toast.
                        jsonObj = new JSONObject(qrCodeArray.length > 2 ? qrCodeArray[1] + "," + qrCodeArray[2] : qrCodeArray[1]);
                        String groupId = jsonObj.getString("groupId");
                        // groupType must be an integer in the JSON; it is passed on as its string
                        // form, e.g. 2 becomes "2".
                        String groupType = String.valueOf(jsonObj.getInt("groupType"));
                        Intent intent = new Intent(ctx, ApplyGroupActivity.class);
                        intent.putExtra("groupId", groupId);// 群组Id
                        intent.putExtra("GROUP_TYPE", groupType);
                        intent.putExtra("groupName", "");
                        ctx.startActivity(intent);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when neither branch above returned.
        SnapToast.showToast(ctx, "暂时只支持个人名片和群名片二维码");
    }

    /**
     * 打开文件
     *
     * @param ctx
     * @param file 目标文件
     */
    public static void openFile(Context ctx, File file) {
        Intent intent = new Intent();

        // 设置为新任务打开
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置Action操作
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from the file name alone, so the extension decides which installed
        // apps are offered.
        String type = SnapUIUtils.getMIMEType(file.getName());
        // 设置文件uri
        intent.setDataAndType(FileUtil.getUriForFile(ctx, file), type);
        //设置读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ctx.startActivity(intent);
    }

    /**
     * 跳转到系统相机界面
     *
     * @param activity
     */
    public static void gotoCamera(Activity activity, File outPutFile, int requestCode) {
        // A null activity or file returns silently without launching anything.
        if (activity == null || outPutFile == null) {
            return;
        }
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //输出图片的地址
            SharePreUtil.getInstance().setChatCameraPicPath(outPutFile.getPath());
            Uri imageUri = FileUtil.getUriForFile(activity, outPutFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result returns to the activity's onActivityResult under requestCode. Any
            // exception in the steps above, URI creation included, is printed and nothing is
            // launched.
            activity.startActivityForResult(openCameraIntent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 打开所有应用的设置界面
     */
    public static void gotoAllAppsSetting(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        ctx.startActivity(intent);
    }

    /**
     * 更新系统多媒体数据库
     *
     * @param file
     * @throws FileNotFoundException
     */
    public static void updateMedia(Context ctx, File file) throws FileNotFoundException {
        // Copies the image into the media store through the application-wide context's resolver,
        // using the file name as title and no description. insertImage can throw
        // FileNotFoundException, which this method passes to the caller.
        MediaStore.Images.Media.insertImage(SnapApplication.context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        ctx.sendBroadcast(intent);
    }


    /**
     * 跳转到OnlineDiskActivity个人网盘页面
     *
     * @param activity
     */
    public static void goToPersonalOnlineDisk(Activity activity) {
        Intent intent = new Intent();

        //默认路径Id 0
        intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");

        /*默认路径名字 我的网盘*/
        intent.putExtra(PanUtils.CURRENT_PATH_NAME, ResourcesUtil.getString(R.string.my_online_disk));

        intent.setClass(activity, OnlineDiskActivity.class);

        activity.startActivity(intent);
    }

    /**
     * 跳转到SplashAcitity
     *
     * @param context
     */
    public static void gotoSplashAcitity(Context context) {
        Intent it = new Intent();
        // CLEAR_TASK works only together with NEW_TASK. It removes every activity of the target
        // task, so the splash screen starts alone.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.setClass(context, SplashActivity.class);
        context.startActivity(it);
    }

}
