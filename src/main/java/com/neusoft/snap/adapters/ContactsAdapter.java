/*
 * Shows contacts in a sectioned list, with one section per distinct sort-letter key and "#" always
 * placed last. Starred contacts are also copied into a star section that sorts first. The
 * constructor adds the star copies, builds the section keys and sizes the open-flag table.
 * updateListView swaps in a new list and rebuilds only the sections. Each row and count is found
 * by rescanning the whole contact list for the section's key, and tapping a row opens the
 * contact's detail page unless some row is marked open.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.vo.ContactsInfoVO;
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

public class ContactsAdapter extends SectionedBaseAdapter {

    private List<ContactsInfoVO> mContactInfoList;
    /**
     * Sort key given to star copies; it sorts ahead of letter keys because '1' has a lower code
     * point than 'A'. Headers show it as STAR_FRIEND_SHOW.
     */
    public static final String STAR_FRIEND_SHORT_LETTER = "1星标好友";
    private static final String STAR_FRIEND_SHOW = "星标好友";
    /**
     * Sorted distinct sort keys, with "#" always in the last slot; a section index is an index
     * into this array.
     */
    private String[] sections;
    // 判断头部是否展示
    private boolean isShowHeader;
    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    // 标识此Item是否拉开
    private boolean[][] isOpens;
    private final int INVALID_POSITION = -1;
    // 默认不拉开任意item
    private int mOpenPosition = INVALID_POSITION;
    // 是否是搜索结果
    private boolean isSearchResult;
    // 查询条件
    private String searchStr;
    // 头部个数
    private int sectionCount;

    public ContactsAdapter(Context context, List<ContactsInfoVO> contactInfoVOList) {
        this.sections = new String[0];
        this.sectionCount = 0;
        this.isSearchResult = false;
        this.searchStr = "";
        this.isShowHeader = true;// 默认展示头部
        this.mContext = context;
        // addStarFriend changes the caller's list in place, and the adapter keeps that same list
        // object.
        this.mContactInfoList = addStarFriend(contactInfoVOList);
        options = new DisplayImageOptions.Builder()//
                .showImageForEmptyUri(R.drawable.icon_default_person_small)//
                .showImageOnLoading(R.drawable.icon_default_person_small)//
                .showImageOnFail(R.drawable.icon_default_person_small)//
                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//

                .bitmapConfig(Bitmap.Config.RGB_565)//
                .build();
        initSections(mContactInfoList);
        sectionCount = sections.length;
        // Each row gets room for every contact, which is an upper bound on any section's size.
        isOpens = new boolean[sectionCount][mContactInfoList.size()];
    }

    /**
     * Removes star copies left from an earlier pass, then appends one copy per starred contact, so
     * repeated calls on the same list do not stack duplicates. For example, [A(star), B] becomes
     * [A, B, A'], where A' has STAR_FRIEND_SHORT_LETTER as its key.
     */
    private List<ContactsInfoVO> addStarFriend(List<ContactsInfoVO> contactInfoVOList) {

        if (null == contactInfoVOList || contactInfoVOList.isEmpty()) {
            return contactInfoVOList;
        }
        List<ContactsInfoVO> starLabelVOList = new ArrayList<>();
        // 查看是否有个星标用户
        Iterator<ContactsInfoVO> iterator = contactInfoVOList.iterator();
        while (iterator.hasNext()) {
            ContactsInfoVO vo = iterator.next();
            if (TextUtils.equals(STAR_FRIEND_SHORT_LETTER, vo.getSortLetters())) {
                // Removing through the iterator avoids ConcurrentModificationException; the list
                // must support removal.
                iterator.remove();
                continue;
            }
            if (vo.getStarFriend()) {
                // A copy is used so the original keeps its letter key and stays in its own
                // section.
                ContactsInfoVO labelVO = vo.copy();
                labelVO.setSortLetters(STAR_FRIEND_SHORT_LETTER);
                starLabelVOList.add(labelVO);
            }
        }

        if (!starLabelVOList.isEmpty()) {
            contactInfoVOList.addAll(starLabelVOList);
        }

        return contactInfoVOList;
    }

    /**
     * 设置头部是否展示
     * 
     * @param isShow
     */
    public void setShowHeader(boolean isShow) {
        this.isShowHeader = isShow;
    }

    /**
     * 是否是搜索结果
     * 
     * @param isSearchResult
     */
    public void setIsSearchResult(boolean isSearchResult) {
        this.isSearchResult = isSearchResult;
    }

    /**
     * 设置搜索条件
     * 
     * @param searchStr
     */
    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    /**
     * 更新数据集合
     * 
     * @param mContacts
     */
    public void updateListView(List<ContactsInfoVO> mContacts) {
        // Star copies are not added here, and isOpens is not resized; the bounds check in
        // getItemView covers the second point.
        this.mContactInfoList = mContacts;
        initSections(mContactInfoList);
        sectionCount = sections.length;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns the index, not the contact; rows read their data through getMemBySortLetter.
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
        // Each call scans the whole list, so a count costs O(n) and is recomputed on every layout
        // pass.
        return sectionCount > 0 ? getMemBySortLetter(sections[section]).size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Computes a flat row index that counts one header row for each section up to this one.
        // Section 0, position 2 gives 3. With section sizes 4 and 5, section 2, position 1 gives
        // (4+1)+(5+1)+(1+1)=13.
        int truePosition = 0;
        for (int i = 0; i <= section; i++) {
            if (0 == section) {
                truePosition = truePosition + position + 1;
            } else {
                if (i == section) {
                    truePosition = truePosition + position;
                } else {
                    truePosition = truePosition + getCountForSection(i);
                }

                truePosition = truePosition + 1;
            }

        }

        LayoutInflater layoutInflater = null;
        ViewHolder mViewHolder = null;
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.item_contact, parent, false);
            mViewHolder.civ = (CircleImageView) convertView.findViewById(R.id.departmem_icon);
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id.user_name);
            mViewHolder.tvPos = (TextView) convertView.findViewById(R.id.user_pos);
            mViewHolder.tvDept = (TextView) convertView.findViewById(R.id.user_dept);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String contactName = "";
        String contactDept = "";
        String contactPos = "";
        String avatarUrl = "";
        // If the lookup throws, the fields stay empty and the row still renders blank instead of
        // crashing the list.
        try {
            ContactsInfoVO mContactsInfoVO = getMemBySortLetter(sections[section]).get(position);
            contactName = mContactsInfoVO.getUserName();
            contactDept = mContactsInfoVO.getDeptInfos();
            contactPos = mContactsInfoVO.getPos();
            avatarUrl = mContactsInfoVO.getAvatarUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSearchResult) {
            mViewHolder.tvName.setVisibility(View.VISIBLE);
            mViewHolder.tvDept.setVisibility(View.VISIBLE);
            mViewHolder.tvPos.setVisibility(View.VISIBLE);
            try {
                // 设置高亮
                int indexName = contactName.toLowerCase().indexOf(searchStr.toLowerCase());
                if (indexName > -1) {
                    SpannableStringBuilder builderName = new SpannableStringBuilder(contactName);
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                    builderName.setSpan(highlightSpan, indexName, indexName + searchStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHolder.tvName.setText(builderName);
                } else {
                    mViewHolder.tvName.setText(contactName);
                }

                int indexDept = contactDept.toLowerCase().indexOf(searchStr.toLowerCase());
                if (indexDept > -1) {
                    SpannableStringBuilder builderDept = new SpannableStringBuilder(contactDept);
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                    builderDept.setSpan(highlightSpan, indexDept, indexDept + searchStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHolder.tvDept.setText(builderDept);
                } else {
                    mViewHolder.tvDept.setText(contactDept);
                }

                int indexPos = contactPos.toLowerCase().indexOf(searchStr.toLowerCase());
                if (indexPos > -1) {
                    SpannableStringBuilder builderPos = new SpannableStringBuilder(contactPos);
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                    builderPos.setSpan(highlightSpan, indexPos, indexPos + searchStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHolder.tvPos.setText(builderPos);
                } else {
                    mViewHolder.tvPos.setText(contactPos);
                }
            } catch (Exception e) {
                // Resets all three fields, because any of them may already hold a span from an
                // earlier recycled bind.
                mViewHolder.tvDept.setText(contactDept);
                mViewHolder.tvName.setText(contactName);
                mViewHolder.tvPos.setText(contactPos);
                e.printStackTrace();
            }
        } else {
            // Outside search mode only the name shows; dept and pos are hidden, not cleared.
            mViewHolder.tvName.setVisibility(View.VISIBLE);
            mViewHolder.tvDept.setVisibility(View.GONE);
            mViewHolder.tvPos.setVisibility(View.GONE);
            mViewHolder.tvName.setText(contactName);
        }
        // Called on every bind so a recycled row's image gets replaced; an empty URL shows the
        // default avatar.
        showImageByUrl(avatarUrl, mViewHolder.civ);

        // 内容布局点击跳转
        convertView.setOnClickListener(new ConvertViewListener(section, position));
        // The bounds check guards against data that has outgrown isOpens. An open flag is cleared
        // here so the close happens only once; closeItem also requests a relayout.
        if (section < isOpens.length && position < isOpens[section].length) {
            if (isOpens[section][position]) {
                closeItem(truePosition);
                isOpens[section][position] = false;
            }
        }
        return convertView;

    }

    /**
     * 设置Section结构
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View layout = null;
        // Empty sections, including a "#" section with no members, get the blank header layout.
        // "#" is always present in sections.
        if (getCountForSection(section) > 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            layout = inflater.inflate(R.layout.groups_list_head, parent, false);
            TextView tvGroupHeadName = (TextView) layout.findViewById(R.id.group_head_name);
            String groupName = sections[section];
            if (TextUtils.equals(groupName, STAR_FRIEND_SHORT_LETTER)) {
                groupName = STAR_FRIEND_SHOW;
            }
            tvGroupHeadName.setText(groupName);
            // When headers are hidden, the labelled layout is discarded and the blank layout is
            // returned instead.
            if (!isShowHeader) {
                layout = inflater.inflate(R.layout.groups_list_null_head, parent, false);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            layout = inflater.inflate(R.layout.groups_list_null_head, parent, false);
        }

        return layout;
    }

    /**
     * ViewHolder封装储存对象
     *
     */
    private class ViewHolder {
        // 员工的头像
        CircleImageView civ;
        // 员工姓名
        TextView tvName;
        // 员工部门
        TextView tvDept;
        // 员工职务
        TextView tvPos;
    }

    /**
     * 根据url显示图片
     */
    private void showImageByUrl(String imageUrl, ImageView iv) {
        // The listener overrides only call super, so loading uses the defaults from options.
        imageLoader.displayImage(imageUrl, iv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    private void initSections(List<ContactsInfoVO> contactList) {
        // Only the map's keys are used, to collect distinct sort keys; the stored index is
        // overwritten and never read. A null key throws at equals below.
        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
        int length = contactList.size();
        for (int i = 0; i < length; i++) {
            ContactsInfoVO contactsInfoVO = contactList.get(i);
            String firstChar = contactsInfoVO.getSortLetters();
            alphaIndexer.put(firstChar, i);
        }
        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (it.hasNext()) {
            String sectionChar = it.next();
            // "#" is left out of the sort and then forced to the end, so it comes last even if it
            // would sort earlier. For example, {"B", "1星标好友", "#", "A"} gives ["1星标好友", "A", "B",
            // "#"].
            if (!sectionChar.equals("#")) {
                keyList.add(sectionChar);
            }
        }
        Collections.sort(keyList);
        // One extra slot means toArray fills the leading slots of this same array, and the last
        // slot is then overwritten with "#".
        sections = new String[keyList.size() + 1];
        keyList.toArray(sections);
        sections[sections.length - 1] = "#";
    }

    /**
     * Keeps list order. Star copies sit at the list's end but only match the star key, so they
     * never appear in letter sections.
     */
    private List<ContactsInfoVO> getMemBySortLetter(String sortLetter) {
        List<ContactsInfoVO> contacts = new ArrayList<ContactsInfoVO>();
        int length = mContactInfoList.size();
        for (int i = 0; i < length; i++) {
            ContactsInfoVO contactsInfoVO = mContactInfoList.get(i);
            if (sortLetter.equals(contactsInfoVO.getSortLetters())) {
                contacts.add(contactsInfoVO);
            }
        }
        return contacts;
    }

    /**
     * 关闭拉开的选项
     */
    private void closeItem(int position) {
        // Clears the open marker only if it matches the given row, then refreshes the whole list
        // either way.
        if (mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
        }
        notifyDataSetChanged();

    }

    private class ConvertViewListener implements View.OnClickListener {

        private int section;
        private int position;

        ConvertViewListener(int section, int position) {
            this.section = section;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // 页面内转页面
            if (mOpenPosition == INVALID_POSITION) {
                ContactUtils.ContactDetailInfo contactDetailInfo = new ContactUtils.ContactDetailInfo();
                // Every contact opened from this list is flagged as a friend.
                contactDetailInfo.setIsFriend(true);
                contactDetailInfo.setUserId(getMemBySortLetter(sections[section]).get(position).getUserId());
                ContactUtils.goToContactDetailInfoPage(mContext, contactDetailInfo);
            } else {
                // When a row is open, the first tap only closes it and does not navigate.
                mOpenPosition = INVALID_POSITION;
                notifyDataSetChanged();
            }

        }

    }

}
