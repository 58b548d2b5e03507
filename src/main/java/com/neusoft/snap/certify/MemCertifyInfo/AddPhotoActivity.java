/*
 * Lets the user pick photos one at a time, upload each one, and return the collected list to the
 * caller. The list arrives and leaves under ADD_PHOTO as a serializable ArrayList of ImageVO and
 * is saved across recreation. It is the same list the adapter displays. Choosing a photo goes
 * through SnapSelectImgDialog, which reports the saved file to onPicSave. A successful upload then
 * appends an ImageVO that holds the server image id and the local path. Deleting in the adapter
 * calls back to onImgDele. All three exits return the current list with RESULT_OK.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.ImageVO;

import java.io.File;
import java.util.ArrayList;

public class AddPhotoActivity extends SnapBaseActivity implements CameraUtils.OnPicSave, AddPhotoAdapter.OnImgDele{

    private SnapTitleBar mTitleBar;
    private Button mAddPhotoBtn;
    private RecyclerView mRecyclerView;
    private AddPhotoAdapter mAdapter;
    private SnapSelectImgDialog mSeleImgDialog;

    /**
     * Holds every uploaded image. After initData it is never null, and in memory it is shared with
     * mAdapter.
     */
    private ArrayList<ImageVO> mImageVOList;

    public static final String ADD_PHOTO = "ADD_PHOTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list so photos already uploaded survive recreation of the activity.
        outState.putSerializable(ADD_PHOTO, mImageVOList);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The saved list is used when there is one, else the extra. A missing or empty list gives a
        // fresh list, and the adapter stays empty until the first
        // upload. Otherwise the adapter holds this same list object, so later add and remove calls
        // change what it shows.
        mImageVOList = (ArrayList<ImageVO>) (savedInstanceState != null
                ? savedInstanceState.getSerializable(ADD_PHOTO)
                : getIntent().getSerializableExtra(ADD_PHOTO));
        if (mImageVOList == null || mImageVOList.isEmpty()){
            mImageVOList = new ArrayList<>();
        }else{
            mAdapter.setDataList(mImageVOList);
        }
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.add_photo_title_bar);
        mAddPhotoBtn = (Button) findViewById(R.id.add_photo_btn);
        mRecyclerView = (RecyclerView) findViewById(R.id.add_photo_recycler);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Shows the photos in a three-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new AddPhotoAdapter(this);
        mAdapter.setOnImgDele(this);
        mRecyclerView.setAdapter(mAdapter);

        mSeleImgDialog = new SnapSelectImgDialog();
        // Single selection without cropping. The chosen file path arrives in onPicSave, since this
        // activity is the dialog's listener.
        mSeleImgDialog.setMultiMode(false);
        mSeleImgDialog.setCrop(false);
        mSeleImgDialog.setOnPicSave(this);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left and right title buttons both return the list unchanged with RESULT_OK;
                // neither discards edits.
                Intent intent = new Intent();
                intent.putExtra(ADD_PHOTO, mImageVOList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ADD_PHOTO, mImageVOList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mAddPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second tap adding the same fragment again while the dialog is
                // still attached.
                if(!mSeleImgDialog.isAdded()){
                    mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards camera and gallery results to the dialog, which turns them into the onPicSave
        // callback.
        mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPicSave(final String picPath) {
        // The dialog closes before the network check, so it is dismissed whether or not the upload
        // starts.
        mSeleImgDialog.dismissAllowingStateLoss();
        if(!CheckNetUtil.isNetworkAvailable()){
            SnapToast.showToast(this, getString(R.string.network_error));
        }else {
            MyImageUtils.uploadImage(new File(picPath), new MyImageUtils.UploadImageListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String imgId) {
                    hideLoading();
                    ImageVO imageVO = new ImageVO();
                    imageVO.setImageId(imgId);
                    imageVO.setUrl(picPath);
                    mImageVOList.add(imageVO);
                    // Handing the list over again is needed when it started empty, because
                    // initData never gave that new list to the adapter.
                    mAdapter.setDataList(mImageVOList);
                }

                @Override
                public void onFailure(String msg) {
                    // On failure, loading is hidden, nothing is added and no message is shown.
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onImgDele(int position) {
        // The position comes from the view tag set in onBindViewHolder. Removing the item shifts
        // later photos down by one, and the full refresh re-tags them.
        mImageVOList.remove(position);
        mAdapter.setDataList(mImageVOList);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(ADD_PHOTO, mImageVOList);
        setResult(RESULT_OK, intent);
        // super.onBackPressed finishes the activity after the result is set.
        super.onBackPressed();
    }
}
