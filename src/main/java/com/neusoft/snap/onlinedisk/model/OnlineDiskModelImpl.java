/*
 * Wraps the online-disk HTTP API: listing, search, batch delete and move, download, save, file
 * info, rename and queuing uploads. It serves a personal disk and a group disk, and group requests
 * are scoped either to a chat group or to a pair of users. The request methods check connectivity,
 * build RequestParams from the disk type and chat type, send the request through SnapHttpClient
 * and report the JSON reply through the supplied callback. Batch delete and batch move chain two
 * requests: the directory request goes first, and the file request is sent only after it succeeds.
 * Downloads write to a temporary file inside a per-file directory and rename it when the transfer
 * completes, while uploads are only built here, handed to UploadManager and stored in the
 * database.
 */
package com.neusoft.snap.onlinedisk.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.FileAsyncHttpResponseHandler;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstant;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUrl;
import com.neusoft.snap.onlinedisk.common.OnlineDiskUtil;
import com.neusoft.snap.onlinedisk.util.CommonUtil;
import com.neusoft.snap.onlinedisk.util.LogUtil;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so an instance keeps no state between calls; each request's state lives in
 * locals and in the anonymous handlers that capture them.
 */
public class OnlineDiskModelImpl implements OnlineDiskModel {
    /**
     * 获取文件列表
     * @param onlineDiskType 网盘类型 {onlineDiskPersonal（个人网盘）,onlineDiskGroup（集团网盘）}
     * @param currentPathId 当前文件夹id
     * @param chatType      聊天类型 {user:单聊/group:群聊}
     * @param groupId       群id
     * @param currentUserId 当前用户id
     * @param targetUserId  单聊好友id
     * @param callback      回调函数
     */
    @Override
    public void getFileList(String onlineDiskType, String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId, @NonNull final GetFileListCallback callback) {
        // The url is chosen by disk type: "onlineDiskPersonal" selects the personal list, and any
        // other value, including null, falls through to the group list.
        String url;
        RequestParams params = new RequestParams();
        // When offline, the failure callback runs synchronously with the localized network error
        // and no request is sent.
        if (!CommonUtil.isNetworkAvailable()) {
            callback.onGetFileListFailed(ResourcesUtil.getString(R.string.network_error));
        } else {
            if (TextUtils.equals("onlineDiskPersonal", onlineDiskType)) {
                url = OnlineDiskUrl.PERSONAL_FILE_LIST_URL;
                params.put("parentId", currentPathId);
            } else {
                url = OnlineDiskUrl.GROUP_FILE_LIST_URL;
                params.put("parentId", currentPathId);
                // Group listings are scoped either to a one-to-one chat, sent as the user1/user2
                // pair, or to a group; any chatType other than "user" is treated as a group and
                // sends groupId.
                if (TextUtils.equals("user", chatType)) {
                    params.put("user1", currentUserId);
                    params.put("user2", targetUserId);
                } else {
                    params.put("groupId", groupId);
                }
            }
            SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        String code = MyJsonUtils.getString(response, "errcode");
                        String msg = MyJsonUtils.getString(response, "errmsg");
                        // Success is judged by errcode equal to the string "0"; for any other code
                        // the server's errmsg is passed to the callback unchanged.
                        if (TextUtils.equals("0", code)) {
                            // Quota figures come back with the listing, and the callback receives
                            // them alongside the entries and the admin list.
                            long sizeLimit = MyJsonUtils.getLong(response, "sizeLimit");
                            long totalUsed = MyJsonUtils.getLong(response, "totalUsed");
                            List<String> adminList = new ArrayList<>();
                            // The admins value is a JSON array held in a string, so
                            // "[\"u1\",\"u2\"]" gives adminList [u1, u2]; an empty value leaves
                            // the list empty, and malformed text throws into the catch below.
                            String admins = MyJsonUtils.getString(response, "admins");
                            if (!TextUtils.isEmpty(admins)) {
                                JSONArray adminArray = new JSONArray(admins);
                                for (int i = 0; i < adminArray.length(); i++) {
                                    adminList.add(adminArray.get(i).toString());
                                }
                            }
                            // Uses the private parser of this class, so directories come before
                            // files in the list.
                            List<FileVO> fileList = parseFileListJson(response);
                            callback.onGetFileListSuccess(fileList, adminList, sizeLimit, totalUsed);
                        } else {
                            callback.onGetFileListFailed(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onGetFileListFailed("获取文件列表失败");
                    }
                }

                // Transport-level failures give a fixed message instead of a server errmsg.
                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onGetFileListFailed("获取文件列表失败");
                }
            });
        }
    }

    @Override
    public void deleteFile(FileVO file) {

    }

    /**
     * 批量删除文件或文件夹
     * @param onlineDiskType 网盘类型
     * @param fileList       待删除集合
     * @param callback       回调函数
     */
    @Override
    public void batchDeleteFile(String onlineDiskType, List<FileVO> fileList, final Callback callback) {
        // Directories are addressed by id and files by uid, matching how parseFileListJson fills
        // FileVO; entries whose fileType is neither "dir" nor "file" are left out of both lists.
        final ArrayList<String> dirIdList = new ArrayList<>();
        final ArrayList<String> fileIdList = new ArrayList<>();
        final RequestParams paramsDir = new RequestParams();
        final RequestParams paramsFile = new RequestParams();
        // A null fileList, or a disk type other than the two handled below, returns without
        // sending anything and without calling back.
        if (fileList != null) {
            if (!CommonUtil.isNetworkAvailable()) {
                callback.onFailed(ResourcesUtil.getString(R.string.network_error));
            } else {
                for (FileVO file : fileList) {
                    if (TextUtils.equals("dir", file.getFileType())) {
                        dirIdList.add(file.getId());
                    } else if (TextUtils.equals("file", file.getFileType())) {
                        fileIdList.add(file.getUid());
                    }
                }
                if (TextUtils.equals("onlineDiskPersonal", onlineDiskType)) {
                    // Ids are joined with commas, so directories with ids 3 and 7 give pathIds
                    // "3,7"; the directory request is sent even when no directory was selected.
                    paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));
                    SnapHttpClient.getDirect(OnlineDiskUrl.PERSONAL_BATCH_DELETE_DIR_URL, paramsDir, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            // paramsFile is filled only once the directory step has succeeded,
                            // which is why both params objects are final and captured by the
                            // handler.
                            paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));
                            SnapHttpClient.getDirect(OnlineDiskUrl.PERSONAL_BATCH_DELETE_FILE_URL, paramsFile, fileStepHandler(callback, "删除失败"));
                        }

                        // A failed directory request skips the file request and reports onFailed.
                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onFailed("删除失败");
                        }
                    });

                } else if (TextUtils.equals("onlineDiskGroup", onlineDiskType)) {
                    // Runs the same two-step sequence as the personal branch, against the group
                    // endpoints.
                    paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));
                    SnapHttpClient.getDirect(OnlineDiskUrl.GROUP_BATCH_DELETE_DIR_URL, paramsDir, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));
                            SnapHttpClient.getDirect(OnlineDiskUrl.GROUP_BATCH_DELETE_FILE_URL, paramsFile, fileStepHandler(callback, "删除失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onFailed("删除失败");
                        }
                    });

                }
            }

        }
    }

    /**
     * 搜索文件
     * @param onlineDiskType 云盘类型 {onlineDiskPersonal(个人网盘)，onlineDiskGroup(集团网盘)}
     * @param searchStr     搜索关键词
     * @param chatType      聊天类型 {user:单聊/group:群聊}
     * @param groupId       群id
     * @param currentUserId 当前用户id
     * @param targetUserId  单聊好友id
     * @param callback      回调函数
     */
    @Override
    public void searchFile(String onlineDiskType, String searchStr, String chatType, String groupId, String currentUserId, String targetUserId, final SearchFileCallback callback) {
        // Uses the same disk-type and chat-type routing as getFileList, but sends the keyword in
        // "k" instead of a parentId.
        String url;
        RequestParams params = new RequestParams();
        if (!CommonUtil.isNetworkAvailable()) {
            callback.onSearchFileFailed(ResourcesUtil.getString(R.string.network_error));
        } else {
            if (TextUtils.equals("onlineDiskPersonal", onlineDiskType)) {
                url = OnlineDiskUrl.PERSONAL_SEARCH_FILE_URL;
                params.put("k", searchStr);
            } else {
                url = OnlineDiskUrl.GROUP_SEARCH_FILE_URL;
                params.put("k", searchStr);
                if (TextUtils.equals("user", chatType)) {
                    params.put("user1", currentUserId);
                    params.put("user2", targetUserId);
                } else {
                    params.put("groupId", groupId);
                }
            }
            SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        String code = MyJsonUtils.getString(response, "errcode");
                        String msg = MyJsonUtils.getString(response, "errmsg");
                        if (TextUtils.equals("0", code)) {
                            // Search results go through OnlineDiskUtil.parseFileListJson rather
                            // than this class's private parser, and carry no quota or admin data.
                            List<FileVO> fileList = OnlineDiskUtil.parseFileListJson(response);
                            callback.onSearchFileSuccess(fileList);
                        } else {
                            callback.onSearchFileFailed(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onSearchFileFailed("获取文件列表失败");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onSearchFileFailed("获取文件列表失败");
                }
            });
        }
    }

    /**
     * 批量移动文件或文件夹
     * @param onlineDiskType 网盘类型
     * @param pathId         移动的目标路径id
     * @param fileList       需要移动的文件/文件夹路径组
     * @param callback       回调函数
     */
    @Override
    public void batchMoveFile(String onlineDiskType, final String pathId, List<FileVO> fileList, final Callback callback) {
        // Splits the list the same way as batchDeleteFile: directories by id, files by uid, other
        // types dropped; a null list or an unknown disk type sends nothing and does not call back.
        final ArrayList<String> dirIdList = new ArrayList<>();
        final ArrayList<String> fileIdList = new ArrayList<>();
        final RequestParams paramsDir = new RequestParams();
        final RequestParams paramsFile = new RequestParams();
        if (fileList != null) {
            if (!CommonUtil.isNetworkAvailable()) {
                callback.onFailed(ResourcesUtil.getString(R.string.network_error));
            } else {
                for (FileVO file : fileList) {
                    if (TextUtils.equals("dir", file.getFileType())) {
                        dirIdList.add(file.getId());
                    } else if (TextUtils.equals("file", file.getFileType())) {
                        fileIdList.add(file.getUid());
                    }
                }
                if (TextUtils.equals("onlineDiskPersonal", onlineDiskType)) {
                    paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));
                    // The target folder is sent under two names: parentId for the directory move
                    // here and pathId for the file move in the second step.
                    paramsDir.put("parentId",pathId);
                    // Like batchDeleteFile, the file move is chained after the directory move
                    // succeeds, and a failed request ends in onFailed.
                    SnapHttpClient.getDirect(OnlineDiskUrl.PERSONAL_BATCH_MOVE_DIR_URL, paramsDir, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));
                            paramsFile.put("pathId",pathId);
                            SnapHttpClient.getDirect(OnlineDiskUrl.PERSONAL_BATCH_MOVE_FILE_URL, paramsFile, fileStepHandler(callback, "移动失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onFailed("移动失败");
                        }
                    });

                } else if (TextUtils.equals("onlineDiskGroup", onlineDiskType)) {
                    paramsDir.put("pathIds", NMafStringUtils.mergeStr(dirIdList, ",", ""));
                    paramsDir.put("parentId",pathId);
                    // Group variant of the same chained move, with the same parameter names.
                    SnapHttpClient.getDirect(OnlineDiskUrl.GROUP_BATCH_MOVE_DIR_URL, paramsDir, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            paramsFile.put("ids", NMafStringUtils.mergeStr(fileIdList, ",", ""));
                            paramsFile.put("pathId",pathId);
                            SnapHttpClient.getDirect(OnlineDiskUrl.GROUP_BATCH_MOVE_FILE_URL, paramsFile, fileStepHandler(callback, "移动失败"));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            callback.onFailed("移动失败");
                        }
                    });

                }
            }

        }

    }

    /**
     * 下载文件
     * @param fileMode    下载文件模式 {onlineDiskPersonal（个人网盘）,onlineDiskGroup（集团网盘）,shareMode（分享模式）}
     * @param mFile       待下载文件对象
     * @param shareId     分享码(分享模式用)
     * @param callBack    回调函数
     */
    @Override
    public RequestHandle downLoadFile(String fileMode, final FileVO mFile, String shareId, final DownloadFileCallBack callBack) {
        // Returns null whenever no request is started: a null file, a name that resolves outside
        // the download directory, too little space, a file-system error, or no network.
        String url;
        RequestHandle requestHandle = null;
        if (mFile != null) {
            final String fileId = mFile.getId();
            final String fileUid = mFile.getUid();
            final String fileName = mFile.getName();
            RequestParams params = new RequestParams();
            // The download is addressed by the file uid; shareId is added only in "shareMode".
            params.put("id", fileUid);
            if (TextUtils.equals("shareMode", fileMode)) {
                params.put("shareId", shareId);
            }
            // Data is first written to "<name>.tmp" inside the download directory keyed by the
            // file id, and is renamed to the plain name only on success, so an interrupted
            // transfer stays under the .tmp name.
            final File file = new File(OnlineDiskUtil.getFileDownLoadDir(fileId), fileName + ".tmp");
            // Both the temp path and the final path must resolve inside the download directory; a
            // name such as "../x" resolves outside it, and the download is refused before any file
            // is created.
            if (!isInsideDir(OnlineDiskUtil.getFileDownLoadDir(fileId), file)
                    || !isInsideDir(OnlineDiskUtil.getFileDownLoadDir(fileId), new File(OnlineDiskUtil.getFileDownLoadDir(fileId), fileName))) {
                callBack.onDownloadFailed("下载失败");
                return requestHandle;
            }
            try {
                // Requires the free space reported by getSDFreeSize, doubled, to be at least the
                // file size: with free 100 and size 250, 200 < 250, so the download is refused
                // with the storage message.
                if (CommonUtil.getSDFreeSize() * 2L < NMafStringUtils.toLong(mFile.getSizeInBytes())) {
                    callBack.onDownloadFailed("存储空间不足");
                    return requestHandle;
                } else {
                    // A leftover temp file from an earlier attempt is deleted so the new transfer
                    // starts from an empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onPermissionFailed();
                return requestHandle;
            }
            if (!CommonUtil.isNetworkAvailable()) {
                callBack.onDownloadFailed(ResourcesUtil.getString(R.string.network_error));
            } else {
                // Personal is the default endpoint and only "onlineDiskGroup" switches to the
                // group one, so "shareMode" downloads use the personal URL with shareId added.
                url = OnlineDiskUrl.PERSONAL_DOWNLOAD_URL;
                if (TextUtils.equals("onlineDiskGroup", fileMode)) {
                    url = OnlineDiskUrl.GROUP_DOWNLOAD_URL;
                }
                // The handler writes the response body into the temp file; the returned handle is
                // what callers hold to cancel, which reaches the callback as onDownloadCancel.
                requestHandle = SnapHttpClient.getDirect(url, params, new FileAsyncHttpResponseHandler(file, false, false) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        callBack.onDownloadFailed("下载失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // On success the temp file is renamed to the plain name, and the callback
                        // receives the directory path rather than the file path.
                        file.renameTo(new File(OnlineDiskUtil.getFileDownLoadDir(fileId), fileName));
                        callBack.onDownloadSuceess(OnlineDiskUtil.getFileDownLoadDir(fileId).getAbsolutePath());
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Progress is forwarded after the base class has handled it, passing bytes
                        // written and total size straight through.
                        callBack.onDownloadProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onCancel() {
                        callBack.onDownloadCancel();
                    }
                });
            }
        }
        return requestHandle;

    }

    /**
     * 保存文件
     * @param file       待保存文件
     * @param callback   回调函数
     */
    @Override
    public void saveFile(FileVO file, final Callback callback) {
        if (file != null) {
            if (!CommonUtil.isNetworkAvailable()) {
                callback.onFailed(ResourcesUtil.getString(R.string.network_error));
            } else {
                List<FileSaveParamsVO> paramVOList = new ArrayList<>();
                RequestParams params = new RequestParams();
                // Wraps the single file in a one-element list serialized as JSON into the "params"
                // field, so the server receives an array even for one file.
                FileSaveParamsVO paramVO = new FileSaveParamsVO(file.getId(),file.getName(),"0",file.getSizeInBytes(),"0");
                paramVOList.add(paramVO);
                params.put("params", MyJsonUtils.toJsonStr(paramVOList));
                SnapHttpClient.postDirect(OnlineDiskUrl.SAVE_FILE_URL, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // Here errcode is compared as an int, unlike the string comparison in
                            // the listing methods; FILE_BEYOND_LIMIT gets its own quota message,
                            // and every other nonzero code gets the generic save failure.
                            int code = MyJsonUtils.getInt(response, "errcode", -1);
                            String msg = MyJsonUtils.getString(response, "errmsg");
                            if (code == 0) {
                                callback.onSuccess();
                            } else {
                                if (OnlineDiskConstant.FILE_BEYOND_LIMIT == code) {
                                    callback.onFailed("超出网盘限制");
                                } else {
                                    callback.onFailed("文件保存失败!");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        callback.onFailed("文件保存失败!");
                    }
                });
            }
        }
    }

    /**
     * 获取文件信息
     * @param fileUid       文件uid
     * @param chatType      聊天类型 {user:单聊/group:群聊}
     * @param currentUserId 当前用户id
     * @param targetUserId  单聊好友id/群id
     * @param callback      回调函数
     */
    @Override
    public void getFileInfo(String fileUid, String chatType, String currentUserId, String targetUserId, final GetFileInfoCallback callback) {
        // Always uses the group file-info endpoint, with the file addressed by uid.
        if (!CommonUtil.isNetworkAvailable()) {
            callback.onGetFileInfoFailed(ResourcesUtil.getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("id", fileUid);
            // For chatType "user" the pair of users is sent; otherwise targetUserId is sent as
            // groupId, so for group chats the caller passes the group id in that argument.
            if (TextUtils.equals("user", chatType)) {
                params.put("user1", currentUserId);
                params.put("user2", targetUserId);
            } else {
                params.put("groupId", targetUserId);
            }
            SnapHttpClient.getDirect(OnlineDiskUrl.GROUP_FILE_INFO_URL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = MyJsonUtils.getInt(response, "errcode", -1);
                        String msg = MyJsonUtils.getString(response, "errmsg");
                        if (code == 0) {
                            // The "file" object is mapped to FileVO by MyJsonUtils.fromJson; a
                            // missing "file" key throws JSONException, which the catch reports,
                            // and a null mapping result is also reported as failure.
                            JSONObject fileObject = response.getJSONObject("file");
                            FileVO file = MyJsonUtils.fromJson(fileObject.toString(), FileVO.class);
                            if (file != null) {
                                callback.onGetFileInfoSuccess(file);
                            } else {
                                callback.onGetFileInfoFailed("获取文件信息失败");
                            }
                        } else {
                            callback.onGetFileInfoFailed("获取文件信息失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onGetFileInfoFailed("获取文件信息失败");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onGetFileInfoFailed("获取文件信息失败");
                }
            });
        }
    }

    /**
     * 文件(文件夹)重命名
     * @param onlineDiskType 网盘类型 {onlineDiskPersonal（个人网盘）,onlineDiskGroup（集团网盘）}
     * @param file           文件/文件夹实例
     * @param name           新名称
     * @param callback       回调函数
     */
    @Override
    public void renameFile(String onlineDiskType, FileVO file, String name, final Callback callback) {
        // A null file fails synchronously, before the network check.
        if (file == null) {
            callback.onFailed("重命名失败");
        } else if (!CommonUtil.isNetworkAvailable()) {
            callback.onFailed(ResourcesUtil.getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            String url = "";
            // The endpoint and parameter names depend on both disk type and entry type: files send
            // uid with "filename", directories send id as "pathId" with "dirName".
            if (TextUtils.equals("onlineDiskPersonal", onlineDiskType)) {
                if (TextUtils.equals("file", file.getFileType())) {
                    url = OnlineDiskUrl.RENAME_PERSONAL_FILE_URL;
                    params.put("id", file.getUid());
                    // The one-argument URLEncoder.encode uses the platform default charset, so the
                    // name reaches RequestParams already percent-encoded.
                    params.put("filename", URLEncoder.encode(name));
                } else if (TextUtils.equals("dir", file.getFileType())) {
                    url = OnlineDiskUrl.RENAME_PERSONAL_DIR_URL;
                    params.put("pathId", file.getId());
                    params.put("dirName", URLEncoder.encode(name));
                }
            } else if (TextUtils.equals("onlineDiskGroup", onlineDiskType)) {
                if (TextUtils.equals("file", file.getFileType())) {
                    url = OnlineDiskUrl.RENAME_GROUP_FILE_URL;
                    params.put("id", file.getUid());
                    params.put("filename", URLEncoder.encode(name));
                } else if (TextUtils.equals("dir", file.getFileType())) {
                    url = OnlineDiskUrl.RENAME_GROUP_DIR_URL;
                    params.put("pathId", file.getId());
                    params.put("dirName", URLEncoder.encode(name));
                }
            }
            SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    String code = MyJsonUtils.getString(response, "errcode");
                    String msg = MyJsonUtils.getString(response, "errmsg");
                    // Success only when errcode is "0"; otherwise the server's errmsg goes to
                    // onFailed.
                    if (TextUtils.equals(code, "0")) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed(msg);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    callback.onFailed("重命名失败");
                }
            });


        }
    }

    /**
     * 上传文件
     * @param filePath         本地文件路径
     * @param onlinediskType   上传的网盘类型{onlineDiskGroup（集团网盘）,onlineDiskPersonal（个人网盘）}
     * @param currentPathId    当前网盘路径id
     * @param chatType         聊天类型{user:单聊/group:群聊}
     * @param groupId          群id
     * @param currentUserId    当前用户id
     * @param targetUserId     好友id
     */
    @Override
    public UploadTaskVO addUploadJob(String filePath, String onlinediskType,String currentPathId, String chatType, String groupId, String currentUserId, String targetUserId) {

        // Builds and queues an upload task without sending anything itself; the returned task is
        // the same instance given to UploadManager and to the database.
        String TAG = "addUploadJob";
        UploadTaskVO uploadTask = null;
        File file = new File(filePath);
        RequestParams params = new RequestParams();
        // 两种网盘都上传到当前文件夹
        params.put("pathId", currentPathId);
        // If the local file cannot be found, the error is only logged, and the task is still built
        // and queued without the "mfiles" part.
        try {
            params.put("mfiles", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"FileNotFoundException");
        }
        // The personal task is keyed to currentUserId with type "psersonalPan" and uses the
        // personal upload URL.
        if(TextUtils.equals("onlineDiskPersonal",onlinediskType)) {
            uploadTask = new UploadTaskVO(currentUserId,"psersonalPan", UrlConstant.getPanUploadUrl(), params, filePath, file.getName(), currentPathId);
        } else if(TextUtils.equals("onlineDiskGroup",onlinediskType)){

            String uploadTargetId;
            // Only chatType "group" sends groupId here; any other value, including null, sends the
            // user pair and keys the task by targetUserId. This is the reverse default of
            // getFileList, which treats anything but "user" as a group.
            if (TextUtils.equals("group", chatType)) {
                params.put("groupId", groupId);
                uploadTargetId = groupId;
            } else {
                params.put("user1", currentUserId);
                params.put("user2", targetUserId);
                uploadTargetId = targetUserId;
            }
            uploadTask = new UploadTaskVO(uploadTargetId,chatType, UrlConstant.getPanGroupUploadUrl(), params, filePath, file.getName(), currentPathId);
        }
        //添加到上传队列中
        UploadManager.getInstance();
        // The task is queued first and then persisted, so the database row describes the same task
        // instance that the manager holds.
        UploadManager.addUploadTask(uploadTask);
        //添加至数据库
        SnapDBManager.getInstance(SnapApplication.getApplication()).insertUploadJob(uploadTask);
        return uploadTask;

    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check. A
     * separator is appended to the base so that "/data/a" does not accept "/data/ab/x", and the
     * directory itself does not count as inside. If either path cannot be resolved, the check
     * returns false.
     */
    private static boolean isInsideDir(File dir, File child) {
        try {
            String base = dir.getCanonicalPath();
            String path = child.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 批量删除、移动中随目录请求之后的文件请求的应答：成功回onSuccess，失败回onFailed(failText)
     */
    private JsonHttpResponseHandler fileStepHandler(final Callback callback, final String failText) {
        // Serves as the second step of batch delete and move: a successful HTTP reply maps to
        // onSuccess, and a transport failure maps to onFailed with the caller's text, such as
        // "删除失败" for delete.
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailed(failText);
            }
        };
    }

    /**
     * 解析服务器json
     */
    private List<FileVO> parseFileListJson(JSONObject jsonObject){
        // Returns directories first, then files; on a JSONException the entries parsed so far are
        // returned, so a bad third directory yields a list holding the first two.
        List<FileVO> mFileList = new ArrayList<FileVO>();
        try {

            // Directory entries get fileType "dir" and an id but no uid. creator is read through
            // MyJsonUtils, while the other keys use JSONObject.getString, which throws when a key
            // is absent.
            JSONArray mJsonArray = MyJsonUtils.getJSONArray(jsonObject,"dir");
            for (int i = 0; i < mJsonArray.length(); i++) {
                FileVO mFileVO = new FileVO();
                JSONObject mObject = (JSONObject) mJsonArray.get(i);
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
            mJsonArray = MyJsonUtils.getJSONArray(jsonObject,"file");
            for (int i = 0; i < mJsonArray.length(); i++) {
                FileVO mFileVO = new FileVO();
                JSONObject mObject = (JSONObject) mJsonArray.get(i);
                // File entries get fileType "file" and both id and uid; uid is what download,
                // rename and the batch operations send for files.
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
        }
        return mFileList;
    }
}
