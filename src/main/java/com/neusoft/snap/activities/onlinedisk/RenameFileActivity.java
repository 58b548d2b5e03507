/*
 * Lets the user rename one online-disk entry, either a folder or a file, received as a FileVO in
 * the launching intent, and sends the new name to the server. onCreate reads the entry and the
 * disk type, then initView fills the edit box and wires the buttons. The finish button, text edits
 * and a successful reply each post a message to mHandler, which shows the confirmation dialog,
 * reveals the finish button or closes the screen. The dialog's OK button builds the request from
 * the current text and calls either the personal or the group disk client, chosen by panType.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.FileVO;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RenameFileActivity extends NmafFragmentActivity {

    private EditText et;
    private TextView tvTitle;
    private TextView goBack;
    private Button buttonClear;
    private TextView finishBtn;
    private String fileType;
    /**
     * Relative endpoint names handed to SnapHttpClient: the first renames files, the second
     * renames folders.
     */
    private String renameUrl = "rename";
    private String renameDirUrl = "renamedir";
    private SnapConfirmDialog confirmDialog;
    private FileVO mFileVO;
    private String panType;
    /**
     * Holds "." plus the file's type only when the current name really ends with it, otherwise
     * stays empty; it is kept out of the edit box and appended again when the request is built.
     */
    private String filePostFix = ""; // 后缀名
    /** 确认重命名 */
    private final static int MSG_CONFIRM_RENAME = 0;
    /** 重命名成功 */
    private final static int MSG_RENAME_SUCCESS = 1;
    /** 文本框文本发生改变 */
    private static final int MSG_TEXT_CHANGED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);
        mFileVO = (FileVO) getIntent().getSerializableExtra("fileVO");
        // fileType and panType are read once here and later decide both the prefill in initView
        // and which endpoint and client the dialog uses.
        fileType = mFileVO.getFileType();
        panType = getIntent().getStringExtra(PanUtils.PAN_TYPE);
        initView();
    }

    public void initView() {
        tvTitle = (TextView) findViewById(R.id.edit_info_title);
        tvTitle.setText(getString(R.string.rename_file));
        goBack = (TextView) findViewById(R.id.goBack);
        et = (EditText) findViewById(R.id.foldername);
        String fileName = mFileVO.getName();
        // Only "dir" and "file" are handled; any other fileType leaves the box without prefilled
        // text and without a hint set here.
        if (fileType.equals("dir")) {
            et.setHint(R.string.input_folder_name);
            et.setText(fileName);
        } else if (fileType.equals("file")) {
            et.setHint(R.string.input_file_name);
            filePostFix = "." + mFileVO.getType();
            if (fileName != null) {
                // Cuts the suffix off when the name ends with it, else the suffix is empty; e.g.
                // "report.pdf" with type "pdf" gives suffix ".pdf" (4) and substring(0, 6) =
                // "report".
                if (!fileName.endsWith(filePostFix)) {
                    filePostFix = "";
                }
                String fileNameNotCotainPostFix = fileName.substring(0, fileName.length()
                        - filePostFix.length());
                et.setText(fileNameNotCotainPostFix);
            }

        }
        // Added after the prefill so the initial setText does not reveal the finish button; any
        // later edit does, including clearing the box with buttonClear.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mHandler.sendEmptyMessage(MSG_TEXT_CHANGED);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        finishBtn = (TextView) findViewById(R.id.finishbtn);
        buttonClear = (Button) findViewById(R.id.button_clear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString();
                // Only an empty string is rejected; a name made only of spaces passes and is sent
                // as typed.
                if (null != text && !text.isEmpty()) {
                    mHandler.sendEmptyMessage(MSG_CONFIRM_RENAME);
                } else {
                    SnapToast.showToast(RenameFileActivity.this, "请输入名称");
                }
            }
        });

    }

    /**
     * Creates a new dialog on each call and keeps it in confirmDialog so the OK listener can
     * dismiss it before the request starts.
     */
    private void showConfimDialog(String confirm, boolean save) {
        confirmDialog = new SnapConfirmDialog(this);
        confirmDialog.setContent(confirm);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Parameters are built when OK is pressed, so they use the edit box text at that
                // moment, not at the time the finish button was tapped.
                RequestParams param = new RequestParams();
                String url = "";
                // Folders are sent by getId as pathId and files by getUid as id; if panType
                // matches neither constant, no request is made and the dialog simply closes.
                if (panType.equals(PanUtils.PERSONAL_PAN)) {
                    if (fileType.equals("dir")) {
                        String newName = et.getText().toString();
                        url = renameDirUrl;
                        param.put("pathId", mFileVO.getId());
                        // The name is URL-encoded with the platform default charset before it is
                        // put into the parameters.
                        param.put("dirName", URLEncoder.encode(newName));
                    } else if (fileType.equals("file")) {
                        String newName = et.getText().toString(); // 名称
                        // For example "draft" with suffix ".pdf" is sent as "draft.pdf"; with an
                        // empty suffix the typed name is sent unchanged.
                        newName += filePostFix;// 加上后缀名
                        url = renameUrl;
                        param.put("id", mFileVO.getUid());
                        param.put("filename", URLEncoder.encode(newName));
                    }
                    SnapHttpClient.getPan(url, param, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            // An errcode of "0" counts as success; any other value shows the
                            // server's errmsg to the user and the screen stays open for another
                            // try.
                            String code = MyJsonUtils.getString(response, "errcode");
                            String msg = MyJsonUtils.getString(response, "errmsg");
                            if (code.equals("0")) {
                                mHandler.sendEmptyMessage(MSG_RENAME_SUCCESS);
                            } else {
                                SnapToast.showToast(getActivity(), msg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // Reached on a transport or parsing failure, as opposed to an error
                            // code in a valid reply; only a generic toast is shown.
                            SnapToast.showToast(RenameFileActivity.this, "操作失败");
                        }
                    });
                } else if (panType.equals(PanUtils.GROUP_PAN)) {
                    if (fileType.equals("dir")) {
                        String newName = et.getText().toString();
                        url = renameDirUrl;
                        param.put("pathId", mFileVO.getId());
                        param.put("dirName", URLEncoder.encode(newName));
                    } else if (fileType.equals("file")) {
                        String newName = et.getText().toString(); // 名称
                        newName += filePostFix;// 加上后缀名
                        url = renameUrl;
                        param.put("id", mFileVO.getUid());
                        param.put("filename", URLEncoder.encode(newName));
                    }
                    // Same request as the personal branch, but sent through the group disk client.
                    SnapHttpClient.getPanGroup(url, param, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String code = MyJsonUtils.getString(response, "errcode");

                            String msg = MyJsonUtils.getString(response, "errmsg");
                            if (code.equals("0")) {
                                mHandler.sendEmptyMessage(MSG_RENAME_SUCCESS);
                            } else {
                                SnapToast.showToast(getActivity(), msg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            SnapToast.showToast(RenameFileActivity.this, "操作失败");
                        }
                    });
                }
            }
        });
        confirmDialog.show();

    }

    
	/**
	 * Created with the default Handler constructor, so it runs on the thread that builds the
	 * activity, which lets the network callbacks touch views through messages.
	 */
	Handler mHandler = new MyHandler(this);
	
	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a closed screen
	 * alive; once the activity is collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<RenameFileActivity> instance;

		public MyHandler(RenameFileActivity activity) {
			instance = new WeakReference<RenameFileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RenameFileActivity ins = instance.get();
			if (ins != null) {
				switch (msg.what) {
				case MSG_RENAME_SUCCESS:
					// Notifies listeners through PanUtils before closing, so the list that
					// launched this screen can refresh with the new name.
					PanUtils.sendRenameFileSuccessMsg();
					ins.finish();
					break;
				case MSG_TEXT_CHANGED:
					// The finish button is only ever made visible here; nothing in this class
					// hides it again.
					ins.finishBtn.setVisibility(View.VISIBLE);
					break;
				case MSG_CONFIRM_RENAME:
					ins.showConfimDialog(ins.getString(R.string.confirm_rename_file), true);
					break;
				default:
					break;
				}
			}
		}
	}
	
}
