/*
 * Backs a list view of upload tasks. It keeps the caller's list of UploadTaskVO and draws each row
 * with a name, a progress bar, a message and cancel, re-upload and delete actions whose visibility
 * depends on the task's state. addJob, deleteJob and updateJob keep the list in step with outside
 * events. Each action's listener takes the task from the clicked view's tag, updates
 * SnapDBManager, forwards the change to UploadManager and refreshes the rows.
 */
package com.neusoft.snap.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;

import java.util.Iterator;
import java.util.List;

/**
 * 上传任务列表的适配器
 */
public class UploadJobAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is stored as is, so additions and removals made here
     * change the caller's list too.
     */
    private List<UploadTaskVO> uploadTaskList;
    private Context context;

    public UploadJobAdapter(Context context, List<UploadTaskVO> uploadTaskList) {
        this.context = context;
        this.uploadTaskList = uploadTaskList;
    }

    /**
     * Duplicates are found by List.contains, which relies on UploadTaskVO's equals. A null task or
     * one already present leaves the list unchanged and triggers no refresh.
     */
    public void addJob(UploadTaskVO mJob) {
        if (mJob != null && !uploadTaskList.contains(mJob)) {
            uploadTaskList.add(mJob);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes every task with a matching id, not just the first. It goes through the iterator so
     * removal during the walk is allowed. It refreshes even when nothing matched.
     */
    public void deleteJob(String jobId) {
        if (jobId != null) {
            Iterator<UploadTaskVO> iter = uploadTaskList.iterator();
            while (iter.hasNext()) {
                UploadTaskVO job = iter.next();
                if (job.getUploadTaskID().equals(jobId)) {
                    iter.remove();
                }
            }
            this.notifyDataSetChanged();// 刷新
        }

    }

    /**
     * Scans from the end of the list and sets state and progress on each task whose id matches.
     * PROGRESSING refreshes and returns at the first match. FAILED also stores the message,
     * refreshes and keeps scanning. Any other state, for example FINISH with progress 100, changes
     * the objects without calling notifyDataSetChanged, so the rows show it only at the next
     * refresh.
     */
    public void updateJob(int i_uploadState, String i_imgSessionID, int i_uploadProgress,String i_uploadMsg) {
        if (i_imgSessionID != null) {
            for (int i = uploadTaskList.size() - 1; i >= 0; i--) {
                if (i_imgSessionID.equals(uploadTaskList.get(i).getUploadTaskID())) {
                    UploadTaskVO mJob = uploadTaskList.get(i);
                    mJob.setUploadState(i_uploadState);
                    mJob.setUploadProgress(i_uploadProgress);
                    if (UploadConstant.UPLOAD_PROGRESSING == i_uploadState) {
                        this.notifyDataSetChanged();// 刷新
                        return;
                    } else if (UploadConstant.UPLOAD_FAILED == i_uploadState) {
                        mJob.setUploadMsg(i_uploadMsg);
                        this.notifyDataSetChanged();// 刷新
                    }
                }
            }

        }
    }


    @Override
    public int getCount() {
        return uploadTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return uploadTaskList.get(position);
    }

    /**
     * Returns the position as the id, so a task's id shifts when a row above it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when the list offers one and reads its cached ViewHolder from the tag. A
     * new row is inflated only when there is nothing to reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadTaskVO mUploadJob = uploadTaskList.get(position);
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_upload_job, null);
            mViewHolder.fileImg = (ImageView) convertView.findViewById(R.id.iv_fileimage);
            mViewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
            mViewHolder.fileProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_file_upload);
            mViewHolder.fileUploadMsg = (TextView) convertView.findViewById(R.id.tv_upload_msg);
            mViewHolder.fileUploadCancle = (TextView) convertView.findViewById(R.id.tv_upload_cancle);
            mViewHolder.fileReUpload = (TextView) convertView.findViewById(R.id.tv_re_upload);
            mViewHolder.fileDeleteUpload = (TextView) convertView.findViewById(R.id.tv_delete_upload);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }


        // Name, progress and message are set on every bind, even when a view is hidden, so a
        // reused row never keeps another task's values.
        mViewHolder.fileName.setText(mUploadJob.getUploadFileName());
        mViewHolder.fileProgressBar.setProgress(mUploadJob.getUploadProgress());
        mViewHolder.fileUploadMsg.setText(mUploadJob.getUploadMsg());
        // START, FINISH and any other state fall to the last branch, which hides the progress
        // bar and every action so a recycled row shows no state left by the row it last showed.
        if (UploadConstant.UPLOAD_WAITING == mUploadJob.getUploadState()) {
            mViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadMsg.setVisibility(View.INVISIBLE);
            mViewHolder.fileReUpload.setVisibility(View.INVISIBLE);
            mViewHolder.fileUploadCancle.setVisibility(View.VISIBLE);
            mViewHolder.fileDeleteUpload.setVisibility(View.INVISIBLE);
        } else if (UploadConstant.UPLOAD_PROGRESSING == mUploadJob.getUploadState()) {
            mViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadMsg.setVisibility(View.INVISIBLE);
            mViewHolder.fileReUpload.setVisibility(View.INVISIBLE);
            mViewHolder.fileDeleteUpload.setVisibility(View.INVISIBLE);
            mViewHolder.fileUploadCancle.setVisibility(View.VISIBLE);
        } else if (UploadConstant.UPLOAD_PAUSE == mUploadJob.getUploadState()) {
            mViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadMsg.setVisibility(View.INVISIBLE);
            mViewHolder.fileReUpload.setVisibility(View.VISIBLE);
            mViewHolder.fileDeleteUpload.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadCancle.setVisibility(View.INVISIBLE);
        } else if (UploadConstant.UPLOAD_FAILED == mUploadJob.getUploadState()) {
            mViewHolder.fileProgressBar.setVisibility(View.INVISIBLE);
            mViewHolder.fileUploadMsg.setVisibility(View.VISIBLE);
            mViewHolder.fileReUpload.setVisibility(View.VISIBLE);
            mViewHolder.fileDeleteUpload.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadCancle.setVisibility(View.INVISIBLE);
        } else if (UploadConstant.UPLOAD_CANCEL == mUploadJob.getUploadState()) {
            mViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadMsg.setVisibility(View.INVISIBLE);
            mViewHolder.fileReUpload.setVisibility(View.VISIBLE);
            mViewHolder.fileDeleteUpload.setVisibility(View.VISIBLE);
            mViewHolder.fileUploadCancle.setVisibility(View.INVISIBLE);
        } else {
            mViewHolder.fileProgressBar.setVisibility(View.INVISIBLE);
            mViewHolder.fileUploadMsg.setVisibility(View.INVISIBLE);
            mViewHolder.fileReUpload.setVisibility(View.INVISIBLE);
            mViewHolder.fileDeleteUpload.setVisibility(View.INVISIBLE);
            mViewHolder.fileUploadCancle.setVisibility(View.INVISIBLE);
        }

        // One listener object per action serves every row. Each bind retags the views with the
        // current task so a click acts on the task the row now shows.
        mViewHolder.fileUploadCancle.setTag(mUploadJob);
        mViewHolder.fileReUpload.setTag(mUploadJob);
        mViewHolder.fileDeleteUpload.setTag(mUploadJob);
        mViewHolder.fileUploadCancle.setOnClickListener(cancleUploadListener);
        mViewHolder.fileReUpload.setOnClickListener(reUploadListener);
        mViewHolder.fileDeleteUpload.setOnClickListener(deleteUploadListener);
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private final class ViewHolder {
        ImageView fileImg;
        TextView fileName;
        ProgressBar fileProgressBar;
        TextView fileUploadMsg;
        TextView fileUploadCancle;
        TextView fileReUpload;
        TextView fileDeleteUpload;
    }
    /**
     * The in-memory task and the rows change first. The database row is then set to CANCEL with an
     * empty message and progress 0. Last, UploadManager marks its own task and cancels its request
     * if it holds a handle.
     */
    View.OnClickListener cancleUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UploadTaskVO upload = (UploadTaskVO) v.getTag();
            if (upload != null) {
                upload.setUploadState(UploadConstant.UPLOAD_CANCEL);
                upload.setUploadProgress(0);
                UploadJobAdapter.this.notifyDataSetChanged();
                SnapDBManager.getInstance(SnapApplication.getApplication()).updateUploadState(upload.getUploadTaskID(),UploadConstant.UPLOAD_CANCEL,"",0);
                UploadManager.getInstance().cancleUploadJob(upload.getUploadTaskID());
            }
        }
    };

    /**
     * The task leaves UploadManager's queue first, so a pending handler message for it is skipped
     * by uploadFile's contains check. The database row and the adapter entry follow.
     */
    View.OnClickListener deleteUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UploadTaskVO upload = (UploadTaskVO) v.getTag();
            if (upload != null) {
                UploadManager.getInstance().deleteUploadTask(upload.getUploadTaskID());
                SnapDBManager.getInstance(SnapApplication.getApplication()).deleteUploadJob(upload.getUploadTaskID());
                UploadJobAdapter.this.deleteJob(upload.getUploadTaskID());
                UploadJobAdapter.this.notifyDataSetChanged();
            }
        }
    };

    /**
     * Marks the task WAITING here and in the database with progress 0, then asks UploadManager to
     * run it. If another upload is active, the task waits until startNextJob picks it.
     */
    View.OnClickListener reUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UploadTaskVO upload = (UploadTaskVO) v.getTag();
            if (upload != null) {
                upload.setUploadState(UploadConstant.UPLOAD_WAITING);
                SnapDBManager.getInstance(SnapApplication.getApplication()).updateUploadState(upload.getUploadTaskID(),UploadConstant.UPLOAD_WAITING,"",0);
                UploadManager.getInstance().startUploadJob(upload.getUploadTaskID());
                UploadJobAdapter.this.notifyDataSetChanged();
            }
        }
    };
}
