/*
 * Saves a download into a file and sends every callback message to the main thread, so onSuccess
 * and onFailure receive the File there, whichever thread started the request.
 */
package com.neusoft.nmaf.network.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * 下载到文件的请求回调：onSuccess(int, Header[], File)，onFailure(int, Header[], Throwable, File)；
 * 各回调都在主线程上执行
 */
public abstract class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler
		implements AsyncHttpResponseHandler {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FileAsyncHttpResponseHandler(File file, boolean append, boolean renameTargetFileIfExists) {
		super(file, append, renameTargetFileIfExists);
	}

	/** 回调消息一律交给主线程处理 */
	@Override
	protected void sendMessage(final Message msg) {
		// Posting instead of handling in place makes each message run on the main thread in the
		// order it was sent.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handleMessage(msg);
			}
		});
	}
}
