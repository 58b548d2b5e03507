/*
 * Backs a chat ListView: it holds the conversation's message beans, sorts each one into a row
 * type, inflates the matching sent or received layout and binds that row's content and click
 * handling. getItemViewType and createViewByType walk the same ordered checks. Those checks are
 * system, official account push, micro app, meeting, discussion and url, then the attachment kind
 * in fmfb.getFrom(), with the sender compared to the current user id. Keeping the two in step
 * means a recycled row always has the layout its type expects. getView then fills time headers,
 * avatars, attachment views and send status. It tags views with the message under R.id.tag_msg for
 * the shared long-press and resend listeners, and with a payload in the plain tag for the per-kind
 * click listeners, which turn taps into activity launches or UIEvent broadcasts. Two nested
 * helpers resize chat images and clip them to a bubble outline before display.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.VideoPlayerActivity;
import com.neusoft.snap.activities.map.LocationShowActivity;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.activities.onlinedisk.ShareFolderActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.utils.DownLoadFileUtil;
import com.neusoft.snap.utils.FaceTextUtils;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.BubbleImageView;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.RecordPlayClickListener;
import com.neusoft.snap.vo.AddressInfoVO;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.GroupCardVO;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belrorix.emoji.EmojiconTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天的ListView适配器
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Layout params of the voice bubble bound most recently; getView reuses this field as scratch
     * for each voice row, so it never describes one fixed row.
     */
    private ViewGroup.LayoutParams para;
    /**
     * Root of the local voice cache. getView downloads into path + targetId + separator, and
     * checkTargetPathExist looks in path + its first argument + "/", so both must agree on this
     * layout.
     */
    private String path = FilePathConstant.getVoicePath();
    /**
     * Rows in display order. setMyMessages replaces this with the caller's list object itself, so
     * changes made through getMyMessages and changes made by the caller hit the same list.
     */
    private List<ReceivedMessageBodyBean> myMessages = new ArrayList<>();
    private Context mContext;

    /**
     * Every image in every row goes through this one ImageLoader; the option sets below choose
     * placeholder, scaling, processor and displayer per row kind.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsAvatar;
    /**
     * Built only when the conversation type is micro_app_msg; otherwise it stays null.
     */
    private DisplayImageOptions optionsMicroAppImage;
    private DisplayImageOptions optionsReceived;
    private DisplayImageOptions optionsSended;
    private DisplayImageOptions optionLocation;
    private DisplayImageOptions optionReceivedVideo;
    private DisplayImageOptions optionSendedVideo;
    private DisplayImageOptions optionOfficialAccountsBig;
    private DisplayImageOptions optionOfficialAccountsSmall;
    private DisplayImageOptions optionWebUrl;

    /**
     * Filled once in the constructor from the logged-in profile; every send-or-receive decision
     * compares a message's sender with this value.
     */
    private String currentUserId = "";
    /**
     * Conversation id. It names the voice cache subfolder and is handed to the image viewer and
     * the file detail screen.
     */
    private String targetId = "";
    private String targetType;
    /**
     * Relative endpoint appended to UrlConstant.getFileUrl() when a received voice clip is
     * fetched, followed by fileId and tenantId query parameters.
     */
    private String downloadUrl = "mobile/file/voice/download";

    private WindowManager wm;
    private LayoutInflater mInflater;
    /**
     * Row type codes. getItemViewType returns one of them, and ListView keeps a separate recycle
     * pool per code, so a code must always be paired with the same layout in createViewByType.
     */
    private static final int TYPE_RECEIVER_TXT = 0;
    private static final int TYPE_SEND_TXT = 1;
    private static final int TYPE_SEND_IMAGE = 2;
    private static final int TYPE_RECEIVER_IMAGE = 3;
    private static final int TYPE_SEND_LOCATION = 4;
    private static final int TYPE_RECEIVER_LOCATION = 5;
    private static final int TYPE_SEND_VOICE = 6;
    private static final int TYPE_RECEIVER_VOICE = 7;
    private static final int TYPE_SYSTEM_MSG = 8;
    private static final int TYPE_SEND_FILE = 9;
    private static final int TYPE_RECEIVER_FILE = 10;
    private static final int TYPE_SEND_MEET = 11;
    private static final int TYPE_RECEIVE_MEET = 12;
    private static final int TYPE_SEND_DISCUSS = 13;
    private static final int TYPE_RECEIVE_DISCUSS = 14;
    private static final int TYPE_SEND_CARD = 15;
    private static final int TYPE_RECEIVER_CARD = 16;
    private static final int TYPE_SEND_VIDEO = 17;
    private static final int TYPE_RECEIVER_VIDEO = 18;
    private static final int TYPE_SEND_FOLDER = 19;
    private static final int TYPE_RECEIVER_FOLDER = 20;
    private static final int TYPE_SEND_OFFICIAL_CARD = 21;
    private static final int TYPE_RECEIVER_OFFICIAL_CARD = 22;
    private static final int TYPE_SEND_OFFICIAL_ARTICLE = 23;
    private static final int TYPE_RECEIVER_OFFICIAL_ARTICLE = 24;
    private static final int TYPE_OFFICIAL_ACCOUNT_MSG_SINGLE = 25;
    private static final int TYPE_OFFICIAL_ACCOUNT_MSG_MULTI = 26;
    private static final int TYPE_NOT_SUPPORT_SEND = 27;
    private static final int TYPE_NOT_SUPPORT_RECEIVED = 28;
    private static final int TYPE_SEND_WEB_URL = 29;
    private static final int TYPE_RECEIVER_WEB_URL = 30;
    private static final int TYPE_MICRO_APP_MSG_TEXT_IMAGE = 31;

    private Gson mGson = new Gson();
    /**
     * Bounds in pixels for a voice bubble's width, set in the constructor to 65% and 20% of the
     * screen width.
     */
    private int mMaxItemWidth;
    private int mMinItemWidth;

    /**
     * Reads the URL from the view's plain tag, which getView sets for url messages. It opens the
     * URL in H5AppActivity with an empty title and the IS_FROM_IM flag; an empty or null tag does
     * nothing.
     */
    private View.OnClickListener mWebUrlListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(mContext, H5AppActivity.class);
                intent.putExtra("H5_URL", url);
                intent.putExtra("H5_TITLE", "");
                intent.putExtra("IS_FROM_IM", true);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * The tag holds the attachment bean, and its from field picks the target. public_account opens
     * the account page by id. public_account_article parses content as JSON into an article and
     * opens the detail screen only if parsing gives an object. Any other from value is ignored.
     */
    private View.OnClickListener mOfficialListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageFileBean fileBean = (ReceivedMessageFileBean) v.getTag();
            if (fileBean != null) {
                if (TextUtils.equals(fileBean.getFrom(), "public_account")) {
                    Intent intent = new Intent(mContext, OfficialAccountDetailActivity.class);
                    intent.putExtra("id", fileBean.getId());
                    mContext.startActivity(intent);
                } else if (TextUtils.equals(fileBean.getFrom(), "public_account_article")) {
                    OfficialAccountsMsgVO articleVO = MyJsonUtils.fromJson(fileBean.getContent(), OfficialAccountsMsgVO.class);
                    if (articleVO != null) {
                        Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                        intent.putExtra("OFFCIAL_ACCOUNT_ARTICLE", articleVO);
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * The tag is the GroupCardVO that getView parsed from the card info; only cards whose info
     * parsed are wired to this listener. The group type travels as a string extra.
     */
    private View.OnClickListener mGroupCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GroupCardVO groupCardVO = (GroupCardVO) v.getTag();
            if (groupCardVO != null) {
                Intent intent = new Intent(mContext, ApplyGroupActivity.class);
                intent.putExtra("groupId", groupCardVO.groupId);
                intent.putExtra("GROUP_TYPE", String.valueOf(groupCardVO.groupType));
                intent.putExtra("groupName", groupCardVO.groupName);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * The tag is the whole message. The contact card inside its attachment supplies the user id
     * for the contact detail page, and a message without a card does nothing.
     */
    private View.OnClickListener mCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag();
            if (message != null) {
                CardVO cardVO = message.getMessage().getFmfb().getContact();
                if (cardVO != null) {
                    ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                    info.setUserId(cardVO.getUserId());
                    ContactUtils.goToContactDetailInfoPage(mContext, info);
                }
            }
        }
    };

    /**
     * Opens the player with the attachment id and name taken from the message in the plain tag.
     */
    private View.OnClickListener mVideoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag();
            if (message != null) {
                String id = message.getMessage().getFmfb().getId();
                String name = message.getMessage().getFmfb().getName();
                Intent intent = new Intent();
                intent.setClass(mContext, VideoPlayerActivity.class);
                intent.putExtra("video_id", id);
                intent.putExtra("video_name", name);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Called through LinkClickableSpan, which first puts the tapped link bean into the plain tag.
     * link_url opens the text as a web page, link_phone dials the text, and any other type is
     * ignored.
     */
    private View.OnClickListener mLinkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageLinkBean linkBean = (ReceivedMessageLinkBean) v.getTag();
            if (linkBean != null) {
                if (TextUtils.equals(linkBean.type, "link_url")) {
                    Intent intent = new Intent(mContext, H5AppActivity.class);
                    intent.putExtra("H5_URL", linkBean.text);
                    intent.putExtra("H5_TITLE", "");
                    intent.putExtra("IS_FROM_IM", true);
                    mContext.startActivity(intent);
                } else if (TextUtils.equals(linkBean.type, "link_phone")) {
                    ContactUtils.doDailPhone(mContext, linkBean.text);
                }
            }
        }
    };

    /**
     * Passes the share id, folder id and name, and the owner id and name to ShareFolderActivity.
     * Any exception while building or starting the intent is printed and swallowed, so a bad row
     * never crashes the list.
     */
    private View.OnClickListener mFolderListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag();
            if (message != null) {
                try {
                    Intent intent = new Intent(mContext, ShareFolderActivity.class);
                    intent.putExtra("shareId", message.getMessage().getFmfb().getshareId());
                    intent.putExtra("dirId", message.getMessage().getFmfb().getId());
                    intent.putExtra("dirName", message.getMessage().getFmfb().getName());
                    intent.putExtra("owner", message.getMessage().getFmfb().getOwner());
                    intent.putExtra("ownerName", message.getMessage().getFmfb().getOwnerName());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener mLocationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag();
            if (message != null) {
                String[] LatLng = NMafStringUtils.split(message.getMessage().getFmfb()
                        .getLocation(), ",");
                if (LatLng.length == 2) {
                    try {
                        Intent intent = new Intent(mContext, LocationShowActivity.class);
                        intent.putExtra("latitude",NMafStringUtils.toDouble(LatLng[0], 0.0));
                        intent.putExtra("longitude",NMafStringUtils.toDouble(LatLng[1], 0.0));
                        AddressInfoVO info = MyJsonUtils.fromJson(message.getMessage().getFmfb().getInfo(),AddressInfoVO.class);
                        if (info != null) {
                            intent.putExtra("address", info.getAddress());
                            intent.putExtra("name", info.getName());
                        }
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Both the explicit class and setComponent name TeamDiscussDetailActivity. TEAM_TYPE is false
     * for meetings, true for discussions and absent for any other type. The discussion id is the
     * message id and the team id is the recipient.
     */
    private View.OnClickListener mTeamListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag();
            if (message != null) {
                Intent intent = new Intent(mContext, TeamDiscussDetailActivity.class);
                if (TextUtils.equals(message.getMessage().getType(), "meeting")) {
                    intent.setComponent(new ComponentName(mContext.getPackageName(), "com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity"));
                    intent.putExtra("TEAM_TYPE", false);
                } else if (TextUtils.equals(message.getMessage().getType(), "discussion")) {
                    intent.setComponent(new ComponentName(mContext.getPackageName(), "com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity"));
                    intent.putExtra("TEAM_TYPE", true);
                }
                intent.putExtra("TEAM_DISCUSS_ID", message.getMessage().getId());
                intent.putExtra("TEAM_TEAM_ID", message.getRecipient());
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Reads the message from the R.id.tag_msg slot and broadcasts UIChatMessageFailIconClick with
     * it; the adapter does not resend anything itself.
     */
    private View.OnClickListener mFailSendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (message != null) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.UIChatMessageFailIconClick);
                event.putData("message", message);
                UIEventManager.getInstance().broadcast(event);
            }
        }
    };

    /**
     * Broadcasts the bubble long-press event and marks the message as long-clicked. The mark lets
     * LinkClickableSpan ignore the tap that arrives when the same press is released over a link.
     * Returning true consumes the press, so the view's own click handler does not also fire.
     */
    private View.OnLongClickListener mBubbleLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (message != null) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.UIChatMessageBubbleLongClick);
                event.putData("message", message);
                UIEventManager.getInstance().broadcast(event);
                message.setLongClick(true);
            }
            return true;
        }
    };

    /**
     * Same pattern for avatars: broadcasts UIChatAvatarLongClick with the tagged message and
     * consumes the press.
     */
    private View.OnLongClickListener mAvatatorLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (message != null) {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.UIChatAvatarLongClick);
                event.putData("message", message);
                UIEventManager.getInstance().broadcast(event);
            }
            return true;
        }
    };

    /**
     * The tag is one article of an official account push. It is passed as a Serializable inside a
     * Bundle to ArticleDetailActivity, together with the title-fix flag.
     */
    private OnClickListener mOfficialAccountsMsgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OfficialAccountsMsgVO officialAccountsMsg = (OfficialAccountsMsgVO) v.getTag();
            if (officialAccountsMsg != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("OFFCIAL_ACCOUNT_ARTICLE", officialAccountsMsg);
                intent.putExtras(bundle);
                intent.putExtra("H5_TITLE_FIX_FLAG", true);
                intent.setClass(mContext, ArticleDetailActivity.class);
                mContext.startActivity(intent);
            }
        }
    };


    /**
     * Builds every image option set once, then reads the logged-in user's id and the screen width.
     * Chat pictures use IN_SAMPLE_INT with a BubbleBitmapDisplayer, flag 1 for received and flag 2
     * for sent. Most other sets run MyBitmapProcessor, which casts mContext to Activity, so the
     * context passed here must be an Activity for those images to load.
     */
    public ChatAdapter(final Context context, List<ReceivedMessageBodyBean> messages, String targetId, String targetType) {
        mContext = context;
        setMyMessages(messages);
        this.targetId = targetId;
        this.targetType = targetType;
        // Micro app image options exist only for micro app conversations, the only place they are
        // used.
        if (TextUtils.equals("micro_app_msg", targetType)) {
            optionsMicroAppImage = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new MyBitmapProcessor()).showImageOnLoading(R.drawable.micro_app_default_image).showImageOnFail(R.drawable.micro_app_default_image).build();
        }
        optionsAvatar = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        optionLocation = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.msg_location_default).showImageOnFail(R.drawable.msg_location_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new MyBitmapProcessor()).build();
        optionReceivedVideo = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.msg_video_default).showImageOnFail(R.drawable.msg_video_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new MyBitmapProcessor()).build();
        optionSendedVideo = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.msg_video_default).showImageOnFail(R.drawable.msg_video_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new MyBitmapProcessor()).build();
        optionsReceived = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.msg_image_default).showImageOnFail(R.drawable.msg_image_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new BubbleBitmapDisplayer(1)).preProcessor(new MyBitmapProcessor()).build();
        optionsSended = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.msg_image_default).showImageOnFail(R.drawable.msg_image_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new BubbleBitmapDisplayer(2)).preProcessor(new MyBitmapProcessor()).build();
        optionOfficialAccountsBig = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.official_acount_msg_default_big).showImageOnFail(R.drawable.official_acount_msg_default_big).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new MyBitmapProcessor()).build();
        optionOfficialAccountsSmall = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.official_acount_msg_default_small).showImageOnFail(R.drawable.official_acount_msg_default_small).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).preProcessor(new MyBitmapProcessor()).build();
        optionWebUrl = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_web_url).showImageOnFail(R.drawable.default_web_url).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Captured once; every later sender comparison in this adapter uses this value.
        currentUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
        mInflater = LayoutInflater.from(mContext);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Example on a 1080-pixel-wide screen: mMaxItemWidth = 702 and mMinItemWidth = 216.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.65f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.20f);
    }


    /**
     * Appends one message, or replaces an equal one in place so that an updated copy keeps its
     * position. Equality is the bean's equals. No sorting happens here, so callers add in display
     * order.
     */
    public void add(ReceivedMessageBodyBean message) {
        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
        // Attachments whose from is file and whose second count is 0 are dropped before they reach
        // the list; getItemViewType treats only file attachments with a nonzero count as voice.
        if(!("file".equals(fmfb.getFrom()) && fmfb.getSecond() == 0)){
            List<ReceivedMessageBodyBean> list = getMyMessages();
            if (list != null) {
                if (!list.contains(message)) {
                    list.add(message);
                } else {
                    //取代消息
                    list.set(list.indexOf(message), message);
                    Log.e("snap_im_msg:", "添加重复的消息：" + message);
                }
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges a batch with the same zero-second file filter as add. Unlike add, an existing equal
     * message is kept, not replaced. The whole list is then re-sorted by the bean's natural order
     * and refreshed once.
     */
    public void addAll(List<ReceivedMessageBodyBean> messages) {
        List<ReceivedMessageBodyBean> list = getMyMessages();
        for (ReceivedMessageBodyBean item : messages) {
            ReceivedMessageFileBean fmfb = item.getMessage().getFmfb();
            if(!("file".equals(fmfb.getFrom()) && fmfb.getSecond() == 0)){
                 if (list != null) {
                    if (!list.contains(item)) {
                        list.add(item);
                    }
                }
            }
        }
        //列表排序
        Collections.sort(getMyMessages());
        this.notifyDataSetChanged();
    }

    /**
     * Empties the shared list object itself, so the caller's list is emptied too.
     */
    public void clearData() {
        this.getMyMessages().clear();
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in the caller's list without copying; later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setList(List<ReceivedMessageBodyBean> list) {
        setMyMessages(list);
        this.notifyDataSetChanged();
    }

    public void remove(ReceivedMessageBodyBean message) {
        getMyMessages().remove(message);
        notifyDataSetChanged();
    }

    /**
     * Removal uses the beans' equals, and every element equal to one in messageList is removed.
     */
    public void removeMultipleMessage(List<ReceivedMessageBodyBean> messageList) {
        getMyMessages().removeAll(messageList);
        notifyDataSetChanged();
    }

    /**
     * Matches by id rather than equals and removes only the first match. The break is required:
     * removing from myMessages while the for-each iterator keeps going would throw
     * ConcurrentModificationException on the next step. Ids must be non-null for the comparison.
     */
    public void removeMessage(ReceivedMessageBodyBean message) {
        for (ReceivedMessageBodyBean msgBean : myMessages) {
            if (msgBean.getId().equals(message.getId())) {
                myMessages.remove(msgBean);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.getMyMessages().size();
    }


    @Override
    public Object getItem(int position) {
        return this.getMyMessages().get(position);
    }

    /**
     * Ids are positions, so they shift when rows are inserted or removed and do not identify a
     * message.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks run in a fixed order and the first match wins. Every kind outside system, official
     * account push and micro app splits into send or receive by comparing the sender with
     * currentUserId. Example: an image from someone else gives TYPE_RECEIVER_IMAGE (3), and the
     * same image sent by the current user gives TYPE_SEND_IMAGE (2).
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        ReceivedMessageBodyBean msg = this.getMyMessages().get(position);
        // Only an empty-string sender counts here; a system message with subtype recall is routed
        // to the same system row.
        if ("".equals(msg.getSender())) {
            return TYPE_SYSTEM_MSG;
        } else if (TextUtils.equals(msg.getMessage().getType(), "system") && TextUtils.equals(msg.getMessage().getSubType(), "recall")) {
            return TYPE_SYSTEM_MSG;
        } else if (MessageUtil.isOfficialAccountsMsg(msg) && null != msg.getMessage().getOfficialAcountsBeanList()) {
            // An article list with exactly one entry gives the single layout; any other size, 0 or
            // 3 for example, gives TYPE_OFFICIAL_ACCOUNT_MSG_MULTI (26).
            type = msg.getMessage().getOfficialAcountsBeanList().size() == 1 ? TYPE_OFFICIAL_ACCOUNT_MSG_SINGLE : TYPE_OFFICIAL_ACCOUNT_MSG_MULTI;
        } else if (MessageUtil.isMicroAppMessage(msg)) {
            type = TYPE_MICRO_APP_MSG_TEXT_IMAGE;
        } else if ("meeting".equals(msg.getMessage().getType())) {
            type = msg.getSender().equals(currentUserId) ?
                     TYPE_SEND_MEET:TYPE_RECEIVE_MEET;
        } else if ("discussion".equals(msg.getMessage().getType())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_DISCUSS : TYPE_RECEIVE_DISCUSS;
        } else if ("url".equals(msg.getMessage().getType())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_WEB_URL : TYPE_RECEIVER_WEB_URL;
        } else if ("".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_TXT : TYPE_RECEIVER_TXT;
        } else if ("image".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_IMAGE : TYPE_RECEIVER_IMAGE;
        } else if ("file".equals(msg.getMessage().getFmfb().getFrom()) && 0 != msg.getMessage().getFmfb().getSecond()) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_VOICE : TYPE_RECEIVER_VOICE;
        } else if ("location".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_LOCATION : TYPE_RECEIVER_LOCATION;
        } else if ("contact".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_CARD : TYPE_RECEIVER_CARD;
        } else if ("GroupQRCard".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_CARD : TYPE_RECEIVER_CARD;
        } else if ("video".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_VIDEO : TYPE_RECEIVER_VIDEO;
        } else if ("CloudFile".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_FILE : TYPE_RECEIVER_FILE;
        } else if ("folder".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_FOLDER : TYPE_RECEIVER_FOLDER;
        } else if ("public_account".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_OFFICIAL_CARD : TYPE_RECEIVER_OFFICIAL_CARD;
        } else if ("public_account_article".equals(msg.getMessage().getFmfb().getFrom())) {
            type = msg.getSender().equals(currentUserId) ?
                    TYPE_SEND_OFFICIAL_ARTICLE : TYPE_RECEIVER_OFFICIAL_ARTICLE;
        } else {
            type = msg.getSender().equals(currentUserId) ?
                        TYPE_NOT_SUPPORT_SEND : TYPE_NOT_SUPPORT_RECEIVED;
        }
        return type;
    }

    /**
     * ListView indexes its recycle pools by the returned type, so this count must be larger than
     * every code above; the highest code is 31.
     */
    @Override
    public int getViewTypeCount() {
        return 34;
    }

    /**
     * 判断是否为当前用户发送的消息
     */
    private boolean isSendType(int type) {
        // getView uses this to hide the sender name and to pick the own-avatar path. Codes without
        // a send/receive pair return false: system, official account push and micro app.
        boolean sendFlag = false;
        if (TYPE_SEND_TXT == type
                || TYPE_SEND_IMAGE == type
                || TYPE_SEND_VOICE == type
                || TYPE_SEND_FILE == type
                || TYPE_SEND_MEET == type
                || TYPE_SEND_DISCUSS == type
                || TYPE_SEND_CARD == type
                || TYPE_SEND_VIDEO == type
                || TYPE_SEND_LOCATION == type
                || TYPE_SEND_FOLDER == type
                || TYPE_SEND_OFFICIAL_CARD == type
                || TYPE_SEND_OFFICIAL_ARTICLE == type
                || TYPE_SEND_WEB_URL == type
                || TYPE_NOT_SUPPORT_SEND == type ) {
            sendFlag = true;
        }
        return sendFlag;
    }

    /**
     * Inflates the row's layout. The branch order mirrors getItemViewType, and inside each branch
     * the type code picks the receive or send variant, so a view made here is only reused for rows
     * with the same code. A null message yields null.
     */
    private View createViewByType(ReceivedMessageBodyBean message, int position, ViewGroup parent) {
        View view = null;

        if (message != null) {
            if (NMafStringUtils.isEmpty(message.getSender())
                    || (TextUtils.equals(message.getMessage().getType(), "system")
                    && TextUtils.equals(message.getMessage().getSubType(), "recall"))) {
                // Empty sender or a system recall uses the centred system layout.
                view = mInflater.inflate(R.layout.item_system_message, parent, false);
            } else if (MessageUtil.isOfficialAccountsMsg(message) && null != message.getMessage().getOfficialAcountsBeanList()) {
                // The single or multi push layout is chosen by the same size test used in
                // getItemViewType.
                view = getItemViewType(position) == TYPE_OFFICIAL_ACCOUNT_MSG_SINGLE
                        ? mInflater.inflate(R.layout.item_chat_official_accounts_msg_single, parent, false)
                        : mInflater.inflate(R.layout.item_chat_official_accounts_msg_multi, parent, false);
            } else if (MessageUtil.isMicroAppMessage(message)) {
                view = mInflater.inflate(R.layout.item_chat_micro_app_text_image, parent, false);
            } else if ("meeting".equals(message.getMessage().getType())) {
                view = getItemViewType(position) == TYPE_RECEIVE_MEET
                        ? mInflater.inflate(R.layout.item_chat_receive_meet, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_meet, parent, false);
            } else if ("discussion".equals(message.getMessage().getType())) {
                view = getItemViewType(position) == TYPE_RECEIVE_DISCUSS
                        ? mInflater.inflate(R.layout.item_chat_receive_discuss, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_discuss, parent, false);
            } else if ("url".equals(message.getMessage().getType())) {
                view = getItemViewType(position) == TYPE_RECEIVER_WEB_URL
                        ? mInflater.inflate(R.layout.item_chat_receive_web_url, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_web_url, parent, false);
            } else if ("".equals(message.getMessage().getFmfb().getFrom())) {
                // Text rows: the received and sent bubbles are separate layouts.
                view = getItemViewType(position) == TYPE_RECEIVER_TXT
                        ? mInflater.inflate(R.layout.item_chat_received_message, parent, false)
                        : mInflater.inflate(R.layout.item_chat_sent_message, parent, false);
            } else if ("image".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_IMAGE
                        ? mInflater.inflate(R.layout.item_chat_received_image, parent, false)
                        : mInflater.inflate(R.layout.item_chat_sent_image, parent, false);
            } else if ("file".equals(message.getMessage().getFmfb().getFrom()) && 0 != message.getMessage().getFmfb().getSecond()) {
                // Voice layout only for file attachments with a nonzero second count, matching the
                // voice codes.
                view = getItemViewType(position) == TYPE_RECEIVER_VOICE
                        ? mInflater.inflate(R.layout.item_chat_received_voice, parent, false)
                        : mInflater.inflate(R.layout.item_chat_sent_voice, parent, false);
            } else if ("CloudFile".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_FILE
                        ? mInflater.inflate(R.layout.item_chat_received_file, parent, false)
                        : mInflater.inflate(R.layout.item_chat_sent_file, parent, false);
            } else if ("location".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_LOCATION
                        ? mInflater.inflate(R.layout.item_chat_received_location, parent, false)
                        : mInflater.inflate(R.layout.item_chat_sent_location, parent, false);
            } else if ("contact".equals(message.getMessage().getFmfb().getFrom())
                       || TextUtils.equals("GroupQRCard", message.getMessage().getFmfb().getFrom())) {
                // Personal contact cards and group QR cards inflate the same card layouts.
                view = getItemViewType(position) == TYPE_RECEIVER_CARD
                        ? mInflater.inflate(R.layout.item_chat_received_card, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_card, parent, false);
            } else if ("video".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_VIDEO
                        ? mInflater.inflate(R.layout.item_chat_received_video, parent, false)
                        : mInflater.inflate(R.layout.item_chat_sent_video, parent, false);
            } else if ("folder".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_FOLDER
                        ? mInflater.inflate(R.layout.item_chat_received_folder, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_folder, parent, false);
            } else if ("public_account".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_OFFICIAL_CARD
                        ? mInflater.inflate(R.layout.item_chat_received_official_card, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_official_card, parent, false);
            } else if ("public_account_article".equals(message.getMessage().getFmfb().getFrom())) {
                view = getItemViewType(position) == TYPE_RECEIVER_OFFICIAL_ARTICLE
                        ? mInflater.inflate(R.layout.item_chat_received_official_artical, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_official_article, parent, false);
            } else {
                // Fallback layouts for every attachment kind without its own row.
                view = getItemViewType(position) == TYPE_NOT_SUPPORT_RECEIVED
                        ? mInflater.inflate(R.layout.item_chat_received_default_no_type, parent, false)
                        : mInflater.inflate(R.layout.item_chat_send_default_no_type, parent, false);
            }
        }

        return view;
    }

    private String getRealImageUrlFromPath(ReceivedMessageFileBean fmfb) {
        String path = fmfb.getRealPath();
        String imageUrl;
        if (path.startsWith("/")) {
            File f = new File(path);
            if (!f.exists()) {
                fmfb.setRealPath("");
                imageUrl = fmfb.getRealPath();
            } else {
                imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
            }
        } else {
            imageUrl = path;
        }
        return imageUrl;
    }

    /**
     * Same resolution applied to the thumbnail path, used for the preview shown inside the bubble.
     */
    private String getImageUrlFromPath(ReceivedMessageFileBean fmfb) {
        String path = fmfb.getThumbnailPath();
        String imageUrl;
        if (path.startsWith("/")) {
            File f = new File(path);
            if (!f.exists()) {
                fmfb.setRealPath("");
                imageUrl = fmfb.getThumbnailPath();
            } else {
                imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
            }
        } else {
            imageUrl = path;
        }
        return imageUrl;
    }

    /**
     * Reuses convertView when given; ListView hands back only a view created for the same type
     * code, so the per-kind child lookups below find their views. Binding runs in stages: the time
     * header, then one of four branches (system, official account push, micro app, everything
     * else), and for the last also the team, url and send-status extras. Listeners and tags are
     * set on every call because views move between messages.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ReceivedMessageBodyBean message = this.getMyMessages().get(position);
        if (convertView == null) {
            convertView = createViewByType(message, position, parent);
        }

        TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
        // The header shows when more than 5 whole minutes passed since the previous row. Times are
        // in milliseconds and integer division truncates. Example: a gap of 360000 ms is 6
        // minutes, so the header shows; 359999 ms is 5 minutes, so it is hidden. The first row
        // always shows it.
        if (position > 0) {
            ReceivedMessageBodyBean preMessage = this.getMyMessages().get(position - 1);

            if (((message.getTime() - preMessage.getTime()) / 1000 / 60) > 5) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(message.getStrTime());
            } else {
                tvTime.setVisibility(View.GONE);
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(message.getStrTime());
        }

        if (getItemViewType(position) == TYPE_SYSTEM_MSG) {
            TextView tvsysMsg = ViewHolder.get(convertView, R.id.tv_sys_msg);
            String sysMsg;
            // Own recalls start with 你 ("you") before the tip, while other people's recalls use
            // the sender name and a space.
            if (MessageUtil.isRecallMessage(message)) {
                String reminder = TextUtils.equals(currentUserId, message.getSender())
                        ? "你" : message.getSenderName() + " ";
                sysMsg = reminder + mContext.getResources().getString(R.string.recall_msg_tip);
            } else if (MessageUtil.isCreateGroupMsg(message)) {
                String reminder = mContext.getResources().getString(R.string.add_group_message);
                if (TextUtils.equals(currentUserId, message.getCreatorId())) {
                    reminder = mContext.getResources().getString(R.string.create_group_message);
                }
                sysMsg = reminder + message.getMessage().getMsg();
            } else {
                // Any other system text is followed by its time in parentheses.
                sysMsg = message.getMessage().getMsg() + "(" + message.getStrTime() + ")";
            }
            tvsysMsg.setText(sysMsg);
        } else if (MessageUtil.isOfficialAccountsMsg(message)) {
            // Sets the header text again for push rows; visibility stays as the five-minute rule
            // above decided.
            TextView officialTimeTv = ViewHolder.get(convertView, R.id.tv_time);
            officialTimeTv.setText(message.getStrTime());
            // Single push: title, brief, formatted time and picture all come from the first
            // article, and that article becomes the tag for the click listener.
            if (getItemViewType(position) == TYPE_OFFICIAL_ACCOUNT_MSG_SINGLE) {
                TextView tvOfficialTitle = ViewHolder.get(convertView, R.id.tv_official_msg_title);
                TextView tvOfficialContent = ViewHolder.get(convertView, R.id.tv_official_msg_content);
                TextView tvOfficialTime = ViewHolder.get(convertView, R.id.tv_official_msg_time);
                ImageView ivOfficialPicture = ViewHolder.get(convertView, R.id.iv_official_msg_picture);

                View layoutView = ViewHolder.get(convertView, R.id.layout_official_account_msg);
                layoutView.setTag(message.getMessage().getOfficialAcountsBeanList().get(0));
                layoutView.setOnClickListener(mOfficialAccountsMsgListener);
                tvOfficialContent.setText(message.getMessage().getOfficialAcountsBeanList().get(0).getBrief());
                tvOfficialTitle.setText(message.getMessage().getOfficialAcountsBeanList().get(0).getTitle());
                long time = message.getMessage().getOfficialAcountsBeanList().get(0).getTime();
                tvOfficialTime.setText(CommonUtils.long2DateStringByFormat(time,
                        "yyyy-MM-dd HH:mm:ss"));
                String avatar = message.getMessage().getOfficialAcountsBeanList().get(0).getAvatar();
                imageLoader.displayImage(UrlConstant.getOfficialArticleAvatarUrl(avatar),
                        ivOfficialPicture, optionOfficialAccountsBig);
            } else if (getItemViewType(position) == TYPE_OFFICIAL_ACCOUNT_MSG_MULTI) {
                // The container is reused across rows, so old children are removed before
                // rebuilding. Entry 0 uses the head layout followed by a 1-pixel divider, middle
                // entries use the row layout plus a divider, and the last entry gets none. Example
                // with 3 articles: head, line, row, line, row.
                LinearLayout llOfficialMsgMulti = ViewHolder.get(convertView, R.id.ll_officail_msg_multi);
                llOfficialMsgMulti.removeAllViews();
                for (int i = 0; i < message.getMessage().getOfficialAcountsBeanList().size(); i++) {
                    View view = null;
                    if (i == 0) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_official_accounts_msg_multi_head, null);
                        llOfficialMsgMulti.addView(view);
                        View viewLine = new View(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        viewLine.setBackgroundColor(mContext.getResources().getColor(R.color.item_line_color));
                        viewLine.setLayoutParams(layoutParams);
                        viewLine.setPadding(10, 0, 10, 0);
                        llOfficialMsgMulti.addView(viewLine);
                    } else {
                        if (i < message.getMessage().getOfficialAcountsBeanList().size() - 1) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_official_accounts_msg_multi_row, null);
                            llOfficialMsgMulti.addView(view);
                            View viewLine = new View(mContext);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            viewLine.setPadding(10, 0, 10, 0);
                            viewLine.setBackgroundColor(mContext.getResources().getColor(R.color.item_line_color));
                            viewLine.setLayoutParams(layoutParams);
                            llOfficialMsgMulti.addView(viewLine);
                        } else if (i == message.getMessage().getOfficialAcountsBeanList().size() - 1) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_official_accounts_msg_multi_row, null);
                            llOfficialMsgMulti.addView(view);
                        }
                    }
                    // Head and row layouts differ in which picture view they contain, so each
                    // picture view is null-checked and given the big or small option set.
                    if (view != null) {
                        TextView tvOfficialTitle = (TextView) view.findViewById(R.id.tv_official_msg_title);
                        tvOfficialTitle.setText(message.getMessage().getOfficialAcountsBeanList().get(i).getTitle());
                        ImageView ivOfficialPictureBig = (ImageView) view.findViewById(R.id.iv_official_msg_picture);
                        ImageView ivOfficialPictureSmall = (ImageView) view.findViewById(R.id.iv_official_msg_picture_small);
                        String avatar = message.getMessage().getOfficialAcountsBeanList().get(i).getAvatar();
                        if (ivOfficialPictureBig != null) {
                            imageLoader.displayImage(UrlConstant.getOfficialArticleAvatarUrl(avatar), ivOfficialPictureBig, optionOfficialAccountsBig);
                        }
                        if (ivOfficialPictureSmall != null) {
                            imageLoader.displayImage(UrlConstant.getOfficialArticleAvatarUrl(avatar), ivOfficialPictureSmall, optionOfficialAccountsSmall);
                        }
                        view.setTag(message.getMessage().getOfficialAcountsBeanList().get(i));
                        view.setOnClickListener(mOfficialAccountsMsgListener);
                    }
                }
            }
        } else if (MessageUtil.isMicroAppMessage(message)) {
            // Micro app rows show the sender's avatar and name, the title, an optional image and
            // the text. The image view is hidden when the message carries no avatar URL.
            LinearLayout msgLayout = (LinearLayout) ViewHolder.get(convertView, R.id.micro_app_msg_layout);
            msgLayout.setTag(R.id.tag_msg, message);
            msgLayout.setOnLongClickListener(mBubbleLongClickListener);
            final CircleImageView civAvatar = ViewHolder.get(convertView, R.id.iv_avatar);
            String url = UrlConstant.getUserAvatarUrlSmall(message.getSender());
            imageLoader.displayImage(url, civAvatar, optionsAvatar);
            TextView userName = ViewHolder.get(convertView, R.id.iv_name);
            userName.setText(message.getSenderName());
            TextView title = ViewHolder.get(convertView, R.id.micro_app_msg_layout_title);
            title.setText(message.getMessage().getTitle());
            ImageView microAppImage = (ImageView) ViewHolder.get(convertView, R.id.micro_app_msg_layout_image);
            String avatar = message.getMessage().getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                microAppImage.setVisibility(View.GONE);
            } else {
                microAppImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(avatar, microAppImage, optionsMicroAppImage);
            }
            TextView content = ViewHolder.get(convertView, R.id.micro_app_msg_layout_content);
            content.setText(message.getMessage().getMsg());
            TextView clickDetail = ViewHolder.get(convertView, R.id.micro_app_msg_layout_click_detail);
            final String detailUrl = message.getMessage().getUrl();
            // With no detail URL the click prompt is hidden and no click handler is set. Otherwise
            // a tap builds detailUrl followed by the URL-encoded redirect URL; for example a
            // redirect of "a b" is appended as "a+b". H5_COOKIEIM_FLAG is true only when the
            // message's fun is IM.
            if (TextUtils.isEmpty(detailUrl)) {
                clickDetail.setVisibility(View.GONE);
            } else {
                clickDetail.setVisibility(View.VISIBLE);
                msgLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String directUrl = null;
                        try {
                            directUrl = detailUrl + URLEncoder.encode(message.getMessage().getRedirectUrl(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(directUrl)) {
                            Intent intent = new Intent(mContext, H5AppActivity.class);
                            intent.putExtra("H5_URL", directUrl);
                            intent.putExtra("H5_TITLE", "");
                            intent.putExtra("H5_COOKIEIM_FLAG", TextUtils.equals(message.getMessage().getFun(), "IM"));
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        } else {
            // General branch for every person-to-person kind: name, avatar and the
            // attachment-specific views.
            final CircleImageView civAvatar = ViewHolder.get(convertView, R.id.iv_avatar);
            TextView userName = ViewHolder.get(convertView, R.id.iv_name);

            // The sender name appears only in group or teamGroup chats and only on received rows;
            // one-to-one chats and own messages hide it. targetType must be non-null here.
            if (!(targetType.equals("group") ||
                    targetType.equals("teamGroup")) ||
                    isSendType(getItemViewType(position))) {
                userName.setVisibility(View.GONE);
            } else {
                userName.setVisibility(View.VISIBLE);
                userName.setText(message.getSenderName());
            }

            // 设置用户头像的点击监听
            civAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                    info.setIsFriend(false);
                    info.setUserId(message.getSender());
                    ContactUtils.goToContactDetailInfoPage(mContext, info);
                }
            });
            // Own messages show the current user's avatar entry 1 when the list has at least two
            // entries, else entry 0, with the default drawable for an empty URL. Received messages
            // load the sender's small avatar by id. With no avatar list in the profile, neither
            // path runs and the avatar is not set here.
            List<String> avatarUrlList = UserProfileManager.getInstance().getCurrentUserInfo().getAvatars();
            if (avatarUrlList != null && !avatarUrlList.isEmpty()) {
                String avatarUrl = avatarUrlList.get(avatarUrlList.size() > 1 ? 1 : 0);
                int type = getItemViewType(position);

                if (isSendType(type)) {
                    if (avatarUrl == null || "".equals(avatarUrl)) {
                        civAvatar.setImageResource(R.drawable.icon_default_person_small);
                    } else {
                        imageLoader.displayImage(avatarUrl, civAvatar, optionsAvatar);
                    }
                } else {
                    String url = UrlConstant.getUserAvatarUrlSmall(message.getSender());
                    imageLoader.displayImage(url, civAvatar, optionsAvatar);
                }
            }

            final ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
            // Plain text: links found in the message become LinkClickableSpans, and
            // LinkMovementMethod is what lets those spans receive taps. The message goes into the
            // R.id.tag_msg slot so the long-press listener and the spans can find it.
            if ("".equals(fmfb.getFrom())) {
                final EmojiconTextView tvMessage = ViewHolder.get(convertView, R.id.tv_message);
                if (tvMessage != null) {
                    SpannableString spannableString = getClickableSpan(message.getMessage());
                    tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    tvMessage.setText(spannableString == null ? "" : spannableString);
                    tvMessage.setText(spannableString);
                    tvMessage.setOnLongClickListener(mBubbleLongClickListener);
                    tvMessage.setTag(R.id.tag_msg, message);
                }
            } else if ("image".equals(fmfb.getFrom())) {
                ImageView ivPicture = ViewHolder.get(convertView, R.id.iv_picture);
                // The preview uses the thumbnail. The sent and received option sets differ in the
                // bubble mask their BubbleBitmapDisplayer applies.
                String imageUrl = getImageUrlFromPath(fmfb);

                if (message.getSender().equals(currentUserId)) {
                    imageLoader.displayImage(imageUrl, ivPicture, optionsSended);
                } else {
                    imageLoader.displayImage(imageUrl, ivPicture, optionsReceived);
                }
                ivPicture.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The full-size path is resolved when the picture is tapped, not when the
                        // row is bound.
                        String orgImageUrl = getRealImageUrlFromPath(fmfb);
                        try {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("image_url", orgImageUrl);
                            intent.putExtra("image_from_chat", true);
                            intent.putExtra("targetId", targetId);
                            intent.putExtra("messageType", targetType);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (ivPicture != null) {
                    ivPicture.setOnLongClickListener(mBubbleLongClickListener);
                    ivPicture.setTag(R.id.tag_msg, message);
                }
            } else if ("file".equals(fmfb.getFrom()) && 0 != fmfb.getSecond()) {
                // Voice rows: the label, width, download, play handler and play animation are set
                // inside one try block, and any failure is shown as a toast.
                LinearLayout llVoice = ViewHolder.get(convertView, R.id.layout_voice);
                try {
                    ImageView ivVoice = ViewHolder.get(convertView, R.id.iv_voice);
                    TextView tvVoiceLength = ViewHolder.get(convertView, R.id.tv_voice_length);
                    ImageView ivUnRead = ViewHolder.get(convertView, R.id.iv_unread_flag);
                    tvVoiceLength.setVisibility(View.VISIBLE);
                    if (message.getSender().equals(currentUserId)) {
                        // Own clips show their length only when getMessageType is 1 or -1; other
                        // values hide the label while keeping its space, since INVISIBLE still
                        // takes part in layout.
                        if (message.getMessageType() == 1 || message.getMessageType() == -1) {
                            tvVoiceLength.setVisibility(View.VISIBLE);
                            // Bubble width grows linearly with the clip length: mMinItemWidth plus
                            // mMaxItemWidth/60 per second, capped at mMaxItemWidth. With 702 and
                            // 216 (a 1080-pixel screen), 10 s gives 216 + 117 = 333, and the cap
                            // applies from 42 s, since 216 + 11.7 × 42 ≈ 707 > 702.
                            int length = Utils.roundToInteger(fmfb.getSecond());
                            para = llVoice.getLayoutParams();
                            para.width = (int) (mMinItemWidth + mMaxItemWidth/60f * length);
                            if (para.width > mMaxItemWidth) {
                                para.width = mMaxItemWidth;
                            }
                            tvVoiceLength.setText(Utils.getVoiceLengthStr(length));
                        } else {
                            tvVoiceLength.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Received clips hide the unread marker and always show their length.
                        ivUnRead.setVisibility(View.INVISIBLE);
                        tvVoiceLength.setVisibility(View.VISIBLE);
                        int length = Utils.roundToInteger(fmfb.getSecond());
                        para = llVoice.getLayoutParams();
                        para.width = (int) (mMinItemWidth + mMaxItemWidth/60f * length);
                        if (para.width > mMaxItemWidth) {
                            para.width = mMaxItemWidth;
                        }
                        tvVoiceLength.setText(Utils.getVoiceLengthStr(length));
                        // Received clips missing from the cache are fetched in the background into
                        // path + targetId + separator as fileId.ext, the same folder and name
                        // checkTargetPathExist looks for.
                        if (!checkTargetPathExist(targetId, fmfb)) {
                            String dirPath = path + targetId + File.separator;
                            String fileId = message.getMessage().getFmfb().getId();
                            String fileName = fileId + "." + message.getMessage().getFmfb().getExt();
                            // Download URL: file base URL, then the voice endpoint, then fileId
                            // and tenantId query parameters.
                            String url = UrlConstant.getFileUrl() + downloadUrl + "?" + "fileId=" + fileId + "&tenantId=" + SharePreUtil.getInstance().getTenantId();
                            new AsyncTask<String, Void, Integer>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                }

                                @Override
                                protected Integer doInBackground(String... params) {
                                    // The parameters arrive as url, target folder and file name,
                                    // in the order passed to execute.
                                    int result = DownLoadFileUtil.downFile(params[0], params[1], params[2]);
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    if (result == DownLoadFileUtil.DOWNLOAD_SUCCESS) {
                                    }
                                }
                            }.execute(new String[]{url, dirPath, fileName});
                        }
                    }

                    // A new RecordPlayClickListener is created on every bind with this row's
                    // message, the voice icon, targetId and the full message list.
                    llVoice.setOnClickListener(new RecordPlayClickListener(mContext, this, this.getMyMessages().get(position),
                            ivVoice, targetId, this.getMyMessages()));
                    // RecordPlayClickListener keeps the clip being played in static fields. When
                    // that clip is this row's message, the row is rebound with the running
                    // animation (right-facing for own clips, left-facing for received ones), so
                    // playback stays visible after scrolling. Otherwise the still icon is shown.
                    if (RecordPlayClickListener.currentPlayListener != null
                            && RecordPlayClickListener.isPlaying
                            && RecordPlayClickListener.currentMsg.equals(this.getMyMessages().get(position))) {

                        if (message.getSender().equals(currentUserId)) {
                            ivVoice.setImageResource(R.drawable.anim_chat_voice_right);
                        } else {
                            ivVoice.setImageResource(R.drawable.anim_chat_voice_left);
                        }
                        AnimationDrawable mAnimationDrawable = (AnimationDrawable) ivVoice.getDrawable();
                        mAnimationDrawable.start();
                    } else {
                        if (message.getSender().equals(currentUserId)) {
                            ivVoice.setImageResource(R.drawable.voice_right3);
                        } else {
                            ivVoice.setImageResource(R.drawable.voice_left3);
                        }
                    }
                } catch (Exception e) {
                    // The toast shows the exception's message text; the long-press wiring below
                    // still runs afterwards.
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                llVoice.setOnLongClickListener(mBubbleLongClickListener);
                llVoice.setTag(R.id.tag_msg, message);
            } else if ("CloudFile".equals(fmfb.getFrom())) {
                RelativeLayout rlFile = ViewHolder.get(convertView, R.id.layout_file);
                TextView tvFileName = ViewHolder.get(convertView, R.id.iv_file_name);
                TextView tvFileSize = ViewHolder.get(convertView, R.id.iv_file_size);
                tvFileName.setText(fmfb.getName());
                long fileSize = fmfb.getSize();
                // Sizes above 1048576 bytes are shown in MB and sizes from 1024 in KB, both with
                // two decimals; smaller sizes are shown in bytes. Examples: 1572864 gives 1.50MB,
                // 1536 gives 1.50KB, exactly 1048576 gives 1024.00KB, and 500 gives 500B.
                if (fileSize > 1048576) {
                    float size = fileSize / 1048576.0f;
                    DecimalFormat df1 = new DecimalFormat("#.00");
                    tvFileSize.setText(df1.format(size) + "MB");
                } else if (fileSize >= 1024) {
                    float size = fileSize / 1024.0f;
                    DecimalFormat df1 = new DecimalFormat("#.00");
                    tvFileSize.setText(df1.format(size) + "KB");
                } else {
                    tvFileSize.setText(fileSize + "B");
                }
                // Cloud files with an image extension open in the image viewer; others open the
                // net file detail screen, with the size passed as a string.
                if (MyImageUtils.isImageMessageByExt(fmfb.getExt())) {
                    rlFile.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String orgImageUrl = getRealImageUrlFromPath(fmfb);
                            try {
                                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                intent.putExtra("image_url", orgImageUrl);
                                intent.putExtra("image_from_chat", true);
                                intent.putExtra("targetId", targetId);
                                intent.putExtra("messageType", targetType);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    rlFile.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                NetFileDetailActivity.actionStartActivity(mContext, fmfb.getuId(),
                                        fmfb.getId(), fmfb.getSize().toString(),
                                        fmfb.getName(), targetType, currentUserId, targetId);

                        }
                    });
                }
                rlFile.setTag(R.id.tag_msg, message);
                rlFile.setOnLongClickListener(mBubbleLongClickListener);
            } else if (NMafStringUtils.equals("folder",fmfb.getFrom())){
                RelativeLayout rlFolder = ViewHolder.get(convertView, R.id.folder_layout);
                TextView tvFolderOperator = ViewHolder.get(convertView, R.id.folder_operator);
                TextView tvFolderName = ViewHolder.get(convertView, R.id.folder_name);

                // The operator line is the owner name followed by the phrase for "shared a
                // folder".
                tvFolderOperator.setText(fmfb.getOwnerName() + "分享了文件夹");
                tvFolderName.setText(fmfb.getName());

                // The message is kept both in the plain tag, read by mFolderListener, and in the
                // R.id.tag_msg slot, read by the long-press listener; the two slots are
                // independent, so setting one does not overwrite the other.
                rlFolder.setTag(message);
                rlFolder.setOnClickListener(mFolderListener);
                rlFolder.setOnLongClickListener(mBubbleLongClickListener);
                rlFolder.setTag(R.id.tag_msg, message);
            } else if (NMafStringUtils.equals("location",fmfb.getFrom())){
                TextView tvLocationName = ViewHolder.get(convertView, R.id.tv_location_name);
                TextView tvLocationAddress = ViewHolder.get(convertView, R.id.tv_location_address);
                ImageView ivLocation = ViewHolder.get(convertView, R.id.iv_location);
                RelativeLayout rlLocation = ViewHolder.get(convertView, R.id.layout_location);
                String location = message.getMessage().getFmfb().getLocation();
                String[] LatLng = NMafStringUtils.split(location, ",");
                // The static map image is requested only when the location splits into two parts.
                // Centre and marker use the same point, and the map height is passed before the
                // width.
                if (LatLng.length == 2) {
                    double centerLatitude = NMafStringUtils.toDouble(LatLng[0],0.0);
                    double centerLongitude = NMafStringUtils.toDouble(LatLng[1],0.0);
                    String locationUrl = UrlConstant.getBaiduStaticImgUrl(centerLatitude, centerLongitude, centerLatitude, centerLongitude,
                            mContext.getResources().getDimension(R.dimen.chat_type_location_height),
                            mContext.getResources().getDimension(R.dimen.chat_type_location_width));
                    imageLoader.displayImage(locationUrl, ivLocation, optionLocation);
                    AddressInfoVO info = MyJsonUtils.fromJson(fmfb.getInfo(),AddressInfoVO.class);
                    if(info != null){
                        tvLocationName.setText(info.getName());
                        tvLocationAddress.setText(info.getAddress());
                        // Without an address the name may wrap to two lines; with one, the name is
                        // limited to a single line.
                        if(NMafStringUtils.isEmpty(info.getAddress())){
                            tvLocationAddress.setVisibility(View.GONE);
                            tvLocationName.setMaxLines(2);
                        }else{
                            tvLocationAddress.setVisibility(View.VISIBLE);
                            tvLocationName.setMaxLines(1);
                        }
                    }
                }
                rlLocation.setTag(message);
                rlLocation.setOnClickListener(mLocationListener);
                rlLocation.setOnLongClickListener(mBubbleLongClickListener);
                rlLocation.setTag(R.id.tag_msg, message);
            } else if (NMafStringUtils.equals("contact",fmfb.getFrom())) {
                TextView tvCardName = ViewHolder.get(convertView, R.id.card_name);
                TextView tvCardId = ViewHolder.get(convertView, R.id.card_id);
                CircleImageView ivCardIcon = ViewHolder.get(convertView, R.id.card_icon);
                LinearLayout llCard = ViewHolder.get(convertView, R.id.card_layout);
                TextView cardTypeTv = (TextView) ViewHolder.get(convertView, R.id.card_tip);

                // The department falls back to the position_undefined string when empty, and the
                // card tip is fixed to the personal card label.
                CardVO cardVO = fmfb.getContact();
                if (cardVO != null) {
                    String dept = cardVO.getDepartName();
                    if (TextUtils.isEmpty(dept)) {
                        dept = mContext.getResources().getString(R.string.position_undefined);
                    }
                    tvCardId.setText(dept);
                    tvCardName.setText(cardVO.getUserName());
                    imageLoader.displayImage(UrlConstant.getUserAvatarUrlSmall(cardVO.getUserId()),
                            ivCardIcon, optionsAvatar);
                }

                llCard.setTag(message);
                llCard.setOnClickListener(mCardListener);
                cardTypeTv.setText("个人名片");
                llCard.setOnLongClickListener(mBubbleLongClickListener);
                llCard.setTag(R.id.tag_msg, message);
            } else if (TextUtils.equals("GroupQRCard", fmfb.getFrom())) {
                // Group cards parse fmfb.getInfo() as JSON, and the member count is shown as the
                // count followed by 人. The click handler is wired only when parsing succeeds,
                // while long-press is always wired.
                GroupCardVO groupCardVO = MyJsonUtils.fromJson(fmfb.getInfo(), GroupCardVO.class);
                TextView tvCardName = ViewHolder.get(convertView, R.id.card_name);
                TextView tvCardId = ViewHolder.get(convertView, R.id.card_id);
                CircleImageView ivCardIcon = ViewHolder.get(convertView, R.id.card_icon);
                LinearLayout llCard = ViewHolder.get(convertView, R.id.card_layout);
                TextView cardTypeTv = (TextView) ViewHolder.get(convertView, R.id.card_tip);
                if (groupCardVO != null) {
                    tvCardName.setText(groupCardVO.groupName);
                    String memberCount = groupCardVO.groupCount + "人";
                    tvCardId.setText(memberCount);
                    imageLoader.displayImage(groupCardVO.groupCoverUrl, ivCardIcon, optionsAvatar);
                    llCard.setTag(groupCardVO);
                    llCard.setOnClickListener(mGroupCardListener);
                }
                cardTypeTv.setText("群名片");
                llCard.setOnLongClickListener(mBubbleLongClickListener);
                llCard.setTag(R.id.tag_msg, message);
            } else if (NMafStringUtils.equals("video",fmfb.getFrom())) {
                BubbleImageView ivVideo = ViewHolder.get(convertView, R.id.video_cover);
                RelativeLayout rlVideo = ViewHolder.get(convertView, R.id.layout_video);
                String videoImageUrl;
                String videoImageRealPath = message.getMessage().getFmfb().getVideoImageRealPath();
                File f = new File(videoImageRealPath);
                if (!f.exists()) {
                    fmfb.setRealPath("");
                    videoImageUrl = message.getMessage().getFmfb().getVideoImageUrl();
                } else {
                    videoImageUrl = ImageDownloader.Scheme.FILE.wrap(videoImageRealPath);
                }
                if (NMafStringUtils.isNotEmpty(videoImageUrl)) {
                    if (message.getSender().equals(currentUserId)) {
                        imageLoader.displayImage(videoImageUrl, ivVideo, optionSendedVideo);
                    } else {
                        imageLoader.displayImage(videoImageUrl, ivVideo, optionReceivedVideo);
                    }
                }
                rlVideo.setTag(message);
                rlVideo.setOnClickListener(mVideoListener);
                rlVideo.setOnLongClickListener(mBubbleLongClickListener);
                rlVideo.setTag(R.id.tag_msg, message);
            } else if (TextUtils.equals("public_account", fmfb.getFrom())) {
                View officialCardLayout = ViewHolder.get(convertView, R.id.official_card_layout);
                TextView officialCardNameTv = ViewHolder.get(convertView, R.id.official_card_name);
                CircleImageView officialCardIconIv = ViewHolder.get(convertView, R.id.official_card_icon);
                // Official account cards show the account name and its middle-size avatar, which
                // is looked up by the attachment's uId.
                officialCardNameTv.setText(fmfb.getName());
                imageLoader.displayImage(UrlConstant.getOfficialAccountsAvatarUrlMiddle(fmfb.getuId()),
                        officialCardIconIv, optionsAvatar);
                officialCardLayout.setTag(fmfb);
                officialCardLayout.setOnClickListener(mOfficialListener);
                officialCardLayout.setOnLongClickListener(mBubbleLongClickListener);
                officialCardLayout.setTag(R.id.tag_msg, message);
            } else if (TextUtils.equals("public_account_article", fmfb.getFrom())) {
                // Article cards parse fmfb.getContent() as JSON. Title, brief, icon and both
                // listeners are set only when that parse succeeds.
                OfficialAccountsMsgVO articleVO = MyJsonUtils.fromJson(fmfb.getContent(),
                        OfficialAccountsMsgVO.class);
                View articleLayout = ViewHolder.get(convertView, R.id.official_article_card_layout);
                TextView articleTitleTv = ViewHolder.get(convertView, R.id.official_article_card_title);
                TextView articleContentTv = ViewHolder.get(convertView, R.id.official_article_card_content);
                CircleImageView articleIconIv = ViewHolder.get(convertView, R.id.official_article_card_icon);
                if (articleVO != null) {
                    articleTitleTv.setText(articleVO.getTitle());
                    articleContentTv.setText(articleVO.getBrief());
                    imageLoader.displayImage(UrlConstant.getOfficialArticleAvatarUrl(articleVO.getAvatar()),
                            articleIconIv, optionWebUrl);
                    articleLayout.setTag(fmfb);
                    articleLayout.setOnClickListener(mOfficialListener);
                    articleLayout.setOnLongClickListener(mBubbleLongClickListener);
                    articleLayout.setTag(R.id.tag_msg, message);
                }
            } else {
                // Unsupported rows get only the long-press handler, so they can still be acted on
                // through the bubble menu.
                RelativeLayout notSupportLayout = ViewHolder.get(convertView, R.id.type_not_support_layout);
                notSupportLayout.setTag(R.id.tag_msg, message);
                notSupportLayout.setOnLongClickListener(mBubbleLongClickListener);
            }

            // Team fields are filled only in teamGroup conversations. team_layout is null-checked
            // because rows of every kind in such a chat pass through here. The title and content
            // views are written only inside the meeting and discussion branches.
            if (TextUtils.equals(targetType, "teamGroup")) {
                RelativeLayout teamLayout = ViewHolder.get(convertView, R.id.team_layout);
                if(teamLayout != null) {
                    teamLayout.setOnClickListener(mTeamListener);
                    teamLayout.setTag(message);
                    teamLayout.setOnLongClickListener(mBubbleLongClickListener);
                    teamLayout.setTag(R.id.tag_msg, message);
                }
                TextView teamTitle = ViewHolder.get(convertView, R.id.team_title);
                TextView teamContent = ViewHolder.get(convertView, R.id.team_content);
                TextView teamRefertUses = ViewHolder.get(convertView, R.id.team_referUsers);
                ReceivedMessageMsgJsonBean teamBean = message.getMessage().getMsgJson();
                // Meeting rows get a title from getMeetName, a default theme text when the theme
                // is empty, an icon per operation, and the members as @-prefixed names.
                if ("meeting".equals(message.getMessage().getType())) {
                    teamTitle.setText(getMeetName(teamBean));
                    String theme = "暂无会议议题";
                    if (!TextUtils.isEmpty(teamBean.theme)) {
                        theme = teamBean.theme;
                    }
                    teamContent.setText(theme);
                    ImageView iconIv = ViewHolder.get(convertView, R.id.team_meet_icon);
                    iconIv.setBackgroundResource(getMeetIconByOperation(teamBean.operation));
                    teamRefertUses.setText(getMeetMember(teamBean.memberNames));
                } else if ("discussion".equals(message.getMessage().getType())) {
                    // Discussion content is the text field of a JSON string, with emoji codes
                    // turned into images by FaceTextUtils.
                    String discussTitle = message.getSenderName() + "有了新的讨论";
                    teamTitle.setText(discussTitle);
                    SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, getDiscussText(teamBean.content));
                    teamContent.setText(spannableString);
                }
            }
            // Link preview rows take the URL from the message text and the title, description and
            // icon from msgJson. The URL goes into the plain tag for mWebUrlListener, and the
            // message into R.id.tag_msg.
            if (TextUtils.equals("url", message.getMessage().getType())) {
                ReceivedMessageMsgJsonBean teamBean = message.getMessage().getMsgJson();
                View webUrlLayout = ViewHolder.get(convertView, R.id.web_url_layout);
                TextView webUrlTitleTv = ViewHolder.get(convertView, R.id.web_url_title);
                TextView webUrlUrlTv = ViewHolder.get(convertView, R.id.web_url_url);
                TextView webUrlContentTv = ViewHolder.get(convertView, R.id.web_url_content);
                ImageView webUrlIv = ViewHolder.get(convertView, R.id.web_url_icon);
                String url = message.getMessage().getMsg();
                webUrlTitleTv.setText(teamBean.title);
                webUrlUrlTv.setText(url);
                webUrlContentTv.setText(teamBean.description);
                imageLoader.displayImage(teamBean.avatar, webUrlIv, optionWebUrl);
                webUrlLayout.setTag(url);
                webUrlLayout.setOnClickListener(mWebUrlListener);
                webUrlLayout.setTag(R.id.tag_msg, message);
                webUrlLayout.setOnLongClickListener(mBubbleLongClickListener);
            }

            // Every general row's avatar carries its message for the avatar long-press broadcast.
            civAvatar.setTag(R.id.tag_msg, message);
            civAvatar.setOnLongClickListener(mAvatatorLongClickListener);

            // Runs only for messages isSendMsg accepts. The fail icon shows for
            // LOCAL_MSG_STATUS_FAIL, the spinner for LOCAL_MSG_STATUS_ING, and both are hidden for
            // any other status. The null checks let layouts without these views pass through.
            if (MessageUtil.isSendMsg(message)) {
                ImageView ivFailSend = ViewHolder.get(convertView, R.id.iv_fail_resend);
                ProgressBar progressLoad = ViewHolder.get(convertView, R.id.progress_load);
                if (message.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_FAIL) {
                    if (ivFailSend != null) {
                        ivFailSend.setVisibility(View.VISIBLE);
                    }
                    if (progressLoad != null) {
                        progressLoad.setVisibility(View.GONE);
                    }
                } else if (message.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_ING) {
                    if (ivFailSend != null) {
                        ivFailSend.setVisibility(View.GONE);
                    }
                    if (progressLoad != null) {
                        progressLoad.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ivFailSend != null) {
                        ivFailSend.setVisibility(View.GONE);
                    }
                    if (progressLoad != null) {
                        progressLoad.setVisibility(View.GONE);
                    }
                }

                // The fail icon carries the message so that mFailSendListener can broadcast it.
                if (ivFailSend != null) {
                    ivFailSend.setTag(R.id.tag_msg, message);
                    ivFailSend.setOnClickListener(mFailSendListener);
                }
            }
        }

        return convertView;
    }

    /**
     * Returns the text field of a JSON object; for example {"text":"hi"} gives "hi". Empty input,
     * invalid JSON and a missing text key all give an empty string, since getString throws
     * JSONException when the key is absent.
     */
    private String getDiscussText(String content) {
        String returnValue = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                returnValue = jsonObject.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    private String getMeetMember(String memberNames) {
        StringBuilder memBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(memberNames)) {
            List<String> memberList = MyJsonUtils.fromJsonArray(memberNames,String.class);
            if (memberList != null && !memberList.isEmpty()) {
                for (String memStr : memberList) {
                    memBuilder.append("@").append(memStr);
                }
            }
        }
        return memBuilder.toString();
    }

    /**
     * Appends the published, updated or cancelled meeting notice phrase to the user name for the
     * create, update and cancel operations; any other operation leaves just the user name.
     */
    private String getMeetName(ReceivedMessageMsgJsonBean msgJson) {
        String meetName = msgJson.userName;
        if (TextUtils.equals("create", msgJson.operation)) {
            meetName = meetName + "发布了会议通知";
        } else if (TextUtils.equals("update", msgJson.operation)) {
            meetName = meetName + "更新了会议通知";
        } else if (TextUtils.equals("cancel", msgJson.operation)) {
            meetName = meetName + "取消了会议通知";
        }
        return meetName;
    }

    /**
     * update and cancel have their own icons; every other operation, null included, gets the
     * create icon.
     */
    private int getMeetIconByOperation(String operation) {
        int id;
        if (TextUtils.equals("update", operation)) {
            id = R.drawable.team_talk_group_meet_change;
        } else if (TextUtils.equals("cancel", operation)) {
            id = R.drawable.team_talk_group_meet_cancle;
        } else {
            id = R.drawable.team_talk_group_meet_create;
        }
        return id;
    }

    /**
     * Rows are neither selectable nor clickable as list items; all interaction comes from the
     * listeners on child views set in getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * 判断是否已下载当前对话的语音文件
     *
     * @return 存在返回true，否则返回false
     */
    private boolean checkTargetPathExist(String currentUserId, ReceivedMessageFileBean fmfb) {
        // Looks under path + the given id + "/", and getView passes targetId, which matches the
        // download folder. Returns false early when that folder does not exist yet. Example: with
        // id f1 and ext mp3 it checks for f1.mp3 inside that folder.
        String dir = path + currentUserId + "/";
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            return false;
        }
        File myFile = new File(dir + fmfb.getId() + "." + fmfb.getExt());
        return myFile.exists();
    }

    /**
     * Clips a loaded picture to a chat-bubble outline. Flag 1 uses the left bubble and flag 2 the
     * right one; the constructor passes only these two, and any other flag leaves no mask to draw.
     */
    private final class BubbleBitmapDisplayer implements BitmapDisplayer {

        int flag = -1;

        BubbleBitmapDisplayer(int flag) {
            this.flag = flag;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
            Bitmap original = bitmap;
            Bitmap mask = null;
            if (flag == 1) {
                mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_left_qp);
            } else if (flag == 2) {
                mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_right_qp);
            }
            // A new ARGB_8888 bitmap is needed because the result has transparent areas, which the
            // RGB_565 input produced by these options cannot hold.
            Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 用SRC_IN将图片裁剪为气泡形状
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The mask is stretched to the picture's full size before the picture is drawn, so the
            // SRC_IN pass keeps picture pixels only where the mask is opaque. The mask resources
            // must be nine-patches for getNinePatchChunk to return a chunk.
            NinePatch np = new NinePatch(mask, mask.getNinePatchChunk(), null);
            Rect rect = new Rect(0, 0, original.getWidth(), original.getHeight());
            np.draw(mCanvas, rect, null);
            mCanvas.drawBitmap(original, 0, 0, paint);
            imageView.setImageBitmap(result);
            // 重置paint的Xfermode
            paint.setXfermode(null);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it need notifyDataSetChanged to
     * reach the screen.
     */
    public List<ReceivedMessageBodyBean> getMyMessages() {
        return myMessages;
    }

    private void setMyMessages(List<ReceivedMessageBodyBean> myMessages) {
        this.myMessages = myMessages;
    }

    /**
     * Resizes a decoded image so its diagonal equals half the screen width while keeping its
     * aspect ratio. With ratio r = w/h, the new width is (screen/2)·r/√(r²+1) and the new height
     * is (screen/2)/√(r²+1). Example: screen 1080 and image 400×300 give r ≈ 1.333 and √ ≈ 1.667,
     * so 432×324 with a diagonal of 540. mContext must be an Activity, or the cast fails.
     */
    private final class MyBitmapProcessor implements BitmapProcessor {

        @Override
        public Bitmap process(Bitmap bitmap) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // screenWidth / 2 is integer division, so an odd width such as 1081 gives 540.
            int screenWidth = display.getWidth();

            double partion = imageWidth * 1.0 / imageHeight;
            double sqrtLength = Math.sqrt(partion * partion + 1);
            double newImgW = screenWidth / 2 * (partion / sqrtLength);
            double newImgH = screenWidth / 2 * (1 / sqrtLength);

            // Separate scale factors on each axis bring the image exactly to the computed size;
            // because both use the same ratio, the shape does not distort.
            float scaleW = (float) (newImgW / imageWidth);
            float scaleH = (float) (newImgH / imageHeight);

            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);

            return resizeBmp;
        }

    }

    /**
     * Span for one detected link in a text message. It forwards taps to mLinkListener after
     * placing its link bean in the view's plain tag, which is where that listener reads it.
     */
    private class LinkClickableSpan extends ClickableSpan implements View.OnClickListener {

        private View.OnClickListener mListener;
        private ReceivedMessageLinkBean mLinkBean;

        LinkClickableSpan(View.OnClickListener listener, ReceivedMessageLinkBean linkBean) {
            mListener = listener;
            mLinkBean = linkBean;
        }

        @Override
        public void onClick(View view) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) view.getTag(R.id.tag_msg);
            // A long press on the text has already set the message's longClick flag. The tap that
            // arrives on release is swallowed once and the flag is reset, so a long press does not
            // also open the link.
            if (message != null && message.isLongClick()) {
                message.setLongClick(false);
            } else {
                view.setTag(mLinkBean);
                mListener.onClick(view);
            }
        }
        /**
         * Links are drawn in the theme's link colour without an underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Builds the displayed text with emoji converted, then lays one LinkClickableSpan over each
     * link SnapChatManager finds in the raw text. Whatever FaceTextUtils returns is passed back,
     * null included, and spans are added only to a non-null result.
     */
    private SpannableString getClickableSpan(ReceivedMessageBaseBean baseBean) {
        List<ReceivedMessageLinkBean> linkBeanList;
        linkBeanList = SnapChatManager.getInstance().createLinkBeanList(baseBean.getMsg());
        SpannableString spannableInfo = FaceTextUtils.toSpannableString(mContext, baseBean.getMsg());
        if (spannableInfo != null && linkBeanList != null && !linkBeanList.isEmpty()) {
            for (ReceivedMessageLinkBean linkBean : linkBeanList) {
                // The span runs from start to start + end, so end is taken as the link's length:
                // start 6 and end 10 cover characters 6 through 15. These offsets must still hold
                // in the emoji-converted text.
                spannableInfo.setSpan(new LinkClickableSpan(mLinkListener, linkBean),
                        Integer.valueOf(linkBean.start), Integer.valueOf(linkBean.start) + Integer.valueOf(linkBean.end),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableInfo;
    }
}
