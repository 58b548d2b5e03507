/*
 * Keeps the state of one file-upload task: where it goes, the request parameters as JSON, the
 * local file, and progress counters. A task is built in one of two ways. The seven-argument
 * constructor starts a new task with a fresh random ID, state 6 and zeroed counters. The
 * fourteen-argument constructor rebuilds a task from stored values, including the database id.
 * Identity rests only on uploadTaskID: equals and hashCode both read it, so a new task and its
 * restored copy match when their IDs agree. The request handle is set only through its setter,
 * never by a constructor.
 */
package com.neusoft.snap.upload;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.MyJsonUtils;

import java.io.Serializable;
import java.util.UUID;

/**
 * 网络上传文件任务类
 *
 */
public class UploadTaskVO implements Serializable {
	private static final long serialVersionUID = -7995717179024306707L;

	/** 数据库ID */
	private Long id;
	/** 上传任务ID */
	private String uploadTaskID;
	/** 上传目标ID */
	private String uploadTargetID;
	/** 上传目标类型 */
	private String uploadTargetType;
	/** 上传URL地址 */
	private String uploadUrl;
	/** 上传文件名 */
	private String uploadFileName;
	/** 上传附加参数JSON */
	private String uploadParams;
	/** 上传状态 */
	private int uploadState;
	/** 上传文件路径 */
	private String uploadFileUrl;
	/** 上传文件大小 */
	private long uploadFileLength;
	/** 上传进度百分比 */
	private int uploadProgress;
	/** 当前位置 */
	private long uploadCurrentPos;
	/** 上传日志 */
	private String uploadMsg;
	/**
	 * Neither constructor sets this, so a restored task holds null here until setRequestHandle is
	 * called.
	 */
	private RequestHandle requestHandle;
	/** 用于区分某一用户群的文件 */
	private String uploadPathID;
 
	public UploadTaskVO(String targetID, String targetType, String url,
			RequestParams params, String localPath, String fileName,String pathID) {
		// Each new task gets its own random ID, so two tasks built from identical arguments are
		// still unequal under equals.
		this.uploadTaskID = UUID.randomUUID().toString();
		this.uploadTargetID = targetID;
		this.uploadTargetType = targetType;
		this.uploadUrl = url;
		// The parameters are kept as a JSON string, which is the form the restoring constructor
		// takes back in unchanged.
		this.uploadParams = MyJsonUtils.toJsonStr(params);
		// 新建任务的初始状态
		this.uploadState = 6;
		this.uploadFileUrl = localPath;
		this.uploadFileLength = 0;
		this.uploadProgress = 0;
		this.uploadFileName = fileName;
		this.uploadCurrentPos = 0;
		this.uploadMsg = "";
		this.uploadPathID = pathID;
	}

	/**
	 * Parameter order differs from field order: uploadPathID comes fourth, before
	 * uploadTargetType, so callers must pass the path ID in that slot.
	 */
	public UploadTaskVO(Long id, String uploadTaskID, String uploadTargetID,String uploadPathID,String uploadTargetType,
			String uploadUrl, String uploadFileName, String uploadParams,
			int uploadState, String uploadFileUrl, long uploadFileLength,
			int uploadProgress, long uploadCurrentPos, String uploadMsg) {
		super();
		this.id = id;
		this.uploadTaskID = uploadTaskID;
		this.uploadTargetID = uploadTargetID;
		this.uploadPathID = uploadPathID;
		this.uploadTargetType = uploadTargetType;
		this.uploadUrl = uploadUrl;
		this.uploadFileName = uploadFileName;
		this.uploadParams = uploadParams;
		this.uploadState = uploadState;
		this.uploadFileUrl = uploadFileUrl;
		this.uploadFileLength = uploadFileLength;
		this.uploadProgress = uploadProgress;
		this.uploadCurrentPos = uploadCurrentPos;
		this.uploadMsg = uploadMsg;
	}

    /**
     * Every field keeps its default (null or 0), so uploadTaskID is null and equals on this object
     * throws NullPointerException until setUploadTaskID is called.
     */
    public UploadTaskVO() {
    }

    @Override
    public boolean equals(Object o) {
	// Two tasks are equal when their task IDs are equal; all other fields, such as progress or
	// state, are ignored.
	boolean flag = false;
	if (o instanceof UploadTaskVO) {
	    UploadTaskVO t = (UploadTaskVO) o;
	    flag = getUploadTaskID().equals(t.getUploadTaskID());
	} else {
	    // Any other type, and null, fall to Object.equals, which compares identity and so returns
	    // false here.
	    flag = super.equals(o);
	}
	return flag;
    }

    @Override
    public int hashCode() {
	String taskID = getUploadTaskID();
	// A null ID hashes to 0, and a non-null ID uses the string's hash, keeping the hash consistent
	// with equals.
	return taskID == null ? 0 : taskID.hashCode();
    }

	public String getUploadTaskID() {
		return uploadTaskID;
	}

	/**
	 * Changing the ID changes both equals and hashCode, so a task already stored in a hash-based
	 * collection would no longer be found under its new hash.
	 */
	public void setUploadTaskID(String taskID) {
		this.uploadTaskID = taskID;
	}

	public String getUploadTargetID() {
		return uploadTargetID;
	}

	public void setUploadTargetID(String targetID) {
		this.uploadTargetID = targetID;
	}

	public String getUploadTargetType() {
		return uploadTargetType;
	}

	public void setUploadTargetType(String uploadTargetType) {
		this.uploadTargetType = uploadTargetType;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String url) {
		this.uploadUrl = url;
	}

	public String getUploadParams() {
		return uploadParams;
	}

	public void setUploadParams(String params) {
		this.uploadParams = params;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int state) {
		this.uploadState = state;
	}

	public String getUploadFileUrl() {
		return uploadFileUrl;
	}

	public void setUploadFileUrl(String url) {
		this.uploadFileUrl = url;
	}

	public long getUploadFileLength() {
		return uploadFileLength;
	}

	public void setUploadFileLength(long fileLength) {
		this.uploadFileLength = fileLength;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int progress) {
		this.uploadProgress = progress;
	}

	public long getUploadCurrentPos() {
		return uploadCurrentPos;
	}

	public void setUploadCurrentPos(long currentPos) {
		this.uploadCurrentPos = currentPos;
	}

	public String getUploadFileName() {
		return uploadFileName;
	}

	public void setUploadFileName(String fileName) {
		this.uploadFileName = fileName;
	}

	public String getUploadMsg() {
		return uploadMsg;
	}

	public void setUploadMsg(String msg) {
		this.uploadMsg = msg;
	}

	public RequestHandle getRequestHandle() {
		return requestHandle;
	}

	public void setRequestHandle(RequestHandle requestHandle) {
		this.requestHandle = requestHandle;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the uploadPathID
	 */
	public String getUploadPathID() {
		return uploadPathID;
	}

	/**
	 * @param uploadPathID the uploadPathID to set
	 */
	public void setUploadPathID(String uploadPathID) {
		this.uploadPathID = uploadPathID;
	}
	
	

}
