/*
 * Shows recent chats as a pick list that works in single-selection or multi-selection mode, and
 * highlights search matches when search mode is on. Selection state is kept in mSlectedMap, keyed
 * by target id plus message type. initCurrentSelected resets that state for the listed chats,
 * updateSelectedUser and removeSelected bring it in line with selections made outside this list,
 * and the shared click listener toggles it. getView stores each row's chat and add-icon view as
 * tags so that the one listener can act on whichever row was clicked. Picks are reported through
 * OnItemClickListenerCallBack, and a click on the current user's own chat shows a toast instead.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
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

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecentChatAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows and to show the toast; the click listener checks it for null before
	 * showing the toast.
	 */
	private Context mContext;
	
	//是否单选
	private boolean singleMode = true;
	
	/**
	 * The constructor replaces this with the caller's list, so updateList clears and refills the
	 * caller's own list object rather than a private copy.
	 */
	private List<RecentChatVO> mRecentChatVOList = new ArrayList<RecentChatVO>();
	
	/**
	 * Maps "targetId + msgType" to whether that chat is ticked in multi mode, e.g. target "42" of
	 * type "user" gives key "42user".
	 */
	private HashMap<String, Boolean> mSlectedMap = new HashMap<String, Boolean>();
	
	//判断显示的结果是否是搜索结果
	boolean searchResultFlag = false;
	//搜索的字符串
	String searchStr = "";
	
	/**
	 * initCurrentSelected runs here so that every chat passed in starts with a false entry before
	 * any row is drawn or clicked.
	 */
	public RecentChatAdapter(Context context, List<RecentChatVO> datas) {
		mContext = context;
		mRecentChatVOList = datas;
		//初始化选中情况
		initCurrentSelected();
	}
	
	/**
	 * 设置搜索标记
	 */
	public void setSearchFlag(boolean flag){
		// Neither this setter nor setSearchStr refreshes the list, so the caller has to call
		// notifyDataSetChanged for the change to show.
		searchResultFlag = flag;
	}
	
	/**
	 * 设置搜索的字符串
	 */
	public void setSearchStr(String str){
		searchStr = str;
	}
	
	public void setOnItemClickListenerCallBack(OnItemClickListenerCallBack listener){
		this.onItemClickListenerCallBack = listener;
	}
	
	/**
	 * select is the chat's new ticked state, and clearTemp is true only for single-mode picks.
	 */
	public interface OnItemClickListenerCallBack{
		public void onRecentItemClickCallBack(RecentChatVO recent, boolean select, boolean clearTemp);
	}
	
	private OnItemClickListenerCallBack onItemClickListenerCallBack;
	
	//此监听供本类使用
	final View.OnClickListener onItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Both tags are set on the row in getView; the listener is shared by all rows, so it
			// reads the chat and icon from the clicked view.
			RecentChatVO recentChatVO = (RecentChatVO)view.getTag(R.id.tag_msg);
			ImageView addImageView = (ImageView)view.getTag(R.id.add_mem_imageview);
			// The current user's own chat is never reported and its selection state is never
			// changed; the user only sees a toast.
			if(NMafStringUtils.equals(UserProfileManager.getInstance().getCurrentUserId(), recentChatVO.getTargetId())){
				if(mContext != null){
					SnapToast.showToast(mContext, mContext.getResources().getString(R.string.can_not_forward_to_self));
				}
			}else{
				//判断单选或多选
				if(singleMode){
					if(onItemClickListenerCallBack != null){
						onItemClickListenerCallBack.onRecentItemClickCallBack(recentChatVO,true, true);
					}
				}else{
					String key = recentChatVO.getTargetId() + recentChatVO.getMsgType();
					// Toggles the entry and repaints only the clicked row's icon, without a full
					// list refresh.
					if(mSlectedMap.get(key)){
						addImageView.setBackgroundResource(R.drawable.addmem_dark);
						mSlectedMap.put(key, false);
						if(onItemClickListenerCallBack != null){
							onItemClickListenerCallBack.onRecentItemClickCallBack(recentChatVO,false, false);
						}
					}else{
						addImageView.setBackgroundResource(R.drawable.addmem_green);
						mSlectedMap.put(key, true);
						if(onItemClickListenerCallBack != null){
							onItemClickListenerCallBack.onRecentItemClickCallBack(recentChatVO,true, false);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Refreshes because getView shows the add icon only in multi mode.
	 */
	public void setSingleMode(boolean singleMode){
		this.singleMode = singleMode;
		notifyDataSetChanged();
	}
	/**
	 * 修改展示List
	 */
	public void updateList(ArrayList<RecentChatVO> mRecentChatList) {
		this.mRecentChatVOList.clear();
		this.mRecentChatVOList.addAll(mRecentChatList);
		// Puts false for every listed chat, so selections of chats in the new list are reset; keys
		// left over from earlier lists stay in the map.
		initCurrentSelected();
	}
	
	/**
	 * 更新接口返回的user
	 */
	public void updateSelectedUser(ArrayList<SelectBaseVO> selectedUserMap){
		if(selectedUserMap!=null){
			
			// Only keys already in the map are updated. put() on an existing key does not change
			// the map's structure, so writing during this iteration is allowed.
			Iterator<Map.Entry<String, Boolean>> iter = mSlectedMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
				boolean find = false;
			    Map.Entry<String, Boolean> entry = iter.next();
			    String key = entry.getKey(); 
			    // A contact matches key "userId + user", and a talk group matches "targetId +
			    // targetType"; other SelectBaseVO types never match. For example, contact "42"
			    // sets "42user" to true, and every key with no match becomes false.
			    for(SelectBaseVO selectBaseVO : selectedUserMap){
					if(selectBaseVO instanceof ContactsInfoVO){
						ContactsInfoVO info = (ContactsInfoVO)selectBaseVO;
						if(NMafStringUtils.equals(key, info.getUserId() + "user")){
							find = true;
							break;
						}
					}else if(selectBaseVO instanceof TalkGroupVO){
						TalkGroupVO info = (TalkGroupVO)selectBaseVO;
						if(NMafStringUtils.equals(key, info.getTargetId() + info.getTargetType())){
							find = true;
							break;
						}
					}
				}
			    if(find){
			    	mSlectedMap.put(key, true);
			    }else{
			    	mSlectedMap.put(key, false);
			    }
			} 
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 返回聊天界面后 将选择删除
	 */
	public void removeSelected(SelectBaseVO selectBaseVO) {
		if (selectBaseVO != null) {
			// Uses targetId + targetType as the key, which adds a new false entry if the key was
			// not present.
			mSlectedMap.put(selectBaseVO.getTargetId() + selectBaseVO.getTargetType(), false);
			notifyDataSetChanged();
		}

	}
	
	/**
	 * 初始化选择联系人
	 */
	public void initCurrentSelected(){
		//初始化选择map
		if(mRecentChatVOList!=null && mRecentChatVOList.size()>0){
			for(RecentChatVO recentChatVO : mRecentChatVOList){
				String key = recentChatVO.getTargetId() + recentChatVO.getMsgType();
				mSlectedMap.put(key, false);
			}
		}
		// Runs even when the list is empty or null, so the view always redraws.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecentChatVOList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mRecentChatVOList.get(pos);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so ids are not stable when the list is reordered.
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final RecentChatVO recentChatVO = mRecentChatVOList.get(position);
        // Recycled rows reuse their ViewHolder; a new row inflates the layout and stores the
        // holder as its untagged tag.
        if (convertView == null) {
        	holder = new ViewHolder(); 
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.add_layout_item, null);
        	holder.civ = (CircleImageView)convertView.findViewById(R.id.contact_icon);
        	holder.tvName = (TextView)convertView.findViewById(R.id.user_name);
        	holder.tvDept = (TextView)convertView.findViewById(R.id.user_dept);
        	holder.tvPos = (TextView)convertView.findViewById(R.id.user_pos);
            holder.ivAddMem = (ImageView)convertView.findViewById(R.id.iv_addmem);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        // Plain text is set first, and the search branch overwrites it with highlighted text.
        holder.tvName.setText(recentChatVO.getTargetName());
        holder.tvDept.setText(recentChatVO.getDept());
        holder.tvPos.setText(recentChatVO.getPos());
        
        if (searchResultFlag) {
			String contactName = recentChatVO.getTargetName();
			String contactDept = recentChatVO.getDept();
			String contactPos = recentChatVO.getPos();
			
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvDept.setVisibility(View.VISIBLE);
			holder.tvPos.setVisibility(View.VISIBLE);
			
			// 搜索时匹配关键字，并设置高亮显示
			try {
				// Matching ignores case, and the span covers searchStr.length() characters from
				// the first match. For example, name "Alice" and search "li" give index 1 and a
				// green span over characters 1 to 3.
				int indexName = contactName.toLowerCase().indexOf(searchStr.toLowerCase());
				
				if (indexName > -1) {
					SpannableStringBuilder builderName = new SpannableStringBuilder(contactName);
					ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
					builderName.setSpan(highlightSpan, indexName , indexName + searchStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tvName.setText(builderName);
				}else {
					holder.tvName.setText(contactName);
				}
				
				int indexDept = contactDept.toLowerCase().indexOf(searchStr.toLowerCase());
				if (indexDept > -1) {
					SpannableStringBuilder builderDept = new SpannableStringBuilder(contactDept);
					ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
					builderDept.setSpan(highlightSpan, indexDept , indexDept + searchStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tvDept.setText(builderDept);
				}else {
					holder.tvDept.setText(contactDept);
				}
				
				int indexPos = contactPos.toLowerCase().indexOf(searchStr.toLowerCase());
				if (indexPos > -1) {
					SpannableStringBuilder builderPos = new SpannableStringBuilder(contactPos);
					ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.GREEN);
					builderPos.setSpan(highlightSpan, indexPos , indexPos+ searchStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tvPos.setText(builderPos);
				}else {
					holder.tvPos.setText(contactPos);
				}
				
			} catch (Exception e) {
				holder.tvDept.setText(contactDept);
				holder.tvName.setText(contactName);
				holder.tvPos.setText(contactPos);
				e.printStackTrace();
			}
		}else {
			// Outside search mode only the name is shown; department and position are hidden.
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvDept.setVisibility(View.GONE);
			holder.tvPos.setVisibility(View.GONE);
		}
        
        if(singleMode){
        	holder.ivAddMem.setVisibility(View.GONE);
        }else{
        	//判断是不是自己
    		if(NMafStringUtils.equals(UserProfileManager.getInstance().getCurrentUserId(), recentChatVO.getTargetId())){
    			holder.ivAddMem.setVisibility(View.VISIBLE);
    			holder.ivAddMem.setBackgroundResource(R.drawable.addmem_noselect);
    		}else{
    			holder.ivAddMem.setVisibility(View.VISIBLE);
    			String key = recentChatVO.getTargetId() + recentChatVO.getMsgType();
    			// Green means ticked and dark means unticked, the same icons the click listener
    			// uses.
    			if(mSlectedMap!=null && mSlectedMap.get(key)){
    				holder.ivAddMem.setBackgroundResource(R.drawable.addmem_green);
    			}else{
    				holder.ivAddMem.setBackgroundResource(R.drawable.addmem_dark);
    			}
    		}
        }
        
		//设置头像
		String url = "";
		// A user chat uses the target id's avatar, and a group chat uses the discussion group id.
		// A team group uses its avatar field if that is not empty and otherwise the group avatar;
		// any other type passes an empty URL.
		if(NMafStringUtils.equals(recentChatVO.getMsgType(), "user")){
			//头像
			url = UrlConstant.getUserAvatarUrlMiddle(recentChatVO.getTargetId());
		}else if(NMafStringUtils.equals(recentChatVO.getMsgType(), "group")){
			//群头像
			url = UrlConstant.getGroupAvatarUrl(recentChatVO.getDiscussionGroupId());
		}else if(NMafStringUtils.equals(recentChatVO.getMsgType(), "teamGroup")){
			//团队群头像
			if (NMafStringUtils.isEmpty(recentChatVO.getAvatar())) {
				url = UrlConstant.getGroupAvatarUrl(recentChatVO.getDiscussionGroupId());
			}else {
				url = UrlConstant.getUserAvatarUrlMiddle(recentChatVO.getAvatar());
			}
		}
		ImageLoader.getInstance().displayImage(url, holder.civ);
		
		// These tags are rewritten on every bind because recycled rows move to other chats.
		convertView.setTag(R.id.tag_msg, recentChatVO);
		convertView.setTag(R.id.add_mem_imageview, holder.ivAddMem);
		convertView.setOnClickListener(onItemClickListener);
        return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById calls.
	 */
	private class ViewHolder {
		CircleImageView civ;
		ImageView ivAddMem;
		TextView tvName;
		TextView tvDept;
		TextView tvPos;
	}

}
