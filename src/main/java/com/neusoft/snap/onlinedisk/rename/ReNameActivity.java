/*
 * Renames an online-disk file or folder. actionStartActivity passes the FileVO and the disk type
 * as intent extras. onCreate binds the views, attaches listeners, then reads the extras and fills
 * the name field. A file's name is shown without its type suffix, and the suffix is added back
 * when the user confirms. The confirmed name goes to RenamePresenter, which calls renameSuccess to
 * close the screen or renameFailed to show the message.
 */
package com.neusoft.snap.onlinedisk.rename;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.FileVO;

public class ReNameActivity extends SnapBaseMvpActivity<RenameContract.View, RenamePresenter> implements RenameContract.View {
    //网盘类型
    private String mOnlineDiskType;
    //文件类型
    private String mFileType;
    //文件
    private FileVO mFile;
    //文件的后缀,用于从文件名中去除后缀
    private String mFilePostFix;

    private EditText mNameEdt;

    private Button mClearBtn;

    private SnapTitleBar mTitleBar;
    //确认重命名的对话框
    private SnapConfirmDialog mConfirmDlg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_disk_rename_create_act);

        // initView must run first, because initListener and initData both use the views it finds.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These are the extras written by actionStartActivity.
        mOnlineDiskType = getIntent().getStringExtra("onlineDiskType");
        mFile = (FileVO) getIntent().getSerializableExtra("file");

        // With no file in the intent, the field stays empty and mFileType stays null, so no suffix
        // is added on confirm.
        if(mFile != null){
            mFileType = mFile.getFileType();
            //直接设置了文件名
            if(TextUtils.equals("dir", mFileType)){
                // Folders show their full name, and no suffix is cut off or added back.
                mNameEdt.setHint(R.string.input_folder_name);
                mNameEdt.setText(mFile.getName());
            } else if(TextUtils.equals("file", mFileType)){
                mNameEdt.setHint(R.string.input_file_name);

                // The suffix is "." plus the type, or empty when the name does not end with it.
                // For example, "report.pdf" with type "pdf" gives
                // ".pdf", and the field shows "report". The cut removes as many trailing
                // characters as the suffix has.
                mFilePostFix = "." + mFile.getType();

                //去除后缀
                try {
                    // If the name does not end with the suffix, the suffix becomes empty. For
                    // example, "notes" with type "txt" shows "notes", and nothing is appended
                    // later.
                    if (!mFile.getName().endsWith(mFilePostFix)) {
                        mFilePostFix = "";
                    }
                    String fileNameNotCotainPostFix = mFile.getName().substring(0, mFile.getName().length() - mFilePostFix.length());
                    mNameEdt.setText(fileNameNotCotainPostFix);
                } catch (Exception e){
                    // On any exception while cutting the suffix, the field shows the full name
                    // instead.
                    e.printStackTrace();
                    mNameEdt.setText(mFile.getName());
                }
            }
        }

    }

    @Override
    public void initView() {
        mNameEdt = (EditText) findViewById(R.id.online_disk_name_edt);
        mClearBtn = (Button) findViewById(R.id.online_disk_name_clear_btn);
        mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);

    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left title button closes the screen without renaming.
                ReNameActivity.this.finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = mNameEdt.getText().toString();
                // TextUtils.isEmpty only checks for null or zero length, so a name of only spaces
                // still reaches the confirm dialog.
                if(TextUtils.isEmpty(newName)){
                    SnapToast.showToast(getActivity(), "\u8bf7\u8f93\u5165\u540d\u79f0");
                } else {
                    showConfimDialog();
                }

            }
        });

        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNameEdt.setText("");
            }
        });
    }

    private void showConfimDialog(){
        // A new dialog is made each time the button is pressed, and it replaces the field.
        mConfirmDlg = new SnapConfirmDialog(getActivity());
        mConfirmDlg.setContent(getString(R.string.confirm_rename_file));
        mConfirmDlg.setTitle(R.string.confirm_tip);
        mConfirmDlg.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDlg.dismiss();
                // The text is read again when OK is pressed; a file gets its hidden suffix back.
                String newName = mNameEdt.getText().toString();
                if (TextUtils.equals("file", mFileType)) {
                    newName += mFilePostFix;
                }
                mPresenter.renameFile(mOnlineDiskType, mFile, newName);
            }
        });
        mConfirmDlg.show();
    }

    @Override
    public RenamePresenter initPresenter() {
        return new RenamePresenter();
    }

    /**
     * 伴生方法
     * @param context
     * @param file
     * @param onlineDiskType
     */
    public static void actionStartActivity(Context context, FileVO file, String onlineDiskType){
        // If the context or the file is null, no screen is started.
        if(context != null && file != null){
            Intent intent = new Intent(context, ReNameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("file", file);
            intent.putExtras(bundle);
            intent.putExtra("onlineDiskType", onlineDiskType);
            context.startActivity(intent);
        }
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        // Pull to refresh shows nothing here, and hideLoading below does nothing.
        if(!pullToRefresh){
            showLoading();
        }
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {

    }

    @Override
    public void renameSuccess() {
        // On success the screen closes.
        finish();
    }

    @Override
    public void renameFailed(String failedMsg) {
        SnapToast.showToast(getActivity(), failedMsg);
    }
}
