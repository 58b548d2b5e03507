/*
 * Shows the images exchanged with one group or one contact, grouped into one block per calendar
 * day with the newest day first. onCreate reads the conversation target from the launching intent,
 * builds the views and starts the first fetch, and pull-to-refresh repeats that fetch. getAllImage
 * requests the image list, turns each JSON entry into an ImageVO, sorts the list by day and hands
 * it to initData, which groups it and installs a fresh GroupImageAdapter. A boolean flag carried
 * along this path separates the first load, which shows a loading dialog, from a refresh, which
 * must close the pull header when it ends.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.GroupImageAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupImageActivity extends NmafFragmentActivity {

    /**
     * Replaced by a new adapter on every successful load, so it only ever holds the groups from
     * the latest response.
     */
    private GroupImageAdapter mListViewAdapter;
    private PullToRefreshListViewGai mListView;
    /**
     * Created in initView. The request callbacks show it on the first load and dismiss it when any
     * request finishes.
     */
    private Dialog dlgLoading = null;
    /**
     * Set to the activity in initView and used for toasts and intents, so it is null until
     * initView has run.
     */
    private Context mContext;
    /**
     * Extras from the launching intent. A type of "group" selects the group endpoint and title
     * with groupId as the contact; any other value selects the single-contact endpoint and title
     * with targetUserId.
     */
    private String targetUserId;
    private String groupId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk);
        Intent intent = getIntent();
        targetUserId = intent.getStringExtra("targetUserId");
        groupId = intent.getStringExtra("groupId");
        type = intent.getStringExtra("type");
        // initView must run before getAllImage, because the request callbacks use mContext,
        // dlgLoading and mListView, which it assigns.
        initView();
        initListeners();

        // true marks the first load: the loading dialog is shown and the pull header is left
        // alone.
        getAllImage(true);
    }

    /**
     * Groups the sorted images by the first ten characters of their date, which is the whole day
     * for the yyyy-MM-dd date set in getAllImage. Each key is a one-entry map, and maps compare by
     * content, so two images of the same day find the same key. For example, three images where
     * the first two share a day and the third is a day older give two inner lists, of sizes two
     * and one.
     */
    private void initData(List<ImageVO> mImageVOs, boolean flag) {
        ArrayList<ArrayList<ImageVO>> mArrayList = new ArrayList<>();
        // LinkedHashMap keeps the order in which days first appear, and the input is sorted newest
        // day first, so the blocks come out newest first too.
        Map<Map<String, Object>, ArrayList<ImageVO>> imageMap = new LinkedHashMap<>();
        for (ImageVO imageVO : mImageVOs) {
            Map<String, Object> dateMap = new HashMap<>();
            // substring throws if date is shorter than ten characters.
            String uploadTime = imageVO.getDate().substring(0, 10);
            dateMap.put("uploadTime", uploadTime);
            if (imageMap.containsKey(dateMap)) {
                imageMap.get(dateMap).add(imageVO);
            } else {
                ArrayList<ImageVO> mArrayListForEveryGridView = new ArrayList<>();
                mArrayListForEveryGridView.add(imageVO);
                imageMap.put(dateMap, mArrayListForEveryGridView);
            }
        }

        for (Map<String, Object> key : imageMap.keySet()) {
            mArrayList.add(imageMap.get(key));
        }

        // Both branches build a new adapter and attach it; the refresh branch also calls
        // notifyDataSetChanged on it.
        if (flag) {
            //首次加载
            mListViewAdapter = new GroupImageAdapter(mArrayList, GroupImageActivity.this);
            mListView.setAdapter(mListViewAdapter);
        } else {
            mListViewAdapter = new GroupImageAdapter(mArrayList, GroupImageActivity.this);
            mListView.setAdapter(mListViewAdapter);
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        findViewById(R.id.search_layout).setVisibility(View.GONE);
        findViewById(R.id.group_layout).setBackgroundColor(getResources().getColor(R.color.pan_group_image_gridview));
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        if (type.equals("group")) {
            titleBar.setTitle(getResources().getString(R.string.share_group_image));
        } else {
            titleBar.setTitle(getResources().getString(R.string.share_image));
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        // This listener would open the upload dialog, but the right layout is hidden straight
        // after, so the dialog cannot be opened from it while it stays hidden.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        titleBar.hideRightLayout();
        mContext = this;
        // Built here, before any request is made, because onStart and onFinish call it without a
        // null check.
        dlgLoading = new SnapLoadingDialog(this);
        mListView = (PullToRefreshListViewGai) findViewById(R.id.mListView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout operateLayout = (LinearLayout) findViewById(R.id.operate);
        operateLayout.setVisibility(View.GONE);
    }

    private void initListeners() {
        // A refresh reloads with flag false, so the loading dialog stays hidden and
        // onRefreshComplete closes the header when the request ends.
        mListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllImage(false);
            }
        });

    }

    private void doGoBack() {
        finish();
    }

    /**
     * Shows a two-row dialog. The file row closes it and opens UploadLocalFileActivity with pathId
     * "0"; the picture row only closes it.
     */
    private void showDialog() {
        final Dialog mDialog = new Dialog(this, R.style.TipDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pan_upload);
        RelativeLayout rl_pic = (RelativeLayout) mDialog.findViewById(R.id.pan_upload_pic);
        RelativeLayout rl_file = (RelativeLayout) mDialog.findViewById(R.id.pan_upload_file);
        rl_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent();
                // With CLEAR_TOP, if the upload activity is already in the task, the activities
                // above it are cleared and it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pathId", "0");
                intent.setClass(mContext, UploadLocalFileActivity.class);
                startActivity(intent);
            }
        });
        rl_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 批量下载图片
     */
    private void getAllImage(final boolean flag) {
        // Without a network no request is sent and onFinish never runs, so a refresh has to close
        // its header here.
        if (!CheckNetUtil.isNetworkAvailable()) {
            if (!flag) {
                mListView.onRefreshComplete();
            }
            Toast.makeText(mContext, getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            String url;
            if (type.equals("group")) {
                url = UrlConstant.getImUrl() + "mobile/record/group/images";
                params.put("contact", groupId);
                // The cursor value "now" is the same for both kinds of conversation; only the
                // endpoint and the contact differ.
                params.put("cursor", "now");
            } else {
                url = UrlConstant.getImUrl() + "mobile/record/single/images";
                params.put("contact", targetUserId);
                params.put("cursor", "now");
            }
            SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Only the first load shows the blocking dialog; a refresh uses the pull
                    // header as its indicator.
                    if (flag) {
                        dlgLoading.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode,
                                      JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        String code = response.getString("code");
                        // msg is read before code is checked, so a response without msg lands in
                        // the catch block even when code is "0".
                        String msg = response.getString("msg");
                        // Any code other than "0" shows the server's msg and leaves the current
                        // list unchanged.
                        if ("0".equals(code)) {  //批量下载图片成功
                            JSONArray imageArray = MyJsonUtils.getJSONArray(response,
                                    "result");
                            ArrayList<ImageVO> mImageVOs = new ArrayList<ImageVO>();
                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject imageObject = imageArray.getJSONObject(i);
                                ImageVO imageVO = new ImageVO();
                                imageVO.setId(MyJsonUtils.getString(imageObject,
                                        "id"));
                                imageVO.setName(MyJsonUtils.getString(imageObject,
                                        "name"));
                                imageVO.setFrom(MyJsonUtils.getString(imageObject,
                                        "from"));
                                imageVO.setImageWidth(MyJsonUtils.getString(imageObject,
                                        "imageWidth"));
                                imageVO.setImageHeight(MyJsonUtils.getString(imageObject,
                                        "imageHeight"));
                                imageVO.setMthumbnailHeight(MyJsonUtils.getString(imageObject,
                                        "mthumbnailHeight"));
                                imageVO.setMthumbnailWidth(MyJsonUtils.getString(imageObject,
                                        "mthumbnailWidth"));
                                imageVO.setTime(MyJsonUtils.getLong(imageObject,
                                        "time"));
                                // The day string is derived from time here, and initData and
                                // compareTo both depend on it.
                                imageVO.setDate((CommonUtils.long2DateStringByFormat(imageVO.getTime(),
                                        "yyyy-MM-dd")));
                                mImageVOs.add(imageVO);
                            }
                            // Sorts newest day first through ImageVO.compareTo. Collections.sort
                            // is stable, so images from the same day keep the order the server
                            // sent.
                            Collections.sort(mImageVOs);

                            initData(mImageVOs, flag);
                        } else {
                            Toast.makeText(mContext, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parsing error only prints the stack trace, so the list keeps its
                        // previous contents and no message is shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Covers network and HTTP errors. onFinish still runs afterwards.
                    Toast.makeText(mContext, "获取失败",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the dialog is dismissed and
                    // a refresh header closed in every case; dismissing a dialog that was never
                    // shown does nothing.
                    dlgLoading.dismiss();
                    if (!flag) {
                        mListView.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Turns the "file" array of a response into FileVO items, each with its file type set to
     * "file". Every key is read with getString, so a missing key throws; the exception is caught
     * and the items built before it are returned. If the "file" array itself is missing, the list
     * comes back empty.
     */
    public ArrayList<FileVO> parseJson(JSONObject obj) {
        ArrayList<FileVO> mFileVOs = new ArrayList<FileVO>();
        try {
            JSONArray mJsonArray = obj.getJSONArray("file");
            for (int i = 0; i < mJsonArray.length(); i++) {
                FileVO mFileVO = new FileVO();
                JSONObject mObject = (JSONObject) mJsonArray.get(i);
                mFileVO.setFileType("file");
                mFileVO.setCompressed(mObject.getString("compressed"));
                mFileVO.setDescription(mObject.getString("description"));
                mFileVO.setId(mObject.getString("id"));
                mFileVO.setUid(mObject.getString("uid"));
                mFileVO.setName(mObject.getString("name"));
                mFileVO.setOwner(mObject.getString("owner"));
                mFileVO.setPath(mObject.getString("path"));
                mFileVO.setPreview(mObject.getString("preview"));
                mFileVO.setPublisherName(mObject.getString("publisherName"));
                mFileVO.setSizeInBytes(mObject.getString("sizeInBytes"));
                mFileVO.setType(mObject.getString("type"));
                mFileVO.setUploadTime(mObject.getString("uploadTime"));
                mFileVOs.add(mFileVO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mFileVOs;
    }

    /**
     * One image from the response. Width and height stay as the strings the server sent, and date
     * holds the day string used for grouping and ordering.
     */
    public class ImageVO implements Comparable<ImageVO>, Serializable {
        String id;
        String name;
        String from;
        String imageWidth;
        String imageHeight;
        String mthumbnailWidth;
        String mthumbnailHeight;
        /**
         * Timestamp from the "time" key, which getAllImage passes to CommonUtils to derive date.
         */
        long time;
        String date;
        String ext;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public int compareTo(ImageVO another) {
            int ret = 1;
            if (another.getDate() != null && this.getDate() != null) {
                ret = another.getDate().compareTo(this.getDate());
            }
            return ret;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(String imageWidth) {
            this.imageWidth = imageWidth;
        }

        public String getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(String imageHeight) {
            this.imageHeight = imageHeight;
        }

        public String getMthumbnailWidth() {
            return mthumbnailWidth;
        }

        public void setMthumbnailWidth(String mthumbnailWidth) {
            this.mthumbnailWidth = mthumbnailWidth;
        }

        public String getMthumbnailHeight() {
            return mthumbnailHeight;
        }

        public void setMthumbnailHeight(String mthumbnailHeight) {
            this.mthumbnailHeight = mthumbnailHeight;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
