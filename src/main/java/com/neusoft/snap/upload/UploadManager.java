/*
 * Runs uploads one at a time using a static, synchronized task list and an isRunning flag.
 * addUploadTask and startUploadJob put a task in WAITING and, when nothing is running, post it to
 * the Handler, which calls uploadFile. Each end of an upload (skipped, missing file, cancel,
 * success or failure) clears isRunning and calls startNextJob, which posts the first WAITING task
 * in list order. Results are passed on through sendUploadEevnt, which updates the database row and
 * broadcasts a UploadMsg UIEvent. Static synchronized methods and the
 * synchronized(UploadManager.class) blocks share the class lock.
 */
package com.neusoft.snap.upload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传管理类
 *
 */
public class UploadManager {
    private static final int HANDLER_UPLOAD = 0;
    /**
     * One list shared by every caller in the process. The synchronized wrapper makes single calls
     * atomic, and most index loops below also hold the class lock so the list cannot change
     * between size() and get().
     */
    private static List<UploadTaskVO> uploadTaskList = Collections.synchronizedList(new ArrayList<UploadTaskVO>());
    private void UploadManager() {

    }
    private static UploadManager instance;
    /**
     * True from the moment a task is posted to the handler until that task ends. Every start path
     * checks it, which keeps at most one upload in flight.
     */
    private static boolean isRunning = false;
    /**
     * 获取实例
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * 添加上传任务
     */
    public static synchronized void addUploadTask(UploadTaskVO uploadTaskVO) {
        // A task that arrives as PROGRESSING has no live request here, so it is queued as WAITING
        // and started again. It is posted at once only if it is WAITING and nothing runs. PAUSE,
        // FAILED or CANCEL tasks are kept but wait for startUploadJob. Duplicates, judged by
        // equals, are ignored.
        if (uploadTaskList == null) {
            uploadTaskList = Collections.synchronizedList(new ArrayList<UploadTaskVO>());
        }
        if (uploadTaskVO != null && !uploadTaskList.contains(uploadTaskVO)) {
            if (UploadConstant.UPLOAD_PROGRESSING == uploadTaskVO.getUploadState()) {
                uploadTaskVO.setUploadState(UploadConstant.UPLOAD_WAITING);
            }
            uploadTaskList.add(uploadTaskVO);
            if (UploadConstant.UPLOAD_WAITING == uploadTaskVO.getUploadState() && !isRunning) {
                Message msg = new Message();
                msg.what = HANDLER_UPLOAD;
                msg.obj = uploadTaskVO;
                handler.sendMessage(msg);
                isRunning = true;
            }
        }
    }
    /**
     * 删除任务
     */
    public static synchronized void deleteUploadTask(String uploadTaskID) {
        // Removes only the first task with that id and does not cancel its request. If a handler
        // message for it is still queued, uploadFile skips it because contains fails.
        if (uploadTaskList != null && uploadTaskList.size() > 0) {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                UploadTaskVO uploadTaskVO =uploadTaskList.get(i);
                if (uploadTaskVO != null && TextUtils.equals(uploadTaskVO.getUploadTaskID(), uploadTaskID)) {
                    uploadTaskList.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * 发送上传消息
     */
    public static void sendUploadEevnt(String uploadTaskId, int uploadState, String uploadMsg, int uploadProgress) {

        // The database row is updated before the broadcast, so a listener that reads the row after
        // the event sees the new values.
        SnapDBManager.getInstance(SnapApplication.getApplication()).updateUploadState(uploadTaskId,uploadState,uploadMsg,uploadProgress);
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.UploadMsg);
        uiEvent.putData(UploadConstant.UPLOAD_MSG_TYPE, uploadState);
        uiEvent.putData(UploadConstant.UPLOAD_ID, uploadTaskId);
        uiEvent.putData(UploadConstant.UPLOAD_MSG, uploadMsg);
        uiEvent.putData(UploadConstant.UPLOAD_PROGRESS, uploadProgress);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    /**
     * 取消图片上传
     */
    public static synchronized void cancleUploadJob(String uploadTaskID) {
        // If the request is already stored, it is cancelled here. If the task is only queued,
        // uploadFile skips it on its CANCEL check. If the post is under way without a stored
        // handle, the final block of uploadFile cancels it.
        for (int i = 0; i < uploadTaskList.size(); i++) {
            UploadTaskVO uploadTaskVO =uploadTaskList.get(i);
            if (uploadTaskVO != null && TextUtils.equals(uploadTaskVO.getUploadTaskID(), uploadTaskID)) {
                uploadTaskVO.setUploadState(UploadConstant.UPLOAD_CANCEL);
                RequestHandle requestHandle = uploadTaskVO.getRequestHandle();
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                }
                break;
            }
        }
    }

    /**
     * 重新上传图片
     *
     * @param uploadTaskID
     */
    public static synchronized void startUploadJob(String uploadTaskID) {
        // Only tasks already in the list can be restarted; an unknown id does nothing. If an
        // upload is active, the task is marked WAITING and started later by startNextJob in list
        // order.
        for (int i = 0; i < uploadTaskList.size(); i++) {
            UploadTaskVO uploadTaskVO =uploadTaskList.get(i);
            if (uploadTaskVO != null && TextUtils.equals(uploadTaskVO.getUploadTaskID(), uploadTaskID)) {
                uploadTaskVO.setUploadState(UploadConstant.UPLOAD_WAITING);
                if (!isRunning) {
                    Message msg = new Message();
                    msg.what = HANDLER_UPLOAD;
                    msg.obj = uploadTaskVO;
                    handler.sendMessage(msg);
                    isRunning = true;
                }
                break;
            }
        }
    }

    /**
     * Acts only on CANCEL events, doing what cancleUploadJob does. It locks the singleton
     * instance, not the class lock the static methods use.
     */
    @UIEventHandler(UIEventType.UploadMsg)
    public synchronized void eventOnUploadMsg(UIEvent uiEvent) {
        int uploadState = uiEvent.getInt(UploadConstant.UPLOAD_MSG_TYPE);
        String uploadId = (String) uiEvent.getData(UploadConstant.UPLOAD_ID);
        String uploadMsg = (String) uiEvent.getData(UploadConstant.UPLOAD_MSG);
        int uploadProgress = (int) uiEvent.getData(UploadConstant.UPLOAD_PROGRESS);
        if(UploadConstant.UPLOAD_CANCEL==uploadState){
            for (int i = 0; i < uploadTaskList.size(); i++) {
                UploadTaskVO uploadTaskVO =uploadTaskList.get(i);
                if (uploadTaskVO != null && TextUtils.equals(uploadTaskVO.getUploadTaskID(), uploadId)) {
                    uploadTaskVO.setUploadState(UploadConstant.UPLOAD_CANCEL);
                    RequestHandle requestHandle = uploadTaskVO.getRequestHandle();
                    if (requestHandle != null) {
                        requestHandle.cancel(true);
                    }
                    break;
                }
            }
        }
    }



    static Handler handler = new Handler() {
        // The Handler is created with no Looper during class initialization, so it is bound to the
        // Looper of the thread that first initializes UploadManager, and uploadFile runs on that
        // thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_UPLOAD) {
                UploadTaskVO uploadTaskVO = (UploadTaskVO) msg.obj;
                // 加载任务
                uploadFile(uploadTaskVO);
            }
        }
    };

    private static void handleUploadErr(UploadTaskVO uploadTaskVO) {

    }

    /**
     * 当前任务完结后，开始下一个任务
     *
     * @param uploadTaskVO
     */
    private static synchronized void startNextJob(UploadTaskVO uploadTaskVO) {
        // Returns at once if a task is already running. Otherwise it posts the lowest-index
        // WAITING task. If none is found, isRunning stays false until addUploadTask or
        // startUploadJob posts again.
        if (isRunning) {
            return;
        }
        if (uploadTaskList != null && uploadTaskList.size() > 0) {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                UploadTaskVO nextTaskVO =uploadTaskList.get(i);
                if (nextTaskVO != null && UploadConstant.UPLOAD_WAITING == nextTaskVO.getUploadState()) {
                    Message msg = new Message();
                    msg.what = HANDLER_UPLOAD;
                    msg.obj = nextTaskVO;
                    handler.sendMessage(msg);
                    isRunning = true;
                    return;
                }
            }
        }
    }


    /**
     * 开始上传文件
     *
     * @param uploadTaskVO
     */
    private static void uploadFile(final UploadTaskVO uploadTaskVO) {

        // A null task starts nothing and leaves isRunning as it was.
        if (uploadTaskVO != null) {
            // Checked under the class lock so a cancel or delete that finished earlier is seen. A
            // cancelled or removed task is dropped and the next one started.
            synchronized (UploadManager.class) {
                if (UploadConstant.UPLOAD_CANCEL == uploadTaskVO.getUploadState() || !uploadTaskList.contains(uploadTaskVO)) {
                    isRunning = false;
                    startNextJob(uploadTaskVO);
                    return;
                }
            }
            File file = new File(uploadTaskVO.getUploadFileUrl());
            // A missing file is reported as FAILED with progress 0. The task stays in the list, so
            // a later re-upload can run it again.
            if (!file.exists()) {
                sendUploadEevnt(uploadTaskVO.getUploadTaskID(), UploadConstant.UPLOAD_FAILED, "图片不存在", 0);
                uploadTaskVO.setUploadState(UploadConstant.UPLOAD_FAILED);
                isRunning = false;
                startNextJob(uploadTaskVO);
                return;
            } else {
                // The file is only checked for existence here. What is posted comes from the JSON
                // in getUploadParams, rebuilt into RequestParams by Gson, and is sent to
                // getUploadUrl.
                RequestParams requestParams = new Gson().fromJson(uploadTaskVO.getUploadParams(),RequestParams.class);
                RequestHandle requestHandle = SnapHttpClient.postDirect(uploadTaskVO.getUploadUrl(), requestParams, new JsonHttpResponseHandler() {
                    // A cancelled request resets progress to 0, reports CANCEL and lets the next
                    // WAITING task run.
                    @Override
                    public void onCancel() {
                        uploadTaskVO.setUploadState(UploadConstant.UPLOAD_CANCEL);
                        uploadTaskVO.setUploadProgress(0);
                        sendUploadEevnt(uploadTaskVO.getUploadTaskID(), UploadConstant.UPLOAD_CANCEL, "", 0);
                        isRunning = false;
                        startNextJob(uploadTaskVO);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Skipped once the task is CANCEL, so a late progress call cannot turn a
                        // cancel back into PROGRESSING. For example, 512 of 2048 bytes gives 512 *
                        // 1.0 / 2048 * 100 = 25. With 0 of 0, the result is NaN, which the int
                        // cast turns into 0. Each call writes the database row and broadcasts.
                        if(bytesWritten<=totalSize && UploadConstant.UPLOAD_CANCEL != uploadTaskVO.getUploadState()) {
                            int uploadProgress = (int) (bytesWritten * 1.0 / totalSize * 100);
                            uploadTaskVO.setUploadProgress(uploadProgress);
                            uploadTaskVO.setUploadState(UploadConstant.UPLOAD_PROGRESSING);
                            sendUploadEevnt(uploadTaskVO.getUploadTaskID(), UploadConstant.UPLOAD_PROGRESSING, "", uploadProgress);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        // An HTTP success counts as an upload success only when the body's errcode
                        // is the string "0". In that case the database row and the list entry are
                        // removed before FINISH with 100 is broadcast.
                        String resultCode = MyJsonUtils.getString(response, "errcode");
                        String resultMsg = MyJsonUtils.getString(response, "errmsg");
                        if (TextUtils.equals("0", resultCode)) {
                            SnapDBManager.getInstance(SnapApplication.getApplication()).deleteUploadJob(uploadTaskVO.getUploadTaskID());
                            deleteUploadTask(uploadTaskVO.getUploadTaskID());
                            uploadTaskVO.setUploadState(UploadConstant.UPLOAD_FINISH);
                            uploadTaskVO.setUploadProgress(100);
                            sendUploadEevnt(uploadTaskVO.getUploadTaskID(), UploadConstant.UPLOAD_FINISH, "",
                                    100);
                        } else {
                            // Any other errcode leaves the task in the list as FAILED with
                            // progress 0 and the server's errmsg as its message.
                            SnapDBManager.getInstance(SnapApplication.getApplication()).updateUploadState(uploadTaskVO.getUploadTaskID(),UploadConstant.UPLOAD_FAILED,resultMsg,0);
                            uploadTaskVO.setUploadState(UploadConstant.UPLOAD_FAILED);
                            uploadTaskVO.setUploadProgress(0);
                            uploadTaskVO.setUploadMsg(resultMsg);
                            sendUploadEevnt(uploadTaskVO.getUploadTaskID(), UploadConstant.UPLOAD_FAILED, resultMsg,
                                    0);
                        }
                        // Reached after either branch, so the queue moves on whether the server
                        // accepted the file or not.
                        isRunning = false;
                        startNextJob(uploadTaskVO);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The same fixed message is used for every transport failure; the error
                        // and content arguments are not read.
                        String resultMsg = "上传失败";
                        uploadTaskVO.setUploadState(UploadConstant.UPLOAD_FAILED);
                        uploadTaskVO.setUploadProgress(0);
                        uploadTaskVO.setUploadMsg(resultMsg);
                        sendUploadEevnt(uploadTaskVO.getUploadTaskID(), UploadConstant.UPLOAD_FAILED, resultMsg,
                                0);
                        SnapDBManager.getInstance(SnapApplication.getApplication()).updateUploadState(uploadTaskVO.getUploadTaskID(),UploadConstant.UPLOAD_FAILED,resultMsg,0);
                        isRunning = false;
                        startNextJob(uploadTaskVO);
                    }


                });
                // The handle is stored only after the post returns. A cancel issued before this
                // line finds no handle and only changes the state, so that state is checked here.
                synchronized (UploadManager.class) {
                    uploadTaskVO.setRequestHandle(requestHandle);
                    if (requestHandle != null && UploadConstant.UPLOAD_CANCEL == uploadTaskVO.getUploadState()) {
                        requestHandle.cancel(true);
                    }
                }
            }
        }
    }
}
