/*
 * Declares the rename contract: the presenter takes the disk type, the file and the new name, and
 * the view receives success or failure.
 */
package com.neusoft.snap.onlinedisk.rename;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

public interface RenameContract {
    interface Presenter{
        void renameFile(String onlineDiskType, FileVO file, String newName);
    }

    interface View extends BaseView{
        void renameSuccess();

        void renameFailed(String failedMsg);
    }
}
