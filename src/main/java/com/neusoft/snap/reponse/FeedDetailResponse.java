/*
 * Parses a single feed detail reply into one FeedDetailVO. parseJson lets Response read the common
 * fields, then reads result.feeds and copies its values into flat setters. The attachment, best
 * answer, position, image and scope values are nested objects that are skipped when absent or JSON
 * null. The remaining scalar fields are read with getString and must be present.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.vo.FeedDetailVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName: FeedDetailResponse.java 
 * <p/>
 * Feed详情数据解析
 */
public class FeedDetailResponse extends Response{

	private static final long serialVersionUID = 1L;
	private FeedDetailVO mFeedDetailVO;
	
	public FeedDetailResponse(){
		
	}

	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		
		// The VO is created before parsing, so after parseJson getmFeedDetailVO returns a partly
		// filled object rather than null when the reply is malformed.
		mFeedDetailVO = new FeedDetailVO();
		
		try {
			JSONObject obj1 = obj.getJSONObject("result");
			JSONObject obj2 = obj1.getJSONObject("feeds");
			
			/*1.附件*/
			if(!obj2.isNull("attachment")){
				// isNull is true both for a missing key and for an explicit null, so a nested
				// object is read only when its key holds a value. Once it is read, each of its own
				// keys is required.
				JSONObject attachment = obj2.getJSONObject("attachment");
				String attachmentId = attachment.getString("attachmentId");
				mFeedDetailVO.setAttachmentId(attachmentId);
				
				String attachmentName = attachment.getString("attachmentName");
				mFeedDetailVO.setAttachmentName(attachmentName);
				
				String attachmentLogoUrl = attachment.getString("attachmentLogoUrl");
				mFeedDetailVO.setAttachmentLogoUrl(attachmentLogoUrl);
			}
			
			/*2.最佳答案*/
			if(!obj2.isNull("bestAnswer")){
				JSONObject bestAnswer = obj2.getJSONObject("bestAnswer");
				// The best answer's fields go into setters with a best prefix so they stay apart
				// from the feed's own content, userName and userId.
				String bestAnswerId = bestAnswer.getString("bestAnswerId");
				mFeedDetailVO.setBestAnswerId(bestAnswerId);
				
				String bestContent = bestAnswer.getString("content");
				mFeedDetailVO.setBestContent(bestContent);
				
				String bestUserName = bestAnswer.getString("userName");
				mFeedDetailVO.setBestUserName(bestUserName);
				
				String bestAnswerTime = bestAnswer.getString("answerTime");
				mFeedDetailVO.setBestAnswerTime(bestAnswerTime);
				
				String bestUserId = bestAnswer.getString("userId");
				mFeedDetailVO.setBestUserId(bestUserId);
			}
			
			/*3.Commend*/
			String commendType = obj2.getString("commendType");
			// Fields are read in a fixed order, and a missing key throws and skips everything
			// after it. For example, a reply without commendType still has its attachment and best
			// answer filled but no content, ids or counts.
			mFeedDetailVO.setCommendType(commendType);
			
			/*4.评论数*/
			String commentAmount = obj2.getString("commentAmount");
			// Counts and flags are kept as text. On Android getString turns a JSON number into its
			// string form, so a count of 3 becomes "3", and an explicit null comes back as the
			// text null.
			mFeedDetailVO.setCommentAmount(commentAmount);
			
			/*5.Feed内容*/
			String content = obj2.getString("content");
			mFeedDetailVO.setContent(content);
			
			/*6.创建时间*/
			String createTime = obj2.getString("createTime");
			mFeedDetailVO.setCreateTime(createTime);
			
			/*7.是否被收藏*/
			String favoriteFlag = obj2.getString("favoriteFlag");
			mFeedDetailVO.setFavoriteFlag(favoriteFlag);
			
			/*8.Feed的Id*/
			String feedId = obj2.getString("feedId");
			mFeedDetailVO.setFeedId(feedId);
			
			/*9.Feed的类型*/
			String feedType = obj2.getString("feedType");
			mFeedDetailVO.setFeedType(feedType);
			
			/*10.Feed的位置信息*/
			if(!obj2.isNull("position")){
				JSONObject position = obj2.getJSONObject("position");
				String latitude = position.getString("latitude");
				mFeedDetailVO.setLatitude(latitude);
				
				String longitude = position.getString("longitude");
				mFeedDetailVO.setLongitude(longitude);
				
				String positionDes = position.getString("positionDes");
				mFeedDetailVO.setPositionDes(positionDes);
			}
			
			/*11.Feed的图片*/
			if(!obj2.isNull("image")){
				JSONObject image = obj2.getJSONObject("image");
				String imageHeight = image.getString("imageHeight");
				mFeedDetailVO.setImageHeight(imageHeight);
				
				String imageId = image.getString("imageId");
				mFeedDetailVO.setImageId(imageId);
				
				String imageUrl = image.getString("imageUrl");
				mFeedDetailVO.setImageUrl(imageUrl);
				
				String imageWidth = image.getString("imageWidth");
				mFeedDetailVO.setImageWidth(imageWidth);
				
				String mthumbnailHeight = image.getString("mthumbnailHeight");
				mFeedDetailVO.setMthumbnailHeight(mthumbnailHeight);
				
				String mthumbnailWidth = image.getString("mthumbnailWidth");
				mFeedDetailVO.setMthumbnailWidth(mthumbnailWidth);
				
				String mthumbnailUrl = image.getString("mthumbnailUrl");
				mFeedDetailVO.setMthumbnailUrl(mthumbnailUrl);
			}
			
			/*12.产生Feed的资源Id*/
			String resourceId = obj2.getString("resourceId");
			mFeedDetailVO.setResourceId(resourceId);
			
			
			/*13.产生Feed的资源类型*/
			String resourceType = obj2.getString("resourceType");
			mFeedDetailVO.setResourceType(resourceType);
			
			/*14.Feed发送至范围*/
			if(!obj2.isNull("scope")){
				JSONObject scope = obj2.getJSONObject("scope");
				String scopeId = scope.getString("scopeId");
				mFeedDetailVO.setScopeId(scopeId);
				
				String scopeName = scope.getString("scopeName");
				mFeedDetailVO.setScopeName(scopeName);
				
				String scopeType = scope.getString("scopeType");
				mFeedDetailVO.setScopeType(scopeType);
			}
			
			/*15.点赞数*/
			String supportAmount = obj2.getString("supportAmount");
			mFeedDetailVO.setSupportAmount(supportAmount);
			
			/*16.是否被当前用户点赞*/
			String supportFlag = obj2.getString("supportFlag");
			mFeedDetailVO.setSupportFlag(supportFlag);
			
			/*17.发送者头像Url*/
			String userAvatarUrl = obj2.getString("userAvatarUrl");
			mFeedDetailVO.setUserAvatarUrl(userAvatarUrl);
			
			/*18.userName*/
			String userName = obj2.getString("userName");
			mFeedDetailVO.setUserName(userName);
			
			/*19.UserId*/
			String userId = obj2.getString("userId");
			mFeedDetailVO.setUserId(userId);
			
		} catch (JSONException e) {
			// Only JSONException is caught. Because result and feeds are read first, a reply
			// missing either leaves every field of the VO unset.
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns null if parseJson has not run yet.
	 */
	public FeedDetailVO getmFeedDetailVO() {
		return mFeedDetailVO;
	}
	
}
