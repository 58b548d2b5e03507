/*
 * Parses a comment list reply into CommentVO objects. parseJson lets Response read the common
 * fields, then walks result.comments in array order and copies six string fields from each
 * comment.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.CommentVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentResponse extends Response {

	private List<CommentVO> mCommentVOs = null;

	public CommentResponse() {
	}

	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		// A fresh list is made on each parse, so getmCommentVOs returns an empty list rather than
		// null once parseJson has run, even on failure.
		mCommentVOs = new ArrayList<CommentVO>();
		try {
			JSONObject result = obj.getJSONObject("result");
			JSONArray mJsonArray = result.getJSONArray("comments");
			int arrayLength = mJsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				CommentVO mCommentVO = new CommentVO();
				JSONObject mObject = (JSONObject) mJsonArray.get(i);
				
				String commentId = mObject.getString("commentId");
				mCommentVO.setCommentId(commentId);
				
				String commentTime = mObject.getString("commentTime");
				mCommentVO.setCommentTime(commentTime);
				
				String content = mObject.getString("content");
				mCommentVO.setContent(content);
				
				String userAvatar = mObject.getString("userAvatar");
				mCommentVO.setUserAvatar(userAvatar);
				
				String userId = mObject.getString("userId");
				mCommentVO.setUserId(userId);
				
				String userName = mObject.getString("userName");
				mCommentVO.setUserName(userName);

				mCommentVOs.add(mCommentVO);
			}
		} catch (Exception e) {
			// Any exception ends the loop, including a missing key or an array entry that fails
			// the JSONObject cast. Comments parsed before it stay in the list.
			e.printStackTrace();
		}
	}

	public List<CommentVO> getmCommentVOs() {
		return mCommentVOs;
	}

	public void setmCommentVOs(List<CommentVO> mCommentVOs) {
		this.mCommentVOs = mCommentVOs;
	}

}
