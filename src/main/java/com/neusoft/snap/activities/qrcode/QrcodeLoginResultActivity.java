/*
 * Shows a confirmation screen after a login QR code is scanned and, on confirm, posts the scanned
 * id to the IM server's authorization endpoint. startActivity passes the scanned string and an
 * optional auth type as extras. doOk sends the request on a background thread and reports the
 * outcome through MyHandler on the main thread, which finishes the screen on success or shows a
 * toast on failure. Cancel, the back key and the title bar's left button all go through doCancel.
 * When SharePreUtil does not report the main screen as loaded, both success and cancel open
 * MainTabActivity before finishing.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.teleconfrence.util.NetworkConnectivityUtils;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QrcodeLoginResultActivity extends NmafFragmentActivity implements View.OnClickListener{

	View btnOk;
	View btnCancel;
	Handler mHandler;
	SnapTitleBar titleBar;
	private static final String QR_CODE_STR_KEY = "qrCodeStr";
	private static final String AUTH_TYPE="authType";
	private String qrCodeStr;
	private String mAuthType;

	/**
	 * Reads the extra on first use and caches it, so later calls return the same string.
	 */
	String getQrCodeStr(){
		if(qrCodeStr==null){
			qrCodeStr = getIntent().getStringExtra(QR_CODE_STR_KEY);
		}
		return qrCodeStr;
	}

	public static void startActivity(Context ctx, String qrCodeStr, String authType){
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is added below so that ctx may be a non-activity context.
		intent.setClass(SnapApplication.getApplication(), QrcodeLoginResultActivity.class);
		intent.putExtra(QR_CODE_STR_KEY, qrCodeStr);
		intent.putExtra(AUTH_TYPE, authType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_login_result);
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancel();
			}
		});
		btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		mHandler = new MyHandler(this);
		Intent intent = getIntent();
		// Whether the extra is present, not its value, picks the title; without it mAuthType stays
		// null.
		if(intent.hasExtra(AUTH_TYPE)) {
			mAuthType = intent.getStringExtra(AUTH_TYPE);
			titleBar.setTitle("登录确认");
		} else {
			titleBar.setTitle(getString(R.string.title_qrcode_result_login_title));
		}
		SharePreUtil sp = SharePreUtil.getInstance();
 		// Clears the stored web-login value each time this screen is created.
 		sp.setWebLoginValue("");
	}

	private void doCancel(){
		setResult(RESULT_CANCELED);
		if(!SharePreUtil.getInstance().getIsMainLoad()){
			Intent intent = new Intent(this,MainTabActivity.class);
			startActivity(intent);
		}
		finish();
	}
	private void doOk(){
		showLoading();
		// Disabled while the request runs so a second tap cannot post twice; both handler branches
		// re-enable it.
		btnOk.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = getQrCodeStr();
				// A string with a comma uses its second comma-separated field as uid, for example
				// "a,b,c" gives "b".
				if(uid.contains(",")){
					String [] vals = uid.split(",");
					uid = vals[1];
				}
				try {
					RequestParams postParam = new RequestParams();
					postParam.put("uid", uid);
					// Any non-empty auth type sends the fixed value "pc", not the value that was
					// passed in.
					if (!TextUtils.isEmpty(mAuthType)) {
						postParam.put(AUTH_TYPE, "pc");
					}
					String rtn = SnapHttpClient.getClient().postSync(UrlConstant
							.getImUrl()
							+ "webim/2d/writeauthrt", postParam);
					JSONObject jsonObj = new JSONObject(rtn);
					// A missing or non-integer code defaults to -1 and counts as failure, and any
					// exception during the request or parsing also ends in MSG_CODE_FAIL.
					int code = MyJsonUtils.getInt(jsonObj, "code", -1);
					if(code == 0){
						// success
						mHandler.sendEmptyMessage(MSG_CODE_SUCCESS);
					} else {
						// fail
						String errMsgStr = MyJsonUtils.getString(jsonObj, "msg");
						if(NMafStringUtils.isNotEmpty(errMsgStr)){
							// The server message travels as msg.obj; the empty-message case below
							// leaves obj null.
							Message msg = mHandler.obtainMessage(MSG_CODE_FAIL, errMsgStr);
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(MSG_CODE_FAIL);
						}
					}
				} catch (Exception ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessage(MSG_CODE_FAIL);
				}

			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		doCancel();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(R.id.btnOk == id){
			// ok
			doOk();
		} else if(R.id.btnCancel == id) {
			// cancel
			doCancel();
		}
	}

	public static final int MSG_CODE_SUCCESS=1;
	public static final int MSG_CODE_FAIL=2;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views. The
	 * activity is held weakly, and a message that arrives after the activity has been collected is
	 * dropped.
	 */
	class MyHandler extends Handler {

		WeakReference<QrcodeLoginResultActivity> activityRef;

		MyHandler(QrcodeLoginResultActivity activity){
			activityRef = new WeakReference<QrcodeLoginResultActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final QrcodeLoginResultActivity activity = activityRef.get();
			if(activity!=null){
				switch (msg.what){
					case MSG_CODE_SUCCESS:
						hideLoading();
						btnOk.setEnabled(true);
						setResult(RESULT_OK);
						SnapToast.showToast(activity, R.string.qrcode_login_success);
						if(!SharePreUtil.getInstance().getIsMainLoad()){
							Intent intent = new Intent(QrcodeLoginResultActivity.this,MainTabActivity.class);
							startActivity(intent);
						}
						finish();
						break;
					case MSG_CODE_FAIL:
						hideLoading();
						btnOk.setEnabled(true);
						String errMsg = (String)msg.obj;
						// The network-error text replaces the message only when the server sent
						// none and the device has no connection.
						if(NMafStringUtils.isEmpty(errMsg) && !NetworkConnectivityUtils.isConnectedToNetwork(SnapApplication.context)){
							errMsg = activity.getString(R.string.network_error);
						}
						SnapToast.showToast(activity, errMsg);
						break;
				}
			}
		}
	}
}
