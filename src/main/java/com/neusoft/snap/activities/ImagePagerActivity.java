/*
 * Full-screen swipeable image viewer. initData takes image URLs, original-image flags and message
 * records from the intent. When opened from a chat, it instead reloads every image message of that
 * conversation from the local database. initView then binds a pager adapter over the URLs and
 * jumps to the start page. The adapter builds each page lazily from the same position in the URL
 * array, the flag array and the message list, so these three are read index by index.
 */
package com.neusoft.snap.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.neusoft.libuicustom.HackyViewPager;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.fragments.ImageDetailFragment;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动查看图片
 */
public class ImagePagerActivity extends NmafFragmentActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Original-image flag for each page; any position beyond the array's length gets 0.
     */
    private int[] mHaveOriginleArray; //有无原图状态数组
    private HackyViewPager mPager;
    private int pagerPosition;
    private ArrayList<MessageVO> mMessageVoList;
    private Gson gson = new Gson();
    private boolean mImageFromChat = false;
    private String mTargetId;
    private String mMessageType;
    private String mUrl;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below KitKat hideBottomUIMenu is used instead of a translucent status bar, and onResume
        // repeats it each time the activity comes back to the front.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            hideBottomUIMenu();
        } else {
            StatusBarUtil.setTranslucent(this.getActivity(),0);
        }
		setContentView(R.layout.activity_image_pager);
        initData(savedInstanceState);
        initView();
	}

    private void initData(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (intent.hasExtra("ORINAL_IMAGE_ARRAY"))
            mHaveOriginleArray = intent.getIntArrayExtra("ORINAL_IMAGE_ARRAY");
        if (intent.hasExtra("MESSAGE_INFO")) {
            mMessageVoList = intent.getParcelableArrayListExtra("MESSAGE_INFO");
        }
        if (intent.hasExtra("image_from_chat")) {
            mImageFromChat = intent.getBooleanExtra("image_from_chat", false);
            mTargetId = intent.getStringExtra("targetId");
            mMessageType = intent.getStringExtra("messageType");
            mUrl = intent.getStringExtra("image_url");
        }
        urls = intent.getStringArrayExtra("image_urls");
        pagerPosition = intent.getIntExtra("position", 0);
        // The chat lookup replaces the URLs, flags and message list from the intent. The start
        // page is the index of image_url in the rebuilt list: for images [a, b, c] and image_url b
        // it is 1. indexOf gives -1 when the URL is absent.
        if(mImageFromChat){//从聊天界面跳转过来的图片默认显示全部图片
            String sessionId = MessageUtil.getChatId(mTargetId, mMessageType);
            mMessageVoList = (ArrayList<MessageVO>) SnapDBManager.getInstance(
                    SnapApplication.getApplication()).obtainMessagesByMediaType(
                    sessionId, mMessageType, "image");
            List<ReceivedMessageBodyBean> msgBodyBeanList = MessageUtil.getMsgBodyBeanList(mMessageVoList);
            // With no message bodies this returns early, keeping the intent's URLs and position
            // and also skipping the saved-position restore below.
            if (msgBodyBeanList == null || msgBodyBeanList.isEmpty()) return;
            List<String> imageList = MessageUtil.getImageList(msgBodyBeanList);
            pagerPosition = imageList.indexOf(mUrl);
            urls = imageList.toArray(new String[imageList.size()]);
            mHaveOriginleArray = MessageUtil.getImageHaveOrigList(msgBodyBeanList);

        }
        // A saved position overrides both the intent position and the chat lookup.
        if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
        gson = new Gson();
    }

    /**
     * Set before onCreate runs, but initData overwrites it with null when the intent has no
     * image_urls; getCount treats null as zero pages.
     */
    private String[] urls = {};

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// Records the visible page so initData can restore it after recreation.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	public void initView() {
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            hideBottomUIMenu();
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments and rebuilds the others through
     * getItem, so getItem must be able to recreate any position from the activity's fields.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		String[] fileList;

		ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
            String url = fileList[position];
            boolean sendFlag = false;
            if (mMessageVoList != null) {
                MessageVO messageVO = null;
                try {
                    // A message list shorter than the URL array throws here. The catch then leaves
                    // sendFlag false, and it does the same for a body that fails to parse.
                    messageVO = mMessageVoList.get(position);
                    ReceivedMessageBodyBean receivedMessageBodyBean =  gson.fromJson(messageVO.getBody(), ReceivedMessageBodyBean.class);
                    // sendFlag is true only when the message's sender equals the current user's
                    // id.
                    sendFlag = TextUtils.equals(
                            receivedMessageBodyBean.getSender(),
                            UserProfileManager.getInstance().getCurrentUserId()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int haveOrig = 0;
            // For a flag array of length 3, position 5 falls back to haveOrig 0.
            if (mHaveOriginleArray != null && mHaveOriginleArray.length > position)
                haveOrig = mHaveOriginleArray[position];
            boolean isSS = getIntent().getBooleanExtra("securityChat", false);

            ImageDetailFragment fragment = ImageDetailFragment.newInstance(url, haveOrig, sendFlag, isSS);
            // This bounds check skips the message for positions past the end of the list.
            if (mMessageVoList != null && mMessageVoList.size() > position) {
                fragment.setMessageVO(mMessageVoList.get(position));
            }
			return  fragment;
		}

	}
}
