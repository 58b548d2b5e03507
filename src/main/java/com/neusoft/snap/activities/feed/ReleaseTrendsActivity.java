/*
 * Composes and publishes a short feed post. A post holds up to 140 characters of text and can add
 * one photo, a tagged nearby place, a mentioned contact, a visibility scope and a post type badge.
 * Sending runs send, then commitPhoto, which first uploads an attached photo, then sendContent,
 * which posts the text with the image metadata. On success sendContent returns a FeedListVO, built
 * from local values, under result code -10. The fields postType, sendFile, positionFlag, groupId,
 * hasPosition and the at-user pair hold the draft between these steps and the picker results that
 * arrive in onActivityResult. Location tagging chains a permission request, a selection dialog, a
 * LocationClient fix and a reverse geocode that fills that dialog's list.
 */
package com.neusoft.snap.activities.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.adapters.PositionAdapter;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.Reflection;
import com.neusoft.snap.utils.Release;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.utils.textclick.AddNAndT;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.FeedListVO;
import com.neusoft.snap.vo.ImageVO;
import com.neusoft.snap.vo.PositionVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unistrong.yang.zb_permission.Permission;
import com.unistrong.yang.zb_permission.ZbPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the GeoCoder result listener and the image dialog's save callback, so both
 * asynchronous results land in methods of this class.
 */
public class ReleaseTrendsActivity extends NmafFragmentActivity implements OnGetGeoCoderResultListener, CameraUtils.OnPicSave {

    /**
     * Target size for the preview bitmap, read from dimension resources in init and passed to the
     * compressor in onPicSave.
     */
    private int mReleaseImageWidth;
    private int mReleaseImageHeight;

    private ImageLoader imageLoader;

    private ImageView releaseTrendsFlag;
    private ListView listView;
    private LinearLayout sayGoodPopWindow, panel, changePanel, llposition;
    private EditText editText;
    private TextView textView, tvweizhi;
    private Animation panelAnimation, panelAnimationDisappear,
            panelAnimationDisappear2;


    private ImageView releaseTrendsImage;
    private RelativeLayout progressBar, progressBarr;
    private SnapTitleBar titleBar;

    private PositionAdapter pa;
    /**
     * Current post type, one of the constants below, with zero meaning a plain post. doClick is
     * the only method that changes it, and moving to a non-zero type drops any attached photo.
     */
    private int postType = 0;

    /**
     * Post type stored in postType. Only 0 to 6 are ever assigned. zanUrl is an index into urls, not a
     * postType value.
     */
    private final int normal = 0;
    private final int ask = 1;
    private final int good = 2;
    private final int star = 3;
    private final int cup = 4;
    private final int money = 5;
    private final int sound = 6;
    private final int zanUrl = 7;
    /**
     * Indexed by postType - 1, so ask (1) maps to the first entry and sound (6) to the last. Normal
     * (0) has no badge and must never index this array.
     */
    private int[] drawables = new int[]{R.drawable.inputask, R.drawable.popgood,
            R.drawable.popstar, R.drawable.popcup,
            R.drawable.popmoney, R.drawable.popsound};



    /**
     * Request code for the scope picker, which onActivityResult checks before falling back to the
     * image dialog. REQUEST_AT_USER below does the same for the contact picker.
     */
    private final int REQUEST_SCOPE = 7;
    /**
     * Scope returned by the picker, such as "open". It is null until one is chosen, and then
     * sendContent sends "open". It is ignored whenever groupId is set.
     */
    private String positionFlag = null;

    /**
     * Indexed by postType: 0 and 1 are the plain and question endpoints, 2 to 6 are commend logo codes
     * sent as "commendLogo", and index 7 (zanUrl) is the endpoint every commend post uses. Post type 4,
     * for example, posts to urls[7] with logo "p2".
     */
    private final String[] urls = {"microblog/ordinary/publish",
            "microblog/question/publish", "p1", "p3", "p2", "p5", "p4", "microblog/commend/publish"};
    private final int REQUEST_AT_USER = 8;
    /**
     * Address of the chosen nearby place, sent as positionDes only while hasPosition is true.
     */
    private String sendAddress;
    /**
     * Display name of the chosen non-open scope, copied to the returned FeedListVO as scopeName.
     * It keeps an earlier value when the picker returns no name.
     */
    private String positionName;



    private Button setpublicbutton;
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Set once a place is picked in the location dialog. It gates the position fields in both the
     * request and the returned feed item, and it makes isEmpty false. Only clearPosition sets it
     * back.
     */
    private boolean hasPosition = false;
    private double latitude;
    private double longitude;
    private TextView positionInfo;
    /**
     * Contact chosen through the contact picker. After a successful post a chat message goes to
     * this id. TextInputListener resets both fields to empty once the text no longer contains the
     * name.
     */
    private String mAtUserId;
    private String mAtUserName;
    private LatLng mLatLng;

    /**
     * Nearby places shown in the location dialog. The same list object is handed to
     * PositionAdapter and refilled in place by the reverse geocode callback, so the adapter shows
     * new entries after notifyDataSetChanged.
     */
    private List<PositionVO> list = new ArrayList<>();
    private boolean isFirstLoc = true;
    private GeoCoder mSearch = null;

    private PoiSearch mPoiSearch = null;
    private Dialog dialog;

    /**
     * Photo to upload, set by onPicSave. Null means a text-only post; clearImage and picking a
     * badge post type set it back to null.
     */
    private File sendFile = null;


    /**
     * Group to post into, taken from the launching intent. When present it overrides positionFlag
     * as scopeId and the scope picker button is hidden.
     */
    private String groupId = null;
    /**
     * Set by changeImage so that the end of panelAnimationDisappear2 opens the image picker
     * instead of the keyboard. That callback, exit and onBackPressed reset it.
     */
    private boolean changePhoto = false;

    /**
     * Scope type returned by the scope picker; it is empty for the open scope or when the picker
     * sends none. It is copied to the returned feed item.
     */
    private String scopeType = "";

    private SnapSelectImgDialog mSeleImgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView because it looks views up. initAnimation only loads
        // the animations that click handlers use later.
        setContentView(R.layout.release_trends_activity);
        init();
        initAnimation();
    }

    public void init() {
        Intent intent = getIntent();
        // A group post has a fixed scope, so the group name and eye label are shown and the scope
        // button hidden. Otherwise the button is shown so a scope can be picked.
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
            TextView tv = (TextView) findViewById(R.id.setpublictextview);
            tv.setVisibility(View.VISIBLE);
            tv.setText(intent.getStringExtra("groupName"));
            TextView eyetv = (TextView) findViewById(R.id.feedeye);
            eyetv.setVisibility(View.VISIBLE);
            Button groupBtn = (Button) findViewById(R.id.setpublicbutton);
            groupBtn.setVisibility(View.GONE);
        } else {
            Button btn = (Button) findViewById(R.id.setpublicbutton);
            btn.setVisibility(View.VISIBLE);
        }

        releaseTrendsFlag = (ImageView) findViewById(R.id.releasetrendsflag);
        sayGoodPopWindow = (LinearLayout) findViewById(R.id.saygoodpopwin);
        editText = (EditText) findViewById(R.id.releasetrendsedittext);
        textView = (TextView) findViewById(R.id.releasetrendssize);
        // Caps the text at 140 characters and shows the remaining count in textView; its
        // constructor also writes the initial count.
        editText.addTextChangedListener(new TextInputListener(editText, 140,
                textView));
        releaseTrendsImage = (ImageView) findViewById(R.id.releasetrendsimage);
        panel = (LinearLayout) findViewById(R.id.releasetrendspanel);
        changePanel = (LinearLayout) findViewById(R.id.releasetrendspanelchange);
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
        llposition = (LinearLayout) findViewById(R.id.fasongposition);
        tvweizhi = (TextView) findViewById(R.id.fasongweizhi);
        setpublicbutton = (Button) findViewById(R.id.setpublicbutton);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit(v);
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(v);
            }
        });

        // The image dialog reports the chosen file back through onPicSave. Cropping is off, so the
        // picked picture is used as it is.
        mSeleImgDialog = new SnapSelectImgDialog();
        mSeleImgDialog.setOnPicSave(this);
        mSeleImgDialog.setCrop(false);

        // Only warns when external storage is not mounted; the screen stays usable for posting.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            SnapToast.showToast(this, getResources().getString(R.string.sdcardfail));
        }

        mReleaseImageHeight = (int) getResources().getDimension(R.dimen.release_tends_image_height);
        mReleaseImageWidth = (int) getResources().getDimension(R.dimen.release_tends_image_width);
    }

    /**
     * Both hide animations load the same resource, but each needs its own instance because each
     * carries its own end listener. panelAnimationDisappear always reopens the keyboard.
     * panelAnimationDisappear2 opens the image picker instead when changePhoto is set.
     */
    private void initAnimation() {
        panelAnimation = AnimationUtils.loadAnimation(this,
                R.anim.anim_feed_panel);
        panelAnimationDisappear = AnimationUtils.loadAnimation(this,
                R.anim.anim_feed_panel_disapear);
        panelAnimationDisappear
                .setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText,
                                InputMethodManager.SHOW_FORCED);
                    }
                });

        panelAnimationDisappear2 = AnimationUtils.loadAnimation(this,
                R.anim.anim_feed_panel_disapear);
        panelAnimationDisappear2
                .setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        if (changePhoto) {
                            // isAdded keeps the same dialog fragment from being shown a second
                            // time while it is already attached.
                            if (!mSeleImgDialog.isAdded()) {
                                mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
                            }
                            changePhoto = false;
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText,
                                    InputMethodManager.SHOW_FORCED);
                        }

                    }
                });
    }

    public void send(View view) {
        // Blank or whitespace-only text blocks sending even with a photo or place attached.
        // Otherwise the editor is locked and the spinner shown until etClick or a response handler
        // restores them.
        if ("".equals(editText.getText().toString().trim())) {
            SnapToast.showToast(this, getResources().getString(R.string.sendcontentconnotbenull));
        } else {
            editText.setEnabled(false);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            commitPhoto(sendFile);
        }
    }

    /**
     * Builds and posts the publish request; ivo is null for a text-only post. The text is read
     * once into content so that the returned feed item matches exactly what was sent.
     */
    public void sendContent(final ImageVO ivo) {
        Release release = new Release();
        String urlTemp;
        // Types 2 to 6 share one endpoint and differ only by commendLogo, while types 0 and 1 each
        // pick their own endpoint. For example, postType 2 goes to urls[7] with commendLogo "p1".
        if (postType > 1) {
            urlTemp = urls[zanUrl];
            release.putItem("commendLogo", urls[postType]);
        } else {
            urlTemp = urls[postType];
        }
        release.createUrl(UrlConstant.getMainMobileUrls()).append(urlTemp);
        final String content = editText.getText().toString();
        release.putItem("content", content);
        // Scope precedence is groupId, then the picked positionFlag, then "open". For example,
        // with no group and no pick, scopeId is "open".
        release.putItem("scopeId", groupId == null ? (positionFlag == null ? "open" : positionFlag) : groupId);
        // Image fields come from the upload response, so they are present only when commitPhoto
        // uploaded a file first.
        if (ivo != null) {
            release.putItem("imageId", ivo.getImageId());
            release.putItem("imageWidth", ivo.getImageWidth());
            release.putItem("imageHeight", ivo.getImageHeight());
            release.putItem("mthumbnailWidth", ivo.getMthumbnailWidth());
            release.putItem("mthumbnailHeight", ivo.getMthumbnailHeight());
        }
        if (hasPosition) {
            release.putItem("positionDes", sendAddress);
            release.putItem("longitude", String.valueOf(longitude));
            release.putItem("latitude", String.valueOf(latitude));
        }

        release.release(new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A non-zero code means the server refused the post: the editor is unlocked
                    // through etClick and a failure toast is shown.
                    if (code == 0) {
                        SnapToast.showToast(ReleaseTrendsActivity.this, getResources().getString(R.string.sendsuccess));
                        hideInput();
                        if (groupId != null) {
                            setResult(1);
                            finish();
                        }
                        // Builds the new feed entry locally from what was sent plus the feedId and
                        // resourceId in result, so the caller can show it directly. Counts start
                        // at "0" and the creation time is a fixed string resource.
                        FeedListVO feedListVO = new FeedListVO();
                        feedListVO.setFeedId(response.getJSONObject("result").getString("feedId"));
                        feedListVO.setResourceId(response.getJSONObject("result").getString("resourceId"));
                        feedListVO.setContent(content);
                        feedListVO.setCreateTime(getString(R.string.ganggang));
                        feedListVO.setCommentAmount(String.valueOf(0));
                        feedListVO.setSupportAmount(String.valueOf(0));
                        feedListVO.setScopeId(groupId == null ? (positionFlag == null ? "open" : positionFlag) : groupId);
                        feedListVO.setScopeName(positionName);
                        feedListVO.setScopeType(scopeType);

                        // The avatar is the URL stored under "small" in private shared
                        // preferences, or null when nothing is stored.
                        feedListVO.setUserAvatarUrl(getSharedPreferences("neusoft-photo", MODE_PRIVATE).getString("small", null));

                        feedListVO.setUserId(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
                        feedListVO.setUserName(UserProfileManager.getInstance().getCurrentUserInfo().getUserName());


                        // Commend posts carry their logo code as commendType, questions are marked
                        // through feedType, and plain posts get an empty commendType.
                        if (postType > 1) {
                            feedListVO.setCommendType(urls[postType]);
                        } else if (postType == 1) {
                            feedListVO.setFeedType("Microblog_Published_Question");
                        } else {
                            feedListVO.setCommendType("");
                        }

                        if (hasPosition) {
                            feedListVO.setPositionDes(sendAddress);
                            feedListVO.setLongitude(String.valueOf(longitude));
                            feedListVO.setLatitude(String.valueOf(latitude));
                        }
                        if (ivo != null) {
                            feedListVO.setImageId(ivo.getImageId());
                            feedListVO.setMthumbnailUrl(ivo.getUrl());
                            feedListVO.setImageWidth(String.valueOf(ivo.getImageWidth()));
                            feedListVO.setImageHeight(String.valueOf(ivo.getImageHeight()));
                            feedListVO.setMthumbnailWidth(String.valueOf(ivo.getMthumbnailWidth()));
                            feedListVO.setMthumbnailHeight(String.valueOf(ivo.getMthumbnailHeight()));
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("feedListVO", feedListVO);
                        intent.putExtras(bundle);

                        // On a successful post the caller receives result code -10, with the feed
                        // item in the "feedListVO" extra.
                        setResult(-10, intent);
                        sendCI();

                        // notify the mentioned user through a chat message
                        if (!TextUtils.isEmpty(mAtUserId)) {
                            ReceivedMessageBodyBean sendMsg = SnapChatManager.getInstance().createSendMsgOfText(mAtUserId, mAtUserName, "user", "我在文联圈中@了你");
                            SnapChatManager.getInstance().sendChatMessage(sendMsg);
                            UIEvent event = new UIEvent(UIEventType.RefreshImList);
                            UIEventManager.getInstance().broadcast(event);
                        }

                        finish();
                    } else {
                        etClick(null);
                        Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failure logs the response body, shows the failure toast, hides the
                // spinner and unlocks the editor. onFinish below also hides the spinner.
                Log.e("发布失败", String.valueOf(content));
                Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess), Toast.LENGTH_SHORT).show();
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                etClick(null);
            }

            @Override
            public void onFinish() {
                Log.e("发布动态", "onFinish");
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void sendCI() {
        // Only question, thumbs-up and plain posts are counted; star, cup, money and sound posts
        // send no analytics event.
        if (postType == ask) {
            CIUtil.eventCustom("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "提问");
        } else if (postType == good) {
            CIUtil.eventCustom("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "赞");
        } else if (postType == normal) {
            CIUtil.eventCustom("MEDIA_CIRCLE_SEND_MESSAGE_COUNT", "messageType", "动态");
        }
    }

    /**
     * Hides the popup and keyboard, then slides in changePanel with the show animation. A call
     * while it is already visible changes nothing.
     */
    public void showBigImage(View view) {
        sayGoodPopWindow.setVisibility(View.INVISIBLE);
        hideInput();
        if (!changePanel.isShown()) {
            changePanel.setVisibility(View.VISIBLE);
            changePanel.startAnimation(panelAnimation);
        }
    }

    public void inputPosition(View view) {
        // The location flow starts only after the permission is granted. showDialog runs before
        // initMap so that the adapter and dialog spinner exist when the reverse geocode result
        // arrives.
        ZbPermission.with(getActivity()).permissions(Permission.LOCATION).request(new ZbPermission.ZbPermissionCallback() {
            @Override
            public void permissionSuccess(int requestCode) {
                sayGoodPopWindow.setVisibility(View.INVISIBLE);
                showDialog();
                initMap();
            }

            @Override
            public void permissionFail(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_location_des), false);
            }
        });
    }

    public void setPublic(View view) {
        sayGoodPopWindow.setVisibility(View.INVISIBLE);
        hideInput();
        // Passes the current scope to the picker. The result comes back under request code
        // REQUEST_SCOPE.
        Intent it = new Intent();
        it.putExtra("positionFlag", positionFlag);
        it.setClass(this, GetTrendsPositionActivity.class);
        startActivityForResult(it, REQUEST_SCOPE);
    }

    public void inputPhoto(View view) {
        sayGoodPopWindow.setVisibility(View.INVISIBLE);
        // A photo can only be attached to a plain post; any badge type rejects it with a toast.
        if (postType != normal) {
            Toast.makeText(this, getString(R.string.photocannotinput), Toast.LENGTH_SHORT).show();
        } else {
            hideInput();
            if (!mSeleImgDialog.isAdded()) {
                mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
            }
        }
    }

    /**
     * The picked contact comes back under REQUEST_AT_USER, and onActivityResult inserts the name
     * into the text.
     */
    public void atSomebody(View view) {
        hideInput();
        sayGoodPopWindow.setVisibility(View.INVISIBLE);
        Intent it = new Intent();
        it.setClass(this, ContactsActivity.class);
        startActivityForResult(it, REQUEST_AT_USER);
    }

    public void inputTopic(View view) {
        sayGoodPopWindow.setVisibility(View.INVISIBLE);
        // Calls AddNAndT.addString with AddNAndT.topic and no extra string, unlike the contact
        // path, which passes the contact name with AddNAndT.name.
        AddNAndT.addString(editText, AddNAndT.topic, null);
    }

    /**
     * Toggles the badge popup; most other actions on the screen hide it again.
     */
    public void sayGood(View view) {
        if (sayGoodPopWindow.isShown()) {
            sayGoodPopWindow.setVisibility(View.INVISIBLE);
        } else {
            sayGoodPopWindow.setVisibility(View.VISIBLE);
        }
    }

    public void askClick(View view) {
        doClick(ask);
    }

    public void goodClick(View view) {
        doClick(good);
    }

    public void starClick(View view) {
        doClick(star);
    }

    public void cupClick(View view) {
        doClick(cup);
    }

    public void moneyClick(View view) {
        doClick(money);
    }

    public void soundClick(View view) {
        doClick(sound);
    }

    /**
     * Choosing the active type again toggles back to a plain post. Choosing another type clears
     * the photo and shows the badge from drawables[click - 1]; cup (4), for example, uses
     * drawables[3]. The click handlers above pass only 1 to 6.
     */
    public void doClick(int click) {
        sayGoodPopWindow.setVisibility(View.INVISIBLE);
        if (click == postType) {
            postType = normal;
            releaseTrendsFlag.setBackgroundDrawable(null);
            releaseTrendsFlag.setVisibility(View.GONE);
        } else {
            postType = click;
            if (postType != normal) {
                // Drops the photo: the preview is blanked through showPhoto(null), sendFile is
                // cleared and the image view hidden.
                showPhoto(null);
                sendFile = null;
                releaseTrendsImage.setVisibility(View.INVISIBLE);
            }
            releaseTrendsFlag.setBackgroundResource(drawables[click - 1]);
            releaseTrendsFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and any other request code fall through to the image dialog, which
        // handles camera and gallery returns.
        if (RESULT_OK == resultCode) {
            if (REQUEST_SCOPE == requestCode) {
                // The scope extra is read under the key "positionflag". Without it the current
                // scope and labels are left unchanged.
                if (data.getStringExtra("positionflag") == null) {
                    return;
                }
                setpublicbutton.setVisibility(View.GONE);
                llposition.setVisibility(View.VISIBLE);
                positionFlag = data.getStringExtra("positionflag");

                // The open scope needs no name, so positionName stays as it was and scopeType is
                // cleared.
                if (positionFlag.equals("open")) {
                    tvweizhi.setText(getResources().getString(R.string.publicall));
                    scopeType = "";
                    return;
                }
                String string = data.getStringExtra("positionName");
                String temp = data.getStringExtra("scopeType");
                if (temp == null) {
                    temp = "";
                }
                scopeType = temp;
                // When the picker sends no name, the previous positionName is kept and shown.
                if (string != null) {
                    positionName = string;
                }
                tvweizhi.setText(positionName);
                return;
            }
            if (REQUEST_AT_USER == requestCode) {
                // Only one mention is tracked: a second pick replaces the stored id and name,
                // while the first inserted name stays in the text.
                mAtUserId = data.getStringExtra("id");
                mAtUserName = data.getStringExtra("name");
                AddNAndT.addString(editText, AddNAndT.name, mAtUserName);
                return;
            }
        }
        mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhoto(Uri uri) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // When uri is null an empty URI string blanks the preview; the shown callers, doClick and
        // clearImage, always pass null.
        imageLoader.displayImage(uri == null ? "" : uri.toString(), releaseTrendsImage);
        releaseTrendsImage.setVisibility(View.VISIBLE);
    }

    public void commitPhoto(final File file) {
        // With no network nothing is sent: an alert is shown, the spinner hidden and the editor
        // unlocked so sending can be retried.
        if (!CheckNetUtil.isNetworkAvailable()) {
            Utils.showAlertDialog(this, getResources().getString(R.string.network_error));
            progressBar.setVisibility(View.GONE);
            editText.setEnabled(true);
            return;
        }

        // A null file means no photo was picked, or it was cleared by clearImage or by choosing a
        // non-plain post type.
        if (file == null) {
            sendContent(null);
            return;
        }

        // Multipart body with a "name" field set to "image" and the file itself under that same
        // field name.
        RequestParams params = new RequestParams();
        String name = "image";

        params.put("name", name);
        try {
            params.put(name, file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.sendunsuccess), Toast.LENGTH_SHORT).show();
            etClick(null);
            return;
        }

        // On success the response's data object is mapped to ImageVO by reflection and passed to
        // sendContent, so the spinner stays visible across both requests.
        SnapHttpClient.postFile(this, "image/upload", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        final ImageVO ivo = (ImageVO) Reflection.getVOFromJSONObject(response.getJSONObject("data"), ImageVO.class);
                        sendContent(ivo);
                    } else {
                        etClick(null);
                        Toast.makeText(ReleaseTrendsActivity.this, getResources().getString(R.string.sendunsuccess), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Upload failure shows no toast; it only hides the spinner and unlocks the editor.
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                etClick(null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Unwinds one layer per call in this order: a pending photo change, the image dialog, the
     * photo panel, then leaving. An empty draft finishes with RESULT_CANCELED. Anything typed,
     * attached or located asks for confirmation first.
     */
    public void exit(View view) {
        if (changePhoto) {
            // Clearing the flag before the other animation plays means that when the still-running
            // panelAnimationDisappear2 ends, it opens the keyboard rather than the picker.
            changePhoto = false;
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelAnimationDisappear);
        } else if (mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        } else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelAnimationDisappear2);
        } else if (isEmpty()) {
            hideInput();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            showAlertDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Same order as exit, except that the spinner is hidden first and the keyboard is hidden
        // before the confirmation dialog.
        progressBar.setVisibility(View.INVISIBLE);
        if (changePhoto) {
            changePhoto = false;
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelAnimationDisappear);
        } else if (mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        } else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelAnimationDisappear2);
        } else if (isEmpty()) {
            setResult(RESULT_CANCELED);
            hideInput();
            finish();
        } else {
            hideInput();
            showAlertDialog();
        }
    }

    /**
     * Restores the editor after a failed or cancelled step. It hides the spinner, re-enables the
     * text, closes the badge popup, forces the keyboard and closes the image dialog or photo
     * panel, whichever is open.
     */
    public void etClick(View view) {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        editText.setEnabled(true);
        sayGoodPopWindow.setVisibility(View.INVISIBLE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

        if (mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        } else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelAnimationDisappear);
        }

    }


    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard with both the decor view's token and the edit text's token.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On resume an open image dialog is closed; otherwise the keyboard is toggled with
        // SHOW_FORCED.
        if (mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }

    }

    /**
     * Limits the text length and shows the remaining character count.
     */
    public class TextInputListener implements TextWatcher {
        /**
         * A maxsize of -1 makes the counter show the length instead of the remaining count. start
         * and end mark an inserted range waiting to be removed, with -1 meaning none. canin is
         * false while such a range is pending.
         */
        private EditText et = null;
        private int maxsize = -1;
        private TextView showlength = null;
        private boolean canin = true;
        private int start = -1;
        private int end = -1;

        public TextInputListener() {

        }

        public TextInputListener(EditText et) {
            this.et = et;
        }

        public TextInputListener(EditText et, int maxsize) {
            this.et = et;
            this.maxsize = maxsize;
        }

        /**
         * Writes the initial count right away. Passing null makes update read the edit text, and
         * because null counts as empty it also clears the at-user fields.
         */
        public TextInputListener(EditText et, int maxsize, TextView showlength) {
            this.et = et;
            this.maxsize = maxsize;
            this.showlength = showlength;
            this.update(null);
        }

        /**
         * With maxsize 140 and 25 characters typed, the counter shows 115.
         */
        public void update(Editable s) {
            if (et != null && showlength != null) {
                // The mention is dropped once its name no longer appears in the text, so deleting
                // the inserted name also cancels the chat notification.
                if (TextUtils.isEmpty(s) || !s.toString().contains(mAtUserName)) {
                    mAtUserId = "";
                    mAtUserName = "";
                }
                if (-1 == this.maxsize) {
                    showlength
                            .setText(String
                                    .valueOf(s == null ? et.getEditableText().toString().length() :
                                            s.toString().length()));
                } else {
                    showlength
                            .setText(String
                                    .valueOf(s == null ? maxsize - et.getEditableText().toString().length() :
                                            maxsize - s.toString().length()));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // remember the inserted range so it can be removed when the limit is exceeded
            if (s.length() > maxsize) {
                canin = false;
                // Example: with 138 characters, pasting 5 at offset 10 gives length 143, so start
                // is 10 and end is 14, the inclusive range of the paste.
                this.start = start;
                this.end = start + count - 1;
            } else {
                canin = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!canin) {
                if (-1 != this.start && -1 != this.end) {
                    // Removes the whole insertion, not just the excess. In the example, offsets 10
                    // to 14 go, the text returns to 138 characters and the cursor moves to 10. The
                    // delete and setText fire this watcher again; those passes see the shorter
                    // text and take the update branch.
                    s.delete(this.start, this.end + 1);
                    et.setText(s);
                    et.setSelection(this.start);
                    this.start = -1;
                    this.end = -1;
                    this.canin = true;
                }
            } else {
                this.update(s);
            }
        }
    }

    @Override
    public void onPicSave(String picPath) {
        // Recycles the previous preview bitmap before decoding the new file scaled to the release
        // image size and rotated with MyImageUtils.rotateBitmap. sendFile is set even when
        // decoding returns null, so the file is still uploaded without a preview.
        releaseTrendsImage.setVisibility(View.VISIBLE);
        if (releaseTrendsImage != null) {
            Drawable drawable = releaseTrendsImage.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        Bitmap bmp = MyImageUtils.simpleCompressImageFromFile(picPath, mReleaseImageWidth, mReleaseImageHeight);

        if (bmp != null) {
            releaseTrendsImage.setImageBitmap(MyImageUtils.rotateBitmap(picPath, bmp));
        }

        sendFile = new File(picPath);

        if (mSeleImgDialog != null && mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null) {
            Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
        } else {
            isFirstLoc = false;
            // The list is cleared in place rather than replaced, so PositionAdapter keeps pointing
            // at it.
            if (list == null) {
                list = new ArrayList<>();
            } else {
                list.clear();
            }
            List<PoiInfo> poiInfos = result.getPoiList();

            if (poiInfos == null) {
                Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < poiInfos.size(); i++) {
                    PoiInfo poiInfo = poiInfos.get(i);
                    if (poiInfo == null) {
                        continue;
                    }
                    LatLng ll = poiInfo.location;
                    if (ll != null) {
                        PositionVO position = new PositionVO();
                        position.setAddress(poiInfo.name);
                        position.setLatitude(ll.latitude);
                        position.setLongitude(ll.longitude);
                        list.add(position);
                    }
                }
                // An empty result still goes through the stop and refresh steps below.
                if (list.size() == 0) {
                    Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                }
                if (mLocClient != null) {
                    mLocClient.stop();
                }
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }
                if (progressBarr != null) {
                    progressBarr.setVisibility(View.INVISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Blanks the preview and drops sendFile so that commitPhoto sends text only. It then closes
     * the photo panel with the animation that reopens the keyboard.
     */
    public void clearImage(View view) {
        showPhoto(null);
        sendFile = null;
        releaseTrendsImage.setVisibility(View.INVISIBLE);
        changePanel.setVisibility(View.GONE);
        changePanel.startAnimation(panelAnimationDisappear);
    }

    /**
     * Only sets the flag and starts panelAnimationDisappear2; the picker opens when that animation
     * ends.
     */
    public void changeImage(View view) {
        changePhoto = true;
        changePanel.setVisibility(View.GONE);
        changePanel.startAnimation(panelAnimationDisappear2);
    }

    public void showAlertDialog() {
        // Confirming hides the keyboard and finishes without calling setResult.
        final SnapConfirmDialog confirmDialog = new SnapConfirmDialog(this);
        confirmDialog.setContent(getString(R.string.confirm_cancle_announcement));
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                confirmDialog.dismiss();
                ReleaseTrendsActivity.this.finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * A draft is empty only when the trimmed text is blank, no photo is attached and no place is
     * picked. A mention or a scope choice alone does not count.
     */
    public boolean isEmpty() {
        String content = editText.getText().toString().trim();
        return "".equals(content) && sendFile == null && !hasPosition;
    }

    /**
     * Hides the main panel if it is shown, otherwise the photo panel. Each uses the animation
     * whose end behaviour fits it.
     */
    public void closePanel(View view) {
        if (panel.isShown()) {
            panel.setVisibility(View.GONE);
            panel.startAnimation(panelAnimationDisappear);
        } else if (changePanel.isShown()) {
            changePanel.setVisibility(View.GONE);
            changePanel.startAnimation(panelAnimationDisappear2);
        }

    }


    public void initMap() {
        // Without a network only a toast is shown.
        if (!CheckNetUtil.isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // GeoCoder and LocationClient are created once. Later calls reuse them and just
                // start the client again.
                if (mLocClient == null) {

                    mSearch = GeoCoder.newInstance();
                    mSearch.setOnGetGeoCodeResultListener(this);

                    mLocClient = new LocationClient(this);
                    mLocClient.registerLocationListener(myListener);
                    // GPS on, coordinate type "bd09ll" and a scan span of 90000. The first fix is
                    // requested right away, before start.
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);
                    option.setCoorType("bd09ll");
                    option.setScanSpan(90000);
                    mLocClient.setLocOption(option);
                    mLocClient.requestLocation();
                }

                mLocClient.start();

            } catch (Exception e) {
                // Any failure while setting up location is reported like a failed lookup: a toast,
                // the dialog dismissed and the spinner hidden.
                Toast.makeText(this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the search and location objects and unregisters the listener, then recycles the
        // preview bitmap. The bitmap is recycled here because onPicSave recycles only when
        // replacing it.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (releaseTrendsImage != null) {
            Drawable drawable = releaseTrendsImage.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each fix starts a reverse geocode around it. The result arrives in the activity's
     * onGetReverseGeoCodeResult, which initMap registered as the GeoCoder listener.
     */
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                Toast.makeText(ReleaseTrendsActivity.this, getString(R.string.neterrtogetposition), Toast.LENGTH_SHORT).show();
            } else {
                isFirstLoc = false;
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(mLatLng));
                // A coordinate equal to Double.MIN_VALUE leads to PermissionUtil.checkLocation,
                // and if that request fails the location dialog is dismissed. The reverse geocode
                // above has already been issued either way.
                if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
                    PermissionUtil.checkLocation(ReleaseTrendsActivity.this, new PermissionUtil.OnPermissionRequestFail() {
                        @Override
                        public void permissionRequestFail() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a fresh selection dialog on each call, with its own spinner stored in progressBarr,
     * and binds a new PositionAdapter to the shared list. Entries from an earlier lookup stay
     * visible until the new result clears them.
     */
    public void showDialog() {
        positionInfo = (TextView) findViewById(R.id.releaseposition);
        dialog = new Dialog(this, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        dialog.setCanceledOnTouchOutside(false);
        progressBarr = (RelativeLayout) dialog.findViewById(R.id.progress_barr);
        progressBarr.setVisibility(View.VISIBLE);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView tv = (TextView) dialog.findViewById(R.id.selecttitle);
        tv.setText(getString(R.string.chooseposition));
        listView = (ListView) dialog.findViewById(R.id.positionlistview);
        pa = new PositionAdapter(this, list);
        listView.setAdapter(pa);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a place copies its coordinates and name into the fields that sendContent
                // reads and marks the draft as having a position.
                hasPosition = true;
                PositionVO p = list.get(position);
                latitude = p.getLatitude();
                longitude = p.getLongitude();
                sendAddress = p.getAddress();
                positionInfo.setText(sendAddress);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Every dismissal, whether by a pick, cancel or a failed lookup, hides the main spinner
        // and returns to the editor through etClick.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressBar.setVisibility(View.INVISIBLE);
                etClick(null);
            }
        });
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the flag and label are reset. The stored coordinates and address remain but are no
     * longer sent, because sendContent checks hasPosition.
     */
    public void clearPosition(View view) {
        hasPosition = false;
        positionInfo.setText("");
    }
}
