/*
 * Binds a list of ReceListVo mail records to swipeable rows, filling in sender avatar, name, time,
 * title, content, star, unread dot and attachment count, and passing row, star and delete taps to
 * a MailClickBack callback. Each row's SwipeLayout carries a SwipeMemory and an OnLayoutListener,
 * kept together in a ValueBox tag so that a recycled row can be rebound to its new position. The
 * adapter holds one shared mOpenPosition. SwipeMemory sets it when a row opens and clears it on
 * close, and OnLayoutListener reopens or closes each row on layout to match it. The row click
 * handler reads it to decide whether a tap opens the mail or only dismisses the open row. setBack
 * must be called before any tap, since every click handler calls back directly.
 */
package com.neusoft.snap.pingan.mail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SimpleSwipeListener;
import com.neusoft.snap.views.SwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MailAdapter extends BaseAdapter {

    private int viewTypeNom = 1;
    private int ViewTypePoint = 2;
    private int ViewTypeStar = 3;
    private int ViewTypeFile = 4;
    private ViewHolder holder = null;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private List<ReceListVo> receData;
    private MailClickBack back;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Mode value passed in by the caller; getView shows the unread dot only when it is 1.
     */
    private int Type;
    public final int INVALID_POSITION = -1;

    /**
     * Position of the row whose swipe menu is open, or INVALID_POSITION when none is; opening a
     * row closes the others, so one position is enough.
     */
    private int mOpenPosition = INVALID_POSITION;
    /**
     * Every SwipeLayout this adapter has inflated; recycled views stay in the set, so
     * closeAllExcept reaches all rows on screen.
     */
    private Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();


    public MailAdapter(Context context, List<ReceListVo> Data, int type) {
        this.receData = Data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.Type = type;

        // Uses the default-person icon for empty or failed URIs; initImg replaces these options
        // when the first row is bound.
        options = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setBack(MailClickBack back){
        this.back = back;
    }

    @Override
    public int getCount() {
        return this.receData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.receData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // New rows create their swipe listeners once and register them, while recycled rows (else
        // branch) only update the positions those listeners hold, so listeners never pile up on
        // one SwipeLayout.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_mail_list, null);
            holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.item_mail_list_sl);
            holder.Delete = (TextView)convertView.findViewById(R.id.item_mail_list_delete);
            holder.MailPoint = (ImageView)convertView.findViewById(R.id.item_mail_list_point);
            holder.StarLin = (LinearLayout)convertView.findViewById(R.id.item_mail_list_star_lin);
            holder.StarImg = (ImageView)convertView.findViewById(R.id.item_mail_list_star_img);
            holder.MailOptionLin = (LinearLayout)convertView.findViewById(R.id.item_mail_list_option_lin);
            holder.MailOptionNum = (TextView)convertView.findViewById(R.id.item_mail_list_option_num);
            holder.StarShow = (ImageView)convertView.findViewById(R.id.item_mail_list_star_show);
            holder.MailImg = (CircleImageView)convertView.findViewById(R.id.item_mail_list_img);
            holder.MailName = (TextView)convertView.findViewById(R.id.item_mail_list_name);
            holder.MailTime = (TextView)convertView.findViewById(R.id.item_mail_list_time);
            holder.MailTittle = (TextView)convertView.findViewById(R.id.item_mail_list_tittle);
            holder.MailContent = (TextView)convertView.findViewById(R.id.item_mail_list_content);

            if(holder.swipeLayout != null) {
                OnLayoutListener onLayoutListener = new OnLayoutListener(position);
                SwipeMemory swipeMemory = new SwipeMemory(position);
                holder.swipeLayout.addSwipeListener(swipeMemory);
                holder.swipeLayout.addOnLayoutListener(onLayoutListener);
                // The ValueBox stored under R.id.sl is how the else branch finds this row's
                // listeners again.
                holder.swipeLayout.setTag(R.id.sl, new ValueBox(position, swipeMemory, onLayoutListener));
                mShownLayouts.add(holder.swipeLayout);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            if(holder.swipeLayout != null) {
                ValueBox valueBox = (ValueBox) holder.swipeLayout.getTag(R.id.sl);
                valueBox.swipeMemory.setPosition(position);
                valueBox.onLayoutListener.setPosition(position);
                valueBox.position = position;
            }

        }

        ReceListVo vo = receData.get(position);

        // initImg reads the shared holder field, so it must run after holder has been set above
        // for this row.
        String imgUrl = UrlConstant.getUserAvatarUrlMiddle(vo.getFromUserId());
        initImg(imgUrl);
        holder.MailName.setText(vo.getFromName());
        // Keeps the five characters at indexes 5 to 9 of sendTime, so a non-empty value needs at
        // least 10 characters; an empty value leaves the time the recycled row showed before.
        if(vo.getSendTime().length() > 0){
            holder.MailTime.setText(vo.getSendTime().substring(5,10));
        }
        // Both branches set both star views, so a recycled row keeps no star state from its
        // previous item.
        if(vo.getIsStar()){
            holder.StarShow.setVisibility(View.VISIBLE);
            holder.StarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_star_selete));
        }else{
            holder.StarShow.setVisibility(View.INVISIBLE);
            holder.StarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_star_no_selete));
        }

        holder.MailTittle.setText(vo.getTitle());
        holder.MailContent.setText(vo.getContent());

        // Rows show the unread dot only in mode 1; every other mode hides it with GONE.
        if(Type == 1){
            if(!vo.getIsRead()){
                holder.MailPoint.setVisibility(View.VISIBLE);
            }else{
                holder.MailPoint.setVisibility(View.GONE);
            }
        }else {
            holder.MailPoint.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the attachment area's space in the row.
        if(vo.getHasAttachment()){
            holder.MailOptionLin.setVisibility(View.VISIBLE);
            holder.MailOptionNum.setText(String.valueOf(vo.getAttachmentNum()));
        }else{
            holder.MailOptionLin.setVisibility(View.INVISIBLE);
        }

        // Reports the deletion, then clears mOpenPosition if this row was the open one; the
        // notifyDataSetChanged in closeItem makes rows lay out again, so OnLayoutListener closes
        // them.
        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.delete(position);
                closeItem(position);
            }
        });
        holder.StarLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.star(position);
            }
        });

        // A tap while any row is swiped open only clears mOpenPosition and does not open the mail;
        // the size check skips positions that are no longer in the list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOpenPosition == INVALID_POSITION){

                    if(receData.size() > position){
                        back.clickItem(position);
                    }
                }else {
                    mOpenPosition = INVALID_POSITION;
                }
            }
        });

        return convertView;
    }

    /**
     * Builds new options with a transparent stub and empty-URI image and the default-person image
     * on failure, then starts a load into the avatar of the current holder.
     */
    public void initImg(String imgUrl){
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()

                .showStubImage(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.tranparent)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.displayImage(imgUrl, holder.MailImg, options, new SimpleImageLoadingListener() {

        });


    }

    public class ViewHolder {
        public SwipeLayout swipeLayout;
        public TextView Delete;
        public ImageView MailPoint;
        public LinearLayout StarLin;
        public ImageView StarImg;
        public LinearLayout MailOptionLin;
        public TextView MailOptionNum;
        public ImageView StarShow;
        public CircleImageView MailImg;
        public TextView MailName;
        public TextView MailTime;
        public TextView MailTittle;
        public TextView MailContent;
    }

    /**
     * Clears the open marker only when it matches position, then always refreshes the list so each
     * SwipeLayout lays out again and OnLayoutListener sets it open or closed.
     */
    public void closeItem(int position){
        if(mOpenPosition == position)
        mOpenPosition = INVALID_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Closes every tracked layout except the given one; it runs on both start-open and open, so
     * swiping a second row closes the first.
     */
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : mShownLayouts) {
            if (s != layout) {
                s.close();
            }
        }
    }

    /**
     * Tag object that bundles a row's two listeners and its current position.
     */
    class ValueBox {
        OnLayoutListener onLayoutListener;
        SwipeMemory swipeMemory;
        int position;

        ValueBox(int position, SwipeMemory swipeMemory, OnLayoutListener onLayoutListener) {
            this.swipeMemory = swipeMemory;
            this.onLayoutListener = onLayoutListener;
            this.position = position;
        }
    }

    /**
     * Swipe callbacks for one row; position is rewritten when the row is recycled.
     */
    class SwipeMemory extends SimpleSwipeListener {
        private int position;

        SwipeMemory(int position) {
            this.position = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPosition = INVALID_POSITION;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            closeAllExcept(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            closeAllExcept(layout);
            mOpenPosition = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Restores a row's swipe state after each layout pass: the row whose position equals
     * mOpenPosition is opened and all others are closed, each call passing false, false.
     */
    class OnLayoutListener implements SwipeLayout.OnLayout {
        private int position;

        OnLayoutListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout v) {
            if (mOpenPosition == position) {
                v.open(false, false);
            } else {
                v.close(false, false);
            }
        }

    }

    /**
     * Callback the owner supplies through setBack; each method receives the adapter position of
     * the tapped row.
     */
    public interface MailClickBack{
        void clickItem(int position);
        void star(int position);
        void delete(int position);
    }
}
