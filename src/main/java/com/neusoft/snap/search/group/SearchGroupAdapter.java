/*
 * Binds group search results to list rows. Each row highlights, in green, the first
 * case-insensitive match of the search text in the group name and in the "包含：" matched-member
 * line, and loads a team or group avatar. In normal mode, tapping a row opens the group chat. In
 * select mode, single mode passes the tapped group straight to the registered callback, while
 * multi mode toggles a per-id flag in mSlectedMap and reports the new state. setDatas replaces the
 * rows and the search text and resets every current row's flag to false, so selection marks set
 * earlier are lost. Each state-changing method calls notifyDataSetChanged to redraw.
 */
package com.neusoft.snap.search.group;

import android.content.Context;
import android.content.Intent;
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

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 搜索群组结果适配器
 */
public class SearchGroupAdapter extends BaseAdapter {
    /**
     * Only read when mSelectMode is true: single mode hides the check icon and forwards a tap to
     * the callback without touching mSlectedMap.
     */
    private boolean mSingleMode = true;//单选模式
    /**
     * The text last passed to setDatas, compared case-insensitively to place the highlight. If
     * setDatas is given null, the highlight code throws and getView falls back to plain text.
     */
    String mSearchStr = "";
    /**
     * Fixed at construction; decides whether a row tap selects the group or opens its chat screen.
     */
    private boolean mSelectMode = false;//是否是选择模式
    /**
     * Maps a group id to its selected flag. A missing id counts as unselected; initCurrentSelected
     * fills in false for every current row.
     */
    private HashMap<String, Boolean> mSlectedMap = new HashMap<>();//已选中的map
    /**
     * Filled by setCurrentSelectedMem and read only there, by a contains check against each row's
     * group.
     */
    private ArrayList<SelectBaseVO> mCurrentSelectMembers = new ArrayList<>();//已选成员
    /**
     * The adapter owns this list: setDatas copies entries into it rather than keeping the caller's
     * list, and getDatas returns this same list.
     */
    private List<TalkGroupVO> mDatas = new ArrayList<TalkGroupVO>();
    private LayoutInflater mInflater;
    ImageLoader imageLoader;
    //创建显示对象
    private DisplayImageOptions options;
    private Context context;
    /**
     * Only called from select-mode taps; in normal mode a tap starts an activity instead.
     */
    private OnSearchGroupItemClickListener onItemClickListenerCallBack;

    /**
     * One options set serves every avatar: loading, empty-URL and failed images all show the
     * default group icon. Images are cached in memory and on disk, and decoded at a power-of-two
     * sample size in RGB_565 to reduce memory.
     */
    public SearchGroupAdapter(Context context, boolean selectMode) {
        super();
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        this.mSelectMode = selectMode;
        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_default_group)
                .showImageForEmptyUri(R.drawable.icon_default_group)
                .showImageOnFail(R.drawable.icon_default_group)
                .cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Redraws all rows so the check icons appear or hide at once.
     */
    public void setSingleMode(boolean mode) {
        this.mSingleMode = mode;
        notifyDataSetChanged();
    }


    public int getCount() {
        return getDatas().size();
    }

    /**
     * Reuses the row's ViewHolder through the view tag. Every text, visibility and listener is set
     * on each call, because a recycled row still shows whatever the previous group left.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final TalkGroupVO talkGroup = getDatas().get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.im_group_item,
                    parent, false);
            viewHolder.groupNameTV = (TextView) convertView.findViewById(R.id.im_group_name);
            viewHolder.searchGroupNameTV = (TextView) convertView.findViewById(R.id.im_search_group_name);
            viewHolder.memberCountTV = (TextView) convertView.findViewById(R.id.member_count);
            viewHolder.matchMemTV = (TextView) convertView.findViewById(R.id.match_member_tv);
            viewHolder.groupUnreadCount = (TextView) convertView.findViewById(R.id.group_unread_count);
            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.im_group_img);
            viewHolder.teamGroupImg = (ImageView) convertView.findViewById(R.id.item_group_list_team_icon);
            viewHolder.searchTeamGroupImg = (ImageView) convertView.findViewById(R.id.item_search_group_list_team_icon);
            viewHolder.selectedImg = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Search rows never show the unread or member counts.
        viewHolder.groupUnreadCount.setVisibility(View.GONE);
        viewHolder.memberCountTV.setVisibility(View.GONE);
        // Both name views get the plain name first; the highlight step below replaces it when the
        // search text is found.
        viewHolder.groupNameTV.setText(talkGroup.getName());
        viewHolder.searchGroupNameTV.setText(talkGroup.getName());
        String AvatarUrl;
        // A team group (type "3") that has its own avatar id loads it through the user avatar URL.
        // Every other group, including a team group with an empty avatar, uses the group avatar
        // URL built from its id.
        if (TextUtils.equals(talkGroup.getType(), "3") && NMafStringUtils.isNotEmpty(talkGroup.getAvatar())) {//类型3为团队群组
            AvatarUrl = UrlConstant.getUserAvatarUrlSmall(talkGroup.getAvatar());
        } else {
            AvatarUrl = UrlConstant.getGroupAvatarUrl(talkGroup.getId());
        }
        imageLoader.displayImage(AvatarUrl, viewHolder.avatarImg, options);

        if (mSelectMode) {
            if (mSingleMode) {
                viewHolder.selectedImg.setVisibility(View.GONE);
            } else {
                viewHolder.selectedImg.setVisibility(View.VISIBLE);
                String key = talkGroup.getId();
                // A missing key and a false value both show the dark icon; only an explicit true
                // shows green.
                if ((!mSlectedMap.containsKey(key)) || (!mSlectedMap.get(key))) {
                    viewHolder.selectedImg.setBackgroundResource(R.drawable.addmem_dark);
                } else {
                    viewHolder.selectedImg.setBackgroundResource(R.drawable.addmem_green);
                }
            }
        } else {
            viewHolder.selectedImg.setVisibility(View.GONE);
        }
        //匹配字符串
        String groupName = talkGroup.getName();
        List<String> matchList = talkGroup.getSearchMatchMems();
        // Joins the matched member names with ","; an empty result means the group matched by its
        // name only.
        String matchStr = NMafStringUtils.mergeStr(matchList, ",", "");//匹配到的成员
        // The team badge is shown only for type "3".
        int visibleFlag;
        if (TextUtils.equals(talkGroup.getType(), "3")) {//类型3为团队群组
            visibleFlag = View.VISIBLE;
        } else {
            visibleFlag = View.GONE;
        }
        // There are two layouts. With no matched members, the search name view and its badge are
        // shown. With matches, the group name view, its badge and the member line are shown. Both
        // name views get the same text, so either layout displays correctly.
        if (TextUtils.isEmpty(matchStr)) {
            viewHolder.teamGroupImg.setVisibility(View.GONE);
            viewHolder.searchTeamGroupImg.setVisibility(visibleFlag);
            viewHolder.groupNameTV.setVisibility(View.GONE);
            viewHolder.searchGroupNameTV.setVisibility(View.VISIBLE);
            viewHolder.matchMemTV.setVisibility(View.GONE);
        } else {
            viewHolder.teamGroupImg.setVisibility(visibleFlag);
            viewHolder.searchTeamGroupImg.setVisibility(View.GONE);
            viewHolder.groupNameTV.setVisibility(View.VISIBLE);
            viewHolder.searchGroupNameTV.setVisibility(View.GONE);
            viewHolder.matchMemTV.setVisibility(View.VISIBLE);
        }
        String preStr = "包含：";
        try {
            // Only the first occurrence is coloured. Example: name "Dev Team", search "team",
            // gives indexName 4 and a span over characters 4 to 8.
            int indexName = groupName.toLowerCase().indexOf(mSearchStr.toLowerCase());
            if (indexName > -1) {
                SpannableStringBuilder builderName = new SpannableStringBuilder(groupName);
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                builderName.setSpan(highlightSpan, indexName, indexName + mSearchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.groupNameTV.setText(builderName);
                viewHolder.searchGroupNameTV.setText(builderName);
            } else {
                viewHolder.groupNameTV.setText(groupName);
                viewHolder.searchGroupNameTV.setText(groupName);
            }

            if (!TextUtils.isEmpty(matchStr)) {
                int indexDept = matchStr.toLowerCase().indexOf(mSearchStr.toLowerCase());
                if (indexDept > -1) {
                    SpannableStringBuilder builderDept = new SpannableStringBuilder(preStr + matchStr);
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
                    // The span is shifted by the prefix length. Example: the prefix "包含：" is 3
                    // characters, matchStr is "Li,Wang" and the search is "wang", so indexDept is
                    // 3 and the span covers 6 to 10.
                    builderDept.setSpan(highlightSpan, preStr.length() + indexDept, preStr.length() + indexDept + mSearchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.matchMemTV.setText(builderDept);
                } else {
                    viewHolder.matchMemTV.setText(preStr + matchStr);
                }
            }
        } catch (Exception e) {
            // Falls back to plain text on any exception. searchGroupNameTV already holds the plain
            // name set earlier in this method. The member line is written even when matchStr is
            // empty, but it is hidden in that case.
            viewHolder.groupNameTV.setText(groupName);
            viewHolder.matchMemTV.setText(preStr + matchStr);
            e.printStackTrace();
        }
        // The shared select listener cannot capture per-row values, so the group and its check
        // icon are stored as view tags keyed by R.id.tag_msg and R.id.iv_select.
        if (mSelectMode) {
            convertView.setTag(R.id.tag_msg, talkGroup);
            convertView.setTag(R.id.iv_select, viewHolder.selectedImg);
            convertView.setOnClickListener(onSelectItemClickListener);
        } else {
            // Normal mode creates a listener on each bind that captures this row's final
            // talkGroup.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转群聊天窗口
                    String groupType;
                    Intent intent = new Intent();
                    intent.setClass(context,
                            TalkGroupChatActivity.class);
                    // Team groups also pass a flag and their avatar to the chat screen. The type
                    // string chosen here goes into ImHelper's static current-chat fields before
                    // the activity starts.
                    if (TextUtils.equals(talkGroup.getType(), "3")) {//类型3为团队群组
                        intent.putExtra("team_group_flag", true);
                        groupType = "teamGroup";
                        intent.putExtra("team_group_avatar", talkGroup.getAvatar());
                    } else {
                        groupType = "group";
                    }
                    intent.putExtra("discussionGroupId", talkGroup.getId());
                    intent.putExtra("name", talkGroup.getName());
                    intent.putExtra("creatorId", talkGroup.getCreatorId());//群主或创建者id
                    ImHelper.CURRENT_CHAT_USERID = talkGroup.getId();//当前聊天
                    ImHelper.CURRENT_CHAT_TYPE = groupType;//当前聊天
                    context.startActivity(intent);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * 清除已选
     */
    public void removeSelected(SelectBaseVO selectBase) {
        // Null is ignored. Otherwise the target id is set to false, added if absent, and the list
        // redraws.
        if (selectBase != null) {
            mSlectedMap.put(selectBase.getTargetId(), false);
            notifyDataSetChanged();
        }
    }


    /**
     * 通过map更新数据
     */
    public void updateSelected(ArrayList<SelectBaseVO> selectBaseVOs) {
        if (selectBaseVOs != null) {
            // Only ids already in the map change: each becomes true exactly when some VO in the
            // list has that target id, and VOs whose ids are not in the map are ignored. Calling
            // put on an existing key during iteration only changes a value, so the iterator stays
            // valid.
            Iterator iter = mSlectedMap.entrySet().iterator();
            while (iter.hasNext()) {
                boolean find = false;
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                for (SelectBaseVO selectBaseVO : selectBaseVOs) {
                    if (TextUtils.equals(key, selectBaseVO.getTargetId())) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    mSlectedMap.put(key, true);
                } else {
                    mSlectedMap.put(key, false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 初始化当前已选
     */
    public void initCurrentSelected() {
        // Resets every current row id to false; ids left over from earlier result sets stay in the
        // map.
        if (mDatas != null && mDatas.size() > 0) {
            for (TalkGroupVO talkGroup : mDatas) {
                String key = talkGroup.getId();
                mSlectedMap.put(key, false);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id is not stable across setDatas calls.
        return i;
    }


    public List<TalkGroupVO> getDatas() {
        return mDatas;
    }

    /**
     * A null list leaves the adapter empty and skips the flag reset. A non-null list redraws
     * twice, because initCurrentSelected also notifies.
     */
    public void setDatas(List<TalkGroupVO> dates, String searchStr) {
        this.mSearchStr = searchStr;
        mDatas.clear();
        if (dates != null) {
            mDatas.addAll(dates);
            initCurrentSelected();
        }
        notifyDataSetChanged();
    }

    /**
     * Only ever sets flags to true and never clears them. A null argument empties
     * mCurrentSelectMembers without a redraw. The match relies on contains, which compares the
     * SelectBaseVO elements with a TalkGroupVO through equals.
     */
    public void setCurrentSelectedMem(List<SelectBaseVO> currentSelectedMem) {
        mCurrentSelectMembers.clear();
        if (currentSelectedMem != null) {
            mCurrentSelectMembers.addAll(currentSelectedMem);
            if (mDatas != null && mDatas.size() > 0) {
                for (TalkGroupVO talkGroup : mDatas) {
                    String key = talkGroup.getId();
                    if (mCurrentSelectMembers.contains(talkGroup)) {
                        mSlectedMap.put(key, true);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearDatas() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        TextView groupNameTV;
        ImageView avatarImg;
        ImageView selectedImg;
        TextView groupUnreadCount;
        TextView memberCountTV;
        TextView matchMemTV;
        TextView searchGroupNameTV;
        ImageView teamGroupImg;
        ImageView searchTeamGroupImg;
    }

    /**
     * Single mode always reports isSelect as false and leaves the map unchanged. Multi mode flips
     * the flag and the icon directly on the tapped view, without a full redraw, then reports the
     * new state.
     */
    private final View.OnClickListener onSelectItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TalkGroupVO talkGroup = (TalkGroupVO) v.getTag(R.id.tag_msg);
            ImageView selectImg = (ImageView) v.getTag(R.id.iv_select);
            if (mSingleMode) {
                if (onItemClickListenerCallBack != null) {
                    onItemClickListenerCallBack.onGroupItemClickCallBack(talkGroup, false, mSelectMode, mSingleMode);
                }
            } else {
                String key = talkGroup.getId();
                if (mSlectedMap.containsKey(key) && mSlectedMap.get(key)) {
                    selectImg.setBackgroundResource(R.drawable.addmem_dark);
                    mSlectedMap.put(key, false);
                    if (onItemClickListenerCallBack != null) {
                        onItemClickListenerCallBack.onGroupItemClickCallBack(talkGroup, false
                                , mSelectMode, mSingleMode);
                    }
                } else {
                    selectImg.setBackgroundResource(R.drawable.addmem_green);
                    mSlectedMap.put(key, true);
                    if (onItemClickListenerCallBack != null) {
                        onItemClickListenerCallBack.onGroupItemClickCallBack(talkGroup, true
                                , mSelectMode, mSingleMode);
                    }
                }
            }
        }
    };

    public void setOnItemClickListenerCallBack(OnSearchGroupItemClickListener onItemClickListenerCallBack) {
        this.onItemClickListenerCallBack = onItemClickListenerCallBack;
    }

    /**
     * Receives the tapped group, whether it is now selected, and the adapter's two mode flags at
     * the time of the tap.
     */
    public interface OnSearchGroupItemClickListener {
        void onGroupItemClickCallBack(TalkGroupVO talkGroup, boolean isSelect
                , boolean selectMode, boolean singleMode);
    }
}
