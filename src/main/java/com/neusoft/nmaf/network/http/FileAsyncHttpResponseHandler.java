package com.neusoft.nmaf.network.http;

import java.io.File;

/**
 * 下载到文件的请求回调：onSuccess(int, Header[], File)，onFailure(int, Header[], Throwable, File)
 */
public abstract class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler
		implements AsyncHttpResponseHandler {

	public FileAsyncHttpResponseHandler(File file, boolean append, boolean renameTargetFileIfExists) {
		super(file, append, renameTargetFileIfExists);
	}
}
