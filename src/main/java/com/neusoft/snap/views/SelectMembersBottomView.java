/*
 * Implements the bottom bar of a member picker: a horizontal list of the selected people's avatars
 * and a save button whose label shows how many are selected. updateListView replaces the adapter's
 * items and refreshes the bar's visibility and label. About 200 ms later it scrolls the bar to the
 * end, so the newest avatar is in view.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择人员的底部栏
 */
public class SelectMembersBottomView extends FrameLayout {
	Button btSave;
	StretchedListView mStretchedListView;
	HorizontalScrollView mScrollView;
	private AddMemberAdapter mAddMemberAdapter;

	DisplayImageOptions options;

	/**
	 * When true, the bar stays visible with a count even if nothing is selected.
	 */
	boolean zeroMode = false;

	public SelectMembersBottomView(Context context) {
		super(context);
		options = null;
		init(context, null);
	}

	public SelectMembersBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = null;
		init(context, attrs);
	}

	/**
	 * defStyle is not passed on; the view is built as in the two-argument form.
	 */
	public SelectMembersBottomView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.select_members_rl_bottom, this);

		findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);// 底部栏

		btSave = (Button) findViewById(R.id.bt_save);// 确定按钮
		mStretchedListView = (StretchedListView) findViewById(R.id.addmem_list);// 已选成员列表
		mScrollView = (HorizontalScrollView) findViewById(R.id.mScroll);// 已选成员列表的水平滚动条

		mAddMemberAdapter = new AddMemberAdapter(context);
		mStretchedListView.setAdapter(mAddMemberAdapter);

		// A placeholder person icon is shown for empty or failed URLs; images are cached in memory
		// and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();// 创建
																													// DisplayOption
																													// 实例
	}

	/**
	 * 刷新数据
	 */
	@SuppressWarnings("deprecation")
	public void refreshDataList() {
		mAddMemberAdapter.notifyDataSetChanged();

		// Example: with three selected members, the button reads the save text followed by "(3)".
		if (zeroMode) {
			setVisibility(VISIBLE);
			btSave.setText(getContext().getString(R.string.txt_select_people_save) + "(" + mAddMemberAdapter.getCount()
					+ ")");
		} else if (mAddMemberAdapter.getCount() > 0) {
			setVisibility(VISIBLE);
			btSave.setText(getContext().getString(R.string.txt_select_people_save) + "(" + mAddMemberAdapter.getCount()
					+ ")");
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * 设置“确定”按钮的触发事件
	 * 
	 * @param onClickListener
	 */
	public void setSaveButtonOnClickListener(OnClickListener onClickListener) {
		btSave.setOnClickListener(onClickListener);
	}

	/**
	 * 设置“确定”按钮可用状态
	 * 
	 * @param enabled
	 */
	public void setSaveButtonEnabled(boolean enabled) {
		btSave.setEnabled(enabled);
	}

	public void setOnItemClickListener(StretchedListView.OnItemClickListener onItemClickListener) {
		mStretchedListView.setOnItemClickListener(onItemClickListener);
	}

	public void setZeroMode(boolean zero) {
		this.zeroMode = zero;
	}

	public void updateListView(List<? extends SelectBaseVO> adapterList) {
		mAddMemberAdapter.setAvatarUrls(adapterList);
		refreshDataList();
		// The delay lets the refreshed list lay out before the scroll position is computed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 这里暂时没有考虑到选择过程中列表中宽度改变的问题
				int width = 0;
				// Builds a fresh view for each item and measures it with unspecified size
				// constraints; the summed width is used as the scroll target.
				for (int i = 0; i < mAddMemberAdapter.getCount(); i++) {
					View v = mAddMemberAdapter.getView(i, null, mStretchedListView);
					v.measure(0, 0);
					width += v.getMeasuredWidth();
				}
				// HorizontalScrollView clamps the target to its scrollable range, so an
				// overestimated width still lands at the right end.
				mScrollView.scrollTo(width, 0);
			}
		}, 200);
	}

	/**
	 * 已选成员列表的Adapter
	 */
	private final class AddMemberAdapter extends BaseAdapter {
		private final List<SelectBaseVO> avatarUrls;
		private Context mContext;

		/**
		 * Copies the items into the adapter's own list, so later changes to the caller's list are
		 * not seen until the next call.
		 */
		public void setAvatarUrls(List<? extends SelectBaseVO> list) {
			avatarUrls.clear();
			avatarUrls.addAll(list);
		}

		public AddMemberAdapter(Context context) {
			mContext = context;
			avatarUrls = new ArrayList<SelectBaseVO>();
		}

		@Override
		public int getCount() {
			return avatarUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the selected item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.addmemicon_item, null);
			}
			SelectBaseVO avatarVO = avatarUrls.get(position);
			CircleImageView contactIcon = (CircleImageView) convertView.findViewById(R.id.contact_icon);
			// Only non-empty avatar URLs are handed to ImageLoader; otherwise the icon is left as
			// it is.
			if (NMafStringUtils.isNotEmpty( avatarVO.getAvatarUrl())) {
				ImageLoader.getInstance().displayImage( avatarVO.getAvatarUrl(), contactIcon, options);
			}

			return convertView;
		}
	}
}
