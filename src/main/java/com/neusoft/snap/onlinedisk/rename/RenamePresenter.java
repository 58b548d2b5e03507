/*
 * Sends a rename request to OnlineDiskModelImpl and passes the model's answer to the view as
 * renameSuccess, or as renameFailed with the model's message.
 */
package com.neusoft.snap.onlinedisk.rename;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModel;
import com.neusoft.snap.onlinedisk.model.OnlineDiskModelImpl;
import com.neusoft.snap.vo.FileVO;

public class RenamePresenter extends BasePresenter<RenameContract.View> implements RenameContract.Presenter{

    OnlineDiskModel mOnlineDiskModel = new OnlineDiskModelImpl();

    @Override
    public void cancel() {

    }

    @Override
    public void renameFile(String onlineDiskType, FileVO file, String newName) {
        // A reply that arrives after the view detaches is dropped. cancel is empty, so a request
        // already sent keeps running.
        mOnlineDiskModel.renameFile(onlineDiskType, file, newName, new OnlineDiskModel.Callback() {
            @Override
            public void onSuccess() {
                if(isViewAttached()){
                    getView().renameSuccess();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if(isViewAttached()){
                    getView().renameFailed(errMsg);
                }
            }
        });
    }
}
