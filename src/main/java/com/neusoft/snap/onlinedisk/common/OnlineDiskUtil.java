/*
 * Static helpers shared across the online disk screens. They keep a process-wide list of
 * activities that can later be finished together, broadcast a UI event through UIEventManager when
 * a disk operation succeeds, and hold one file-selection listener. They also map file extensions
 * to preview support and icons, build local download locations under "/snap_im/file/" on external
 * storage, and turn a server listing into FileVO objects. All state is static, so every caller
 * shares the same activity list and listener. A listener must be set with setCurrentSelectListener
 * before invokeListener has any effect.
 */
package com.neusoft.snap.onlinedisk.common;

import android.app.Activity;
import android.os.Environment;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.onlinedisk.PanSelectFilesListener;
import com.neusoft.snap.onlinedisk.util.LogUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:OnlineDiskUtil</p>
 * <p>Description: OnlineDiskUtil </p>
 */
public class OnlineDiskUtil {
    /**
     * The only selection listener. Each call to setCurrentSelectListener replaces it, and while it
     * is null both invokeListener overloads do nothing.
     */
    private static PanSelectFilesListener currentSelectListener;

    //私有化的activity栈
    private static final List<Activity> activityStacks = new ArrayList<Activity>();

    /**
     * 获取所有堆栈
     *
     * @return 堆栈
     */
    public static List<Activity> getActivityStacks() {
        // Returns the live list rather than a copy, so changes made by the caller, such as
        // finishAllActivity(getActivityStacks()), change this stack as well.
        return OnlineDiskUtil.activityStacks;
    }

    public static void addToActivityStacks(Activity acy) {
        // The contains check keeps each activity in the list at most once, so adding the same
        // activity again is harmless.
        if (!OnlineDiskUtil.activityStacks.contains(acy)) {
            OnlineDiskUtil.activityStacks.add(acy);
        }
    }

    public static void removeFromActivityStacks(Activity acy) {
        // Removing an activity that is not in the list leaves the list unchanged.
        OnlineDiskUtil.activityStacks.remove(acy);
    }

    public static void clearActivityStacks() {
        OnlineDiskUtil.activityStacks.clear();
    }

    /**
     * Null is ignored. Activities are finished from the end of the list to the start, so the most
     * recently added one is finished first. The list is then cleared so it no longer holds the
     * finished activities.
     */
    public static void finishAllActivity(List<Activity> activitys) {
        if (activitys != null) {
            int size = activitys.size();
            for (int i = size - 1; i >= 0; i--) {
                Activity acy = activitys.get(i);
                acy.finish();
            }
            activitys.clear();
        }
    }


    /**
     * Each send method builds a fresh UIEvent with only its type set and broadcasts it. Receivers
     * registered with UIEventManager tell the events apart by type alone.
     */
    public static void sendCreateFolderSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.CreateFolderSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void sendMultiDeleteFileSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.MultiDeleteFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void sendPanMoveSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.PanMoveSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void sendRenameFileSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.RenameFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static void sendDeleteFileSuccessMsg() {
        UIEvent event = new UIEvent();
        event.setType(UIEventType.DeleteFileSuccess);
        UIEventManager.getInstance().broadcast(event);
    }

    public static PanSelectFilesListener getCurrentSelectListener() {
        return currentSelectListener;
    }

    public static void setCurrentSelectListener(PanSelectFilesListener currentSelectListener) {
        OnlineDiskUtil.currentSelectListener = currentSelectListener;
    }

    public static void invokeListener(List<FileVO> list) {
        if (currentSelectListener != null) {
            // The listener receives the activity list kept by PanUtils, not the activityStacks
            // list kept in this class.
            currentSelectListener.onSaveDatas(list, PanUtils.getActivityStacks());
        }
    }

    public static void invokeListener(FileVO data) {
        // Wraps a single file in a one-element list so both overloads reach the listener the same
        // way.
        List<FileVO> list = new ArrayList<FileVO>(1);
        list.add(data);
        invokeListener(list);
    }

    /**
     * 是否支持预览和下载
     *
     * @param fileType 文件类型
     * @return true / false
     */
    public static boolean isCanPreview(String fileType) {
        boolean flag = false;
        // Eight extensions are accepted: pdf, doc, docx, xls, xlsx, ppt, pptx and txt. For
        // example, "pdf" returns true, while "zip" returns false because zip only gets an icon in
        // getFileIconId.
        if(NMafStringUtils.equalsInnoreCase(fileType, "pdf")
                || NMafStringUtils.equalsInnoreCase(fileType, "doc")
                || NMafStringUtils.equalsInnoreCase(fileType, "docx")
                || NMafStringUtils.equalsInnoreCase(fileType, "xlsx")
                || NMafStringUtils.equalsInnoreCase(fileType, "ppt")
                || NMafStringUtils.equalsInnoreCase(fileType, "pptx")
                || NMafStringUtils.equalsInnoreCase(fileType, "xls")
                || NMafStringUtils.equalsInnoreCase(fileType, "txt")
                ) {
            flag = true;
        }
        return flag;
    }

    public static int getFileIconId(String fileType) {
        // The generic icon is the fallback for any type not matched below. Each Office format pair
        // shares one icon. For example, "pptx" gives the ppt icon and "png" keeps pan_file_icon.
        int id = R.drawable.pan_file_icon;
        if (NMafStringUtils.equalsInnoreCase(fileType, "doc") || NMafStringUtils.equalsInnoreCase(fileType, "docx")) {
            id = R.drawable.online_disk_file_detail_word;
        } else if (NMafStringUtils.equalsInnoreCase(fileType, "ppt") || NMafStringUtils.equalsInnoreCase(fileType, "pptx")) {
            id = R.drawable.online_disk_file_detail_ppt;
        } else if (NMafStringUtils.equalsInnoreCase(fileType, "xls") || NMafStringUtils.equalsInnoreCase(fileType, "xlsx")) {
            id = R.drawable.online_disk_file_detail_xlsx;
        } else if (NMafStringUtils.equalsInnoreCase(fileType, "rar")) {
            id = R.drawable.online_disk_file_detail_rar;
        } else if (NMafStringUtils.equalsInnoreCase(fileType, "zip")) {
            id = R.drawable.online_disk_file_detail_zip;
        } else if (NMafStringUtils.equalsInnoreCase(fileType, "pdf")) {
            id = R.drawable.online_disk_file_detail_pdf;
        } else if (NMafStringUtils.equalsInnoreCase(fileType, "txt")) {
            id = R.drawable.online_disk_file_detail_txt;
        }
        return id;
    }

    public static File getFileDownLoadDir(String fileUId) {
        // Each fileUId gets its own directory under external storage. It is created with mkdirs
        // only when missing, and the result of mkdirs is not checked.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_im/file/" + fileUId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getFileDownLoadPath(String fileUId) {
        // Builds the same path as getFileDownLoadDir and deleteFile without touching the disk, so
        // all three must be kept in step if the layout changes.
        return  Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_im/file/" + fileUId;
    }

    public static void deleteFile(String fileUId) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_im/file/" + fileUId);
        if (file.exists()) {
            file.delete();
        }
    }


    public static List<FileVO> parseFileListJson(JSONObject jsonObject) {
        String TAG = "parseFileListJson";
        // Folders are added before files, so the returned list has every "dir" entry ahead of
        // every "file" entry. A JSONException, such as a required key missing from one entry,
        // stops parsing and returns the entries collected up to that point.
        List<FileVO> mFileList = new ArrayList<FileVO>();
        try {
            JSONArray mJsonArray = MyJsonUtils.getJSONArray(jsonObject, "dir");
            for (int i = 0; i < mJsonArray.length(); i++) {
                FileVO mFileVO = new FileVO();
                JSONObject mObject = (JSONObject) mJsonArray.get(i);
                // "dir" and "file" in fileType tell folders from files. The server's "type" value,
                // set separately below, is what FileDetailActivity passes to getFileIconId.
                mFileVO.setFileType("dir");
                mFileVO.setFileAmount(mObject.getString("fileAmount"));
                mFileVO.setId(mObject.getString("id"));
                mFileVO.setName(mObject.getString("name"));
                mFileVO.setOrderNumber(mObject.getString("orderNumber"));
                mFileVO.setOwner(mObject.getString("owner"));
                mFileVO.setCreator(MyJsonUtils.getString(mObject, "creator"));
                mFileVO.setParent(mObject.getString("parent"));
                mFileList.add(mFileVO);
            }

            mJsonArray = MyJsonUtils.getJSONArray(jsonObject, "file");
            for (int i = 0; i < mJsonArray.length(); i++) {
                FileVO mFileVO = new FileVO();
                JSONObject mObject = (JSONObject) mJsonArray.get(i);
                mFileVO.setFileType("file");
                mFileVO.setCompressed(mObject.getString("compressed"));
                mFileVO.setDescription(mObject.getString("description"));
                mFileVO.setId(mObject.getString("id"));
                mFileVO.setUid(mObject.getString("uid"));
                mFileVO.setName(mObject.getString("name"));
                mFileVO.setOwner(mObject.getString("owner"));
                mFileVO.setPath(mObject.getString("path"));
                mFileVO.setPreview(mObject.getString("preview"));
                mFileVO.setPublisherName(mObject.getString("publisherName"));
                mFileVO.setSizeInBytes(mObject.getString("sizeInBytes"));
                mFileVO.setType(mObject.getString("type"));
                mFileVO.setUid(mObject.getString("uid"));
                mFileVO.setUploadTime(mObject.getString("uploadTime"));
                mFileVO.setIsImage(mObject.getString("isImage"));
                mFileList.add(mFileVO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "parseFileListJson err");
        }

        return mFileList;
    }

}
