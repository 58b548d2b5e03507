/*
 * Lets the current user build a voice or video conference invite list and start it. On create it
 * clears the application-wide tele member list, shows the host's name and avatar, and fills the
 * grid with member tiles plus a trailing add tile. The add tile opens SelectMembersActivity, whose
 * callback appends picks to the shared list, and tapping a member removes it; both paths rebuild
 * the grid from that shared list. Starting posts the conference id, the comma-joined member ids
 * and the type to the server, then finishes and opens ChannelActivity.
 */
package com.neusoft.snap.activities.teleconfrence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapIconTextGridView.MyItem;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersListener;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.slidingmenu.Util;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class TeleconfrenceActivity extends NmafFragmentActivity implements
		View.OnClickListener {

	SnapColorButton btnStartTeleConfrence;
	RelativeLayout rlStartTeleConfrence;
	SnapIconTextGridView gridViewTeleMembers;
	TextView tvTip1;
	CircleImageView creatorImg;
	TextView creatorName;
	/**
	 * Taken from the "type" intent extra; "voice" or "video" picks the tip text and the
	 * calling-type extra, and the raw string is sent as the "type" request parameter.
	 */
	private String type;

	private DisplayImageOptions options1;

	private ImageLoader imageLoader;
	private final List<MyItem> gridItems = new ArrayList<MyItem>();

	/**
	 * Caps only the tiles built in setMembers: with 150 members the grid gets 100 member tiles
	 * plus the add tile, while the start request still sends all 150 ids.
	 */
	final int MAX_SHOW_MEMBERS = 100;
	/**
	 * Holds whatever list setMembers last received; after the first add or remove this is the
	 * shared SnapApplication list itself, not a copy.
	 */
	private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
	/**
	 * Raised by each setMembers call so a background build can tell whether a newer build has
	 * started since it began.
	 */
	private int buildGeneration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tele_confrence);
		type = getIntent().getStringExtra("type");
		// Each visit starts with no invitees, so the setMembers(members) call below receives an
		// empty list and the grid shows only the add tile.
		SnapApplication.getTeleMemberList().clear();
		initView();
		// gridView各项显示头像时异步加载头像时的配置
		options1 = new DisplayImageOptions.Builder()
				// 再请求未完成时显示的图片
				.showStubImage(R.drawable.tranparent)
				// 请求的uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				// 当从服务器请求图片失败时显示的图片
				.showImageOnFail(R.drawable.icon_default_person_small)
				// 使用内存缓存
				.cacheInMemory()
				// 使用硬盘缓存
				.cacheOnDisc()
				// 图片缩放
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 读取图片的Config
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		setMembers(members);
		// Must run after options1 is built, because the avatar load passes options1.
		showPortrait();
	}

	private void initView() {
		creatorImg = (CircleImageView) findViewById(R.id.teleConfrenceAvatar);
		creatorName = (TextView) findViewById(R.id.tvCreaterName);
		tvTip1 = (TextView)findViewById(R.id.tvTip1);
		// Any other type value leaves the layout's default tip text.
		if (type.equals("voice")) {
			tvTip1.setText(getResources().getString(R.string.add_members_to_voice_conference));
		} else if (type.equals("video")) {
			tvTip1.setText(getResources().getString(R.string.add_members_to_video_conference));
		}
		creatorName.setText("主持人：  "
				+ UserProfileManager.getInstance().getCurrentUserInfo()
						.getUserName());
		gridViewTeleMembers = (SnapIconTextGridView) findViewById(R.id.gridview_tele_memebers);
		gridViewTeleMembers
				.setImageLoader(new SnapIconTextGridView.MyImageLoader() {

					@Override
					public void displayImage(String url, ImageView imageView) {
						ImageLoader.getInstance().displayImage(url, imageView,
								options1);
					}

					@Override
					public void cancelDisplayTask(ImageView imageView) {
						ImageLoader.getInstance().cancelDisplayTask(imageView);
					}

				});
		btnStartTeleConfrence = (SnapColorButton) findViewById(R.id.btn_start_tele_confrence);
		btnStartTeleConfrence.setOnClickListener(this);
		rlStartTeleConfrence = (RelativeLayout) findViewById(R.id.rl_start_confrence);
		rlStartTeleConfrence.setOnClickListener(this);
		SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Initialises the image loader, then asynchronously loads the current user's middle-size
	 * avatar into creatorImg; an empty URL instead sets the default person drawable as background.
	 */
	public void showPortrait() {
		// 创建默认的ImageLoader配置参数
		Util.initImageLoader(this.getActivity());
		imageLoader = ImageLoader.getInstance();
		// 取得头像路径
		String userId = UserProfileManager.getInstance().getCurrentUserInfo()
				.getUserId();
		String photoUrl = UrlConstant.getUserAvatarUrlMiddle(userId);
		if (!TextUtils.isEmpty(photoUrl)) {
			imageLoader.loadImage(photoUrl, options1,
					new ImageLoadingListener() {
						// 开始加载图片时调用
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// 图片加载失败时调用
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						// 图片显示完毕时调用
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							creatorImg.setImageBitmap(loadedImage);
						}

						// 当图片显示被停止时调用
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			creatorImg
					.setBackgroundResource(R.drawable.icon_default_person_small);
		}
	}

	/**
	 * Removes the tapped member from the shared list by user id, then rebuilds the grid from that
	 * list.
	 */
	MyItem.OnItemClickListener memberClickListener = new MyItem.OnItemClickListener() {

		@Override
		public void onClick(View v, MyItem item) {

			ContactsInfoVO contactsInfo = (ContactsInfoVO) item.getData();
			String userId = contactsInfo.getUserId();

			SnapApplication.delTeleMember(userId);
			setMembers(SnapApplication.getTeleMemberList());
		}

		
	};

	/**
	 * Builds the tiles on a new thread from a copy, so the loop is not affected if the shared list
	 * changes while it runs.
	 */
	public void setMembers(List<ContactsInfoVO> members) {
		this.members = members;
		final List<ContactsInfoVO> snapshot = new ArrayList<ContactsInfoVO>(members);
		// Example: two quick calls get generations 1 and 2; if build 1 finishes last, its posted
		// check sees 1 != 2 and its items are dropped.
		final int generation = ++buildGeneration;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final List<MyItem> gridItems = new ArrayList<MyItem>();
				for (int i = 0; i < snapshot.size() && i < MAX_SHOW_MEMBERS; i++) {
					ContactsInfoVO vo = snapshot.get(i);
					final MyItem item = new MyItem();
					gridItems.add(item);
					item.setData(vo);
					item.setImg(UrlConstant.getUserAvatarUrlMiddle(vo
							.getUserId()));
					item.setTitle(vo.getUserName());
					item.setOnItemClickListener(memberClickListener);
				}

				// Appended after every member tile, so the grid always has at least this tile,
				// even for an empty list.
				MyItem addItem = new MyItem();
				addItem.setTitle("");
				addItem.setImg(new Integer(R.drawable.icon_add_transparent));
				addItem.setImgRoundRadius(0);
				addItem.setOnItemClickListener(new MyItem.OnItemClickListener() {

					@Override
					public void onClick(View v, MyItem item) {
						Intent intent = new Intent();
						intent.setClass(TeleconfrenceActivity.this,
								SelectMembersActivity.class);
						intent.putExtra("myTitle",
								getString(R.string.title_add_tele_conference_member));
						List<ContactsInfoVO> currentMembers = SnapApplication
								.getTeleMemberList();
						// Collects the user ids of current members plus the current user's id,
						// added once, and passes them as "myExcludeUserIds" so the picker leaves
						// them out.
						ArrayList<String> excludeUserIds = new ArrayList<String>();
						if (currentMembers != null) {
							for (ContactsInfoVO vo : currentMembers) {
								excludeUserIds.add(vo.getUserId());
							}
						}
						if (!excludeUserIds
								.contains(UserProfileManager.getInstance()
										.getCurrentUserInfo().getUserId())) {
							excludeUserIds
									.add(UserProfileManager.getInstance()
											.getCurrentUserInfo().getUserId());
						}

						intent.putStringArrayListExtra("myExcludeUserIds",
								excludeUserIds);
						SelectMembersUtils
								.setCurrentSelectListener(new SelectMembersListener() {
									public void onSaveDatas(
											List<SelectBaseVO> listDatas,
											List<Activity> activitys) {
										// The picker reports SelectBaseVO items; the cast through
										// Object treats them as ContactsInfoVO without checking
										// any element.
										List<ContactsInfoVO> listContacts = (List<ContactsInfoVO>) (Object) listDatas;
										// Order: fetch the top activity, append the picks to the
										// shared list, rebuild the grid, then finish the picker
										// activities.
										getTopActivity(activitys);
										SnapApplication
												.addTeleMemberList(listContacts);
									
										setMembers(SnapApplication
												.getTeleMemberList());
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
						// Drops results from any build that is no longer the newest, so an older
						// list cannot overwrite a newer one.
						if (generation != buildGeneration) {
							return;
						}
						// Clearing before adding replaces the grid contents rather than appending
						// to them.
						gridViewTeleMembers.clearData();
						gridViewTeleMembers.addAllItems(gridItems);
						gridViewTeleMembers.notifyDataSetChanged();
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_tele_confrence:
		case R.id.rl_start_confrence:
			Intent intent = new Intent(this, ChannelActivity.class); // 创建渠道请求页
			if (type.equals("voice")) {
				intent.putExtra("EXTRA_CALLING_TYPE", 257);
			} else if (type.equals("video")) {
				intent.putExtra("EXTRA_CALLING_TYPE", 256);
			}
			intent.putExtra("EXTRA_VENDOR_KEY",
					"YOUR_VENDOR_KEY");
			// The user id followed by six characters from CommonUtils.getRandomStr(6); the same
			// value serves as the channel id extra and as the conferenceId parameter.
			String confrenceId = UserProfileManager.getInstance()
					.getCurrentUserInfo().getUserId() + CommonUtils.getRandomStr(6);
			intent.putExtra("EXTRA_CHANNEL_ID", confrenceId);

			// 把会议室id和用户id传输到后台
			RequestParams params = new RequestParams();
			StringBuilder sb = new StringBuilder();
			// Appends every id except the last with a trailing comma; the last is added without
			// one below, so ids a, b, c give "a,b,c". With an empty list the bound is -1 and the
			// loop does not run.
			for (int i = 0; i < SnapApplication.getTeleMemberList().size()-1; i++) {
				ContactsInfoVO contactsInfoVO = SnapApplication.getTeleMemberList().get(i);
				sb.append(contactsInfoVO.getUserId() + ",");
			}
			// With no members the user sees a toast and stays here; no request is sent and no
			// channel is opened.
			if (SnapApplication.getTeleMemberList().size() == 0) {
				Toast.makeText(this, "请添加会议人员", Toast.LENGTH_SHORT).show();
			} else {
				sb.append(SnapApplication.getTeleMemberList()
						.get(SnapApplication.getTeleMemberList().size() - 1)
						.getUserId());
				String userIdList = sb.toString();
				params.put("conferenceId", confrenceId);
				params.put("userIdList", userIdList);
				params.put("type", type);
				// The response handler is empty, so the reply is ignored and the screen moves on
				// without waiting for it.
				ImHelper.getImHttpClient().post(
						UrlConstant.getStartConfrenceUrl(), params,
						new JsonHttpResponseHandler() {
						});
				finish();
				startActivity(intent);
			}
			break;
		}
	}
}
