/*
 * Backs a contact search result list, drawing each match with the search text highlighted and, in
 * select mode, a per-contact selection state. setData replaces the rows and, in select mode,
 * resets every listed user to unselected in a map keyed by user id. setCurrentSelectedMem,
 * updateSelected and removeSelected then write into that map, so they only affect rows already
 * loaded. getView reads the map to pick the check icon, and clicks either toggle it and report to
 * the registered callback or open the contact's detail page.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录界面搜索结果适配器
 *
 */
public class ContactSearchAdapter extends BaseAdapter {

    /**
     * Defaults to single choice, so multi-select icons appear only after setSingleMode(false).
     */
    private boolean mSingleMode = true;
    private boolean mSelectMode = false;
    private Context mContext;
    /**
     * Selection state per user id; entries from earlier result lists are never removed, only
     * overwritten with false when that id appears again.
     */
    private HashMap<String, Boolean> mSlectedMap = new HashMap<String, Boolean>();
    /**
     * Only filled by setCurrentSelectedMem and used there to mark matching rows.
     */
    private ArrayList<SelectBaseVO> mCurrentSelectMembers = new ArrayList<SelectBaseVO>();
    private List<ContactsInfoVO> mDataList = new ArrayList<ContactsInfoVO>();
    private String mSearchStr;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnSearchContactItemClickListener onSearchContactItemClickListener;

    public interface OnSearchContactItemClickListener {
        /**
         * @param contactsInfoVO  选中的联系人数据
         * @param isSelected      是否被选中,当单选模式时始终为false
         * @param isSelectMode    选择人成员模式
         * @param isSingleMode    是否单选模式
         */
        public void onSearchContactItemClick(ContactsInfoVO contactsInfoVO, boolean isSelected, boolean isSelectMode, boolean isSingleMode);
    }

    /**
     * 构造函数
     *
     * @param mContext 上下文
     * @param selectMode 选择人成员模式
     */
    public ContactSearchAdapter(Context mContext, boolean selectMode) {
        super();
        this.mContext = mContext;
        this.mSelectMode = selectMode;
        imageLoader = ImageLoader.getInstance();
        // An empty URI or a failed load shows the default person icon, and stub id 0 leaves the
        // view without a placeholder while loading.
        options = new DisplayImageOptions.Builder()
                .showStubImage(0)// 加载中不显示占位图
                .showImageForEmptyUri(R.drawable.icon_default_person_small)// 资源文件设置照片
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory()// 设置让该图片缓存在内存中
                .cacheOnDisc()// 设置在硬盘中缓存图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 压缩图片到一个合适的值
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置编码图片质量
                .build();// 生成图片配置信息
    }

    public void setData(List<ContactsInfoVO> mList, String searchStr) {
        // The list is cleared even when mList is null, and the view is refreshed either way.
        mSearchStr = searchStr;
        mDataList.clear();
        if (mList != null) {
            mDataList.addAll(mList);
            // Runs after the list is replaced, so every id now shown starts unselected even if it
            // was selected in an earlier search.
            if (mSelectMode)
                initCurrentSelected();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets false for each user id in the current rows; rows sharing a user id end up as one map
     * entry.
     */
    public void initCurrentSelected() {
        String key = "";
        if (mDataList != null && mDataList.size() > 0) {
            for (ContactsInfoVO contactsInfo : mDataList) {
                key = contactsInfo.getUserId();
                mSlectedMap.put(key, false);
            }
        }
    }

    /**
     * 初始状态的已选中联系人
     *
     * @param currentSelectedMem
     */
    public void setCurrentSelectedMem(List<SelectBaseVO> currentSelectedMem) {
        // Must run after setData: it only marks ids in the current rows, and a later setData
        // resets those ids to false.
        String key = "";
        mCurrentSelectMembers.clear();
        if (currentSelectedMem != null) {
            mCurrentSelectMembers.addAll(currentSelectedMem);
            if (mDataList != null && mDataList.size() > 0) {
                for (ContactsInfoVO contactInfo : mDataList) {
                    key = contactInfo.getUserId();
                    // Matching relies on the list's contains, so a row is marked only when a given
                    // member is equal to that ContactsInfoVO; this never clears existing marks.
                    if (mCurrentSelectMembers.contains(contactInfo)) {
                        mSlectedMap.put(key, true);
                    }
                }
            }
            // Refreshes only for a non-null list; a null argument just empties the stored members.
            notifyDataSetChanged();
        }
    }

    public void setSingleMode(boolean singleMode) {
        this.mSingleMode = singleMode;
        notifyDataSetChanged();

    }

    /**
     * 移除已被选中的列表项
     *
     * @param selectBase
     */
    public void removeSelected(SelectBaseVO selectBase) {
        if (selectBase != null) {
            // Keyed by the target id, so this clears a row only when that id equals its user id;
            // an unknown id adds a new false entry.
            mSlectedMap.put(selectBase.getTargetId(), false);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新选中同步数据
     *
     * @param selectBaseVOs
     */
    public void updateSelected(ArrayList<SelectBaseVO> selectBaseVOs) {
        if (selectBaseVOs != null) {
            // Rewrites every existing entry to match the given list and adds no new keys; for
            // example {a:false, b:true} with a list holding only contact a becomes {a:true,
            // b:false}.
            Iterator<Map.Entry<String, Boolean>> iter = mSlectedMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                boolean find = false;
                Map.Entry<String, Boolean> entry = iter
                        .next();
                String key = entry.getKey();
                for (SelectBaseVO selectBaseVO : selectBaseVOs) {
                    // Members that are not ContactsInfoVO are skipped and so cannot mark anything.
                    if (selectBaseVO instanceof ContactsInfoVO) {
                        ContactsInfoVO contactsInfo = (ContactsInfoVO) selectBaseVO;
                        if (TextUtils.equals(key, contactsInfo.getUserId())) {
                            find = true;
                            break;
                        }
                    }
                }
                // Writing to a key the iterator already returned does not change the map's
                // structure, so the loop can keep iterating.
                if (find)
                    mSlectedMap.put(key, true);
                else
                    mSlectedMap.put(key, false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 实现父类方法
     */
    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * 实现父类方法
     */
    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * 实现父类方法
     */
    @Override
    public long getItemId(int position) {
        // Uses the position as id, so ids are not stable across setData calls.
        return position;
    }

    /**
     * 实现父类方法
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactsInfoVO contactsInfoVO = mDataList.get(position);
        ViewHolder mViewHolder = null;
        // Inflates a row only when no recycled view is offered and caches its child views in a
        // ViewHolder tag; recycled rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.contact_search_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.civ = (CircleImageView) convertView
                    .findViewById(R.id.departmem_icon);
            mViewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.user_name);
            mViewHolder.tvPos = (TextView) convertView
                    .findViewById(R.id.user_pos);
            mViewHolder.tvDept = (TextView) convertView
                    .findViewById(R.id.user_dept);
            mViewHolder.ivSelected = (ImageView) convertView
                    .findViewById(R.id.iv_select);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String contactName = contactsInfoVO.getUserName();
        String contactDept = contactsInfoVO.getDeptInfos();
        String contactPos = contactsInfoVO.getPos();

        if (mSelectMode) {
            if (mSingleMode) {
                mViewHolder.ivSelected.setVisibility(View.GONE);
            } else {
                mViewHolder.ivSelected.setVisibility(View.VISIBLE);
                String key = contactsInfoVO.getUserId();
                //判断是否被选中
                if (TextUtils.equals(UserProfileManager.getInstance().getCurrentUserId(), contactsInfoVO.getUserId())) {
                    mViewHolder.ivSelected.setBackgroundResource(R.drawable.addmem_noselect);
                } else {
                    // An id missing from the map counts as unselected, which also avoids unboxing
                    // a null.
                    if (mSlectedMap.containsKey(key) && mSlectedMap.get(key)) {
                        //已被选中
                        mViewHolder.ivSelected.setBackgroundResource(R.drawable.addmem_green);
                    } else {
                        //未被选中
                        mViewHolder.ivSelected.setBackgroundResource(R.drawable.addmem_dark);

                    }
                }
            }
        } else {
            mViewHolder.ivSelected.setVisibility(View.GONE);
        }
        try {
            // Match is case-insensitive and only the first occurrence is colored; for name "Zhang
            // Wei" and search "wei" index is 6, so chars 6 to 9 turn green.
            int index = contactName.toLowerCase().indexOf(
                    mSearchStr.toLowerCase());
            // An empty search string matches at 0 and gives a zero-length span, so nothing visible
            // is colored.
            if (index > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        contactName);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                        Color.GREEN);
                builder.setSpan(highlightSpan, index,
                        index + mSearchStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mViewHolder.tvName.setText(builder);
            } else {
                mViewHolder.tvName.setText(contactName);
            }
            int position1 = contactDept.toLowerCase().indexOf(
                    mSearchStr.toLowerCase());
            if (position1 > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        contactDept);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                        Color.GREEN);
                builder.setSpan(highlightSpan, position1, position1
                                + mSearchStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mViewHolder.tvDept.setText(builder);
            } else {
                mViewHolder.tvDept.setText(contactDept);
            }
            int position2 = contactPos.toLowerCase().indexOf(
                    mSearchStr.toLowerCase());
            if (position2 > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        contactPos);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
                        Color.GREEN);
                builder.setSpan(highlightSpan, position2, position2
                                + mSearchStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mViewHolder.tvPos.setText(builder);
            } else {
                mViewHolder.tvPos.setText(contactPos);
            }
        } catch (Exception e) {
            mViewHolder.tvDept.setText(contactDept);
            mViewHolder.tvName.setText(contactName);
            mViewHolder.tvPos.setText(contactPos);
            e.printStackTrace();
        }

        // Called on every bind, including recycled views, so the avatar follows the row now shown.
        showImageByUrl(contactsInfoVO.getAvatarUrl(), mViewHolder.civ);
        if (mSelectMode) {
            // The contact and its icon are stored on the row itself because the shared click
            // listener reads them back; they are reset each bind since rows are recycled.
            convertView.setTag(R.id.tag_msg, contactsInfoVO);
            convertView.setTag(R.id.iv_select, mViewHolder.ivSelected);
            convertView.setOnClickListener(onSelectItemClickListener);
        } else {
            // Outside select mode each bind attaches a fresh listener that opens this contact's
            // detail page flagged as a friend.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ContactUtils.ContactDetailInfo info = new ContactUtils.ContactDetailInfo();
                    info.setIsFriend(true);
                    info.setUserId(contactsInfoVO.getUserId());
                    ContactUtils.goToContactDetailInfoPage(mContext, info);

                }
            });
        }
        return convertView;
    }

    public void setOnItemClickListenerCallBack(OnSearchContactItemClickListener onSearchContactItemClickListener) {

        this.onSearchContactItemClickListener = onSearchContactItemClickListener;

    }

    /**
     * 设置选中行为
     */
    private final View.OnClickListener onSelectItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ContactsInfoVO contactsInfo = (ContactsInfoVO) v.getTag(R.id.tag_msg);
            ImageView selectImg = (ImageView) v.getTag(R.id.iv_select);
            // Single choice reports the click with isSelected false and leaves the map untouched.
            if (mSingleMode) {// 单选模式，直接回调更新UI
                if (onSearchContactItemClickListener != null)
                    onSearchContactItemClickListener.onSearchContactItemClick(contactsInfo, false, mSelectMode, true);
                //如果是多选模式
            } else {
                // In multi-select the current user's own row ignores clicks, matching the icon
                // drawn in getView.
                if (!TextUtils.equals(UserProfileManager.getInstance().getCurrentUserId(), contactsInfo.getUserId())) {
                    String key = contactsInfo.getUserId();
                    // Toggles the entry, updates only this row's icon without a full refresh, then
                    // reports the new state to the callback if one is set.
                    if (mSlectedMap.containsKey(key)
                            && mSlectedMap.get(key)) {
                        // 设置未选中状态
                        selectImg
                                .setBackgroundResource(R.drawable.addmem_dark);
                        mSlectedMap.put(key, false);
                        if (onSearchContactItemClickListener != null)
                            onSearchContactItemClickListener.onSearchContactItemClick(contactsInfo, false, mSelectMode, false);
                    } else {
                        // 设置选中状态
                        selectImg
                                .setBackgroundResource(R.drawable.addmem_green);
                        mSlectedMap.put(key, true);
                        if (onSearchContactItemClickListener != null)
                            onSearchContactItemClickListener.onSearchContactItemClick(contactsInfo, true, mSelectMode, false);
                    }

                }
            }
        }
    };

    /**
     * 显示图片
     *
     * @param imageUrl 图片URL路径
     * @param iv       图片ImageView控件实例
     */
    private void showImageByUrl(String imageUrl, ImageView iv) {
        // Each override only calls the base listener, so loading follows the options set in the
        // constructor.
        imageLoader.displayImage(imageUrl, iv, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                    }
                });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        CircleImageView civ;
        TextView tvName;
        TextView tvDept;
        TextView tvPos;
        ImageView ivSelected;
    }
}
