/*
 * Copies a profile JSON response into a PersonalInfoVO and scores how much of that profile is
 * filled in. jsonToPersonalInfo reads the "result" object field by field and uses
 * jsonArrayToArrayList for the avatar list. getCompletion later reads the values back through
 * PersonalInfoVOToList. JSON errors are printed and swallowed, so callers get partly filled
 * objects and lists rather than exceptions.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.utils.PersonalInfoVOToList;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoResponse implements Serializable{


    /**
     * Each getString throws when its key is missing. Setters that come after the failing key are
     * skipped and keep their old values, while setters that ran before it keep the new ones.
     */
    public static void jsonToPersonalInfo(JSONObject resposejson,PersonalInfoVO vo){
        try {
            JSONObject json=resposejson.getJSONObject("result");
            vo.setAvatars(jsonArrayToArrayList(json.getJSONArray("avatars")));
            vo.setBirthday(json.getString("birthday"));
            vo.setDept(json.getString("dept"));
            vo.setEmail(json.getString("email"));
            vo.setEmailValidated(json.getString("emailValidated"));
            vo.setGender(json.getString("gender"));
            vo.setHobbies(json.getString("hobbies"));
            vo.setHometown(json.getString("hometown"));
            vo.setIntroduce(json.getString("introduce"));
            vo.setMobilephone(json.getString("mobilephone"));
            vo.setPos(json.getString("pos"));
            vo.setSpeciality(json.getString("speciality"));
            vo.setUserId(json.getString("userId"));
            vo.setUserName(json.getString("userName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new list, which is empty for an empty array. If reading an element fails, it
     * returns the strings collected before that element.
     */
    public static List<String> jsonArrayToArrayList(JSONArray jArray){
        List<String> datas = new ArrayList<String>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                String str = jArray.getString(i);
                datas.add(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Counts the non-null, non-empty values among PersonalInfoVOToList.items and divides by a
     * fixed 12. For example, 9 filled values give 9/12 = 0.75. Float operands keep the division
     * from truncating to 0.
     */
    public static float getCompletion(PersonalInfoVO vo){
        float has = 0;//已经填信息的数目
        float all = 12;//所需要的输入信息总数
        for(int i = 0,len = PersonalInfoVOToList.items.length;i < len;i++){
            String str = PersonalInfoVOToList.getValue(PersonalInfoVOToList.items[i],vo);
            if(str != null && !"".equals(str)){
                has++;
            }
        }
        return has/all;
    }
}
