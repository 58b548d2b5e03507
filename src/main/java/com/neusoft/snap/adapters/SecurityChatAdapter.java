/*
 * Backs a chat list view with a list of message beans and turns each one into one of nine row
 * kinds: a system notice, or sent or received text, image, voice or location. getItemViewType
 * picks the kind from the sender and the file bean's from field, createViewByType inflates a
 * layout for a new row, and getView fills in new and recycled rows alike. Image thumbnails go
 * through Universal Image Loader, where MyBitmapProcessor shrinks them and BubbleBitmapDisplayer
 * clips them to a chat bubble. Received voice files not yet on disk are downloaded in an AsyncTask
 * to the same path/targetId/fileId.ext location that checkTargetPathExist checks, and taps on
 * voice rows go to RecordPlayClickListener. The message list is shared with the caller, and each
 * add or remove method calls notifyDataSetChanged after changing it.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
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
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.DownLoadFileUtil;
import com.neusoft.snap.utils.FaceTextUtils;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.RecordPlayClickListener;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belrorix.emoji.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecurityChatAdapter extends BaseAdapter {

    private static final long DEFAULT_TTL = 5000;

    /**
     * Must equal the number of TYPE_ constants, 0 through 8, because ListView needs every
     * getItemViewType result to lie in [0, getViewTypeCount()).
     */
    private static final int MESSAGE_TYPE_COUNT = 9;
    /**
     * Row kinds returned by getItemViewType. Location rows have their own types but reuse the text
     * layouts in createViewByType.
     */
    private final int TYPE_RECEIVER_TXT = 0, TYPE_SEND_TXT = 1, TYPE_SEND_IMAGE = 2, TYPE_RECEIVER_IMAGE = 3, TYPE_SEND_LOCATION = 4, TYPE_RECEIVER_LOCATION = 5, TYPE_SEND_VOICE = 6, TYPE_RECEIVER_VOICE = 7, TYPE_SYSTEM_MSG = 8;

    /**
     * Root folder for downloaded voice files, which sit in one subfolder per chat partner.
     * getView's download and checkTargetPathExist must build the same path, or a cached file is
     * never found.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/snap_im/";

    private List<ReceivedMessageBodyBean> myMessages = new ArrayList<>();

    private Context mContext;

    /**
     * Scratch reference to the voice bar's layout params. It is overwritten on each getView call
     * and holds no state between rows.
     */
    private ViewGroup.LayoutParams para;
    private ImageLoader imageLoader;

    private String currentUserId = "";

    private String targetId = "";

    /**
     * Path relative to UrlConstant.getFileUrl(). The fileId and tenantId query parameters are
     * appended to it in getView.
     */
    private String downloadUrl = "mobile/file/voice/download";

    private LayoutInflater mInflater;

    /**
     * options1 is built but not passed to displayImage in this class. The other two are the sent
     * and received thumbnail settings.
     */
    private DisplayImageOptions options1, optionsReceived, optionsSended;

    /**
     * Bubble margins in pixels, read from dimension resources. marginRight is used on sent rows
     * and marginLeft on received rows.
     */
    private int marginRight;
    private int marginLeft;

    private WindowManager wm;

    // 语音消息提示部分最长宽
    private int mMaxItemWidth;
    // 语音消息提示部分最短宽
    private int mMinItemWidth;

    public SecurityChatAdapter(Context mContext,
                               List<ReceivedMessageBodyBean> myMessages, String targetId) {
        this.mContext = mContext;
        setMyMessages(myMessages);
        this.targetId = targetId;
        // getDimension returns pixels already scaled for the screen density, and the cast
        // truncates the fractional part.
        marginRight = (int) mContext.getResources().getDimension(R.dimen.team_talk_group_icon_margin_left);
        marginLeft = (int) mContext.getResources().getDimension(R.dimen.team_info_item_padding_left);

        // 消息展示头像，图片默认设置
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.tranparent).showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        // optionsReceived and optionsSended differ only in the bubble mask. Both shrink the image first
        // through MyBitmapProcessor.
        optionsReceived = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new BubbleBitmapDisplayer(1))
                .preProcessor(new MyBitmapProcessor()).build();
        // Sent images get mask flag 2, the right-hand bubble. The received options above use flag
        // 1, the left-hand bubble.
        optionsSended = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new BubbleBitmapDisplayer(2))
                .preProcessor(new MyBitmapProcessor()).build();

        // ImageLoader is a singleton, so it must be configured elsewhere before displayImage is
        // first called.
        imageLoader = ImageLoader.getInstance();

        // Caches the logged-in user's id once. Every sent-or-received decision below compares the
        // message sender with it.
        currentUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
        mInflater = LayoutInflater.from(mContext);
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // 初始化屏幕宽度
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Voice bar bounds as fractions of the screen width. For example, on a 1080-pixel-wide
        // screen the bar ranges from 162 to 702 pixels.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.65f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * add message
     *
     * @param message
     */
    public void add(ReceivedMessageBodyBean message) {
        // Voice placeholders are dropped here: a "file" message whose duration is zero is never
        // stored. Because && short-circuits, getSecond is only read for "file" messages, so it
        // must not be null for them.
        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
        if (!("file".equals(fmfb.getFrom()) && fmfb.getSecond().doubleValue() == 0)) {
            // Appends without sorting, unlike addAll, so callers are expected to add messages in
            // time order.
            getMyMessages().add(message);
            notifyDataSetChanged();
        }
    }

    /**
     * add message list
     *
     * @param messages
     */
    public void addAll(List<ReceivedMessageBodyBean> messages) {
        for (ReceivedMessageBodyBean item : messages) {
            ReceivedMessageFileBean fmfb = item.getMessage().getFmfb();
            // Applies the same zero-duration filter as add, so every stored "file" message maps to
            // a voice row type.
            if (!("file".equals(fmfb.getFrom()) && fmfb.getSecond().doubleValue() == 0)) {
                getMyMessages().add(item);
            }

        }
        // Sorts the whole list, older entries included, by ReceivedMessageBodyBean's natural
        // ordering, then refreshes once for the whole batch.
        Collections.sort(getMyMessages());
        notifyDataSetChanged();
    }

    /**
     * remove a message
     *
     * @param message
     */
    public void remove(ReceivedMessageBodyBean message) {
        // Removal relies on ReceivedMessageBodyBean.equals. removeMessage below matches by id
        // instead.
        getMyMessages().remove(message);
        notifyDataSetChanged();
    }

    public void removeMessage(ReceivedMessageBodyBean message) {
        // Removes only the first bean with the same id. The break stops iteration right after the
        // removal, because continuing a for-each over a list that has just been changed would
        // throw ConcurrentModificationException.
        for (ReceivedMessageBodyBean msgBean : myMessages) {
            if (msgBean.getId().equals(message.getId())) {
                myMessages.remove(msgBean);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same id-based removal as above, for a raw message id. The list is refreshed even when
     * nothing matched.
     */
    public void removeMessage(String msgId) {
        for (ReceivedMessageBodyBean msgBean : myMessages) {
            if (msgBean.getId().equals(msgId)) {
                myMessages.remove(msgBean);
                break;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return getMyMessages().size();
    }

    @Override
    public Object getItem(int position) {
        return getMyMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when messages are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty sender means a system notice. Otherwise from decides the kind: "" is text,
        // "image" is image, "file" with a nonzero duration is voice, and "location" is location,
        // each split into sent or received by comparing the sender with currentUserId. Any other
        // from value yields -1. For example, a bean with sender equal to currentUserId and from
        // "image" yields TYPE_SEND_IMAGE, which is 2.
        ReceivedMessageBodyBean msg = getMyMessages().get(position);
        return "".equals(msg.getSender())? TYPE_SYSTEM_MSG:("".equals(msg.getMessage().getFmfb().getFrom()) ? (msg.getSender().equals(currentUserId) ? TYPE_SEND_TXT
                : TYPE_RECEIVER_TXT) : ("image".equals(msg.getMessage().getFmfb().getFrom()) ? (msg.getSender().equals(currentUserId) ? TYPE_SEND_IMAGE
                        : TYPE_RECEIVER_IMAGE) : ("file".equals(msg.getMessage().getFmfb().getFrom()) && msg.getMessage().getFmfb().getSecond().doubleValue() != 0) ? (msg.getSender()
                        .equals(currentUserId) ? TYPE_SEND_VOICE : TYPE_RECEIVER_VOICE) : ("location".equals(msg.getMessage().getFmfb().getFrom())) ? (msg.getSender().equals(currentUserId) ? TYPE_SEND_LOCATION
                        : TYPE_RECEIVER_LOCATION) : -1));
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type, so a convertView handed to getView always came
        // from a row of the same type.
        return MESSAGE_TYPE_COUNT;
    }

    /**
     * 根据类型创建view
     *
     * @param message
     * @return
     */
    private View createViewByType(ReceivedMessageBodyBean message, int position) {
        // Layouts are inflated with a null parent, so the root layout parameters in the XML are
        // not applied here. Returns null only when message is null.
        View view = null;
        if (message != null) {
            // Mirrors the branch order of getItemViewType so that each type always gets the same
            // layout.
            if ("".equals(message.getSender()))
            {
                view = mInflater.inflate(R.layout.item_system_message,null);
            } else
            {
                if ("".equals(message.getMessage().getFmfb().getFrom())) {
                    view = getItemViewType(position) == TYPE_RECEIVER_TXT ? mInflater.inflate(R.layout.item_chat_received_message, null) : mInflater.inflate(R.layout.item_chat_sent_message,
                            null);
                } else if ("image".equals(message.getMessage().getFmfb().getFrom())) {
                    view = getItemViewType(position) == TYPE_RECEIVER_IMAGE ? mInflater.inflate(R.layout.item_chat_received_image, null) : mInflater.inflate(R.layout.item_chat_sent_image,
                            null);
                } else if ("file".equals(message.getMessage().getFmfb().getFrom()) && message.getMessage().getFmfb().getSecond().doubleValue() != 0) {
                    view = getItemViewType(position) == TYPE_RECEIVER_VOICE ? mInflater.inflate(R.layout.item_chat_received_voice, null) : mInflater.inflate(R.layout.item_chat_sent_voice,
                            null);
                } else {
                    // Reached for location messages and any unrecognised from value, which are
                    // shown with the sent or received text layout.
                    view = message.getSender().equals(currentUserId) ? mInflater.inflate(R.layout.item_chat_sent_message, null) : mInflater.inflate(R.layout.item_chat_received_message,
                            null);
                }
            }

        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceivedMessageBodyBean message = getMyMessages().get(position);

        // A recycled view has the right layout because of the per-type pools, so it is only
        // refilled below, never re-inflated.
        if (convertView == null) {
            convertView = createViewByType(message, position);
        }
        if (getItemViewType(position) == TYPE_SYSTEM_MSG)
        {
            TextView tvSysMsg = ViewHolder.get(convertView, R.id.tv_sys_msg);
            // The notice text is followed by the formatted time in parentheses.
            tvSysMsg.setText(message.getMessage().getMsg()+"("+message.getStrTime()+")");

        }else
        {
            TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
            // Shows a time header on the first row, or when more than five whole minutes passed
            // since the previous message. The difference is divided by 60000 with integer
            // division, so with millisecond times a 5 minute 59 second gap gives 5 and hides the
            // header, while a 6 minute gap gives 6 and shows it.
            if (position > 0) {
                ReceivedMessageBodyBean preMessage = getMyMessages().get(position - 1);

                if ((message.getTime() - preMessage.getTime()) / (1000 * 60) > 5) {
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(message.getStrTime());
                } else {
                    tvTime.setVisibility(View.GONE);
                }
            } else {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(message.getStrTime());
            }

            CircleImageView civAvatar = ViewHolder.get(convertView, R.id.iv_avatar);
            EmojiconTextView tvMessage = ViewHolder.get(convertView, R.id.tv_message);
            // The avatar stays invisible, but its image is still set below according to direction.
            civAvatar.setVisibility(View.INVISIBLE);
            TextView userName = ViewHolder.get(convertView, R.id.iv_name);
            if (userName != null) {
                userName.setText(message.getSenderName());
                userName.setVisibility(View.GONE);
            }
            // 图片消息
            ImageView ivPicture = ViewHolder.get(convertView, R.id.iv_picture);
            // 图片消息是否发送成功标志位
            ProgressBar progressLoad = ViewHolder.get(convertView, R.id.progress_load);

            //语音消息
            ImageView ivVoice = ViewHolder.get(convertView, R.id.iv_voice);
            TextView tvVoiceLength = ViewHolder.get(convertView, R.id.tv_voice_length);
            LinearLayout llVoice = ViewHolder.get(convertView, R.id.layout_voice);
            ImageView ivUnRead = ViewHolder.get(convertView, R.id.iv_unread_flag);

            // Child views missing from a given layout are simply not touched in the branches
            // below: only the branch matching the row's kind uses its own views.
            int type = getItemViewType(position);
            if (type == TYPE_SEND_TXT || type == TYPE_SEND_IMAGE || type == TYPE_SEND_VOICE) {
                civAvatar.setImageResource(R.drawable.security_avatar_mine);
            } else {
                civAvatar.setImageResource(R.drawable.security_avatar_target);
            }
            // Only sent images and sent voice show a progress spinner. It is hidden when
            // getMessageType() is 1 or -1 and shown for any other value.
            if (type == TYPE_SEND_IMAGE || type == TYPE_SEND_VOICE) {
                if (message.getMessageType() == 1 || message.getMessageType() == -1) {
                    progressLoad.setVisibility(View.GONE);
                } else {
                    progressLoad.setVisibility(View.VISIBLE);
                }
            }
            ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
            // Text rows convert the message through FaceTextUtils into a SpannableString, then pin
            // the bubble to the right (sent) or left (received) edge.
            if ("".equals(fmfb.getFrom())) {
                SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, message.getMessage().getMsg());
                tvMessage.setText(spannableString);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvMessage.getLayoutParams();
                // Direction here is decided by MessageUtil.isSendMsg, while every other branch
                // compares the sender with currentUserId.
                if (MessageUtil.isSendMsg(message)) {
                    layoutParams.setMargins(0, 0, marginRight, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    layoutParams.setMargins(marginLeft, 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if ("image".equals(fmfb.getFrom())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivPicture.getLayoutParams();
                if (message.getSender().equals(currentUserId)) {
                    layoutParams.setMargins(0, 0, marginRight, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // The listener's callbacks are empty. The work happens inside optionsSended,
                    // whose processor shrinks the bitmap and whose displayer applies the bubble
                    // mask.
                    imageLoader.displayImage(fmfb.getThumbnailPath(), ivPicture, optionsSended, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else {
                    layoutParams.setMargins(marginLeft, 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageLoader.displayImage(fmfb.getThumbnailPath(), ivPicture, optionsReceived, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                // Builds a one-image ImagePagerActivity launch for the tapped thumbnail, together
                // with the stored MessageVO for this message from the "security" chat.
                ivPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
                        int[] haveOrigArray = new int[] { fmfb.getHaveOriginal() };
                        List<String> imageList = new ArrayList<String>();
                        String chatId = MessageUtil.constructBothId(currentUserId, targetId);
                        ArrayList<MessageVO> messageVOs = new ArrayList<MessageVO>();
                        // The chat key passed to the database is built from both user ids by
                        // MessageUtil.constructBothId.
                        MessageVO messageVO = SnapDBManager.getInstance(SnapApplication.getApplication()).obtainMessagesById(
                                chatId, "security", message.getId());
                        messageVOs.add(messageVO);
                        String orgImageUrl = message.getMessage().getFmfb().getThumbnailPath();


                        String imageUrl;

                        // Remote thumbnail paths lose everything from the last underscore onward
                        // to get the full image URL; for example "pic/123_s" becomes "pic/123".
                        // Paths starting with "file" are used as they are, and a remote path
                        // without any underscore would make substring throw.
                        if ((!orgImageUrl.startsWith("file")))
                        {
                            imageUrl = orgImageUrl.substring(0, orgImageUrl.lastIndexOf("_"));
                        } else
                        {
                            imageUrl = orgImageUrl;
                        }
                         imageList.add(imageUrl);
                        // Only one image is passed, so the pager opens at index 0. The
                        // haveOrigArray created above holds the same single message's flag.
                        int position = 0;
                        String[] urls = imageList.toArray(new String[imageList.size()]);
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("securityChat", true);
                        intent.putExtra("position", position);
                        intent.putExtra("IS_MESSAGE_SEND",
                                TextUtils.equals(message.getSender(),currentUserId));
                        intent.putExtra("ORINAL_IMAGE_ARRAY", haveOrigArray);
                        intent.putParcelableArrayListExtra("MESSAGE_INFO", messageVOs);
                        mContext.startActivity(intent);

                    }
                });

            } else if ("file".equals(fmfb.getFrom()) && fmfb.getSecond().doubleValue() != 0) {
                // Only voice files with the "amr" extension are drawn. Other extensions leave the
                // recycled row's voice views unchanged.
                if ("amr".equals(fmfb.getExt())) {
                    try {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llVoice.getLayoutParams();

                        tvVoiceLength.setVisibility(View.VISIBLE);
                        if (message.getSender().equals(currentUserId)) {
                            layoutParams.setMargins(0, 0, marginRight, 0);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            // A sent voice shows its length and sized bar only when
                            // getMessageType() is 1 or -1; otherwise the length text is INVISIBLE.
                            if (message.getMessageType() == 1 || message.getMessageType() == -1) {
                                tvVoiceLength.setVisibility(View.VISIBLE);

                                // Duration is rounded to whole seconds by Utils.roundToInteger
                                // before it is used for both the width and the label.
                                int length = Utils.roundToInteger(fmfb.getSecond());

                                para = llVoice.getLayoutParams();
                                // Bar width grows by mMaxItemWidth/60 pixels per second on top of
                                // mMinItemWidth. For example, with max 702 and min 162, 10 seconds
                                // gives 162 + 117 = 279, and 47 seconds gives 711, which is capped
                                // to 702.
                                para.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * (length));
                                if (para.width > mMaxItemWidth) {
                                    para.width = mMaxItemWidth;
                                }

                                tvVoiceLength.setText(Utils.getVoiceLengthStr(length));
                            } else {
                                tvVoiceLength.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            layoutParams.setMargins(marginLeft, 0, 0, 0);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            // The unread flag is always hidden for received voice in this branch.
                            ivUnRead.setVisibility(View.INVISIBLE);
                            tvVoiceLength.setVisibility(View.VISIBLE);

                            int length = Utils.roundToInteger(fmfb.getSecond());

                            para = llVoice.getLayoutParams();
                            para.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * (length));
                            if (para.width > mMaxItemWidth) {
                                para.width = mMaxItemWidth;
                            }

                            tvVoiceLength.setText(Utils.getVoiceLengthStr(length));

                            // download the voice file if it is not cached locally yet
                            boolean isExists = checkTargetPathExist(targetId, fmfb);

                            // Only received voice files are downloaded. The folder and name match
                            // what checkTargetPathExist looks for, so a later getView skips the
                            // download once the file has been written.
                            if (!isExists) {
                                String dirPath = path + targetId + File.separator;

                                String fileId = message.getMessage().getFmfb().getId();
                                final String fileName = fileId + "." + message.getMessage().getFmfb().getExt();
                                String url = UrlConstant.getFileUrl() + downloadUrl + "?fileId=" + fileId + "&tenantId="
                                        + SharePreUtil.getInstance().getTenantId();

                                // Runs DownLoadFileUtil.downFile off the UI thread with
                                // params[0..2] as URL, folder and file name. The Integer flag is
                                // compared with DOWNLOAD_SUCCESS in onPostExecute.
                                new AsyncTask<String, Void, Integer>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Integer doInBackground(String... params) {
                                        int flag = DownLoadFileUtil.downFile(params[0], params[1], params[2]);
                                        return flag;
                                    }

                                    @Override
                                    protected void onPostExecute(Integer result) {
                                        super.onPostExecute(result);
                                        if (result == DownLoadFileUtil.DOWNLOAD_SUCCESS) {
                                        }
                                    }
                                }.execute(url, dirPath, fileName);
                            }
                        }

                        // 动画部分处理
                        ivVoice.setOnClickListener(new RecordPlayClickListener(mContext, this, getMyMessages().get(position), ivVoice, targetId, true));
                        // Here `this` is the adapter, not an anonymous class. Both the icon and
                        // the whole bar start playback through RecordPlayClickListener for this
                        // message.
                        llVoice.setOnClickListener(new RecordPlayClickListener(mContext, this, getMyMessages().get(position), ivVoice, targetId, true));

                        // Restarts the wave animation on a recycled row if the static player state
                        // says this very message is playing. Otherwise the static last frame is
                        // shown, so scrolling does not leave a stale animation on another message.
                        if (RecordPlayClickListener.currentPlayListener != null && RecordPlayClickListener.isPlaying == true
                                && RecordPlayClickListener.currentMsg.equals(getMyMessages().get(position))) {
                            if (message.getSender().equals(currentUserId)) {
                                ivVoice.setImageResource(R.drawable.anim_chat_voice_right);
                            } else {
                                ivVoice.setImageResource(R.drawable.anim_chat_voice_left);
                            }
                            // The anim_chat_voice resources must be AnimationDrawables for this
                            // cast to work.
                            AnimationDrawable voiceAnimation = (AnimationDrawable) ivVoice.getDrawable();
                            voiceAnimation.start();
                        } else {
                            if (message.getSender().equals(currentUserId)) {
                                ivVoice.setImageResource(R.drawable.voice_right3);
                            } else {
                                ivVoice.setImageResource(R.drawable.voice_left3);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while building a voice row is shown as a long Toast
                        // instead of failing getView.
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }


        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false for every position, list rows cannot be selected
        // or clicked as whole items. Only child views with their own listeners react to taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * check target's path exist
     *
     * @param
     * @return
     */
    private boolean checkTargetPathExist(String currentUserId, ReceivedMessageFileBean fmfb) {
        // The first argument only names the subfolder under path; getView passes targetId. The
        // result is true only if both the folder and fileId.ext exist.
        String dir = path + currentUserId + "/";
        File fileDir = new File(dir);

        if (!fileDir.exists()) {
            return false;
        } else {
            String fpath = dir + fmfb.getId() + "." + fmfb.getExt();
            File myFile = new File(fpath);

            // check file exists
            return myFile.exists();
        }
    }

    /**
     * Clips each thumbnail to a chat bubble shape. Flag 1 selects the left bubble and flag 2 the
     * right bubble, and the constructor calls in this class pass only those two values.
     */
    private final class BubbleBitmapDisplayer implements BitmapDisplayer {

        int flag = -1;

        public BubbleBitmapDisplayer(int flag) {
            this.flag = flag;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
            Bitmap original = bitmap;
            Bitmap mask = null;
            // Flag 1 is the left bubble used for received images (optionsReceived), and flag 2 is the
            // right bubble used for sent images (optionsSended).
            if (flag == 1) {
                mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_left_qp);
            } else if (flag == 2) {
                mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chat_right_qp);
            }

            // ARGB_8888 is needed so that areas outside the bubble can stay transparent, since the
            // source bitmaps are decoded as RGB_565.
            Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_IN keeps image pixels only where the destination, the bubble drawn first, is
            // opaque. This is why the bubble must be drawn before the bitmap.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The nine-patch chunk read from the decoded resource tells NinePatch which parts
            // stretch, so the bubble's corners and tail keep their shape at any image size.
            NinePatch np = new NinePatch(mask, mask.getNinePatchChunk(), null);
            Rect rect = new Rect(0, 0, original.getWidth(), original.getHeight());
            np.draw(mCanvas, rect, null);
            mCanvas.drawBitmap(original, 0, 0, paint);
            imageView.setImageBitmap(result);

            // Resets the transfer mode after drawing. The result bitmap has already been handed to
            // the view.
            paint.setXfermode(null);
        }
    }

    /**
     * Scales each thumbnail so that its diagonal equals half the screen width, keeping the aspect
     * ratio. For example, an 800x600 image on a 1080-pixel screen has ratio 1.333 and sqrt(1.333²
     * + 1) = 1.667, giving 540·0.8 = 432 by 540·0.6 = 324, which is a scale of 0.54 on both axes.
     */
    private final class MyBitmapProcessor implements BitmapProcessor {

        @Override
        public Bitmap process(Bitmap bitmap) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            // Requires the adapter's context to be an Activity, otherwise this cast throws.
            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            int screenWidth = outMetrics.widthPixels;

            double partion = imageWidth * 1.0 / imageHeight;
            double sqrtLength = Math.sqrt(partion * partion + 1);
            // screenWidth / 2 is integer division, so an odd width loses half a pixel before
            // scaling.
            double newImgW = screenWidth / 2 * (partion / sqrtLength);
            double newImgH = screenWidth / 2 * (1 / sqrtLength);

            float scale_w = (float) (newImgW / imageWidth);
            float scale_h = (float) (newImgH / imageHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scale_w, scale_h);
            // Matrix scaling with filtering produces a new bitmap. Images smaller than the target
            // are scaled up as well as down.
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
            return resizeBmp;
        }
    }

    // ...........................................Util

    public int dip2px(Context context, double dpValue) {
        // Converts dp to pixels with rounding to the nearest value: for example 10 dp at density
        // 1.5 gives (int)(15.5) = 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // ...................................................Getter Setter

    public List<ReceivedMessageBodyBean> getMyMessages() {
        return myMessages;
    }

    public void setMyMessages(List<ReceivedMessageBodyBean> myMessages) {
        // Keeps the caller's list itself rather than a copy, so changes made by the caller show up
        // after notifyDataSetChanged.
        this.myMessages = myMessages;
    }

}
