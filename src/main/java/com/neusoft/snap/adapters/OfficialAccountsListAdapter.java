/*
 * Shows official accounts in a sectioned list grouped by each account's sort letter, with one
 * header per letter. updateListView copies the accounts, rebuilds the sorted letter array through
 * initSections and caches its length as the section count. The section callbacks then find each
 * section's accounts by scanning the full list with getMemBySortLetter. Rows are recycled through
 * a ViewHolder, avatars load asynchronously with a URL tag that guards against recycled views, and
 * tapping a row opens that account's detail screen.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 公众号列表页面使用的适配器
 */
public class OfficialAccountsListAdapter extends SectionedBaseAdapter {
    private List<OfficialAccountsVO> accountList = new ArrayList<OfficialAccountsVO>();

    private Context mContext;

    /**
     * Set to sections.length after each update. It is zero until the first update, so before then
     * every section reports no rows.
     */
    private int sectionCount = 0;

    /**
     * Sorted sort letters with "#" always last; index i is section i.
     */
    private String[] sections = new String[]{};

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    public OfficialAccountsListAdapter(Context context) {
        mContext = context;
        // The default person icon shows while loading, for an empty URL and when a load fails.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public String[] getSections() {
        return sections;
    }

    /**
     * 更新adapter中得数据
     */
    public void updateListView(List<OfficialAccountsVO> accounts) {
        // Order matters: the sections must be rebuilt from the new accounts before sectionCount is
        // read and before the list redraws.
        accountList.clear();
        accountList.addAll(accounts);
        initSections(accountList);
        sectionCount = sections.length;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int section, int position) {
        return position;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        return sectionCount;
    }

    @Override
    public int getCountForSection(int section) {
        // Counts by scanning all accounts on every call. The zero guard avoids indexing into
        // sections before any data has been loaded.
        return sectionCount > 0 ? getMemBySortLetter(sections[section]).size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new AccountViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_list, parent, false);
            viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.itemView);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }
        // Rebuilds this section's sublist on each call and then takes the row. Sublists keep the
        // accounts' original order.
        final OfficialAccountsVO officialAccountsVO = getMemBySortLetter(sections[section]).get(position);
        viewHolder.tvName.setText(officialAccountsVO.getName());
        // Captures this row's account, so a click opens the account that was bound when the row
        // was drawn.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到公众号详情界面
                OfficialAccountDetailActivity.actionStart(mContext,officialAccountsVO.getId());
            }
        });
        String url = UrlConstant.getOfficialAccountsAvatarUrlLarge(officialAccountsVO.getAvatar());
        if (NMafStringUtils.isNotEmpty(url)) {
            final ImageView mImageView = viewHolder.ivAvatar;
            // The tag records the URL this view now wants. The callbacks below only paint when the
            // finishing URL still matches, so a recycled row does not show an older request's
            // image.
            viewHolder.ivAvatar.setTag(R.id.tag_msg, url);
            imageLoader.loadImage(url,options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });

        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view;
        // "#" is always appended as the last section, even when no account has that letter. An
        // empty section gets the null head layout instead of a lettered header.
        if (getCountForSection(section) > 0) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.groups_list_head, parent, false);
            TextView tvGroupHeadName = (TextView) view.findViewById(R.id.group_head_name);
            String groupName = sections[section];
            tvGroupHeadName.setText(groupName);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.groups_list_null_head, parent, false);
        }
        return view;
    }

    /**
     * 取出对应首字母的data
     */
    private List<OfficialAccountsVO> getMemBySortLetter(String sortLetter) {
        // Linear scan that returns a new list on each call; the list is empty when no account has
        // that letter.
        List<OfficialAccountsVO> accounts = new ArrayList<OfficialAccountsVO>();

        int length = accountList.size();
        for (int i = 0; i < length; i++) {
            OfficialAccountsVO officialAccountsVO = accountList.get(i);
            if (sortLetter.equals(officialAccountsVO.getSortLetters())) {
                accounts.add(officialAccountsVO);
            }
        }
        return accounts;
    }

    /**
     * 初始化索引字母数组
     */
    public void initSections(List<OfficialAccountsVO> accountList) {
        // Only the keys are used. Putting each letter collapses duplicates, and the stored index
        // is overwritten with the last position seen.
        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
        int length = accountList.size();

        for (int i = 0; i < length; i++) {
            OfficialAccountsVO officialAccountsVO = accountList.get(i);
            String firstChar = officialAccountsVO.getSortLetters();
            alphaIndexer.put(firstChar, i);
        }

        Set<String> keys = alphaIndexer.keySet();//有多少个索引

        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (it.hasNext()) {
            String sectionChar = it.next();

            // "#" is held out here so it can be placed after the sort.
            if (!sectionChar.equals("#")) {
                keyList.add(sectionChar);
            }
        }
        // Sorts in natural String order, that is, by character code. Example: the letters B, A, #,
        // A give the keys A, B and #, and the sections [A, B, #]. An empty account list gives just
        // [#].
        Collections.sort(keyList);
        // One extra slot is reserved. toArray fills the first keyList.size() slots in place
        // because the array is large enough, and the slot after them is set to null and then
        // overwritten with "#".
        sections = new String[keyList.size() + 1];
        keyList.toArray(sections);
        sections[sections.length - 1] = "#";

    }

    class AccountViewHolder {
        private RelativeLayout itemView;
        private CircleImageView ivAvatar;
        private TextView tvName;
    }

}
