/*
 * Shows a grid of selected contacts held in a list shared through SnapApplication, and returns the
 * chosen ids and names to the caller. The from extra decides where that list starts: 1 keeps it as
 * is, while 2 and 3 first copy in the players or report-person list. Tapping a member removes it
 * from the shared list, and the trailing add tile opens SelectMembersActivity; both paths then
 * call setMembers, which builds grid items on a worker thread and applies only the newest build on
 * the UI thread. The confirm button joins the list into two semicolon-ended strings, writes it
 * back for modes 2 and 3 and finishes with RESULT_OK.
 */
package com.neusoft.snap.pingan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersListener;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ShowPersonActivity extends NmafFragmentActivity {
	private SnapIconTextGridView gridViewTeleMembers;
	/**
	 * At most this many members become grid tiles; the add tile is appended after them.
	 */
	private int MAX_SHOW_MEMBERS = 200;
	private List<ContactsInfoVO> members;
	// 图片显示
	private DisplayImageOptions options1;

	/**
	 * Mode read from the launching intent, 1 by default; 2 and 3 also decide which shared list the
	 * confirm button writes back to.
	 */
	private int from;

	/**
	 * Incremented on each setMembers call so that an older background build cannot replace the
	 * grid after a newer one has started.
	 */
	private int buildGeneration;

	/**
	 * 被点击的成员事件监听器
	 */
	SnapIconTextGridView.MyItem.OnItemClickListener memberClickListener = new SnapIconTextGridView.MyItem.OnItemClickListener() {
		@Override
		public void onClick(View v, SnapIconTextGridView.MyItem item) {
			final ContactsInfoVO info = (ContactsInfoVO) item.getData();
			String userId = info.getUserId();
			// The tile is removed by user id from the shared list, and the grid is rebuilt from
			// that list rather than from the local members field.
			SnapApplication.delTeleMember(userId);
			setMembers(SnapApplication.getTeleMemberList());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pingan_activity_show_person);
		from = getIntent().getIntExtra("from", 1);
		if (from == 1) {
			members = SnapApplication.getTeleMemberList();
		} else if (from == 2) {
			SnapApplication.setTeleMemberList(SnapApplication.getPlayersList());
			members = SnapApplication.getTeleMemberList();
			Log.e("参与人", "getPlayersList: " + SnapApplication.getPlayersList().size());
		} else if (from == 3) {
			SnapApplication.setTeleMemberList(SnapApplication.getReportManList());
			members = SnapApplication.getTeleMemberList();
			Log.e("汇报人", "getPlayersList: " + SnapApplication.getReportManList().size());
		}

		this.options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		initView();
		setMembers(members);

		findViewById(R.id.pingan_activity_show_person_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回调选中
				Log.e("点击确认选择", "size: " + SnapApplication.getTeleMemberList().size());
				// Each entry adds its value followed by a semicolon, so members with ids a and b
				// give "a;b;" and an empty list gives an empty string.
				StringBuffer sbId = new StringBuffer();
				StringBuffer sbName = new StringBuffer();
				for (int i = 0; i < SnapApplication.getTeleMemberList().size(); i++) {
					sbId.append(SnapApplication.getTeleMemberList().get(i).getUserId() + ";");
					sbName.append(SnapApplication.getTeleMemberList().get(i).getUserName() + ";");

				}
				// Modes 2 and 3 store the current selection back into their own shared list and
				// then clear the shared selection list; mode 1 leaves it as it is.
				if(from==2){
					SnapApplication.setPlayersList(SnapApplication.getTeleMemberList());
					SnapApplication.getTeleMemberList().clear();
				}else if(from==3){
					SnapApplication.setReportManList(SnapApplication.getTeleMemberList());
					SnapApplication.getTeleMemberList().clear();
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", sbId.toString());
				bundle.putString("name", sbName.toString());
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);

				// 关闭当前Activity
				finish();
			}
		});

	}

	private void initView() {
		findViewById(R.id.pingan_activity_show_person_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gridViewTeleMembers = (SnapIconTextGridView) findViewById(R.id.pingan_activity_show_person_memebers);
		gridViewTeleMembers.setImageLoader(new SnapIconTextGridView.MyImageLoader() {
			@Override
			public void displayImage(String url, ImageView imageView) {
				ImageLoader.getInstance().displayImage(url, imageView, options1);
			}

			@Override
			public void cancelDisplayTask(ImageView imageView) {
				ImageLoader.getInstance().cancelDisplayTask(imageView);
			}
		});
	}

	/**
	 * 设置成员
	 * 
	 */
	public void setMembers(final List<ContactsInfoVO> members) {
		// Builds the grid off the UI thread: the list is copied first so later changes to the
		// caller's list do not affect this build, and the stamped generation decides whether the
		// result is still wanted.
		this.members = members;
		final List<ContactsInfoVO> snapshot = new ArrayList<>(members);
		final int generation = ++buildGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<SnapIconTextGridView.MyItem> gridItems = new ArrayList<>();
				// Stops at whichever comes first, the snapshot's end or MAX_SHOW_MEMBERS, so a
				// 250-member list gives 200 member tiles plus the add tile.
				for (int i = 0; i < snapshot.size() && i < MAX_SHOW_MEMBERS; i++) {
					ContactsInfoVO info = snapshot.get(i);
					SnapIconTextGridView.MyItem item = new SnapIconTextGridView.MyItem();
					gridItems.add(item);
					item.setData(info);
					item.setImg(UrlConstant.getUserAvatarUrlMiddle(info.getUserId()));
					item.setTitle(info.getUserName());
					item.setOnItemClickListener(memberClickListener);
				}

				// 创建“添加”按钮
				SnapIconTextGridView.MyItem addItem = new SnapIconTextGridView.MyItem();
				addItem.setTitle("");
				addItem.setImg(new Integer(R.drawable.icon_add));
				addItem.setImgRoundRadius(0);
				addItem.setOnItemClickListener(new SnapIconTextGridView.MyItem.OnItemClickListener() {
					@Override
					public void onClick(View v, SnapIconTextGridView.MyItem item) {
						Intent intent = new Intent();
						intent.setClass(ShowPersonActivity.this, SelectMembersActivity.class);
						intent.putExtra("myTitle", "选择联系人");
						// 排除指定的userId
						List<ContactsInfoVO> currentMembers = SnapApplication.getTeleMemberList();
						// The picker is told to hide everyone already in the shared list and the
						// signed-in user, who is added only if not already present.
						ArrayList<String> excludeUserIds = new ArrayList<>();
						if (currentMembers != null) {
							for (ContactsInfoVO info : currentMembers) {
								excludeUserIds.add(info.getUserId());
							}
						}
						if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
							excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
						}
						intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
						// After the picker saves, the chosen contacts are appended to the shared
						// list, the grid is rebuilt from it and the picker screens are closed.
						SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
							@Override
							public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {
								Log.e("选择联系人页面", "点击“保存”按钮后的回调");
								List<ContactsInfoVO> listContactsVOs = (List) listDatas;

								getTopActivity(activitys);
								SnapApplication.addTeleMemberList(listContactsVOs);
								setMembers(SnapApplication.getTeleMemberList());

								// 关闭所有选人界面
								finishAllActivity(activitys);
							}
						});
						startActivity(intent);
					}
				});
				gridItems.add(addItem);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// If setMembers was called again while this build ran, for example
						// generation 3 finishing after generation 4 began, this result is dropped.
						if (generation != buildGeneration) {
							return;
						}
						gridViewTeleMembers.clearData();
						gridViewTeleMembers.addAllItems(gridItems);
						gridViewTeleMembers.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return triggers a rebuild from the shared list; any other result leaves
		// the grid as it is.
		switch (resultCode) {
		case RESULT_OK:
			setMembers(SnapApplication.getTeleMemberList());
			break;

		default:
			break;
		}
	}

}
