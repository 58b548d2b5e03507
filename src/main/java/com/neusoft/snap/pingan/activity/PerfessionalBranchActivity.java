/*
 * Shows one branch's details, fetched by the id passed in the brankId extra, with its name from
 * brhName as the title. onCreate builds the view, which posts the id to the branch endpoint. A
 * successful response fills the introduction, phone and address text and loads the branch image,
 * and only then attaches the click handlers for dialing the phone and opening the map at the
 * returned coordinates. Until the response arrives, or if it fails, the fields stay empty and
 * those handlers are not set; a connection failure shows a network error toast.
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
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 机构详细信息,传进可取值是机构编号。
 * </p>
 * 
 */
public class PerfessionalBranchActivity extends NmafFragmentActivity {
	private String Url = PingAnUtils.Url_PingAn + "mobile/branch/pro_bank_info/getSingleBranch";
	private TextView Introduce, Address, Phone, head_txt;
	private LinearLayout More;
	private ImageView branch_img;
	/**
	 * Set from the response's longitude and latitude and passed on to MapActivity by the map click
	 * handler.
	 */
	Double jingdu; // 经度
	Double weidu; // 纬度

	DisplayImageOptions options;
	ImageLoader imageLoader;
	
	/**
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_branch);
		initView();
	}

	/**
	 * 
	 * @描述：初始化
	 * 
	 */
	private void initView() {
		// The header's right action is hidden, and the left one behaves as back.
		findViewById(R.id.pingan_head_right_lin).setVisibility(View.INVISIBLE);
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
		Introduce = (TextView) findViewById(R.id.pingan_activity_branch_introduce);
		Address = (TextView) findViewById(R.id.pingan_activity_branch_address);
		Phone = (TextView) findViewById(R.id.pingan_activity_branch_phone);
		branch_img = (ImageView) findViewById(R.id.pingan_activity_branch_img);
		More = (LinearLayout) findViewById(R.id.pingan_activity_branch_more);
		String brankId = getIntent().getStringExtra("brankId");
		Log.e("brankId", brankId);
		String BrankNanme = getIntent().getStringExtra("brhName");
		head_txt = (TextView) findViewById(R.id.pingan_head_tittle);
		head_txt.setText(BrankNanme);
		RequestData(brankId);
	}

	/**
	 * @param BrankId
	 * @描述：向服务器发送请求，获取支行的详细信息
	 */
	private void RequestData(String BrankId) {
		RequestParams params = new RequestParams();
		params.put("id", BrankId);

		SnapHttpClient.postDirect(Url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Log.e("单个支行返回", response.toString());
				JSONObject obj;
				try {
					obj = new JSONObject(response.toString());
					// Non-success codes are ignored without a message. Each getString or getDouble
					// throws JSONException on a missing key, which stops the fill part way: text
					// already set stays, and the image and click handlers after it are not set.
					String status = obj.getString("code");
					if (PingAnUtils.isNetSuccess(status)) {
						JSONObject data = obj.getJSONObject("data");
						Introduce.setText(data.getString("introduce"));
						Phone.setText(data.getString("phone"));
						// The address is read from the key adress as it stands.
						Address.setText(data.getString("adress"));
						String PhotoUrl = data.getString("brhImgPath");// 图片
						String netUrl = data.getString("brhUrl");// 链接
						jingdu = data.getDouble("longitude");
						weidu = data.getDouble("latitude");
						setPhoto(PhotoUrl);
						setMore(netUrl);
						setPhone();
						setShowMap(jingdu, weidu);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			public void onFailure(Throwable error, String content) {
				// 服务器连接失败处理办法
				super.onFailure(error, content);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			};
		});
	}

	/**
	 * @param jingdu
	 * @描述：查看支行地图
	 */
	private void setShowMap(final Double jingdu, final Double weidu) {
		// The address sent to MapActivity is read from the view at click time, not from the
		// response.
		findViewById(R.id.pingan_activity_branch_map).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("jingdu", jingdu);
						intent.putExtra("weidu", weidu);
						intent.putExtra("address", Address.getText().toString().trim());
						intent.setClass(PerfessionalBranchActivity.this, MapActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * @描述：拨打电话
	 */
	private void setPhone() {
		Phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call, using the number shown at click time.
				Uri uri = Uri.parse("tel:"
						+ Phone.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}

	/**
	 * @param imgUrl
	 * @描述：获取图片
	 */
	private void setPhoto(String imgUrl) {
		// The image view becomes visible only once a successful response arrives.
		branch_img.setVisibility(View.VISIBLE);
		imageLoader = ImageLoader.getInstance();
		// Falls back to the local branch drawable when the URL is empty or loading fails; clears
		// the view before loading, caches on disk and fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pingan_branch_intr) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pingan_branch_intr) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)) // 淡入显示
				.build(); // 创建配置过的

		imageLoader.displayImage(imgUrl, branch_img, options,
				new SimpleImageLoadingListener() {
				});
	}

	/**
	 * @param url
	 * @描述：查看更多，点击暂无操作
	 */
	private void setMore(final String url) {
		More.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

}
