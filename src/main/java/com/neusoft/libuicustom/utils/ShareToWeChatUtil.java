/*
 * Lazily created singleton around the WeChat SDK API object, created and registered with the app
 * id read from manifest meta-data. shareToWeChat checks that WeChat is installed and new enough,
 * showing a toast and stopping otherwise, then builds a webpage message from a ShareObj and sends
 * it.
 */
package com.neusoft.libuicustom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.neusoft.libuicustom.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信的工具类
 *
 */
public class ShareToWeChatUtil {

    private static ShareToWeChatUtil instance;

    private IWXAPI mWxApi;

    private ShareToWeChatUtil(Context mCtx){

        mWxApi = WXAPIFactory.createWXAPI(mCtx,SnapUIUtils.getMetaValueFromManifest(mCtx,"WECHAT_SHARE"),true);

        mWxApi.registerApp(SnapUIUtils.getMetaValueFromManifest(mCtx,"WECHAT_SHARE"));
    }

    //懒汉式单例
    public static ShareToWeChatUtil getInstance(Context mCtx) {
        if(instance == null){
            instance = new ShareToWeChatUtil(mCtx);
        }
        return instance;
    }

    public void shareToWeChat(Context mCtx,boolean isFriend, ShareObj weChatObj) {
        if(weChatObj !=null ) {
            //检查是否安装微信
            if(mWxApi != null && !mWxApi.isWXAppInstalled()){
                Toast.makeText(mCtx,"没有安装微信",Toast.LENGTH_SHORT).show();
                return;
            }
            //检查微信版本是否过低
            if(mWxApi != null && mWxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT){
                Toast.makeText(mCtx,"微信版本过低",Toast.LENGTH_SHORT).show();
                return;
            }

            //初始化一个WXWebpageObject
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = weChatObj.webpageUrl;
            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = weChatObj.title;
            msg.description = weChatObj.description;
            // The thumbnail is the app launcher icon, decoded again on each call.
            Bitmap thumb = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.ic_launcher);
            msg.setThumbImage(thumb);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds tags the request so a response can be matched to
            // it.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // isFriend true sends to a chat session, false posts to the timeline.
            req.scene = isFriend?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
            mWxApi.sendReq(req);

        }

    }
}
