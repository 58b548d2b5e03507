/*
 * Loads one featured product's details by the id passed in the intent and fills the introduction,
 * contact and phone fields from the response. The network callback is what wires the clickable
 * parts: tapping the contact opens a chat with that user, tapping the phone opens the dialer, and
 * the more area opens a web page. Each of these gets its listener only after a successful response
 * supplies the values. Contact and phone listeners are set only when those values are non-empty;
 * otherwise the field shows a placeholder.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特色产品的各个页面
 * 
 */
public class ProductActivity extends NmafFragmentActivity {
	private TextView head_txt;
	// 客户经理
	private LinearLayout PersonLin;
	// 客户经理的头像
	private ImageView PersonImg;

	private TextView Introduce;

	private TextView Person;

	private TextView Phone;

	private LinearLayout More;

	private String ProductUrl = PingAnUtils.Url_PingAn + "mobile/featureproduct/getProductDetail";

	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_product);
		initView();
		// setImg rebuilds these options before loading the avatar, so they are replaced whenever a
		// contact is present.
		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		head_txt = (TextView) findViewById(R.id.pingan_head_tittle);
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Introduce = (TextView) findViewById(R.id.pingan_act_product_introduce);
		Person = (TextView) findViewById(R.id.pingan_act_product_person);
		PersonImg = (ImageView) findViewById(R.id.pingan_act_product_person_img);
		PersonLin = (LinearLayout) findViewById(R.id.pingan_act_product_person_lin);
		Phone = (TextView) findViewById(R.id.pingan_act_product_phone);
		More = (LinearLayout) findViewById(R.id.pingan_act_product_more);

		// The title and request id both come from intent extras; the title is read again from the
		// header when the more area is tapped.
		String name = getIntent().getStringExtra("name");
		head_txt.setText(name);
		String id = getIntent().getStringExtra("id");
		requestData(id);

	}

	private void requestData(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		Log.e("url", ProductUrl + "  id:" + id);
		SnapHttpClient.postDirect(ProductUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, org.json.JSONObject resp) {
				super.onSuccess(statusCode, resp);
				Log.e("产品详情介绍返回", resp.toString());
				try {
					// Any missing key makes getString throw, which is caught below; fields set
					// before the failing key keep their new text.
					JSONObject obj = new JSONObject(resp.toString());
					String status = obj.getString("code");
					if (PingAnUtils.isNetSuccess(status)) {
						JSONObject data = obj.getJSONObject("data");
						String name = data.getString("contactName");
						String phone = data.getString("telephone");
						Introduce.setText(data.getString("introduce"));
						// An empty contact name leaves the contact row without a click listener,
						// so no chat can be started.
						if (name.length() > 0) {
							String userId = data.getString("contactId");
							Person.setText(name);
							// The avatar address is derived from the contact id and is passed on
							// to the chat screen as well.
							String photoUrl = UrlConstant.getUserAvatarUrlMiddle(userId);
							setImg(photoUrl);
							setChat(userId, name, photoUrl);
						} else {
							Person.setText("暂无");
						}
						if (phone.length() > 0) {
							Phone.setText(phone);
							setPhone();
						} else {
							Phone.setText("暂无");
						}
						// Every successful response sets the more link, even when contact or phone
						// is empty.
						setNet(data.getString("url"));
					} else {
						Toast.makeText(getApplicationContext(), "获取项目数据出错,后台正在努力中", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e("json解析错误", "json解析错误");
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				super.onFailure(e, s);
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * The values are captured at response time; a later response would replace the listener with
	 * its own values.
	 */
	private void setChat(final String user_id, final String user_name, final String targetUserAvatarUrl) {
		PersonLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("特色产品页面点击聊天", "头像地址:" + targetUserAvatarUrl + "  名称:" + user_name + "  userid:" + user_id);
				Intent intent = new Intent();
				intent.putExtra("userId", user_id);
				intent.putExtra("name", user_name);
				intent.putExtra("avatarUrl", targetUserAvatarUrl);
				intent.setClass(ProductActivity.this, ChatActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setNet(final String url) {
		More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url", url);
				// type 1 and the trimmed header title are passed along with the address to the web
				// view screen.
				intent.putExtra("type", 1);
				intent.putExtra("name", head_txt.getText().toString().trim());
				intent.setClass(ProductActivity.this, WebViewActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setPhone() {
		Phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the number at click time from the field's text; ACTION_DIAL opens the
				// dialer with the number filled in and does not place the call.
				Uri uri = Uri.parse("tel:" + Phone.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}

	public void setImg(String imgUrl) {
		// Uses a transparent stub while loading or for an empty address, and the default person
		// icon on failure.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.tranparent).showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.displayImage(imgUrl, PersonImg, options, new SimpleImageLoadingListener() {
		});
	}
}
