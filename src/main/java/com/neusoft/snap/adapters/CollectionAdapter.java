/*
 * Shows a list of saved items in which each CollectionResponse carries its content as a JSON
 * string in message. getItemViewType parses that JSON to choose a row kind. getView inflates or
 * reuses a layout for that kind, keeping a holder in the view tag, then parses the JSON again to
 * fill the row. While binding, it writes parsed pieces (kind, text, file bean, article) back onto
 * the item. Tapping a common row sends that same item to CollectionDetailActivity, so those fields
 * exist only once the row has been bound. Until setDataList is called, getCount reports zero and
 * no rows are built.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.CollectionDetailActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.FaceTextUtils;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener instance serves every row: onClick tells rows apart by view id and reads the bound
 * item from the view's tag.
 */
public class CollectionAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Person placeholder for sender avatars, discussion heads and image thumbnails; used when the
     * URI is empty or loading fails.
     */
    private DisplayImageOptions mOptions;
    /**
     * Same settings as mOptions but with the web-link drawable as placeholder, used for web-page
     * and article icons.
     */
    private DisplayImageOptions mWebUrlOptions;
    /**
     * Held by reference as passed to setDataList; null until then.
     */
    private List<CollectionResponse> mDataList;
    // 消息类型 0:文本   1,2:图片   3:云文档  4:语音 5：圈子讨论 6:网页 7:公众号文章


    public CollectionAdapter(Activity activity) {
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // RGB_565 and power-of-two sampling cut the memory used by each decoded bitmap, and
        // caching in memory and on disk avoids reloading when rows scroll back into view.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mWebUrlOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_collection_web_url)
                .showImageOnFail(R.drawable.item_collection_web_url)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Replaces the list reference and asks the attached list view to rebuild its rows.
     */
    public void setDataList(List<CollectionResponse> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are stable only while the list does not change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns (7), since the list view keeps one
        // recycle pool per type; a new kind means raising this.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is re-derived from the JSON on every call rather than cached, so it stays
        // consistent between this call and getView.
        CollectionResponse resp = mDataList.get(position);
        String message = resp.message;
        int type = 0;
        try {
            JSONObject messageObj = new JSONObject(message);
            // The msgJson check comes first, so a message with both msgJson and file is classed by
            // msgJson alone; msgJson whose type is not "url" stays 0 and renders as text.
            if (messageObj.has("msgJson")) {
                if (messageObj.has("type")) {
                    if (TextUtils.equals(messageObj.getString("type"), "url")) {
                        type = 6;
                    }
                }
            } else if (messageObj.has("file")) {
                // A bean whose from is "file" gives 4, "CloudFile" gives 3 and "image" gives 1;
                // any other from value leaves type 0.
                ReceivedMessageFileBean fileBean = MyJsonUtils.fromJson(messageObj.get("file").toString(), ReceivedMessageFileBean.class);
                if (fileBean != null) {
                    String from = fileBean.getFrom();
                    if (TextUtils.equals(from, "file")) {
                        //语音
                        type = 4;
                    } else if (TextUtils.equals(from, "CloudFile")) {
                        //云帮
                        type = 3;
                    } else if (TextUtils.equals(from, "image")) {
                        type = 1;
                    }
                } else {
                    // Reached only when the file object does not map to a bean; its "content"
                    // decides between article (7) and discussion (5). A missing "content" key
                    // throws and the item falls back to 0.
                    JSONObject fileJson = new JSONObject(messageObj.get("file").toString());
                    OfficialAccountsMsgVO msgVO = MyJsonUtils.fromJson(fileJson.get("content").toString(), OfficialAccountsMsgVO.class);
                    if (msgVO != null) {
                        type = 7;
                    } else {
                        type = 5;
                    }
                }
            } else {
                type = 0;
            }
        } catch (JSONException e) {
            // Any parse failure, including a message that is not JSON at all, keeps the initial 0,
            // so the row is drawn with the text layout.
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Exactly one of these holders is assigned below, the one matching type; the others stay
        // null.
        TextViewHolder txtHolder = null;
        ImageViewHolder imgHolder = null;
        FileViewHolder fileHolder = null;
        TeamViewHolder teamHolder = null;
        WebUrlViewHolder webUrlViewHolder = null;
        int type = getItemViewType(position);
        // Inflating with attachToRoot false takes layout params from the parent without adding the
        // row to it, which AdapterView requires.
        if (convertView == null) {
            switch (type) {
                case 0:
                    txtHolder = new TextViewHolder();
                    convertView = mInflater.inflate(R.layout.item_collection_text, parent, false);
                    initCommonView(convertView, txtHolder);
                    txtHolder.contentTv = (TextView) convertView.findViewById(R.id.item_collect_text_content);
                    convertView.setTag(txtHolder);
                    break;
                case 1:
                case 2:
                    imgHolder = new ImageViewHolder();
                    convertView = mInflater.inflate(R.layout.item_collection_img, parent, false);
                    initCommonView(convertView, imgHolder);
                    imgHolder.contentIv = (ImageView) convertView.findViewById(R.id.item_collect_img_content);
                    convertView.setTag(imgHolder);
                    break;
                case 3:
                case 4:
                // Articles reuse the file layout: icon, a top line and a bottom line.
                case 7:
                    fileHolder = new FileViewHolder();
                    convertView = mInflater.inflate(R.layout.item_collection_file, parent, false);
                    initCommonView(convertView, fileHolder);
                    fileHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_collect_file_icon);
                    fileHolder.topTv = (TextView) convertView.findViewById(R.id.item_collect_file_top);
                    fileHolder.bottomTv = (TextView) convertView.findViewById(R.id.item_collect_file_bottom);
                    convertView.setTag(fileHolder);
                    break;
                case 5:
                    teamHolder = new TeamViewHolder();
                    convertView = mInflater.inflate(R.layout.item_team_main_layout, parent, false);
                    // Discussion rows use the team layout and a holder that does not extend
                    // ViewHolder, so the common header methods are never applied to them.
                    initTeamView(teamHolder, convertView);
                    convertView.setTag(teamHolder);
                    break;
                case 6:
                    webUrlViewHolder = new WebUrlViewHolder();
                    convertView = mInflater.inflate(R.layout.item_collection_web_url, parent, false);
                    initCommonView(convertView, webUrlViewHolder);
                    webUrlViewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_collect_web_url_title);
                    webUrlViewHolder.urlTv = (TextView) convertView.findViewById(R.id.item_collect_web_url_url);
                    webUrlViewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_collect_web_url_content);
                    webUrlViewHolder.urlImageView = (ImageView) convertView.findViewById(R.id.item_collect_web_url_icon);
                    convertView.setTag(webUrlViewHolder);
                    break;

            }
        } else {
            // The list view only hands back a convertView from the same type's pool, so the tag is
            // the holder created for this type and the cast holds.
            switch (type) {
                case 0:
                    txtHolder = (TextViewHolder) convertView.getTag();
                    break;
                case 1:
                case 2:
                    imgHolder = (ImageViewHolder) convertView.getTag();
                    break;
                case 3:
                case 4:
                case 7:
                    fileHolder = (FileViewHolder) convertView.getTag();
                    break;
                case 5:
                    teamHolder = (TeamViewHolder) convertView.getTag();
                    break;
                case 6:
                    webUrlViewHolder = (WebUrlViewHolder) convertView.getTag();
                    break;
            }
        }
        CollectionResponse collectResp = mDataList.get(position);
        // The kind is stored on the item so the detail screen, which receives this object, knows
        // how to show it.
        collectResp.collectType = type;
        try {
            JSONObject messageObj = new JSONObject(collectResp.message);
            switch (type) {
                case 0:
                    initCommonData(txtHolder, collectResp);
                    String msg = messageObj.getString("msg");
                    txtHolder.contentTv.setText(msg);
                    // Kept on the item so the detail screen has the text without parsing the JSON
                    // again.
                    collectResp.textMsg = msg;
                    break;
                case 1:
                    initCommonData(imgHolder, collectResp);
                    ReceivedMessageFileBean imgBean = MyJsonUtils.fromJson(messageObj.get("file")
                            .toString(), ReceivedMessageFileBean.class);
                    if (imgBean != null) {
                        // Only the thumbnail path is loaded into the row; the bean is kept on the
                        // item for the detail screen.
                        mImageLoader.displayImage(imgBean.getThumbnailPath(), imgHolder.contentIv, mOptions);
                        collectResp.msgFileBean = imgBean;
                    }
                    break;
                case 2:
                    // Type 2 binds only the common header; no image content is set.
                    initCommonData(imgHolder, collectResp);
                    break;
                case 3:
                    initCommonData(fileHolder, collectResp);
                    ReceivedMessageFileBean fileBean = MyJsonUtils.fromJson(messageObj.get("file")
                            .toString(), ReceivedMessageFileBean.class);
                    if (fileBean != null) {
                        fileHolder.iconIv.setImageResource(R.drawable.item_collection_file);
                        // A name "report.pdf" is shown as 《report.pdf》, with the size formatted by
                        // SnapUtils.formatSize on the line below.
                        String fileTitle = "《" + fileBean.getName() + "》";
                        fileHolder.topTv.setText(fileTitle);
                        fileHolder.bottomTv.setText(SnapUtils.formatSize(fileBean.getSize()));
                        collectResp.msgFileBean = fileBean;
                    }

                    break;
                case 4:
                    initCommonData(fileHolder, collectResp);
                    ReceivedMessageFileBean voiceBean = MyJsonUtils.fromJson(messageObj.get("file")
                            .toString(), ReceivedMessageFileBean.class);
                    if (voiceBean != null) {
                        fileHolder.iconIv.setImageResource(R.drawable.item_collection_voice);
                        fileHolder.topTv.setText("语音");
                        // A second value of 12 is shown as 12", the double quote marking seconds.
                        String voiceSecond = voiceBean.getSecond() + "\"";
                        fileHolder.bottomTv.setText(voiceSecond);
                        collectResp.msgFileBean = voiceBean;
                    }
                    break;
                case 5:
                    // makeTeamFeed parses the message again; a JSONException from it lands in the
                    // catch below, which leaves non-text rows as they are.
                    initDiscussContent(teamHolder, makeTeamFeed(collectResp));
                    break;
                case 6:
                    initCommonData(webUrlViewHolder, collectResp);
                    // The URL text comes from "msg", while title, description and icon come from
                    // the msgJson object.
                    String url = messageObj.getString("msg");
                    ReceivedMessageMsgJsonBean webUrlBean = MyJsonUtils.fromJson(messageObj.get("msgJson")
                            .toString(), ReceivedMessageMsgJsonBean.class);
                    if (webUrlBean != null) {
                        webUrlViewHolder.titleTv.setText(webUrlBean.title);
                        webUrlViewHolder.urlTv.setText(url);
                        webUrlViewHolder.contentTv.setText(webUrlBean.description);
                        mImageLoader.displayImage(webUrlBean.avatar, webUrlViewHolder.urlImageView, mWebUrlOptions);
                    }
                    break;
                case 7:
                    // The file object is parsed as JSON here because the article lives under its
                    // "content" key.
                    JSONObject fileObj = new JSONObject(messageObj.get("file")
                            .toString());
                    OfficialAccountsMsgVO articleVO = MyJsonUtils.fromJson(fileObj.get("content").toString(), OfficialAccountsMsgVO.class);
                    if (articleVO != null) {
                        // Assigned before initCommonData, which reads articleVO when the item type
                        // is "public_account_article".
                        collectResp.articleVO = articleVO;
                        initCommonData(fileHolder, collectResp);
                        fileHolder.rootLayout.setTag(collectResp);
                        mImageLoader.displayImage(UrlConstant.getOfficialArticleAvatarUrl(articleVO.getAvatar()), fileHolder.iconIv, mWebUrlOptions);
                        fileHolder.topTv.setText(articleVO.getTitle());
                        fileHolder.bottomTv.setText(articleVO.getBrief());
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only text rows get a fallback: the header is bound and the content cleared so a
            // reused view does not keep the previous item's message.
            if (type == 0) {
                initCommonData(txtHolder, collectResp);
                txtHolder.contentTv.setText("");
            }
        }

        return convertView;
    }

    /**
     * Copies the sender fields into a TeamMainFeed so discussion rows are filled through the same
     * path as a team feed.
     */
    private TeamMainFeed makeTeamFeed(CollectionResponse collectResp) throws JSONException{
        TeamMainFeed feedEntity = new TeamMainFeed();
        feedEntity.sourceUserId = collectResp.sender;
        feedEntity.sourceUserName = collectResp.senderName;
        feedEntity.sourceUserPosition = collectResp.senderPosition;
        feedEntity.sourceUserDept = collectResp.senderDept;
        feedEntity.sourceUserCompany = collectResp.senderCompany;
        JSONObject messageObj = new JSONObject(collectResp.message);
        // A message without "msgJson" leaves bodyParameter null. makeTeamFeed throws
        // JSONException only if the message lacks "id"; getView catches it, leaving the row unbound.
        JSONObject msgJsonObj = messageObj.optJSONObject("msgJson");
        if (msgJsonObj != null) {
            feedEntity.bodyParameter = msgJsonObj.toString();
        }
        // teamId comes from the item's discussion group and discussId from the message's own "id".
        feedEntity.teamId = collectResp.discussionGroupId;
        feedEntity.discussId = messageObj.getString("id");
        return feedEntity;
    }

    /**
     * Fills the team layout from the feed; the root's tag is the feed itself, not the
     * CollectionResponse.
     */
    private void initDiscussContent(final TeamViewHolder viewHolder, final TeamMainFeed feedEntity) {
        viewHolder.rootLayout.setTag(feedEntity);
        // The avatar URL is built from the sender's user id in the small size.
        String photoUrl = UrlConstant.getUserAvatarUrlSmall(feedEntity.sourceUserId);
        mImageLoader.displayImage(photoUrl, viewHolder.headIv, mOptions);
        viewHolder.nameTv.setText(feedEntity.sourceUserName);

        viewHolder.positionTv.setText(feedEntity.sourceUserPosition);
        viewHolder.iconIv.setVisibility(View.VISIBLE);
        // 部门
        if (!TextUtils.isEmpty(feedEntity.sourceUserCompany) && !TextUtils.isEmpty(feedEntity.sourceUserDept)) {
            // A company "A" and department "B" give "A/B"; if either is empty this text is not
            // set.
            String text = feedEntity.sourceUserCompany + "/" + feedEntity.sourceUserDept;
            viewHolder.departmentTv.setText(text);
        }

        // content
        TeamDiscussContentResponse teamContentResp = MyJsonUtils.fromJson(feedEntity.bodyParameter, TeamDiscussContentResponse.class);
        // The text and image area are filled only when bodyParameter parses and holds a content
        // object.
        if (teamContentResp != null && teamContentResp.content != null) {
            TeamDiscussContent content = teamContentResp.content;

            // The text is converted by FaceTextUtils into a SpannableString before display.
            SpannableString spannableString = FaceTextUtils.toSpannableString(mActivity, content.text);
            viewHolder.contentTv.setText(spannableString);

            // 多图
            if (!TextUtils.isEmpty(content.imgList) && content.imgList.split(",").length > 0) {
                // The length check excludes a value such as "," whose split yields an empty array;
                // such a list hides the image area like an empty one.
                viewHolder.picLayout.setVisibility(View.VISIBLE);
                // A recycled row's image views are removed first, so this post's images are added.
                viewHolder.picLayout.removeAllViews();
                if (viewHolder.picLayout.getChildCount() == 0) {
                    // Each comma-separated id becomes one centre-cropped ImageView; "a,b" adds two
                    // views and loads two thumbnail URLs.
                    String[] imgArray = content.imgList.split(",");
                    for (final String imgId : imgArray) {
                        ImageView imageView = new ImageView(mActivity);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.picLayout.addView(imageView);
                        mImageLoader.displayImage(UrlConstant.getTeamThumbImgUrl(imgId), imageView);
                    }
                }
            } else {
                viewHolder.picLayout.setVisibility(View.GONE);
            }
        }

        // Divider, praise and comment areas of the team layout are always hidden in a saved-item
        // row.
        viewHolder.line.setVisibility(View.GONE);
        viewHolder.praiseNumLayout.setVisibility(View.GONE);
        viewHolder.commentLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the header shared by all ViewHolder-based rows and sets the item as the root's tag for
     * onClick.
     */
    private void initCommonData(final ViewHolder viewHolder, final CollectionResponse collectResp) {
        viewHolder.rootLayout.setTag(collectResp);

        String photoUrl;

        // Public-account articles show the account avatar and introduce text; every other item
        // shows the sender's avatar and department.
        if (TextUtils.equals(collectResp.type, "public_account_article")) {
            photoUrl = UrlConstant.getOfficialAccountsAvatarUrlMiddle(collectResp.articleVO.getPubAccountAvatar());
            viewHolder.deptTv.setVisibility(View.VISIBLE);
            viewHolder.deptTv.setText(collectResp.introduce);

        } else {
            photoUrl = UrlConstant.getUserAvatarUrlMiddle(collectResp.sender);
            viewHolder.deptTv.setVisibility(View.VISIBLE);
            viewHolder.deptTv.setText(collectResp.senderDept);
        }
        // An empty or null group name is shown as an empty string.
        String teamName = TextUtils.isEmpty(collectResp.discussionGroupName)
                ? "" : collectResp.discussionGroupName;
        String postion = collectResp.senderPosition;
        String title = collectResp.senderName;
        mImageLoader.displayImage(photoUrl, viewHolder.headerIv, mOptions);
        viewHolder.titleTv.setText(title);
        viewHolder.positionTv.setText(postion);
        viewHolder.teamTv.setText(teamName);
        int visibleFlag;
        // The team icon shows only for items whose type is "teamGroup".
        if (TextUtils.equals(collectResp.type, "teamGroup")) {
            visibleFlag = View.VISIBLE;
        } else {
            visibleFlag = View.GONE;
        }
        viewHolder.teamIconIv.setVisibility(visibleFlag);
        // The saved time is formatted with the pattern yyyy年MM月dd日 after a fixed prefix.
        String collectTime = "收藏于：" + TimeUtils.longToString(collectResp.time, "yyyy年MM月dd日");
        viewHolder.collectTimeTv.setText(collectTime);
        // Only the first remark is shown, and only if it is non-empty; the divider line shows and
        // hides together with it.
        if (collectResp.remarks != null && collectResp.remarks.size() > 0 && !TextUtils.isEmpty(collectResp.remarks.get(0))) {
            String remark = "备注：" + collectResp.remarks.get(0);
            viewHolder.remarkTv.setText(remark);
            viewHolder.remarkTv.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.remarkTv.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the header views shared by the text, image, file and web layouts, which all use the
     * same ids, and wires the root to this listener.
     */
    private void initCommonView(View convertView, final ViewHolder viewHolder) {
        viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.item_collect_root);
        viewHolder.rootLayout.setOnClickListener(this);
        viewHolder.headerIv = (ImageView) convertView.findViewById(R.id.item_collect_head);
        viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_collect_title);
        viewHolder.positionTv = (TextView) convertView.findViewById(R.id.item_collect_position);
        viewHolder.teamTv = (TextView) convertView.findViewById(R.id.item_collect_team_text);
        viewHolder.teamIconIv = (ImageView) convertView.findViewById(R.id.item_collect_team_icon);
        viewHolder.deptTv = (TextView) convertView.findViewById(R.id.item_collect_dept);
        viewHolder.collectTimeTv = (TextView) convertView.findViewById(R.id.item_collect_time);
        viewHolder.line = convertView.findViewById(R.id.item_collect_line);
        viewHolder.remarkTv = (TextView) convertView.findViewById(R.id.item_collect_remark);
    }

    /**
     * Looks up the team layout's views; its root is also wired to this listener but carries a
     * different id.
     */
    private void initTeamView(TeamViewHolder viewHolder, View convertView) {
        viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_root);
        viewHolder.rootLayout.setOnClickListener(this);
        viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.item_team_main_head_img);
        viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_main_one);
        viewHolder.positionTv = (TextView) convertView.findViewById(R.id.item_team_main_two);
        viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_team_main_icon);
        viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_team_main_date);
        viewHolder.departmentTv = (TextView) convertView.findViewById(R.id.item_team_main_three);
        viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_team_main_content);
        viewHolder.picLayout = (SnapWrapLayout) convertView.findViewById(R.id.item_team_main_imgs_layout);
        viewHolder.praiseNumLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_praise_layout);
        viewHolder.praiseIv = (ImageView) convertView.findViewById(R.id.item_team_main_praise_iv);
        viewHolder.praiseNumTv = (TextView) convertView.findViewById(R.id.item_team_main_praise_num);
        viewHolder.commentNumTv = (TextView) convertView.findViewById(R.id.item_team_main_comment_num);
        viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_comment_layout);
        viewHolder.line = convertView.findViewById(R.id.item_team_main_line);
    }

    @Override
    public void onClick(View v) {
        // Only the id item_collect_root opens the detail screen; other ids, including the team
        // layout's root, fall to default.
        int id = v.getId();
        switch (id) {
            case R.id.item_collect_root:
                CollectionResponse collectResp = (CollectionResponse) v.getTag();
                if (collectResp !=
                        null) {
                    Intent collectIntent = new Intent(mActivity, CollectionDetailActivity.class);
                    // putExtra with this object compiles only because CollectionResponse is
                    // Serializable or Parcelable; the detail screen receives a copy holding the
                    // fields set during binding.
                    collectIntent.putExtra("COLLECTION_DETAIL", collectResp);
                    mActivity.startActivity(collectIntent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Header views common to the text, image, file and web-url layouts; filled by initCommonView
     * and bound by initCommonData.
     */
    static class ViewHolder {
        ImageView headerIv;
        TextView titleTv, positionTv;
        TextView teamTv;
        ImageView teamIconIv;
        TextView deptTv;
        TextView collectTimeTv;
        View line;
        TextView remarkTv;
        LinearLayout rootLayout;
    }

    /**
     * Text rows add one content TextView to the common header.
     */
    private static class TextViewHolder extends ViewHolder {
        TextView contentTv;
    }

    /**
     * Image rows add the view the thumbnail is loaded into.
     */
    private static class ImageViewHolder extends ViewHolder {
        ImageView contentIv;
    }

    /**
     * Used for cloud files, voice and articles: an icon plus two lines whose meaning depends on
     * the kind.
     */
    private static class FileViewHolder extends ViewHolder {
        ImageView iconIv;
        TextView topTv;
        TextView bottomTv;
    }

    /**
     * Stands alone rather than extending ViewHolder, because the team layout has its own ids and
     * no common header.
     */
    private static class TeamViewHolder {
        CircleImageView headIv;
        TextView dateTv;
        ImageView iconIv;
        TextView nameTv;
        TextView positionTv;
        TextView departmentTv;
        TextView contentTv;
        ImageView praiseIv;
        TextView praiseNumTv;
        TextView commentNumTv;
        LinearLayout commentLayout;
        SnapWrapLayout picLayout;
        LinearLayout praiseNumLayout;
        LinearLayout rootLayout;
        View line;
    }

    /**
     * Web-page rows add title, URL, description and an icon loaded with the web-link placeholder.
     */
    private static class WebUrlViewHolder extends ViewHolder {
        TextView titleTv;
        TextView urlTv;
        TextView contentTv;
        ImageView urlImageView;
    }
}
