/*
 * Base activity for file detail screens that shows a network-disk file as a series of page images.
 * getFilePage asks the server how many preview pages the file has, builds one thumbnail download
 * URL per page and opens an image pager on them. The personal or group base URL is chosen from
 * panType both for the page-count request and for the image URLs. Subclasses set currentFileId,
 * currentFileUid, panType and, in share mode, shareId before calling getFilePage. Preview files go
 * under a preview folder on external storage, which onDestroy hands to MyFileUtils.dirDelete.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseFileDetailActivity extends NmafFragmentActivity {
	// 下载接口
	protected String downLoadUrl = "download";

	// PAN_TYPE 为人人盘还是群组盘
	protected String panType = "";

	// 页数
	protected int filePageCount = 0;

	protected String currentFileId;
	protected String currentFileUid;
	protected String currentFileCreator;
	protected String currentFileSize;
	protected String currentFileDate;
	protected String currentFileType;
	protected String currentFileName;
	protected boolean[] mFirst;
	protected String shareId;

	protected Dialog dlgLoading = null;

	/**
	 * 获得文件预览存储路径
	 * 
	 * @return
	 */
	protected File getFilePreViewPath() {
		// The folder is created on first use so callers can write into it at once.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/snap_im/file/preview/");
		if (file.exists() == false) {
			file.mkdirs();
		}
		return file;

	}

	/**
	 * 获得文件批量下载存储路径
	 * 
	 * @return
	 */
	protected File getFileDownLoadPath() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/snap_im/file/");
		if (file.exists() == false) {
			file.mkdirs();
		}
		return file;

	}

	@Override
	protected void onDestroy() {
		// Calling getFilePreViewPath here creates the folder first if it is missing, so dirDelete
		// always gets an existing directory before super.onDestroy runs.
		MyFileUtils.dirDelete(this.getFilePreViewPath());
		super.onDestroy();
	}

	protected boolean isShareMode =false;
	/**
	 * 获取文件的预览页数，并以图片浏览的方式打开各页
	 */
	public void getFilePage(String url) {
		if (!CheckNetUtil.isNetworkAvailable()) {
			// 提示错误
			SnapToast.showToast(this,
					getString(R.string.network_error));
			return;
		} else {
			// 设置请求参数
			RequestParams params = new RequestParams();
			// The page-count query is keyed by currentFileId, while the page image URLs below use
			// currentFileUid.
			params.put("id", this.currentFileId);
			if (this.panType.equals(PanUtils.PERSONAL_PAN)) {
				url = UrlConstant.getPanUrl() + url;
			} else {
				url = UrlConstant.getPanGroupUrl() + url;
			}
			// onStart shows the loading dialog, and both onSuccess and onFailure hide it again.
			SnapHttpClient.getDirect(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							showLoading();
							super.onStart();
						}
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							hideLoading();
							String code = MyJsonUtils.getString(response, "code");
							String msg = MyJsonUtils.getString(response, "msg");
							// A code of "0" means success; any other code shows the server's msg
							// instead.
							if (NMafStringUtils.equals(code, "0")) {
								// A missing pages field gives 0, which leaves the list empty and
								// opens the pager with no images.
								BaseFileDetailActivity.this.filePageCount = MyJsonUtils
										.getInt(response, "pages", 0);

								String downLoadUrl = "";
								if (BaseFileDetailActivity.this.panType
										.equals(PanUtils.PERSONAL_PAN)) {
									downLoadUrl = UrlConstant.getPanUrl()
											+ BaseFileDetailActivity.this.downLoadUrl;
								} else {
									downLoadUrl = UrlConstant.getPanGroupUrl()
											+ BaseFileDetailActivity.this.downLoadUrl;
								}

								List<String> imageList = new ArrayList<String>();
								// Example: pages = 3 gives URLs for page=0, 1 and 2, each shaped
								// as base + "download?id=" + uid + "&thumbnail=1&page=" + i, with
								// "&shareId=" added in share mode.
								for (int i = 0; i < BaseFileDetailActivity.this.filePageCount; i++) {
									String imageUrl = downLoadUrl + "?id="
											+ currentFileUid + "&thumbnail=1&"
											+ "page=" + i;
									if (isShareMode) {
										imageUrl = downLoadUrl + "?id="
												+ currentFileUid
												+ "&thumbnail=1&" + "page=" + i +"&shareId=" + shareId;
									}
									imageList.add(imageUrl);
								}
								// The pager always opens at the first page.
								int position = 0;
								String[] urls = imageList
										.toArray(new String[imageList.size()]);
								Intent intent = new Intent(
										BaseFileDetailActivity.this,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", urls);
								intent.putExtra("position", position);
								startActivity(intent);
							} else {
								SnapToast.showToast(
										getActivity(), msg);
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							hideLoading();
							SnapToast
									.showToast(getActivity(),
											"预览失败");
						}
					});
		}
	}

	public interface IPagerDisplay {
		void onDisplay(int position);
	}
}
