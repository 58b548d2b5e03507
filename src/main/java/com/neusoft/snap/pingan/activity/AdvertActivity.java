/*
 * Splash screen that asks the server for the latest ad and shows it for the time the server gives,
 * then opens MainTabActivity. getData posts the request. A success code leads to initImg, which
 * loads the image; once it is loaded, a Timer calls changePage after the delay. A non-success
 * code, a JSON error or an image failure call changePage at once. A request failure instead logs
 * the user out, clears local groups and contacts and goes to the login page. timer and task are
 * shared by initImg and cancelTimer, and both onDestroy and changePage call cancelTimer.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactsDao;
import com.neusoft.snap.db.dao.GroupsDao;
import com.neusoft.snap.fragments.ImFragment;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertActivity extends NmafFragmentActivity {

    /**
     * Endpoint built from the PingAnUtils.Url_PingAn base; it returns the ad with the latest
     * update time.
     */
    String AdUrl = PingAnUtils.Url_PingAn + "AdInfo/adInfo/getMaxUpdTimeAdInfo";
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private CircleImageView AdvertImg;
    private GroupsDao mGroupsDao;
    private ContactsDao mContactsDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_advert);

        // Created here because doAfterLogout uses both DAOs to clear local data.
        mGroupsDao = new GroupsDao(getActivity());
        mContactsDao = new ContactsDao(getActivity());
        AdvertImg = (CircleImageView) findViewById(R.id.advert);
        getData();
    }

    private void initFragment(){
        Log.e("初始化imfragment","角色大于1的时候");
        ImFragment imFragment = new ImFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.advert_fragment, imFragment);
        transaction.commit();
    }

    /**
     * 从服务器获取广告页 和显示时间
     */
    private void getData(){
        // The request sends no parameters.
        RequestParams params = new RequestParams();
        SnapHttpClient.postDirect(AdUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.e("广告的数据", response.toString());
                    String status = response.getString("code");
                    // Only a success code leads to initImg. Other codes and JSON errors go straight
                    // to the main page.
                    if (PingAnUtils.isNetSuccess(status)) {
                        // Expects data.adinfo to hold adLoadTime in seconds and adPath as the
                        // image URL.
                        JSONObject objad = response.getJSONObject("data").getJSONObject("adinfo");
                        int loadTime = objad.getInt("adLoadTime");
                        // Seconds to milliseconds: an adLoadTime of 3 gives a delay of 3000 ms.
                        long loadTimeMillis = new Long(loadTime) * 1000;
                        String url = objad.getString("adPath");
                        initImg(loadTimeMillis,url);
                    } else {
                        changePage();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    changePage();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                //处理失败
                Toast.makeText(getApplicationContext(), "获取角色信息失败,请重新登录", Toast.LENGTH_SHORT).show();
                // Logs out before finishing, so local data is cleared and the login page opens
                // instead of the main page.
                logoutRequest();
                overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
                finish();
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 初始化显示的图片
     */
    public void initImg(final long time, String imgUrl) {
        AdvertImg.setVisibility(View.VISIBLE);
        imageLoader = ImageLoader.getInstance();
        // Falls back to the start page background for an empty URI or a failed load, and caches
        // the image on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.start_page_bg)		// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.start_page_bg)			// 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)				// 图片解码类型
                .displayer(new FadeInBitmapDisplayer(300))			// 图片加载好后渐入的动画时间
                .build();
        imageLoader.displayImage(imgUrl, AdvertImg, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The countdown starts only after the image is shown, so the delay is counted from
                // when the ad appears, not from the request.
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        changePage();
                    }
                };

                // Runs once; changePage then cancels and clears this timer and task.
                timer.schedule(task,time);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // A failed image skips the wait and goes straight to the main page.
                changePage();
            }
        });
    }

    private TimerTask task;
    private Timer timer;

    @Override
    protected void onDestroy() {
        // Cancels any pending task before teardown, so leaving the screen early does not open the
        // main page later.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Cancels and clears both timer and task, so a later call does not touch a cancelled Timer.
     */
    private void cancelTimer() {
        if(task != null){
            task.cancel();
            task = null;
        }

        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 跳转到主页
     */
    private void changePage() {
        // This runs whether it was reached from the timer or from a load failure.
        cancelTimer();
        // A screen already left (back key) opens nothing, even when its ad or answer came late.
        if (isDestroyed()) return;
        startActivity(new Intent(this, MainTabActivity.class));
        overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
        this.finish();
    }

    /**
     * 注销
     */
    private void logoutRequest(){
        // Logout success and logout error lead to the same local cleanup.
        showLoading();
        SnapSdkMain.getInstance().logout(new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                doAfterLogout();
            }

            @Override
            public void onError(int code, String error) {
                doAfterLogout();
            }
        });
    }


    /**
     * 退出所执行的方法
     */
    private void doAfterLogout(){
        hideLoading();
        //清除本地存储，重新载入最新数据
        SharedPreferences sp = getActivity()
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Sets the "group", "first" and "dept" flags in the private "config" preferences.
        editor.putBoolean("group", true);
        editor.putBoolean("first", true);
        editor.putBoolean("dept", true);
        editor.commit();
        SnapSdkMain.getInstance().doLocalLogoutUser();
        // Deletes all stored groups and contacts. Then the shared database is closed before
        // AppExit.
        mGroupsDao.deleteAll();

        mContactsDao.deleteAll();

        SnapDBManager.getInstance(SnapApplication.getApplication()).close();
        // Exits through the app manager first, then opens the login page.
        NMafAppManager.getAppManager().AppExit(AdvertActivity.this, true);
        ContactUtils.goToLoginPage(getActivity());
    }

}
