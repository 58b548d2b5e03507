/*
 * Parses a feed list reply into FeedListVO objects. parseJson reads code and msg itself. Unless
 * the reply text contains a null result, it passes result.feeds to parseFeedVO and stores the
 * returned list as feedList. parseFeedVO copies each feed's scalar fields and its optional
 * position, image, attachment and scope values into one flat VO.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListReponse extends Response{

	private static final long serialVersionUID = 1L;
	/**
	 * parseFeedVO appends to this list and returns it, so after a successful parse feedList refers
	 * to this same list object.
	 */
	ArrayList<FeedListVO> list = new ArrayList<FeedListVO>();
	/**
	 * Starts out empty, so getFeedList returns an empty list rather than null when result is null
	 * or parsing fails.
	 */
	private ArrayList<FeedListVO> feedList = new ArrayList<FeedListVO>();
	
	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		try {
			setResult(obj.getString("code"));
			setMsg(obj.getString("msg"));
			// JSONObject.toString writes compact text, so an explicit null result appears as
			// "result":null and no feeds are parsed.
			if (obj.toString().indexOf("\"result\":null") != -1) {
				
			} else {
				// setFeedList runs only if every feed parses. If the fifth feed lacks a required
				// key, the first four are added to list but feedList stays as it was.
				setFeedList(parseFeedVO(obj.getJSONObject("result").getJSONArray("feeds")));
			}
		} catch (JSONException e) {
			
		}
	}
	
	private ArrayList<FeedListVO> parseFeedVO(JSONArray jsonArray) throws JSONException {
		// A null or empty array returns the list unchanged.
		if (jsonArray != null && jsonArray.length() > 0) {
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				JSONObject mImgObj;
				FeedListVO mVO = new FeedListVO();
				JSONObject mFeedObj = jsonArray.getJSONObject(i); 
				// position and scope are optional; optJSONObject gives null when either is missing
				// or not a JSON object.
				JSONObject mLocObj = mFeedObj.optJSONObject("position");
				// image must be present. On Android getString gives the text null for a JSON null,
				// and only any other value is read as an object.
				String mImgString = mFeedObj.getString("image");
				mImgObj = null;
				if (!"null".equals(mImgString)) {
					mImgObj = mFeedObj.getJSONObject("image");
				}
				JSONObject mScopeObj  = mFeedObj.optJSONObject("scope"); 
				mFeedObj.optJSONObject("referUsers");
				mVO.setContent(mFeedObj.getString("content"));
				mVO.setFeedId(mFeedObj.getString("feedId"));
				mVO.setUserId(mFeedObj.getString("userId"));
				mVO.setFeedType(mFeedObj.getString("feedType"));
				mVO.setUserName(mFeedObj.getString("userName"));
				mVO.setUserAvatarUrl(mFeedObj.getString("userAvatarUrl"));
				//是否被(当前用户)赞
				mVO.setSupportFlag(mFeedObj.getString("supportFlag"));
				mVO.setSupportAmount(mFeedObj.getString("supportAmount"));
				mVO.setCommendType(mFeedObj.getString("commendType"));
				// Unlike the detail parser, bestAnswer is stored here as its raw text instead of
				// being split into fields.
				mVO.setBestAnswer(mFeedObj.getString("bestAnswer"));
				mVO.setCommentAmount(mFeedObj.getString("commentAmount"));
				//是否被(当前用户)收藏
				mVO.setFavoriteFlag(mFeedObj.getString("favoriteFlag"));
				//资源类型
				mVO.setResourceType(mFeedObj.getString("resourceType"));
				mVO.setResourceId(mFeedObj.getString("resourceId"));
				mVO.setCreateTime(mFeedObj.getString("createTime"));
				if (mLocObj != null) {
					mVO.setLatitude(mLocObj.getString("latitude"));
					mVO.setLongitude(mLocObj.getString("longitude"));
					mVO.setPositionDes(mLocObj.getString("positionDes"));
				}
				// Only the attachment name is taken for the list item.
				if(!mFeedObj.isNull("attachment")) {
					mVO.setAttachment(mFeedObj.getJSONObject("attachment").getString("attachmentName"));
				}
				if (mImgObj != null) {
					mVO.setImageId(mImgObj.getString("imageId"));
					mVO.setImageHeight(mImgObj.getString("imageHeight"));
					mVO.setImageWidth(mImgObj.getString("imageWidth"));
					mVO.setImageUrl(mImgObj.getString("imageUrl"));
					mVO.setMthumbnailUrl(mImgObj.getString("mthumbnailUrl"));
					mVO.setMthumbnailHeight(mImgObj.getString("mthumbnailHeight"));
					mVO.setMthumbnailWidth(mImgObj.getString("mthumbnailWidth"));
				}
				if (mScopeObj != null) {
					mVO.setScopeName(mScopeObj.getString("scopeName"));
					mVO.setScopeId(mScopeObj.getString("scopeId"));
					mVO.setScopeType(mScopeObj.getString("scopeType"));
				}
				list.add(mVO);
			}
		}
		return list;
	}

	public ArrayList<FeedListVO> getFeedList() {
		return feedList;
	}

	public void setFeedList(ArrayList<FeedListVO> feedList) {
		this.feedList = feedList;
	}
}
