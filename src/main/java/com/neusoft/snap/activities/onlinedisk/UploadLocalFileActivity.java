/*
 * Lets the user browse external storage one folder at a time and pick a single local file,
 * returning its path to whoever started the chain. Each folder level is a new instance of this
 * activity started for result. Tapping a file sets RESULT_OK with its path and finishes, and each
 * parent level passes that result upward in onActivityResult, so the whole stack of folder screens
 * closes back to the first caller. onCreate reads the folder path and title from the intent
 * extras, then getFileList lists, filters and sorts that folder into the list view.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.LocalFileAdapter;
import com.neusoft.snap.utils.ChineseToPinyin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UploadLocalFileActivity extends NmafFragmentActivity{
	private ImageView imBack;
	private TextView tvTitle;
	private ListView listView;
	private LinearLayout progressLayout;
	private TextView tvProgress;
	private RequestParams params;
	// 网盘上传接口
	private String uploadFileUrl = "simpleupload";
	private String pathId;
	String filePath;
	String fileName;
	String parrentFileName;
	File path = Environment.getExternalStorageDirectory();
	boolean isRoot = true;
	// 记录当前打开文件夹下选择的文件
	private ArrayList<String> currentSelectedFilePathList = new ArrayList<String>();
	private LocalFileAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_local_file);
		PanUtils.addToActivityStacks(this);
		filePath = getIntent().getStringExtra(PanUtils.FILE_PATH);
		fileName = getIntent().getStringExtra(PanUtils.FILE_NAME);
		parrentFileName = getIntent().getStringExtra(PanUtils.PARRENT_FILE_NAME);
		isRoot = getIntent().getBooleanExtra(PanUtils.IS_ROOT, true);
		// The field is replaced by the extra, which is null when the caller did not supply it;
		// this class only forwards it to child levels.
		currentSelectedFilePathList = getIntent().getStringArrayListExtra(PanUtils.SELECTED_FILE_PATH_IDS);

		initViews();
		// 获取本地文件列表
        File file = new File(filePath);
		getFileList(file);
	}
	private void initViews(){
		listView = (ListView) findViewById(R.id.list_local_file);
		progressLayout = (LinearLayout) findViewById(R.id.upload_progress_layout);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(fileName);
		imBack = (ImageView) findViewById(R.id.left_image);

		imBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadLocalFileActivity.this.finish();
			}
		});
	}
	/**
	 * Returns true as soon as any suffix matches, so an empty array returns false; for example,
	 * "a.txt" with {".doc", ".txt"} returns true on the second entry.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}
	// 将本地文件,添加到列表
	public void getFileList(final File file) {
		// Final so the click listener can read it, and it holds the same order the adapter shows,
		// which lets a click position pick the tapped file.
		final ArrayList<File> fileList = new ArrayList<File>();
		// listFiles returns null when the path is not a readable directory; the list then stays
		// empty and an empty adapter is set.
		File[] files = file.listFiles();
		//对文件夹中的文件进行排序，对文件夹中的文件做单独的处理
		ArrayList<File> fileListTemp = new ArrayList<File>();
		if (files != null && files.length > 0) {
			for (File mFile : files) {
				String fileName = mFile.getName();
				// Names such as ".nomedia" are dropped here, before sorting.
				if (!fileName.startsWith(".")) { // 排除隐藏文件
					fileListTemp.add(mFile);
				}
			}
		}
		sortFileList(fileListTemp);
		fileList.addAll(fileListTemp);

		adapter = new LocalFileAdapter(this, fileList, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = fileList.get(position);
				// A file ends the browsing: its path goes back to the opener, which is either the
				// first caller or the parent folder level.
				if (file.isFile()) {
					Intent intent = new Intent();
					intent.putExtra(PanUtils.FILE_PATH, file.getPath());
					UploadLocalFileActivity.this.setResult(RESULT_OK, intent);
					UploadLocalFileActivity.this.finish();
				} else {
					// 如果为文件夹则继续递归
					Intent intent = new Intent();
					intent.setClass(UploadLocalFileActivity.this.getActivity(), UploadLocalFileActivity.class);
					intent.putExtra(PanUtils.FILE_PATH, file.getPath());
					intent.putExtra(PanUtils.FILE_NAME, file.getName());
					// Refers to the activity field, this folder's title, because the loop variable
					// of the same name is not in scope here.
					intent.putExtra(PanUtils.PARRENT_FILE_NAME, fileName); // 父文件名
					intent.putExtra(PanUtils.IS_ROOT, false); // 是非根文件
					intent.putStringArrayListExtra(PanUtils.SELECTED_FILE_PATH_IDS, currentSelectedFilePathList);
					// Request code 1 is the only one onActivityResult passes upward.
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed upward; a child closed with back returns RESULT_CANCELED, which
		// leaves this level open so the user can keep browsing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					String filePath = data.getStringExtra(PanUtils.FILE_PATH);
					Intent intent = new Intent();
					intent.putExtra(PanUtils.FILE_PATH, filePath);
					setResult(RESULT_OK, intent);
					UploadLocalFileActivity.this.finish();
				}
				break;
			default:
				;
			}
		}
	}

	public void sortFileList(List<File> fileList){
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Directories sort before files. Items of the same kind compare only the
				// upper-cased first letter of the name's pinyin, so "apple" and "Axe" tie, and the
				// stable Collections.sort keeps their listFiles order.
				if(lhs.isDirectory() && rhs.isFile()){
					return -1;
				}else if(lhs.isFile() && rhs.isDirectory()){
					return 1;
				}else{
					String lsort = ChineseToPinyin.getPingYin(lhs
							.getName()).substring(0, 1).toUpperCase();
					String rsort = ChineseToPinyin.getPingYin(rhs
							.getName()).substring(0, 1).toUpperCase();
					return lsort.compareTo(rsort);
				}
			}
		});
	}
}
