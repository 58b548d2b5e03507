/*
 * Binds a list of FeedListVO feed items to reusable list rows and wires the tappable parts of each
 * row to other screens or to server actions. Each row shows the author's avatar and name, the text
 * and thumbnail, badges, time, scope, location, attachment, and the like, comment and favourite
 * counters. Boolean arrays indexed by position mirror each row's like and favourite state and hold
 * one-shot animation flags. getView rebuilds the state arrays from the item's flags on every bind,
 * then plays and clears any pending animation. Click listeners capture the row position, call the
 * server through FeedOperateUtil, update the item in the shared list and call notifyDataSetChanged
 * so the row is bound again. The public favor, favorite and comment methods let the hosting screen
 * push changes made elsewhere back into the list, and actFlag decides whether detail screens start
 * from an Activity (1) or a FragmentActivity (0).
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.LocationMapActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.feed.FeedDetailActivity;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.feed.TopicActivity;
import com.neusoft.snap.utils.FeedOperateUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.TimeUtil;
import com.neusoft.snap.utils.textclick.StringItem;
import com.neusoft.snap.utils.textclick.TextClick;
import com.neusoft.snap.utils.textclick.TextClickInterface;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.FeedListVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListAdapter extends BaseAdapter {

    /**
     * Image loader singleton used for both avatars and feed thumbnails, with the display options
     * built in the constructor.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holder of the row most recently bound; getView reassigns it on every call, so it only refers
     * to the right row while that call runs.
     */
    ViewHolder holder = null;
    private LayoutInflater mInflater;
    /**
     * The constructors store the caller's list by reference, so the hosting screen and this
     * adapter act on the same objects, and the row count and every bound row read straight from
     * it.
     */
    private ArrayList<FeedListVO> list;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Decides how detail screens are started: 1 casts the context to Activity and 0 casts it to
     * FragmentActivity. With any other value, row taps, link taps and comment taps start nothing.
     */
    private int actFlag;
    /**
     * Scratch value for the row being bound; each getView call writes it again.
     */
    private String createTime;
    /**
     * isSupports and isFavorites hold the like and favourite state for each list position. getView
     * overwrites them from the item flags and the click listeners toggle them. With 5000 slots
     * they cover positions 0 to 4999.
     */
    private boolean[] isSupports;
    private boolean[] isFavorites;
    /**
     * Text shown in the like counter of the row being bound: the count itself, or the like label
     * when the count is "0".
     */
    private String supportAmount;
    /**
     * One animation instance shared by all rows; it is started on the like icon or favourite
     * button of the row that has a pending flag.
     */
    private Animation favorAnimation;
    /**
     * Pending one-shot animation flags per position: a click sets them, and the next getView for
     * that position consumes and clears them.
     */
    private boolean[] isAnimSupp; // 动画控制
    private boolean[] isAnimFav;
    /**
     * Relative endpoint paths passed to FeedOperateUtil.operateFeed or favoriteRequest; in
     * favoriteRequest the URL also decides which flag value is written on success.
     */
    private String SUPPORT_URL = "feed/support"; //点赞
    private String SUPPORT_URL_CANCEL = "feed/unsupport"; //取消点赞
    private String FAVORITE_URL = "feed/favorite/declare"; //收藏
    private String FAVORITE_URL_CANCEL = "feed/favorite/cancel"; //取消收藏

    /**
     * Shared by the topic, name and user listeners; each click replaces it with a fresh Intent
     * before starting an activity.
     */
    Intent intent;
    /**
     * isPersonal adds isPersonalStr to detail intents and sends author taps to the contact detail
     * screen. isFromContact adds the isFromContact extra to detail intents.
     */
    private boolean isPersonal = false;
    private boolean isFromContact = false;


    /**
     * Leaves both extra flags false. Like the five-argument constructor, it allocates the
     * 5000-slot state arrays and loads the shared animation, but here the cache options use the
     * no-argument forms.
     */
    public FeedListAdapter(Context context, ArrayList<FeedListVO> list, int actFlag) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        isSupports = new boolean[5000];
        isFavorites = new boolean[5000];

        isAnimSupp = new boolean[5000];
        isAnimFav = new boolean[5000];

        // Loading, empty-URI and failed images all show the same transparent drawable. RGB_565
        // takes two bytes per pixel, and power-of-two sampling downscales large images while
        // decoding.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tranparent) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.tranparent) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.tranparent)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory() //设置细腻到图片是否缓存到内存中
                .cacheOnDisc() //设置下载的图片是否缓存到内存卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        favorAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_favor);
        this.actFlag = actFlag;
    }

    /**
     * Same setup as the three-argument constructor, using the boolean cache options, plus the
     * personal and from-contact flags that shape detail intents and author taps.
     */
    public FeedListAdapter(Context context, ArrayList<FeedListVO> list, int actFlag, boolean isPersonal, boolean isFromContact) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        isSupports = new boolean[5000];
        isFavorites = new boolean[5000];

        isAnimSupp = new boolean[5000];
        isAnimFav = new boolean[5000];

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tranparent) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.tranparent) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.tranparent)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) //设置细腻到图片是否缓存到内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存到内存卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        favorAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_favor);
        this.actFlag = actFlag;
        this.isPersonal = isPersonal;
        this.isFromContact = isFromContact;
    }

    /**
     * A null list reports zero rows instead of failing.
     */
    @Override
    public int getCount() {
        return (list == null ? 0 : list.size());
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are the positions themselves, so an item's id changes when rows before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. A recycled convertView brings its ViewHolder from the tag; otherwise the
     * layout is inflated and its children are cached in a new holder. Optional parts get their
     * visibility set on each bind because a recycled row still shows the state of the item it held
     * before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // attachToRoot is false so that the list view, not the inflater, adds the row to
            // parent.
            convertView = mInflater.inflate(R.layout.item_feed_list, parent, false);
            holder = new ViewHolder();
            holder.userPortrait = (CircleImageView) convertView.findViewById(R.id.portraitFeed);
            holder.userNameTxt = (TextView) convertView.findViewById(R.id.itemNameFeed);
            holder.favorRelative = (RelativeLayout) convertView.findViewById(R.id.favorLout);
            holder.favorImg = (ImageView) convertView.findViewById(R.id.favorImg);
            holder.favorTxt = (TextView) convertView.findViewById(R.id.favorTxt);
            holder.feedTxt = (TextView) convertView.findViewById(R.id.feedTxt);
            holder.feedImg = (ImageView) convertView.findViewById(R.id.feedImg);
            holder.feedFlag = (ImageView) convertView.findViewById(R.id.feedFlag); //标记图片
            holder.commentRelative = (RelativeLayout) convertView.findViewById(R.id.commentLout);
            holder.commentTxt = (TextView) convertView.findViewById(R.id.commentTxt);
            holder.commentImg = (ImageView) convertView.findViewById(R.id.commentImg);
            holder.commentImgNot = (ImageView) convertView.findViewById(R.id.commentImgNot);
            holder.favoriteImg = (Button) convertView.findViewById(R.id.favoriteImg);
            holder.scopeTxt = (TextView) convertView.findViewById(R.id.itemFromTxt);  //范围
            holder.locationLout = (LinearLayout) convertView.findViewById(R.id.locationLout); //地点所在的布局

            holder.locationTxt = (TextView) convertView.findViewById(R.id.locTxt);  //地点
            holder.attchmentLout = (RelativeLayout) convertView.findViewById(R.id.attchmentLout); //附件布局
            holder.attachmentTxt = (TextView) convertView.findViewById(R.id.attachmentTxt); //附件

            // commentLout and favorLout find the same views as commentRelative and favorRelative;
            // the listeners below are attached through the Lout names.
            holder.commentLout = (RelativeLayout) convertView.findViewById(R.id.commentLout);  //评论布局
            holder.favoriteLout = (RelativeLayout) convertView.findViewById(R.id.favoriteLout); //收藏布局
            holder.favorLout = (RelativeLayout) convertView.findViewById(R.id.favorLout); //点赞布局
            holder.createTimeTxt = (TextView) convertView.findViewById(R.id.itemTimeTxt); //创建动态的时间
            holder.userLout = (RelativeLayout) convertView.findViewById(R.id.userLout); //用户布局

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: an amount of "0" shows the like label and "7" shows 7. equals is called on the
        // amount, so a null amount throws.
        supportAmount = list.get(position).getSupportAmount().equals("0") ? "赞" : list.get(position).getSupportAmount();
        final String feedId = list.get(position).getFeedId();
        // The avatar URL is derived from the author's user id. The literal text "null" and an
        // empty URL both count as no avatar.
        String imgUrl = UrlConstant.getUserAvatarUrlMiddle(list.get(position).getUserId());

        if (!"null".equals(imgUrl) && !TextUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(imgUrl, holder.userPortrait, options);
        } else {
            holder.userPortrait.setBackgroundResource(R.drawable.icon_default_person_small);
        }


        // 如果feedType是Microblog_Published_Question的一般动态上用提问标志
        if ("Microblog_Published_Question".equals(list.get(position).getFeedType())) {

            // A question feed gets the question badge, which is switched to the answered badge
            // below when a best answer exists; the text "null" counts as no answer.
            holder.feedFlag.setBackgroundResource(R.drawable.ask);

            if ("null".equals(list.get(position).getBestAnswer()) || TextUtils.isEmpty(list.get(position).getBestAnswer())) {
                holder.feedFlag.setBackgroundResource(R.drawable.ask);
            } else {
                holder.feedFlag.setBackgroundResource(R.drawable.ask_anwsered);
            }

            holder.feedFlag.setVisibility(View.VISIBLE);
        } else {
            // Other feeds hide the badge first, then commend types p1 to p5 each show their own
            // icon. Any other non-empty type leaves the badge hidden.
            holder.feedFlag.setVisibility(View.GONE);
            //推荐图片
            if ("null".equals(list.get(position).getCommendType()) || TextUtils.isEmpty(list.get(position).getCommendType())) {
                holder.feedFlag.setVisibility(View.GONE);
            } else if ("p1".equals(list.get(position).getCommendType())) {
                holder.feedFlag.setBackgroundResource(R.drawable.popgood);
                holder.feedFlag.setVisibility(View.VISIBLE);
            } else if ("p2".equals(list.get(position).getCommendType())) {
                holder.feedFlag.setBackgroundResource(R.drawable.popcup);
                holder.feedFlag.setVisibility(View.VISIBLE);
            } else if ("p3".equals(list.get(position).getCommendType())) {
                holder.feedFlag.setBackgroundResource(R.drawable.popstar);
                holder.feedFlag.setVisibility(View.VISIBLE);
            } else if ("p4".equals(list.get(position).getCommendType())) {
                holder.feedFlag.setBackgroundResource(R.drawable.popsound);
                holder.feedFlag.setVisibility(View.VISIBLE);
            } else if ("p5".equals(list.get(position).getCommendType())) {
                holder.feedFlag.setBackgroundResource(R.drawable.popmoney);
                holder.feedFlag.setVisibility(View.VISIBLE);
            }

        }

        // An empty thumbnail URL hides the image, so a recycled row does not keep the previous
        // item's picture.
        if (!TextUtils.isEmpty(list.get(position).getMthumbnailUrl())) {
            holder.feedImg.setVisibility(View.VISIBLE);
            imageLoader.displayImage(list.get(position).getMthumbnailUrl(), holder.feedImg, options);

            // The row displays the thumbnail, but a tap opens the pager with the full image URL as
            // its only entry, at index 0.
            holder.feedImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<String> imageList = new ArrayList<String>();
                    // The full URL is read from the list at click time, so a null URL throws on
                    // toString.
                    String actualImageUrl = list.get(position).getImageUrl();

                    imageList.add(actualImageUrl.toString());
                    String[] urls = imageList.toArray(new String[imageList.size()]);
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    int pos = 0;
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("position", pos);
                    context.startActivity(intent);
                }
            });


        } else {

            holder.feedImg.setVisibility(View.GONE);
        }
        // Zero comments shows the comment label instead of the number, the same rule as the like
        // counter.
        holder.commentTxt.setText((list.get(position).getCommentAmount().equals("0") ? "评论" : list.get(position).getCommentAmount()));
        holder.favorTxt.setText(supportAmount);
        holder.userNameTxt.setText(list.get(position).getUserName());
        holder.feedTxt.setText(list.get(position).getContent());
        // If setText produced a Spannable, its URLSpans are rebuilt as MyURLSpan so a link tap
        // opens the feed detail instead of following the URL. clearSpans drops the copied spans,
        // while the ranges are still read from the original sp.
        CharSequence text = holder.feedTxt.getText();
        // The position stored as this view's tag is how MyURLSpan.onClick finds which item was
        // tapped.
        holder.feedTxt.setTag(position);
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan urlSpan : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                // Each new span covers the same start and end as the URLSpan it replaces.
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.feedTxt.setText(style);
        }
        // TextClick receives the raw content and reports taps on topics and names. A topic opens
        // TopicActivity with the topic; a name opens the personal home page with that name's id.
        TextClick.showOnTextView(holder.feedTxt, list.get(position).getContent(), new TextClickInterface() {

            @Override
            public void topicClick(StringItem si) {
                intent = new Intent();
                intent.putExtra("topic", si.getTopic());
                intent.setClass(context, TopicActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void nameClick(StringItem si) {
                intent = new Intent();
                intent.putExtra("userId", si.getNameid());
                intent.setClass(context, PersonalNewHomePageActivity.class);
                context.startActivity(intent);
            }
        });
        // The fixed just-now text is shown as it is. Any other value is parsed as a long and
        // formatted by TimeUtil, then friendly_time turns it into relative text, so a non-numeric
        // time throws NumberFormatException.
        if (!"刚刚".equals(list.get(position).getCreateTime())) {
            createTime = TimeUtil.fomateTime(Long.valueOf(list.get(position).getCreateTime()));

            holder.createTimeTxt.setText(NMafStringUtils.friendly_time(createTime));
        } else {
            createTime = "刚刚";
            holder.createTimeTxt.setText(createTime);
        }
        // A row tap opens FeedDetailActivity for result with request code 0, passing the resource
        // id and the position as pos. The isPersonalStr and isFromContact extras are added only
        // when their flags are set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (actFlag == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("id", list.get(position).getResourceId());
                    intent.putExtra("pos", position);
                    if (isPersonal) {
                        intent.putExtra("isPersonalStr", true);
                    }
                    if (isFromContact) {
                        intent.putExtra("isFromContact", true);
                    }
                    intent.setClass(context, FeedDetailActivity.class);
                    ((Activity) context).startActivityForResult(intent, 0);


                } else if (actFlag == 0) {
                    Log.e("点击跳转到动态详情", "回调出去" + position);
                    Intent intent = new Intent();
                    intent.putExtra("id", list.get(position).getResourceId());
                    intent.putExtra("pos", position);
                    if (isPersonal) {
                        intent.putExtra("isPersonalStr", true);
                    }
                    if (isFromContact) {
                        intent.putExtra("isFromContact", true);
                    }

                    Log.e("点赞和收藏数据", list.get(position).getFavoriteFlag() + " " + list.get(position).getSupportFlag() + " " + list.get(position).getSupportAmount() + " 评论数量: " + list.get(position).getCommentAmount());
                    intent.setClass(context, FeedDetailActivity.class);
                    ((FragmentActivity) context).startActivityForResult(intent, 0);


                }
            }
        });

        // The comment amount must be an integer string. A count above zero shows the commented
        // icon; otherwise the no-comment icon is shown.
        if (Integer.valueOf(list.get(position).getCommentAmount()) > 0) {
            holder.commentImg.setVisibility(View.VISIBLE);
            holder.commentImgNot.setVisibility(View.GONE);
        } else {
            holder.commentImg.setVisibility(View.GONE);
            holder.commentImgNot.setVisibility(View.VISIBLE);
        }

        // The arrays are rebuilt from the item's flags on each bind, so whatever a listener left
        // in isSupports or isFavorites is replaced by the stored flag whenever the row is drawn.
        if ("true".equals(list.get(position).getSupportFlag())) {
            isSupports[position] = true;
            holder.favorImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.favor_gray));
        } else {
            isSupports[position] = false;
            holder.favorImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.favor_blue));
        }
        //点赞和收藏动画标志
        if (isAnimSupp[position]) {
            // Each pending animation plays once: its flag is cleared right after starting, so
            // later binds of the same row do not replay it.
            holder.favorImg.startAnimation(favorAnimation);
            isAnimSupp[position] = false;
        }
        if (isAnimFav[position]) {
            holder.favoriteImg.startAnimation(favorAnimation);
            isAnimFav[position] = false;
        }

        if ("true".equals(list.get(position).getFavoriteFlag())) {
            isFavorites[position] = true;
            holder.favoriteImg.setBackgroundResource(R.drawable.favorite_yellow);
        } else {
            isFavorites[position] = false;
            holder.favoriteImg.setBackgroundResource(R.drawable.favorite_gray);
        }

        // Only the literal text "null" hides the scope line. Scope type 02 prefixes the name with
        // a group label and 03 with a department label; any other type shows the name alone.
        if ("null".equals(list.get(position).getScopeName())) {
            holder.scopeTxt.setVisibility(View.GONE);
        } else {
            holder.scopeTxt.setVisibility(View.VISIBLE);

            if ("02".equals(list.get(position).getScopeType())) {
                holder.scopeTxt.setText("来自群组  " + list.get(position).getScopeName());
            } else if ("03".equals(list.get(position).getScopeType())) {
                holder.scopeTxt.setText("来自部门  " + list.get(position).getScopeName());
            } else {
                holder.scopeTxt.setText(list.get(position).getScopeName());
            }

        }

        //显示位置信息
        if ("null".equals(list.get(position).getPositionDes()) || list.get(position).getPositionDes() == null) {
            holder.locationLout.setVisibility(View.GONE);
        } else {
            holder.locationLout.setVisibility(View.VISIBLE);
            holder.locationTxt.setText(list.get(position).getPositionDes());
        }

        //显示附件
        if ("null".equals(list.get(position).getAttachment()) || list.get(position).getAttachment() == null || TextUtils.isEmpty(list.get(position).getAttachment())) {
            // The attachment row is hidden for null, empty or the text "null"; otherwise only its
            // name is shown, with no tap handler attached here.
            holder.attchmentLout.setVisibility(View.GONE);
        } else {
            holder.attchmentLout.setVisibility(View.VISIBLE);
            holder.attachmentTxt.setText(list.get(position).getAttachment());
        }

        // New listeners are created on each bind so each one holds the current position and feed
        // id, and setOnClickListener replaces the listeners of the item the view showed before.
        // The favourite button and its layout share one listener type, and both the avatar and the
        // name open the author's page.
        holder.favorLout.setOnClickListener(new FavorClickListener(position, feedId));
        holder.favoriteImg.setOnClickListener(new FavoriteClickListener(position, feedId));
        holder.favoriteLout.setOnClickListener(new FavoriteClickListener(position, feedId));
        holder.commentLout.setOnClickListener(new ConmentClickListener(position));
        holder.userPortrait.setOnClickListener(new UserHomeClickListener(position));
        holder.userNameTxt.setOnClickListener(new UserHomeClickListener(position));
        holder.locationLout.setOnClickListener(new LocClickListener(position)); //定位点击按钮
        holder.locationTxt.setOnClickListener(new LocClickListener(position));

        return convertView;
    }

    /**
     * Cache of a row's child views, stored as the row view's tag so findViewById runs only when a
     * row is first inflated.
     */
    private class ViewHolder {
        CircleImageView userPortrait;
        TextView userNameTxt;
        RelativeLayout favorRelative;
        ImageView favorImg;
        TextView favorTxt;
        TextView feedTxt;
        ImageView feedImg;
        ImageView feedFlag; //标记图片
        RelativeLayout commentRelative;
        TextView commentTxt;
        TextView scopeTxt; //可见范围
        ImageView commentImg;
        ImageView commentImgNot;
        Button favoriteImg;
        LinearLayout locationLout;
        TextView locationTxt;
        RelativeLayout attchmentLout;
        TextView attachmentTxt;
        TextView createTimeTxt; //发布时间

        RelativeLayout commentLout;  //评论布局
        RelativeLayout favoriteLout;  //收藏布局
        RelativeLayout favorLout; //点赞布局

        RelativeLayout userLout;

    }

    /**
     * Marks the item liked and adds one to its count, e.g. "4" becomes "5", then binds again. The
     * support amount must be an integer string. isSupports is toggled here, and getView then
     * rewrites it from the flag.
     */
    public void favorPublic(int position) {
        Log.e("adapter返回返回", "点赞返回: " + position);

        list.get(position).setSupportFlag("true");
        isSupports[position] = !isSupports[position];
        String amount = String.valueOf(Integer.valueOf(list.get(position).getSupportAmount()) + 1);
        list.get(position).setSupportAmount(amount);
        notifyDataSetChanged();
    }

    /**
     * Inverse of favorPublic: clears the liked flag and subtracts one, e.g. "5" becomes "4", then
     * binds again.
     */
    public void favorNotPublic(int position) {

        list.get(position).setSupportFlag("false");
        isSupports[position] = !isSupports[position];
        String amount = String.valueOf(Integer.valueOf(list.get(position).getSupportAmount()) - 1);
        list.get(position).setSupportAmount(amount);
        notifyDataSetChanged();
    }

    /**
     * Sets the favourite flag for a position from outside the adapter; favourites have no counter
     * here, so only the flag and icon change.
     */
    public void favoritePublic(int position) {
        list.get(position).setFavoriteFlag("true");
        isFavorites[position] = !isFavorites[position];
        notifyDataSetChanged();
    }

    public void favoriteNotPublic(int position) {
        list.get(position).setFavoriteFlag("false");
        isFavorites[position] = !isFavorites[position];
        notifyDataSetChanged();
    }

    /*
     * 动态详情中评论返回时
     */
    public void commentPublic(int position) {
        // Adds one to the comment count, e.g. "0" becomes "1", which also swaps the row to the
        // commented icon on the next bind.
        Log.e("adapter返回返回", "评论返回: " + position);
        String amount = String.valueOf(Integer.valueOf(list.get(position).getCommentAmount()) + 1);
        list.get(position).setCommentAmount(amount);
        notifyDataSetChanged();
    }

    /*
     * 动态详情中评论取消返回时
     */
    public void commentNotPublic(int position) {
        // Removes one comment; a result of "0" brings back the comment label and the no-comment
        // icon on the next bind.
        String amount = String.valueOf(Integer.valueOf(list.get(position).getCommentAmount()) - 1);
        list.get(position).setCommentAmount(amount);
        notifyDataSetChanged();
    }

    /*
     * 点赞
     */
    private class FavorClickListener implements View.OnClickListener {
        /**
         * suppAmount is the raw count read when the listener is created during binding; onClick
         * computes the new count from it, not from the item.
         */
        private int position;
        private String feedId;
        private String suppAmount;

        public FavorClickListener(int position, String feedId) {
            this.position = position;
            this.feedId = feedId;
            suppAmount = list.get(position).getSupportAmount();
        }

        @Override
        public void onClick(View arg0) {
            // The state is flipped first, so the branch below sends a like when the row was not
            // liked and a cancel when it was.
            isSupports[position] = !isSupports[position];  //点击后点赞状态取反

            //清空动画标志
            for (int i = 0; i < isAnimSupp.length; i++) {
                isAnimSupp[i] = false;
                isAnimFav[i] = false;
            }
            isAnimSupp[position] = true;

            if (isSupports[position]) {
                //点赞
                if ("-1".equals(FeedOperateUtil.operateFeed(context, SUPPORT_URL, feedId))) {
                    // A "-1" result from operateFeed means failure: only a toast is shown, and the
                    // item's flag and count stay as they were.
                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                } else {
                    list.get(position).setSupportFlag("true");
                    // Example: a held amount of "4" stores "5". An amount equal to the like label
                    // counts as zero.
                    int zanCount = 0;
                    if (!suppAmount.equals("赞")) {
                        zanCount = Integer.valueOf(suppAmount);
                    }
                    list.get(position).setSupportAmount(String.valueOf(zanCount + 1));

                    Log.e("adapter点击点赞", "点赞成功 " + list.get(position).getSupportAmount());
                }
            } else {
                //取消点赞
                if ("-1".equals(FeedOperateUtil.operateFeed(context, SUPPORT_URL_CANCEL, feedId))) {
                    // A failed cancel flips the state back to liked and leaves the item unchanged.
                    isSupports[position] = isSupports[position] ? false : true;
                    Toast.makeText(context, "取消赞失败", Toast.LENGTH_SHORT).show();
                } else {
                    list.get(position).setSupportFlag("false");
                    // Example: "4" becomes "3"; the held amount must be numeric on this path.
                    list.get(position).setSupportAmount(String.valueOf(Integer.valueOf(suppAmount) - 1));

                    Log.e("adapter点击点赞", "取消点赞成功 " + list.get(position).getSupportAmount());

                }

            }
            // Binding again redraws the counts and icons and starts the animation flagged above.
            notifyDataSetChanged();
        }
    }

    /*
     * 收藏
     */
    private class FavoriteClickListener implements View.OnClickListener {
        /**
         * Row position and feed id captured during binding for the favourite request.
         */
        private int position;
        private String feedId;

        public FavoriteClickListener(int position, String feedId) {
            this.position = position;
            this.feedId = feedId;
        }

        @Override
        public void onClick(View arg0) {
            // Same animation-flag reset as the like listener; then this row's favourite button is
            // flagged and its state flipped before choosing declare or cancel.
            for (int i = 0; i < isAnimSupp.length; i++) {
                isAnimSupp[i] = false;
                isAnimFav[i] = false;
            }
            isAnimFav[position] = true;
            isFavorites[position] = !isFavorites[position];
            if (isFavorites[position]) {
                // On a "-1" result the state is flipped back so it matches the item's flag again;
                // on success the flag is written to match the new state.
                if ("-1".equals(FeedOperateUtil.operateFeed(context, FAVORITE_URL, feedId))) {
                    Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                    isFavorites[position] = isFavorites[position] ? false : true;
                } else {
                    list.get(position).setFavoriteFlag("true");
                }
            } else {
                if ("-1".equals(FeedOperateUtil.operateFeed(context, FAVORITE_URL_CANCEL, feedId))) {
                    isFavorites[position] = isFavorites[position] ? false : true;
                    Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
                } else {
                    list.get(position).setFavoriteFlag("false");
                }
            }
            notifyDataSetChanged();
        }
    }

    /*
     * 跳转到用户详情
     */
    private class UserClickListener implements View.OnClickListener {
        /**
         * Opens the contact detail screen for the feed author. canSendMsg is false only when the
         * author's id equals the current user's id, and the list is notified after the launch.
         */
        private int position;
        private String feedId;

        public UserClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            intent = new Intent();
            intent.putExtra("userId", list.get(position).getUserId());
            String myUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
            if (myUserId.equals(list.get(position).getUserId())) {
                intent.putExtra("canSendMsg", false);
            } else {
                intent.putExtra("canSendMsg", true);
            }
            intent.setClass(context, ContactDetailInfoActivity.class);
            context.startActivity(intent);
            notifyDataSetChanged();
        }
    }

    /**
     * Author tap handler. In a personal list it opens contact detail with isFromPersonal and
     * canSendMsg worked out from the current user; otherwise it opens the author's personal home
     * page with the user id and name.
     */
    private class UserHomeClickListener implements View.OnClickListener {
        private int position;
        private String feedId;

        public UserHomeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {

            if (isPersonal) {
                intent = new Intent();
                intent.putExtra("userId", list.get(position).getUserId());
                // getCurrentUserInfo must return a profile with a user id; equals is called on
                // that id, so a null id throws.
                String myUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();

                if (myUserId.equals(list.get(position).getUserId())) {
                    intent.putExtra("canSendMsg", false);
                } else {
                    intent.putExtra("canSendMsg", true);
                }
                intent.putExtra("isFromPersonal", true);
                intent.setClass(context, ContactDetailInfoActivity.class);
                context.startActivity(intent);
                notifyDataSetChanged();
            } else {
                intent = new Intent();
                intent.putExtra("userId", list.get(position).getUserId());
                intent.putExtra("userName", list.get(position).getUserName());

                Log.e("----userId---", list.get(position).getUserId());
                Log.e("----userName---", list.get(position).getUserName());

                intent.setClass(context, PersonalNewHomePageActivity.class);
                context.startActivity(intent);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the feed detail with comment set to "1" plus id and pos, started for result with code
     * 0 through the same Activity or FragmentActivity choice as a row tap.
     */
    private class ConmentClickListener implements View.OnClickListener {
        private int position;

        public ConmentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("comment", "1");
            intent.putExtra("id", list.get(position).getResourceId());
            intent.putExtra("pos", position);
            intent.setClass(context, FeedDetailActivity.class);
            // 添加评论
            if (actFlag == 1) {
                ((Activity) context).startActivityForResult(intent, 0);
            } else if (actFlag == 0) {
                ((FragmentActivity) context).startActivityForResult(intent, 0);
            }
        }
    }

    /*
     * 跳转到定位地图
     */
    private class LocClickListener implements View.OnClickListener {
        /**
         * Opens the map at the item's stored coordinates, labelled with its position description.
         */
        private int position;

        public LocClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            FeedListVO vo = list.get(position);
            // Latitude and longitude are stored as strings and parsed here; non-numeric values
            // throw NumberFormatException.
            intent.putExtra("latitude", Double.valueOf(vo.getLatitude()));
            intent.putExtra("longitude", Double.valueOf(vo.getLongitude()));
            intent.putExtra("address", vo.getPositionDes());
            intent.setClass(context, LocationMapActivity.class);
            context.startActivity(intent);
        }
    }

    /*
     * 收藏状态请求
     */
    private void favoriteRequest(final String url, String feedId, final int position) {
        // Posts a JSON body holding feedId through SnapHttpClient. A response code of "0" flips
        // the favourite state, flags the favourite animation and writes true or false into the
        // item according to which favourite URL was posted. Any other code flips the state and
        // shows a toast, and onFinish notifies the list when the request ends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedId", feedId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The body is the JSON text as a StringEntity; getEtity returns null when that entity
        // cannot be built.
        SnapHttpClient.post(context, url, getEtity(jsonObject), "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String code;
                try {
                    code = response.getString("code");
                    if ("0".equals(code)) {
                        isAnimFav[position] = true;
                        isFavorites[position] = isFavorites[position] ? false : true;
                        if (FAVORITE_URL.equals(url)) {
                            list.get(position).setFavoriteFlag("true");
                        } else if (FAVORITE_URL_CANCEL.equals(url)) {
                            list.get(position).setFavoriteFlag("false");
                        }
                    } else {
                        isFavorites[position] = isFavorites[position] ? false : true;
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Wraps the JSON text in a StringEntity; on UnsupportedEncodingException it prints the stack
     * trace and returns null.
     */
    private static HttpEntity getEtity(JSONObject jsonObject2) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject2.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /*
     * 超链接
     */
    private class MyURLSpan extends ClickableSpan {
        /**
         * Target URL of the link span this one replaced.
         */
        private String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        /**
         * Reads the row position from the tag set in getView, which must be an Integer for the
         * cast to succeed. It then opens the feed detail the same way a row tap does, choosing by
         * actFlag.
         */
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (actFlag == 1) {

                Intent intent = new Intent();
                intent.putExtra("id", list.get(position).getResourceId());
                intent.putExtra("pos", position);
                if (isPersonal) {
                    intent.putExtra("isPersonalStr", true);
                }
                if (isFromContact) {
                    intent.putExtra("isFromContact", true);
                }
                intent.setClass(context, FeedDetailActivity.class);
                ((Activity) context).startActivityForResult(intent, 0);


            } else if (actFlag == 0) {
                Log.e("点击跳转到动态详情", "回调出去" + position);
                Intent intent = new Intent();
                intent.putExtra("id", list.get(position).getResourceId());
                intent.putExtra("pos", position);
                if (isPersonal) {
                    intent.putExtra("isPersonalStr", true);
                }
                if (isFromContact) {
                    intent.putExtra("isFromContact", true);
                }

                Log.e("点赞和收藏数据", list.get(position).getFavoriteFlag() + " " + list.get(position).getSupportFlag() + " " + list.get(position).getSupportAmount() + " 评论数量: " + list.get(position).getCommentAmount());
                intent.setClass(context, FeedDetailActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, 0);


            }

        }
    }

    /**
     * Sends a blocking POST on the calling thread with DefaultHttpClient, with authorization,
     * content-type and user-agent headers and a JSON body. On HTTP 200 it parses the reply and
     * reads its id and version strings into locals. Every exception is caught and ignored.
     */
    @SuppressWarnings("deprecation")
    private void HttpPostData() {

        try {

            HttpClient httpclient = new DefaultHttpClient();
            String uri = "http://www.yourweb.com";
            HttpPost httppost = new HttpPost(uri); // 嵌入到你自己需要post的地址
            httppost.addHeader("Authorization", "your token");
            httppost.addHeader("Content-Type", "application/json");
            httppost.addHeader("User-Agent", "imgfornote");
            JSONObject obj = new JSONObject();

            obj.put("name", "your name");  // 发送一个 json 对象到服务器
            obj.put("parentId", "your parentid");
            httppost.setEntity(new StringEntity(obj.toString()));
            HttpResponse rsp = httpclient.execute(httppost);
            if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String rev = EntityUtils.toString(rsp.getEntity());
                JSONObject objrev = new JSONObject(rev);
                String id = objrev.getString("id");
                String version = objrev.getString("version");

            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (Exception e) {
        }
    }
}
