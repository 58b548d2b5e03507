/*
 * Shows a web page in a WebView after first fetching an access token for the signed-in user.
 * onCreate sets up the WebView and reads the "type", optional "name" and "url" extras. getToken
 * then sends the user id, the URL-encoded user name, a group id and an MD5 signature to the token
 * URL. When the reply has code 0, the token is appended to the given url and loaded; any other
 * code hides the loading indicator. From must be set before getToken runs, because it selects both
 * the group id and the signing key.
 */
package com.neusoft.snap.pingan.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

public class WebViewActivity extends NmafFragmentActivity{

	private WebView Web;
	
	String URL_TOKEN = PingAnUtils.URL_OUTSIDE_TOKEN;
	
	private String Search;
	
	private WebSettings mWebSettings;
	
	private int From;
	
	String privateKey = "<STD_PRIVATE_KEY>";
	
	String groupId = "group.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_web_view);
		initView();
		// With no "type" extra, From is 0, and 0 or any value outside 1–3 falls through to the
		// last group id and key.
		From = getIntent().getIntExtra("type", 0);
		// only the first types carry a search query
		if(From<3){
			Search = getIntent().getStringExtra("name");			
		}
		final String hUrl = getIntent().getStringExtra("url");
		// Called last because both the signature and the final URL read From and Search.
		getToken(hUrl);
	}
	
	private void initView(){
		
		Web = (WebView)findViewById(R.id.pingan_webview);
		
		mWebSettings = Web.getSettings();
		
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setSupportZoom(true);

		// The check keeps setDisplayZoomControls away from early platform releases that lack it;
		// only API levels above HONEYCOMB reach the call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mWebSettings.setDisplayZoomControls(true);
		}
		mWebSettings.setDomStorageEnabled(true);

		Web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		Web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Pairs with showLoading in the token request's onStart, so the indicator covers
				// both the token call and the page load.
				hideLoading();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	 private String getPrivateKey(int from){
		 // Types 1, 2 and 3 each get their own signing key; every other value, including the
		 // default 0, uses the last one.
		 return from == 1?"<JRCS_PRIVATE_KEY>":(from==2?"<ZYTD_PRIVATE_KEY>":(from==3?"<JRZJ_PRIVATE_KEY>":"<JCH_PRIVATE_KEY>"));
	 }
	 
	 private String getGroupId(int from){
		 // Must map each type the same way as getPrivateKey, since both feed one signature for the
		 // same From.
		 return from == 1?"jrcs":(from==2?"zytd":(from==3?"jrzj":"jch"));
	 }
	
	private String emailSuffix="@company.example";
	
	public String getEmailSuffix() {
		return emailSuffix;
	}
	
	private void getToken(final String hUrl){
		RequestParams params = new RequestParams();
		String userId = UserProfileManager.getInstance()
				.getCurrentUserInfo().getUserId().toString();
		if (NMafStringUtils.isNotEmpty(emailSuffix)) {
			
		}
		String userName = UserProfileManager.getInstance()
				.getCurrentUserInfo().getUserName().toString();
		
		// sign = md5(userId + groupId + privateKey)
		String sign =  string2MD5(userId + getGroupId(From) + getPrivateKey(From));
		
		try {
			// Only the request parameter is encoded; the signature above uses the user id, not the
			// name. If encoding fails, the raw name is sent.
			userName = URLEncoder.encode(userName,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		Log.d("snap_im", "userid=" + userId);
		params.put("userId", userId);
		params.put("userName", userName);
        params.put("groupId", getGroupId(From));
		params.put("sign", sign);
		
		SnapHttpClient.getIntent(URL_TOKEN, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
			public void onSuccess(int statusCode, JSONObject response) {
				Log.e("返回的数据", "code=" + response.optInt("code"));
				try{

					// getInt throws when "code" is missing, which lands in the catch below and
					// hides the loader.
					int result = response.getInt("code");
					if (0 == result) {
						String token = response.getString("token");
						if(From<3){
							String url = hUrl+ "?query="+ URLEncoder.encode(Search, "utf-8") +"&urlToken="+token;
							Log.e("跳转的url", hUrl);
							Web.loadUrl(url);
						}else{
							String url = hUrl+ "?urlToken="+token ;
							Log.e("跳转的url", hUrl);
							Web.loadUrl(url);
						}

					} else {
						hideLoading();
					}
				}
				catch (Exception e) {
					hideLoading();
					Log.e("请求token失败", String.valueOf(e.getMessage()));
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
	            Log.e("请求token失败的返回",String.valueOf(errorResponse));
				super.onFailure(e, errorResponse);
			}
			
		});
	}
	
	private void setWeb(String url){
		
		mWebSettings = Web.getSettings();

		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setSupportZoom(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mWebSettings.setDisplayZoomControls(true);
		}
		mWebSettings.setDomStorageEnabled(true);

		Web.loadUrl(url);
		Web.setWebViewClient(new myWebView());
	}
	
	class myWebView extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Web.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Returns the lowercase 32-character hex MD5 of inStr, or "" if the MD5 algorithm cannot be
	 * obtained.
	 */
	public static String string2MD5(String inStr){
        MessageDigest md5 = null;
        try{
            md5 = MessageDigest.getInstance("MD5");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];
 
        for (int i = 0; i < charArray.length; i++) {
			// Each char is narrowed to its low 8 bits, e.g. 'A' (65) becomes byte 65.
			byteArray[i] = (byte) charArray[i];
		}
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++){
            // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and then "ff".
            int val = ((int) md5Bytes[i]) & 0xff;
            // Padding gives every byte exactly two hex digits, e.g. 10 becomes "0a", not "a".
            if (val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
	
}
