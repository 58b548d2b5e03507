/*
 * Parses a colleague list reply into ContactsInfoVO objects. For each entry it copies the profile
 * fields, derives an index letter from the pinyin of the name and builds an avatar URL from the
 * user id. It also rebuilds the static Data store by calling Data.clean before the loop and
 * Data.addItem for each colleague in turn.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.Response;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.textclick.Data;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<ContactsInfoVO> mContactsInfos = null;

	public ContactsResponse() {
	}

	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		mContactsInfos = new ArrayList<ContactsInfoVO>();
		try {
			JSONObject result = obj.getJSONObject("result");
			JSONArray mJsonArray = result.getJSONArray("colleagues");
			int arrayLength = mJsonArray.length();
			// Data is cleared only after result.colleagues has been read, so a reply without that
			// array leaves the previous Data entries in place.
			Data.clean();
			for (int i = 0; i < arrayLength; i++) {
					ContactsInfoVO mContactsInfoVO = new ContactsInfoVO();
					JSONObject mObject = (JSONObject) mJsonArray.get(i);
					
					String userId = MyJsonUtils.getString(mObject,"userId");
					mContactsInfoVO.setUserId(userId);
					
					String userName = MyJsonUtils.getString(mObject,"userName");
					Data.addItem(userId, userName);
					mContactsInfoVO.setUserName(userName);
					String sort = "";
					if(NMafStringUtils.isNotEmpty(userName)){
						// Takes the upper-cased first character of the pinyin text. If that text
						// starts with zhang, sort is Z. An empty name leaves sort as an empty
						// string.
						sort = ChineseToPinyin.getPingYin(userName).substring(0, 1).toUpperCase();
					}
					
					// 正则表达式，判断首字母是否是英文字母
					if (sort.matches("[A-Z]")) {
						mContactsInfoVO.setSortLetters(sort.toUpperCase());
					} else {
						mContactsInfoVO.setSortLetters("#");
					}
					
					String relation = MyJsonUtils.getString(mObject,"relation");
					mContactsInfoVO.setRelation(relation);
					
					String pos = MyJsonUtils.getString(mObject,"pos");
					mContactsInfoVO.setPos(pos);
					
					String mobilephone = MyJsonUtils.getString(mObject,"mobilephone");
					mContactsInfoVO.setMobilephone(mobilephone);
					
					String gender = MyJsonUtils.getString(mObject,"gender");
					mContactsInfoVO.setGender(gender);
					
					String email = MyJsonUtils.getString(mObject,"email");
					mContactsInfoVO.setEmail(email);
					
					String deptInfos = MyJsonUtils.getString(mObject,"deptInfos");
					mContactsInfoVO.setDeptInfos(deptInfos);
					
					
					// The avatar URL is built from the user id rather than read from the reply.
					String avatarUrl = UrlConstant.getUserAvatarUrlMiddle(userId);
					
					mContactsInfoVO.setAvatarUrl(avatarUrl);
					
					mContactsInfos.add(mContactsInfoVO);
				
			}
		} catch (Exception e) {
			// An exception ends parsing, and colleagues added so far stay in both the list and
			// Data.
			e.printStackTrace();
		}
	}

	public List<ContactsInfoVO> getContactsInfoVOs() {
		return mContactsInfos;
	}

}
