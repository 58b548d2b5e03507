/*
 * Posts an add-friend request to the server and turns the JSON reply into a callback. The friend
 * id and the message go out as the form fields friendId and msg. A reply whose code field equals
 * "0" counts as success. Any other reply passes the server's own msg text to addFriendFailed. A
 * transport failure passes a localized fallback text instead.
 */
package com.neusoft.snap.contact;

import android.text.TextUtils;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import org.json.JSONObject;

public class ContactModelImpl implements ContactModel {

	@Override
	public void sendAddFriendRequest(String userId, String addFriendMsg, final AddFriendCallBack callBack) {
		// Resolved before the request so the transport-failure branch has a message even though
		// the server sent none.
		final String failedMsg = ResourcesUtil.getString(R.string.send_friend_failed);

		RequestParams param = new RequestParams();
		param.put("friendId", userId);
		param.put("msg", addFriendMsg);

		SnapHttpClient.postDirect(UrlConstant.addFriendUrl(), param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				String code = MyJsonUtils.getString(response, "code");
				String message = MyJsonUtils.getString(response, "msg");
				// Any code other than exactly "0" is a failure; the callback is optional, which is
				// why each branch checks for null.
				if(TextUtils.equals("0", code)){
					if (callBack != null) {
						callBack.addFriendSuccess();
					}
				}else {
					if (callBack != null) {
						callBack.addFriendFailed(message);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (callBack != null) {
					callBack.addFriendFailed(failedMsg);
				}
			}
		});
	}
}
