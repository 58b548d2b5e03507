/*
 * Binds group join applications to list rows and lets the user approve a pending one. getView
 * inflates or recycles a row, caching its views in a ViewHolder, and initData fills it. That
 * covers the avatar, which depends on whether the current user is the applicant, the applicant and
 * group names, and either the approve button or a status label. The approve button carries the
 * row's applyId as its tag, so the single shared onClick reads it back and passes it to
 * requestAgree. requestAgree posts the approval and, on a success code, broadcasts a refresh event
 * instead of editing the list in place.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequestAdapter extends BaseAdapter implements View.OnClickListener {
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private ArrayList<ApplyGroupResponse> mDataList;
    private LayoutInflater mInflater;
    /**
     * Read once in the constructor and compared against each applicant in initData, so a change of
     * logged-in user needs a new adapter.
     */
    private String mCurrUserId;
    private Context mCtx;
    /**
     * One dialog is shared by every approval request; it is shown when a request starts and
     * dismissed on both success and failure.
     */
    private SnapLoadingDialog mDialog;
    static class ViewHolder {
        CircleImageView headIv;
        TextView groupNameTv;
        TextView nameTv;
        Button addBtn;
        TextView statusTv;
    }

    public GroupRequestAdapter(Context context) {
        this.mCtx = context;
        this.mInflater = LayoutInflater.from(context);
        this.mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.contact_group)
                        .showImageOnFail(R.drawable.contact_group)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
        this.mCurrUserId = UserProfileManager.getInstance().getCurrentUserId();
        mDialog = new SnapLoadingDialog(context);
    }
    /**
     * Keeps the caller's list rather than a copy, so later edits to that list appear on the next
     * redraw; passing null makes getCount report zero rows.
     */
    public void setDataList(ArrayList<ApplyGroupResponse> dataList) {
        this.mDataList = dataList;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return null == mDataList ? 0 :mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given; storing the holder as the tag
        // lets later calls skip the findViewById lookups.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_group_request, parent, false);
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ApplyGroupResponse applyGroupResponse = mDataList.get(position);
        initData(viewHolder, applyGroupResponse);
        return convertView;
    }

    /**
     * Every shown field is rewritten here because recycled rows still hold the previous item's
     * values; a status outside 0 to 5 leaves the button and label as the previous item set them.
     */
    private void initData(ViewHolder viewHolder, ApplyGroupResponse applyResponse) {
        //群组？用户ID
        String url = "";
        // When the current user is the applicant the row shows the group's picture, otherwise the
        // applicant's own avatar. For example, a "teamGroup" entry with an empty avatar falls back
        // to the group avatar URL, and an unknown groupType leaves url empty, so the loader shows
        // the contact_group placeholder configured for empty URIs.
        if(TextUtils.equals(applyResponse.applyUserId, mCurrUserId)){
            //群组
            if ("group".equals(applyResponse.groupType)){
                url = UrlConstant.getGroupAvatarUrl(applyResponse.groupId);
            } else if ("teamGroup".equals(applyResponse.groupType)){
                if (NMafStringUtils.isEmpty(applyResponse.avatar)){
                    url = UrlConstant.getGroupAvatarUrl(applyResponse.groupId);
                }else {
                    url = UrlConstant.getUserAvatarUrlSmall(applyResponse.avatar);
                }
            }
        } else {
            //用户
            url = UrlConstant.getUserAvatarUrlSmall(applyResponse.applyUserId);
        }
        mImageLoader.displayImage(url, viewHolder.headIv, mOptions);

        String name = applyResponse.applyUserName+"申请加入";
        viewHolder.nameTv.setText(name);
        String groupName = applyResponse.groupName+"-团队群";
        viewHolder.groupNameTv.setText(groupName);
        // Status 0 is the only case that shows the approve button. Statuses 1 and 4 both read 已同意
        // (agreed), 2 reads 已拒绝, 3 reads 请等待 (waiting), and 5 reads 被拒绝 in the refused red colour;
        // the rest use grey. INVISIBLE keeps the button's space in the layout, unlike the GONE
        // used for the label.
        if(TextUtils.equals(applyResponse.status, "0")) {
            viewHolder.addBtn.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setVisibility(View.GONE);
        }else if (TextUtils.equals(applyResponse.status, "1")) {
            viewHolder.addBtn.setVisibility(View.INVISIBLE);
            viewHolder.statusTv.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setTextColor(ContextCompat.getColor(mCtx, R.color.text_gray));
            viewHolder.statusTv.setText("已同意");
        }else if(TextUtils.equals(applyResponse.status, "2")){
            viewHolder.addBtn.setVisibility(View.INVISIBLE);
            viewHolder.statusTv.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setText("已拒绝");
            viewHolder.statusTv.setTextColor(ContextCompat.getColor(mCtx, R.color.text_gray));
        } else if(TextUtils.equals(applyResponse.status, "3")){
            viewHolder.addBtn.setVisibility(View.INVISIBLE);
            viewHolder.statusTv.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setTextColor(ContextCompat.getColor(mCtx, R.color.text_gray));
            viewHolder.statusTv.setText("请等待");
        }else if(TextUtils.equals(applyResponse.status, "4")){
            viewHolder.addBtn.setVisibility(View.INVISIBLE);
            viewHolder.statusTv.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setTextColor(ContextCompat.getColor(mCtx, R.color.text_gray));
            viewHolder.statusTv.setText("已同意");
        }else if(TextUtils.equals(applyResponse.status, "5")){
            viewHolder.addBtn.setVisibility(View.INVISIBLE);
            viewHolder.statusTv.setVisibility(View.VISIBLE);
            viewHolder.statusTv.setTextColor(ContextCompat.getColor(mCtx, R.color.group_request_refused_red_color));
            viewHolder.statusTv.setText("被拒绝");
        }
        // The tag is set on every bind, including rows that are not pending, so a recycled button
        // always carries the current row's applyId for onClick.
        viewHolder.addBtn.setTag(applyResponse.applyId);
    }
    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.item_group_request_head);
        viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_group_request_title);
        viewHolder.groupNameTv = (TextView) convertView.findViewById(R.id.item_group_request_group_name);
        viewHolder.addBtn = (Button) convertView.findViewById(R.id.item_group_request_add);
        viewHolder.statusTv = (TextView) convertView.findViewById(R.id.item_group_request_status);
        // The adapter itself is the listener for every row's button, so onClick tells rows apart
        // by the tag, not by the view id.
        viewHolder.addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a network only a toast is shown and no request is made.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(mCtx, mCtx.getString(R.string.network_error));
        } else {
            switch (v.getId()) {
                case R.id.item_group_request_add:
                    // The tag was set by initData; a null or empty applyId skips the request.
                    String applyId = (String) v.getTag();
                    if (!TextUtils.isEmpty(applyId)) {
                        requestAgree(applyId);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    // 传入参数说明
    // applyId 申请Id
    // status 审批结果(1 通过)
    // message 审批理由
    private void requestAgree(String applyId) {
        // Always sends status 1 (approve) with an empty message; this adapter has no reject path.
        RequestParams requestParams = new RequestParams();
        requestParams.put("applyId", applyId);
        requestParams.put("status", "1");
        requestParams.put("message", "");
        SnapHttpClient.postDirect(UrlConstant.getGroupApplyUpdateUrl(),
                requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        mDialog.show();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        mDialog.dismiss();
                        try {
                            // The server's msg is toasted whatever the code. If msg or code is
                            // missing, getString throws, the catch only logs, and no refresh event
                            // is sent.
                            SnapToast.showToast(mCtx, response.getString("msg"));
                            // Only code "0" counts as success. The adapter does not change the
                            // row's status itself, so the row changes only when new data arrives
                            // through setDataList.
                            if(TextUtils.equals("0", response.getString("code"))) {
                                UIEvent event = new UIEvent();
                                event.setType(UIEventType.RefreshGroupApplyList);
                                UIEventManager.getInstance().broadcast(event);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Failure only closes the dialog; no message is shown and the button stays
                        // visible for another try.
                        mDialog.dismiss();
                    }
                });
    }
}
