/*
 * Shows official-account search results in a list and highlights the search text in each account's
 * name and introduction. setList replaces the rows and stores the current search text, and getView
 * reuses that text for case-insensitive matching. Rows are recycled through a ViewHolder kept in
 * the row view's tag. Avatars load asynchronously, and each avatar ImageView is tagged with its
 * URL so that a callback only paints a view still bound to that URL. Tapping a row opens the
 * detail screen for that account's id.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果adapter
 */
public class OfficialAccountSearchAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setList copies references into it instead of keeping the caller's
     * list.
     */
    private List<OfficialAccountsVO> list = new ArrayList<>();

    private Context mContext;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    /**
     * Text to highlight; set by the constructor and replaced by each setList call.
     */
    private String searchStr;

    public OfficialAccountSearchAdapter(Context context , String searchStr) {
        mContext = context;
        this.searchStr = searchStr;
        // Shared by every avatar request. The default person icon stands in for an empty URL or a
        // failed load, and RGB_565 uses half the memory per pixel of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 给adapter装载数据，如果是联系人的公众号搜索，则取前三条数据显示
     */
    public void setList(List<OfficialAccountsVO> mList,boolean isFromContact,String searchStr) {
        // Example: a contact search that returns five accounts keeps only the first three. A
        // contact search with three or fewer results, or any non-contact search, keeps all of
        // them.
        this.searchStr = searchStr;
        list.clear();
        if(isFromContact && mList.size()>3){
            for (int i = 0; i < 3; i++) {
                list.add(mList.get(i));
            }
        }else{
            list.addAll(mList);
        }
        // Redraws the list so the new rows and the new highlight text take effect together.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A fresh view gets its holder stored in the tag and a recycled view reuses it, so
        // findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.official_search_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvIntro = (TextView) convertView.findViewById(R.id.tvIntro);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OfficialAccountsVO officialAccountsVO = list.get(position);

        String officialAccountsVOName = officialAccountsVO.getName();
        String officialAccountsVOIntroduction = officialAccountsVO.getIntroduction();
        try{
            // The match ignores case: for the name "Daily News" and the search "news", the index
            // is 6 and the span covers 6 to 10. If the name, introduction or search text is null,
            // the exception is caught below and both fields show without a highlight.
            int indexName = officialAccountsVOName.toLowerCase().indexOf(searchStr.toLowerCase());
            if(indexName>-1){
                SpannableStringBuilder builderName = new SpannableStringBuilder(officialAccountsVOName);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                // either edge of the match.
                builderName.setSpan(highlightSpan, indexName, indexName + searchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvName.setText(builderName);
            }else{
                viewHolder.tvName.setText(officialAccountsVOName);
            }

            int indexDept = officialAccountsVOIntroduction.toLowerCase().indexOf(searchStr.toLowerCase());
            if(indexDept>-1){
                SpannableStringBuilder builderDept = new SpannableStringBuilder(officialAccountsVOIntroduction);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                builderDept.setSpan(highlightSpan, indexDept, indexDept+ searchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvIntro.setText(builderDept);
            }else{
                viewHolder.tvIntro.setText(officialAccountsVOIntroduction);
            }
        }catch (Exception e){
            viewHolder.tvName.setText(officialAccountsVOName );
            viewHolder.tvIntro.setText(officialAccountsVOIntroduction);
            e.printStackTrace();
        }
        String url = UrlConstant.getOfficialAccountsAvatarUrlLarge(list.get(position).getAvatar());
        if(NMafStringUtils.isNotEmpty(url)){
            final ImageView mImageView = viewHolder.ivAvatar;
            // Tags the view with the URL it now wants. When the view is recycled for another row,
            // this tag is overwritten, so late callbacks for the old URL fail the equals check and
            // are ignored.
            viewHolder.ivAvatar.setTag(R.id.tag_msg, url);
            imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }

        // position is captured at bind time, and the account is read from the list when the click
        // happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到公众号详情界面
                OfficialAccountDetailActivity.actionStart(mContext,list.get(position).getId());
            }
        });


        return convertView;
    }

    /**
     * Caches the row's child views; stored in the row view's tag.
     */
    class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvIntro;
    }
}
