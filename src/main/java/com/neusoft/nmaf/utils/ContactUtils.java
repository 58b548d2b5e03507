/*
 * Static helpers behind the contact, friend and group screens. They call IM server endpoints, turn
 * JSON into ContactsInfoVO records, compute first-letter sort keys and section headers, and build
 * Intents that open chat, profile, picker, dialer and browser screens. Server calls report back in
 * one of two ways: through a SnapCallBack routed via UIEventManager, or by broadcasting a UIEvent
 * that screens listen for. Chat launchers write ImHelper.CURRENT_CHAT_USERID and CURRENT_CHAT_TYPE
 * before starting the chat activity. Member pickers register a SelectMembersListener before
 * SelectMembersActivity starts, and that listener receives the selection together with the
 * activities it can close.
 */
package com.neusoft.nmaf.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.NMafAppManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.contact.MobileContactsActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.friends.FriendRequestListActivity;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.RenameGroupActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersListener;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.im.TalkGroupDetailInfoActivity;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.contact.ContactModel;
import com.neusoft.snap.contact.ContactModelImpl;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactsDao;
import com.neusoft.snap.db.dao.GroupsDao;
import com.neusoft.snap.fragments.InformationFragment;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.PermissionUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人的工具类
 */
public class ContactUtils {
    /**
     * Marks pending friend requests as read with a GET to friend/setreadstate under the IM base
     * URL. The callback gets success with null data only when the response code is 0. A non-zero
     * code, a parse exception or a request failure is only printed, and callback is never told of
     * it, so callers must not wait for an error call from this method.
     */
    public static   void setReadFriendRequest(Context context, final SnapCallBack callback){
        String url=UrlConstant.getImUrl()+"friend/setreadstate";
        SnapHttpClient.getDirect(url,null,new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // The fallback value passed here, 0, is the same value tested as the success
                    // code just below.
                    int code = MyJsonUtils.getInt(response, "code", 0);
                    String msg = MyJsonUtils.getString(response, "msg");


                    if (code == 0) {

                            UIEventManager.getInstance().sendSuccessCallBack(callback, null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();

            }

        });
    }
    /**
     * Returns true only for a non-null contact whose friendSwitch equals 1. A null contact or any
     * other switch value yields false, so a null argument is not an error.
     */
    public static boolean needFriendVerify(ContactsInfoVO contactsInfoVO){
        boolean flag=false;
        if(contactsInfoVO!=null){
            if(contactsInfoVO.getFriendSwitch()==1){
                flag=true;
            }else{
                flag=false;
            }
        }
        return flag;
    }

    /**
     * 发送添加好友请求
     * @param userId
     * @param addFriendMsg
     * @param callBack
     */
    public static void addFriend(String userId,String addFriendMsg,final ContactModel.AddFriendCallBack callBack){
        // Connectivity is checked first, so an offline attempt fails at once with the localized
        // network_error string and no request is sent. callBack may be null, in which case the
        // outcome is dropped.
        if(!CheckNetUtil.isNetworkAvailable()){
            if(callBack!=null){
                callBack.addFriendFailed(SnapApplication.getApplication().getString(R.string.network_error));
            }
        }else{
            // A fresh ContactModelImpl is created for each call. Its result is forwarded unchanged
            // to callBack, and each forward is guarded against a null callBack.
            ContactModel contactModel=new ContactModelImpl();
            contactModel.sendAddFriendRequest(userId, addFriendMsg, new ContactModel.AddFriendCallBack() {
                @Override
                public void addFriendSuccess() {
                    if(callBack!=null){
                        callBack.addFriendSuccess();
                    }
                }

                @Override
                public void addFriendFailed(String errMsg) {
                    if(callBack!=null){
                        callBack.addFriendFailed(errMsg);
                    }
                }
            });
        }
    }

    /**
     * 显示群申请与新好友的未读总数
     * @param unReadType 1：新好友，2：群申请
     * @param addCount
     * @param tv
     */
    public static void displayAllUnRead(int unReadType,int addCount,TextView tv){
        // When tv is null nothing happens at all; even the stored counters are left unchanged.
        if(tv!=null){
            // Both counters are read from SharePreUtil, so the badge shows the persisted total of
            // group applications plus friend requests, not only the count passed in.
            SharePreUtil sharePreUtil=SharePreUtil.getInstance();
            int groupUnReadCount=sharePreUtil.getUnReadGroupApplyCount();
            int newFriendUnReadCount=sharePreUtil.getUnReandFriendCount();
            // unReadType picks which counter addCount replaces, and the new value is saved as well
            // as shown. Example: with a stored group count of 3 and friend count of 2, a call with
            // type 1 and addCount 5 sets the friend counter to 5 and the badge shows 8. Any type
            // other than 1 or 2 leaves both stored values alone and redisplays their sum.
            if(unReadType==2){
                groupUnReadCount=addCount;
                sharePreUtil.setUnReadGroupApplyCount(addCount);
            }else if(unReadType==1){
                newFriendUnReadCount=addCount;
                sharePreUtil.setUnReadFriendCount(addCount);
            }
            displayUnRead(groupUnReadCount+newFriendUnReadCount,tv);
        }
    }

    /**
     * 显示未读数
     * @param count
     * @param tv
     */
    public static void displayUnRead(final int count,final TextView tv){
        // The update is posted to the view's message queue, so the body runs on the UI thread even
        // when this is called from a network callback. tv must be non-null.
        tv.post(new Runnable() {
            @Override
            public void run() {
                // Four bands pick the badge style. Zero or below clears the text and hides the
                // view with INVISIBLE, which keeps its layout space. 1 to 9 use the round red
                // background, 10 to 99 the wider unread background, and 100 or more show the fixed
                // text 99+ on its own background. Example: a count of 150 shows 99+.
                if(count<=0){
                    tv.setText("");
                    tv.setVisibility(View.INVISIBLE);
                }else if(count>0&&count<=9){
                    tv.setBackgroundResource(R.drawable.red_circle);
                    tv.setText(""+count);
                    tv.setVisibility(View.VISIBLE);
                }else if(count>9&&count<=99){
                    tv.setBackgroundResource(R.drawable.im_unread_bg);
                    tv.setText(""+count);
                    tv.setVisibility(View.VISIBLE);
                }else{
                    tv.setBackgroundResource(R.drawable.im_unread_99_bg);
                    tv.setText("99+");
                    tv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取名字拼音的首字母，非英文字母返回#
     * @param userName
     * @return
     */
    public static String getSortLetter(String userName){
        // Example: if the pinyin form of a name starts with b, the result is B; if it starts with
        // a digit or a symbol, the result is #. A null or empty name also gives #, because the
        // empty sort string fails the [A-Z] test.
        String sort="";
        if(NMafStringUtils.isNotEmpty(userName)){
            // Only the first character of the pinyin form is kept and upper-cased, so Chinese
            // names are grouped by the first letter of their romanization.
            sort=ChineseToPinyin.getPingYin(userName).substring(0, 1).toUpperCase();
        }
        if(sort.matches("[A-Z]")){
            sort=sort.toUpperCase();
        }else{
            sort="#";
        }
        return sort;
    }

    /**
     * 获取好友列表并存入数据库
     */
    public static void filledFriendsData(){
        // Downloads the current user's friend list and replaces every friend row in the local
        // database with it. The request carries the user id from UserProfileManager. Nothing is
        // reported back to callers, whether the call succeeds or fails.
        RequestParams params=new RequestParams();
        String userId=UserProfileManager.getInstance().getCurrentUserId();
        params.put("userId",userId);
        SnapHttpClient.getDirect(UrlConstant.getFriendListUrl(),params,new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // The code is read as a string and compared with "0". If code is absent,
                    // getString throws JSONException; the catch below swallows it and the database
                    // is left untouched.
                    if(TextUtils.equals("0",response.getString("code"))){
                        // Declared final because the background thread below reads the list after
                        // this callback has returned.
                        final List<ContactsInfoVO> friendList=new ArrayList<>();
                        JSONArray friendArray=MyJsonUtils.getJSONArray(response,"friends");
                        // When the friends array is absent the database is not cleared, so such a
                        // response keeps the previously stored friends.
                        if(friendArray!=null){
                            int length=friendArray.length();
                            for(int i=0;i<length;i++){
                                JSONObject jsonObject=friendArray.getJSONObject(i);
                                // Each entry is serialized back to text, mapped to PersonalInfoVO
                                // and converted with createContactByPersonal. Entries that convert
                                // to null are skipped.
                                PersonalInfoVO personalInfoVO=MyJsonUtils.fromJson(jsonObject.toString(),PersonalInfoVO.class);
                                ContactsInfoVO friendContactVO=createContactByPersonal(personalInfoVO);
                                if(friendContactVO!=null){
                                    // Applies the same first-letter rule as getSortLetter, giving
                                    // A to Z or #.
                                    String sort="";
                                    if(NMafStringUtils.isNotEmpty(friendContactVO.getUserName())){
                                        sort=ChineseToPinyin.getPingYin(friendContactVO.getUserName()).substring(0, 1).toUpperCase();
                                    }
                                    if(sort.matches("[A-Z]")){
                                        friendContactVO.setSortLetters(sort.toUpperCase());
                                    }else{
                                        friendContactVO.setSortLetters("#");
                                    }
                                    friendList.add(friendContactVO);
                                }
                            }
                            // Database writes run on a new thread, off the callback.
                            // deleteAllFriends comes before batchAddContacts so the table ends up
                            // matching this response; reversing the order would wipe the rows just
                            // added. An empty array still clears every stored friend.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SnapDBManager.getInstance(SnapApplication.getApplication()).deleteAllFriends();
                                    SnapDBManager.getInstance(SnapApplication.getApplication()).batchAddContacts(friendList);
                                }
                            }).start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 由个人信息生成联系人信息
     * @param personalInfoVO
     * @return
     */
    public static ContactsInfoVO createContactByPersonal(PersonalInfoVO personalInfoVO){
        ContactsInfoVO contactInfo;
        // A null input returns null, which filledFriendsData relies on to skip entries.
        if(personalInfoVO==null){
            contactInfo=null;
        }else{
            contactInfo=new ContactsInfoVO();
            contactInfo.setUserId(personalInfoVO.getUserId());
            contactInfo.setUserName(personalInfoVO.getUserName());
            contactInfo.setRelation(personalInfoVO.getRelation());
            contactInfo.setPos(personalInfoVO.getPos());
            contactInfo.setVp(personalInfoVO.getVp());
            contactInfo.setMobilephone(personalInfoVO.getMobilephone());
            contactInfo.setTelephone(personalInfoVO.getTelephone());
            contactInfo.setGender(personalInfoVO.getGender());
            contactInfo.setEmail(personalInfoVO.getEmail());
            contactInfo.setType(personalInfoVO.getType());
            contactInfo.setWorkPlace(personalInfoVO.getWorkPlace());
            contactInfo.setBirthday(personalInfoVO.getBirthday());
            contactInfo.setStaffId(personalInfoVO.getStaffId());
            contactInfo.setTeamAdmin(personalInfoVO.getTeamAdmin());
            contactInfo.setRegion(personalInfoVO.getRegion());
            contactInfo.setAddress(personalInfoVO.getAddress());
            contactInfo.setFax(personalInfoVO.getFax());
            contactInfo.setStarFriend(personalInfoVO.isStarFriend());
            // name is filled from userName as well, so both fields hold the same text.
            contactInfo.setName(personalInfoVO.getUserName());
            contactInfo.setIntroduce(personalInfoVO.getIntroduce());
            // The department lists and the hidden-field list are stored as JSON strings from
            // MyJsonUtils.toJsonStr, not as objects.
            contactInfo.setDeptInfos(MyJsonUtils.toJsonStr(personalInfoVO.getDeptInfos()));
            contactInfo.setOuterDepts(MyJsonUtils.toJsonStr(personalInfoVO.getOuterDepts()));
            contactInfo.setNotShowFields(MyJsonUtils.toJsonStr(personalInfoVO.getNotShowFields()));
            contactInfo.setHide(personalInfoVO.getHide());
            contactInfo.setHideMobile(personalInfoVO.getHideMobile());
            contactInfo.setCompany(personalInfoVO.getCompany());
            contactInfo.setAuthentication(personalInfoVO.getAuthentication());
            contactInfo.setThirdUserId(personalInfoVO.getThirdUserId());
            // The sort letter follows the same rule as getSortLetter: the upper-case first pinyin
            // letter, or #.
            String userName=contactInfo.getUserName();
            String sort="";
            if(NMafStringUtils.isNotEmpty(userName)){
                sort=ChineseToPinyin.getPingYin(userName).substring(0, 1).toUpperCase();
            }
            if(sort.matches("[A-Z]")){
                contactInfo.setSortLetters(sort.toUpperCase());
            }else{
                contactInfo.setSortLetters("#");
            }
            contactInfo.setFriendSwitch(personalInfoVO.getFriendSwitch());
        }
        return contactInfo;
    }

    /**
     * 按pos获取排序后的分组
     * @param mContactsInfoVOs
     * @return
     */
    public static String[] getSectionsByPos(List<ContactsInfoVO> mContactsInfoVOs){
        // Collects the distinct pos values of the contacts; repeated values collapse into a single
        // key.
        HashMap<String,Integer> alphaIndexer=new HashMap<>();
        int j=mContactsInfoVOs.size();
        for(int i=0;i<j;i++){
            ContactsInfoVO contactsInfoVO=mContactsInfoVOs.get(i);
            String pos=contactsInfoVO.getPos();
            alphaIndexer.put(pos,i);
        }
        Set<String> keys=alphaIndexer.keySet();
        Iterator<String> it=keys.iterator();
        ArrayList<String> keyList=new ArrayList<>();
        while(it.hasNext()){
            String sectionChar=it.next();
            keyList.add(sectionChar);
        }
        // Sections come out in natural String order. Example: pos values B, A, B give [A, B]. An
        // empty list gives an empty array.
        Collections.sort(keyList);
        String[] sections=new String[keyList.size()];
        keyList.toArray(sections);
        return sections;
    }

    /**
     * 按首字母获取排序后的分组，#放在最后
     * @param mContactsInfoVOs
     * @return
     */
    public static String[] getSections(List<ContactsInfoVO> mContactsInfoVOs){
        // Collects the distinct sortLetters values of the contacts; duplicates collapse into one
        // key.
        HashMap<String,Integer> alphaIndexer=new HashMap<>();
        int j=mContactsInfoVOs.size();
        for(int i=0;i<j;i++){
            ContactsInfoVO contactsInfoVO=mContactsInfoVOs.get(i);
            String firstChar=contactsInfoVO.getSortLetters();
            alphaIndexer.put(firstChar,i);
        }
        Set<String> keys=alphaIndexer.keySet();
        Iterator<String> it=keys.iterator();
        ArrayList<String> keyList=new ArrayList<>();
        while(it.hasNext()){
            String sectionChar=it.next();
            // # is kept out of the sort so it can be placed at the end afterwards.
            if(!sectionChar.equals("#")){
                keyList.add(sectionChar);
            }
        }
        Collections.sort(keyList);
        // One extra slot is allocated for #, and # is always placed last, even when no contact
        // carries it. Examples: letters B, #, A, B give [A, B, #]; letters C, D give [C, D, #]; an
        // empty list gives [#].
        String[] sections=new String[keyList.size()+1];
        keyList.toArray(sections);
        sections[sections.length-1]="#";
        return sections;
    }

    /**
     * 去掉号码中的空格、横线和+86前缀
     * @param number
     * @return
     */
    public static String formatMobileNumber(String number){
        // Spaces and hyphens are removed first, then a +86 prefix is cut. Example: +86 123-4567
        // becomes +861234567, and dropping three characters leaves 1234567. The prefix test looks
        // at the raw input, so a number with a space before +86 keeps its prefix. number must not
        // be null.
        String formatNumber=number.replaceAll(" ","").replaceAll("-","");
        if(number.startsWith("+86")){
            formatNumber=formatNumber.substring(3,formatNumber.length());
        }
        return formatNumber;
    }

    /**
     * 清除用户头像缓存
     * @param userId
     */
    public static void clearUserIvatarCache(String userId){
        // Evicts the cached images for all four avatar URLs of userId: small, middle, large and
        // original.
        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlSmall(userId));
        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlMiddle(userId));
        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlLarge(userId));
        SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlOriginal(userId));
    }

    /**
     * 获取手机通讯录
     * @param activity
     * @return
     */
    public static List<ContactsInfoVO> getMobileContacts(final Activity activity){
        // Reads every phone-number row from the device contacts provider and returns one
        // ContactsInfoVO per distinct normalized number. The query goes through the application
        // context, so activity is used only for the permission step at the end.
        List<ContactsInfoVO> contactList=new ArrayList<>();
        Set<String> contactIdSet=new HashSet<>();
        // Cursor columns are read by position below, so the order here fixes the indexes: 0 name,
        // 1 number, 2 photo id, 3 contact id.
        String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
        // 得到ContentResolver对象
        ContentResolver cr = SnapApplication.getApplication().getContentResolver();
        // With no selection and no sort order, rows come back in the provider's default order, and
        // a contact with several numbers yields several rows.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String phoneNumber = cur.getString(1);
                // Numbers are normalized before the duplicate check, so 123-4567 and +86 1234567
                // both become 1234567 and count as one entry.
                phoneNumber=formatMobileNumber(phoneNumber);
                // 取得联系人名字
                String mobileContactName = cur.getString(0);
                String avatarUrl="";
                //获取联系人头像
                    avatarUrl = cur.getString(2);
                // The value stored in the avatar field above comes from the photo id column. The
                // device contact id is stored as userId, so userId in these records holds a device
                // contact id.
                String usercontactId=cur.getString(3);
                // 按号码去重
                if(contactIdSet.contains(phoneNumber)){
                    continue;
                }else{
                    contactIdSet.add(phoneNumber);
                    ContactsInfoVO contactsInfoVO=new ContactsInfoVO();
                    contactsInfoVO.setMobilephone(phoneNumber);
                    contactsInfoVO.setMobileContactName(mobileContactName);
                    contactsInfoVO.setUserId(usercontactId);
                    contactsInfoVO.setAvatarUrl(avatarUrl);
                    String firstString="";
                    if(NMafStringUtils.isNotEmpty(mobileContactName)){
                        firstString = ChineseToPinyin.getPingYin(mobileContactName).substring(0, 1).toUpperCase();
                    }
                    // 正则表达式，判断首字母是否是英文字母
                    if (firstString.matches("[A-Z]")) {
                        contactsInfoVO.setSortLetters(firstString.toUpperCase());
                    } else {
                        contactsInfoVO.setSortLetters("#");
                    }
                    contactList.add(contactsInfoVO);
                }
            }
            // The cursor is closed only when the query returned one; a null cursor leaves the list
            // empty.
            cur.close();
        }
        // An empty result triggers PermissionUtil.checkContact, whether the cause is a missing
        // permission or a device with no numbers. If that permission request fails, activity is
        // finished. The empty list is still returned.
        if(contactList.isEmpty()){
            PermissionUtil.checkContact(activity, new PermissionUtil.OnPermissionRequestFail() {
                @Override
                public void permissionRequestFail() {
                    activity.finish();
                }
            });
        }
        return contactList;
    }
    /**
     * Asks the IM server for a pending conference message. A ConferenceMsg UIEvent is broadcast
     * only when the code is "0" and the data holds both conferenceId and conferenceType; it
     * carries those two strings. Any other outcome, including a failed request, produces no event.
     */
    public static  void  getConfrenceMsg(){
        ImHelper.getImHttpClient().get(UrlConstant.getConfrenceMsgUrl(), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    Log.d("wwwww","response"+response);
                    String code =response.getString("code");
                   if( "0".equals(code)){
                       // data is read as a string and parsed into its own JSONObject. A malformed
                       // value throws JSONException, which the catch below only prints.
                       String data=response.getString("data");
                       JSONObject jsonObject=new JSONObject(data);
                       if(jsonObject.has("conferenceId")&&jsonObject.has("conferenceType")){
                           String conferenceId=jsonObject.getString("conferenceId");
                           String conferenceType=jsonObject.getString("conferenceType");
                           UIEvent event = new UIEvent();
                           event.setType(UIEventType.ConferenceMsg);
                           event.putData("conferenceId",conferenceId);
                           event.putData("conferenceType",conferenceType);
                           UIEventManager.getInstance().broadcast(event);
                       }


                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }
    /**
     * Makes userId an administrator of team teamId by POSTing both ids to team/member/setadmin.
     * Code 0 reports success with null data. A non-zero code reports error -1 with the server's
     * msg. A parse exception or a request failure reports -1 with a fixed failure text.
     */
    public static  void setTeamAdmin(String teamId,String userId,final SnapCallBack callback){
        RequestParams params=new RequestParams();
        params.put("teamId",teamId);
        params.put("userId",userId);
        String url=UrlConstant.getImUrl()+"team/member/setadmin";
        SnapHttpClient.postDirect(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = MyJsonUtils.getInt(response, "code", 0);
                    String msg=MyJsonUtils.getString(response,"msg");

                    if(code!=0){
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1,msg);

                    }else{
                        UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1,"操作失败");

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -1,"操作失败");

            }
        });

    }

    /**
     * Reverses setTeamAdmin. It POSTs the same two parameters to team/member/canceladmin and
     * reports through callback with the same codes and texts.
     */
    public static  void  cancelTeamAdmin(String teamId,String userId,final SnapCallBack callback){
        RequestParams params=new RequestParams();
        params.put("teamId",teamId);
        params.put("userId",userId);
        String url=UrlConstant.getImUrl()+"team/member/canceladmin";
        SnapHttpClient.postDirect(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = MyJsonUtils.getInt(response, "code", 0);
                    String msg=MyJsonUtils.getString(response,"msg");

                    if(code!=0){
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);

                    }else{
                        UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1,"操作失败");

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -1,"操作失败");

            }
        });

    }
    /**
     * Removes userId from team teamId through team/member/remove. The result mapping is the same
     * as in setTeamAdmin: code 0 is success, and anything else is error -1.
     */
    public static void deleteTeamMember(String teamId,String userId,final SnapCallBack callback){
        RequestParams params=new RequestParams();
        params.put("teamId",teamId);
        params.put("userId",userId);
        String url=UrlConstant.getImUrl()+"team/member/remove";
        SnapHttpClient.postDirect(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = MyJsonUtils.getInt(response, "code", 0);
                    String msg=MyJsonUtils.getString(response,"msg");

                    if(code!=0){
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1,msg);

                    }else{
                        UIEventManager.getInstance().sendSuccessCallBack(callback, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, -1,"操作失败");

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, -1,"操作失败");

            }
        });

    }
    /**
     * Fetches pending friend requests, broadcasts them as a GetUnReadFriendRequest event under the
     * key friendlist, and then asks for the unread group-application count. The second request is
     * sent only from inside the code-0 branch, so a failed or non-zero first response means
     * neither event is broadcast.
     */
    public static void  getUnReadFriendRequest(){
     String url=UrlConstant.getImUrl()+"friend/unread";
        SnapHttpClient.getDirect(url,null,new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = MyJsonUtils.getInt(response, "code", 0);

                    if (code == 0) {
                        // Each entry keeps only friendId and friendName. A missing result array
                        // still broadcasts an empty list.
                        List<ContactsInfoVO> friendList = new ArrayList<ContactsInfoVO>();
                        JSONArray friendArray = MyJsonUtils.getJSONArray(response, "result");
                        if (friendArray != null) {
                            for (int i = 0; i < friendArray.length(); i++) {
                                JSONObject jsonObject = friendArray.getJSONObject(i);
                                ContactsInfoVO friendContactVO = new ContactsInfoVO();
                                String userId = MyJsonUtils.getString(jsonObject, "friendId");
                                String userName = MyJsonUtils.getString(jsonObject, "friendName");
                                friendContactVO.setUserId(userId);
                                friendContactVO.setUserName(userName);

                                friendList.add(friendContactVO);
                            }

                        }
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.GetUnReadFriendRequest);
                        event.putData("friendlist", friendList);
                        UIEventManager.getInstance().broadcast(event);
                        // Chaining the call here orders the work: the friend-list event is always
                        // broadcast before the group count is requested.
                        requestUnReadGroupRequest();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();

            }
        });


    }
    /**
     * POSTs with no parameters. When the code is "0", it broadcasts data.count as unReadCount in a
     * GetUnReadGroupApply event. Only the one-argument onSuccess is overridden. A missing data or
     * count field throws JSONException, which is printed, and no event is sent.
     */
    public static  void requestUnReadGroupRequest(){
        SnapHttpClient.postDirect(UrlConstant.getGroupApplyUnReadUrl(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if( TextUtils.equals(response.getString("code"),"0")){
                        JSONObject data =response.getJSONObject("data");
                        int count = data.getInt("count");
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.GetUnReadGroupApply);
                        event.putData("unReadCount",count);
                        UIEventManager.getInstance().broadcast(event);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the friend with friendId by POSTing it to friend/delete. Code 0 reports success with
     * null data.
     */
    public static void deleteFriend(Context context,String friendId,final SnapCallBack callback){
        RequestParams params=new RequestParams();
        params.put("friendId",friendId);
        String url=UrlConstant.getImUrl()+"friend/delete";
        SnapHttpClient.postDirect(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = MyJsonUtils.getInt(response, "code", 0);
                            String msg=MyJsonUtils.getString(response,"msg");

                    // Every failure path here reports the same code and fixed text.
                    if(code!=0){
                        UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_DELETE_FRIEND,"操作失败");

                    }else{
                        UIEventManager.getInstance().sendSuccessCallBack(callback, null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_DELETE_FRIEND,"操作失败");

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                UIEventManager.getInstance().sendErrorCallBack(callback, SnapCallBack.ERROR_DELETE_FRIEND,"操作失败");

            }

        });
    }
    /**
     * Plain holder pairing a department id with its display name; both fields start null.
     */
    public static class  DepartMemberListInfo{
        private String deptId;
        private String deptName;

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }
    }

    /**
     * 通过首字母获取相应分组
     *
     * @param mList
     * @param sortLetter
     * @return
     */
    public static List<ContactsInfoVO> getContactBySortLetter(List<ContactsInfoVO> mList, String sortLetter) {
        // Returns the contacts whose sortLetters equals sortLetter, in their original order.
        // sortLetter must not be null; contacts with null letters simply do not match. Example:
        // with letters A, B, A and sortLetter A, the first and third contacts are returned.
        List<ContactsInfoVO> contactsInfoVOs = new ArrayList<>();
        int j = mList.size();
        for (int i = 0; i < j; i++) {
            if (sortLetter.equals(mList.get(i).getSortLetters())) {
                contactsInfoVOs.add(mList.get(i));
            }

        }
        return contactsInfoVOs;
    }

    /**
     * 按pos筛选联系人
     *
     * @param mList
     * @param pos
     * @return
     */
    public static List<ContactsInfoVO> getContactByPos(List<ContactsInfoVO> mList, String pos) {
        // Same filter keyed on pos. It keeps list order, needs a non-null pos argument, and
        // returns an empty list when nothing matches.
        List<ContactsInfoVO> contactsInfoVOs = new ArrayList<>();
        int j = mList.size();
        for (int i = 0; i < j; i++) {
            if (pos.equals(mList.get(i).getPos())) {
                contactsInfoVOs.add(mList.get(i));
            }
        }
        return contactsInfoVOs;
    }

    /**
     * 跳转到加好友界面的方法
     *
     * @param context
     * @param userId
     */
    public static void goToAddFriendActivity(Context context, String userId) {
        // When userId is the logged-in user's id, a long toast is shown instead of opening the
        // request screen. userId must be non-null because equals is called on it.
        if(userId.equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())){
            Toast.makeText(context, "您选择了添加自己为好友", Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent();
            intent.setClass(context, FriendVerifyRequestActivity.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到群聊界面
     * @param context
     * @param groupId
     * @param groupName
     * @param grouptType
     * @param avatar
     */
    public static void goToGroupChatBySearch(Context context,String groupId,String groupName,String grouptType,String avatar,String creatorId,long msgTime){
        // groupId, creatorId and grouptType must all be non-empty; otherwise the method returns
        // without any feedback. groupName may be null, but the ""+ concatenation below turns it
        // into the text null.
        if(!TextUtils.isEmpty(groupId)&&!TextUtils.isEmpty(creatorId)&&!TextUtils.isEmpty(grouptType)){
            Intent intent = new Intent();
            intent.setClass(context, TalkGroupChatActivity.class);
            // Only the type teamGroup sets team_group_flag. The same test picks CURRENT_CHAT_TYPE:
            // teamGroup stays teamGroup, and every other type becomes group.
            if(TextUtils.equals("teamGroup",grouptType)){
                intent.putExtra("team_group_flag",true);
            }
            intent.putExtra("searchFlag",true);
            intent.putExtra("time",msgTime);
            intent.putExtra("team_group_avatar",avatar);
            intent.putExtra("discussionGroupId", groupId);
            intent.putExtra("name", ""+groupName);
            intent.putExtra("creatorId", creatorId);
            // The current-chat id and type are set before startActivity, so they already describe
            // this group when the chat screen starts.
            ImHelper.CURRENT_CHAT_USERID=groupId;
            ImHelper.CURRENT_CHAT_TYPE=TextUtils.equals("teamGroup",grouptType)?"teamGroup":"group";
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到私聊界面
     *
     * @param context
     * @param info
     */
    public static void doSingleChatBySearch(Context context, SingleChatInfo info,long msgTime) {
        // Opening a chat with oneself is refused with a long toast. info and its userId must be
        // non-null.
        if (info.getUserId().equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
            Toast.makeText(context, "您选择了与您自己聊天", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ChatActivity.class);
            intent.putExtra("avatarUrl", info.getAvatarUrl());
            intent.putExtra("name", info.getName());
            intent.putExtra("userId", info.getUserId());
            // Unlike doSingleChat, this variant passes searchFlag and the message time, and no
            // draft.
            intent.putExtra("searchFlag",true);
            intent.putExtra("time",msgTime);
            ImHelper.CURRENT_CHAT_USERID=info.getUserId();
            ImHelper.CURRENT_CHAT_TYPE="user";

            context.startActivity(intent);
        }
    }

    /**
     * 跳转到私聊界面
     *
     * @param context
     * @param info
     */
    public static void doSingleChat(Context context, SingleChatInfo info) {
        // Same self-chat check as doSingleChatBySearch; info and its userId must be non-null.
        if (info.getUserId().equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
            Toast.makeText(context, "您选择了与您自己聊天", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ChatActivity.class);
            intent.putExtra("avatarUrl", info.getAvatarUrl());
            intent.putExtra("name", info.getName());
            intent.putExtra("userId", info.getUserId());
            // The saved draft text goes under the DRAFT extra, and CURRENT_CHAT_TYPE is fixed to
            // user for one-to-one chats.
            intent.putExtra("DRAFT", info.getDraft());
            ImHelper.CURRENT_CHAT_USERID=info.getUserId();
            ImHelper.CURRENT_CHAT_TYPE="user";

            context.startActivity(intent);
        }
    }
    /**
     * Opens an official-account chat; a null context does nothing. type is passed both as an extra
     * and as CURRENT_CHAT_TYPE, so the caller's type string becomes the shared current-chat type.
     */
    public static void doOfficailAccountsChat(Context context,String officailAccountsId, String officailAccountsName,String type,String avatar, boolean isHistoryFlag) {


        if (context != null) {
            Intent intent = new Intent();
            ImHelper.CURRENT_CHAT_USERID=officailAccountsId;
            ImHelper.CURRENT_CHAT_TYPE=type;
            intent.setClass(context, OfficialAccountsChatActivity.class);
            intent.putExtra("targetUserId", officailAccountsId);
            intent.putExtra("targetUserName", officailAccountsName);
            intent.putExtra("officail_accounts_avatar", avatar);
            intent.putExtra("officail_accounts_type", type);
            intent.putExtra("officail_accounts_history_flag", isHistoryFlag);
            // The three cached avatar sizes for avatar are evicted only while a network is
            // available; offline, the cached copies stay.
            if(CheckNetUtil.isNetworkAvailable()){
                SnapUtils.clearImageCacheByUrl(UrlConstant.getOfficialAccountsAvatarUrlLarge(avatar));
                SnapUtils.clearImageCacheByUrl(UrlConstant.getOfficialAccountsAvatarUrlMiddle(avatar));
                SnapUtils.clearImageCacheByUrl(UrlConstant.getOfficialAccountsAvatarUrlSmall(avatar));
            }
            context.startActivity(intent);
        }
    }
    /**
     * Micro-app chats reuse the official-account avatar extra key and URL builders.
     * CURRENT_CHAT_TYPE is fixed to micro_app_msg, and a null context does nothing.
     */
    public static void doMicroAppChat(Context context,String microAppId, String microAppName,String avatar) {
        if (context != null) {
            Intent intent = new Intent();
            ImHelper.CURRENT_CHAT_USERID=microAppId;
            ImHelper.CURRENT_CHAT_TYPE= "micro_app_msg";
            intent.setClass(context, MicroAppChatActivity.class);
            intent.putExtra("targetUserId", microAppId);
            intent.putExtra("targetUserName", microAppName);
            intent.putExtra("officail_accounts_avatar", avatar);
            if(CheckNetUtil.isNetworkAvailable()){
                SnapUtils.clearImageCacheByUrl(UrlConstant.getOfficialAccountsAvatarUrlLarge(avatar));
                SnapUtils.clearImageCacheByUrl(UrlConstant.getOfficialAccountsAvatarUrlMiddle(avatar));
                SnapUtils.clearImageCacheByUrl(UrlConstant.getOfficialAccountsAvatarUrlSmall(avatar));
            }
            context.startActivity(intent);
        }
    }


    /**
     * 私聊信息
     */
    public static class SingleChatInfo {
        /**
         * doSingleChat and doSingleChatBySearch read avatarUrl, name and userId from here;
         * doSingleChat also reads draft.
         */
        private String avatarUrl;
        private String name;
        private String userId;
        private String draft;
        /**
         * Holds 0 until setNewMsgCtr is called.
         */
        private int newMsgCtr = 0;

        public String getDraft() {
            return draft;
        }

        public void setDraft(String draft) {
            this.draft = draft;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }



        public int getNewMsgCtr() {
            return newMsgCtr;
        }

        public void setNewMsgCtr(int newMsgCtr) {
            this.newMsgCtr = newMsgCtr;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * 打开邮箱发送邮件
     * @param context
     * @param emailAddress
     */
    public static void doSendEmail(Context context,String emailAddress){
        // Only a null address shows the toast. An empty string still launches the SENDTO intent,
        // with a bare mailto: URI.
        if(emailAddress!=null){
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
            context.startActivity(intent);
        }else{
            Toast.makeText(context,"该用户邮箱地址为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开拨号界面
     * @param context
     * @param phoneNumber
     */
    public static void doDailPhone( Context context,String phoneNumber){
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself. Only null triggers the toast.
        if(phoneNumber!=null){
            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + phoneNumber));
            context.startActivity(phoneIntent);
        }else{
            Toast.makeText(context,"该用户电话号码为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开网页链接
     * @param context
     * @param url
     */
    public static void doOpenLink( Context context,String url){
        // The url is parsed as given and handed to any app that handles ACTION_VIEW. Only null
        // triggers the toast.
        if(url!=null){
            Intent phoneIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            context.startActivity(phoneIntent);
        }else{
            Toast.makeText(context,"url为空",Toast.LENGTH_SHORT).show();
        }
    }


    public static class ContactDetailInfo {
        /**
         * Fields are package-private, so code in this package can set them directly as well as
         * through the setters.
         */
        String userId;

        boolean isFriend = false;

        /**
         * A boxed Boolean, so null can mean not set. goToContactDetailInfoPage then leaves out the
         * canSendMsg extra entirely. isFriend above defaults to false.
         */
        Boolean canSendMsg;

        public boolean isFriend() {
            return isFriend;
        }

        public void setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setCanSendMsg(Boolean canSendMsg) {
            this.canSendMsg = canSendMsg;
        }

        public Boolean isCanSendMsg() {
            return canSendMsg;
        }
    }


    /**
     * 跳转到个人信息界面的方法
     *
     * @param context
     * @param info
     */
    public static void goToContactDetailInfoPage(Context context, ContactDetailInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, ContactDetailInfoActivity.class);
        intent.putExtra("userId", info.getUserId());
        // isFromContact is always true from this entry point. canSendMsg is attached only when it
        // was set, so the extra is absent otherwise.
        intent.putExtra("isFromContact", true);
        if (info.isCanSendMsg() != null) {
            intent.putExtra("canSendMsg", info.isCanSendMsg());
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到我的部门列表页面的方法
     *
     * @param context
     */
    public static void goToMyDeparts(Context context) {
        // Opens the current user's department list with no extras.
        Intent intent = new Intent();
        intent.setClass(context, MyDeptListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 重命名群名称
     *
     * @param context
     * @param groupId
     * @param groupName
     */
    public static void goToRenameTalkGroup(Context context, String groupId, String groupName) {
        Intent intent1 = new Intent();
        intent1.putExtra("groupId", groupId);
        intent1.putExtra("groupName", groupName);
        intent1.setClass(context, RenameGroupActivity.class);
        context.startActivity(intent1);
    }

    /**
     * 跳转到群成员列表
     *
     * @param context
     * @param groupId
     * @param groupName
     */
    public static void goToTalkGroupMemberList(Context context, String groupId, String groupName, String creatorId) {
        Intent intent = new Intent();
        intent.setClass(context, TalkGroupMemActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    /**
     * 跳转到群聊详情
     *
     * @param context
     * @param groupId
     * @param groupName
     */
    public static void goToTalkGroupDetailInfo(Context context, String groupId, String groupName, String creatorId) {
        // Sends the same three extras as goToTalkGroupMemberList, to a different target screen.
        Intent intent = new Intent();
        intent.setClass(context, TalkGroupDetailInfoActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    /**
     * 跳转到组织架构列表
     *
     * @param context
     * @param deptId
     */
    public static void goToOrganizationList(Context context, String deptId) {
        // deptId chooses which level of the organization tree the list screen opens at.
        Intent intent = new Intent();
        intent.setClass(context, OrganizationListActivity.class);
        intent.putExtra("deptId", deptId);
        context.startActivity(intent);
    }

    /**
     * 跳转到新的朋友
     *
     * @param context
     */
    public static void goToFriendRequestListActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FriendRequestListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到手机联系人
     *
     * @param context
     */
    public static void goToMobileContactActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MobileContactsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 退出登录的方法
     *
     * @param context
     */
    public static void goToLoginPage(Context context) {
        // The login flag is cleared and auto login is turned off before the login screen starts.
        ImHelper.setIsLogin(false);
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        UserProfileManager.getInstance().setAutoLogin(false);
        context.startActivity(intent);

    }

    /**
     * 需要重新登录
     */
    public static void needReLogin () {
        // Forces a fresh login. It resets local state and then, unless the user is on the
        // InformationFragment tab or already on the login screen, opens the login page and exits
        // the app. If no current activity is tracked, nothing happens at all.
        Activity currentActivity = NMafAppManager.getAppManager().currentActivity();

        if (null != currentActivity) {
            // Sets the group, first and dept flags in the config preferences to true. commit
            // writes them synchronously, before the databases are cleared.
            SharedPreferences sp = currentActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("group", true);
            edit.putBoolean("first", true);
            edit.putBoolean("dept", true);
            edit.commit();
            // Both DAOs are built on the current activity. Group and contact rows are deleted
            // before the shared database manager is closed.
            GroupsDao mGroupsDao = new GroupsDao(currentActivity);
            ContactsDao  mContactsDao=new ContactsDao(currentActivity);
            mGroupsDao.deleteAll();
            mContactsDao.deleteAll();
            SnapDBManager.getInstance(SnapApplication.getApplication()).close();
            // Fingerprint and screen lock are switched off, and the first-time screen-lock flag is
            // set back to true.
            FingerPrintUtil.setFingerPrintState(false);
            FingerPrintUtil.setScreenLockState(false);
            FingerPrintUtil.setFirstSetScreenLockState(true);
            // Navigation is skipped when the main tab's current fragment is an InformationFragment
            // or the tracked activity is already the login screen. Otherwise goToLoginPage runs
            // first, then AppExit is called with the same activity. Local data has been cleared in
            // every case.
            if((MainTabActivity.currentFragment==null||(!(MainTabActivity.currentFragment instanceof InformationFragment)))&&!(NMafAppManager.getAppManager().currentActivity() instanceof LoginActivity)){
                goToLoginPage(currentActivity);
                NMafAppManager.getAppManager().AppExit(currentActivity, true);
            }
        }
    }

    /**
     * memberCount is passed through as an int extra next to the department id and name.
     */
    public static void goToOrgMemberList(Context context, String deptId, String deptName, int memberCount) {
        Intent intent = new Intent();
        intent.setClass(context, NewOrgMemberListActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("deptName", deptName);
        intent.putExtra("memberCount", memberCount);
        context.startActivity(intent);
    }

    /**
     * Opens the member picker limited to one selection. The current user is always first in the
     * exclusion list, followed by excludeUserIdList. defaultUserIdList, when given, is
     * preselected.
     */
    public static void goToSelectCard(Context context,ArrayList<String> defaultUserIdList,ArrayList<String> excludeUserIdList) {
        Intent intent=new Intent();
        if(defaultUserIdList!=null){
            intent.putStringArrayListExtra("mySelectUserIds",defaultUserIdList);
        }
        ArrayList<String> excludeUserIds=new ArrayList<>();
        excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserId());
        if(excludeUserIdList!=null){
            excludeUserIds.addAll(excludeUserIdList);
        }

        intent.putStringArrayListExtra("myExcludeUserIds",excludeUserIds);
        intent.putExtra("myMaxSelectMembers",1);
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {
                SelectMembersUtils.getTopActivity(activitys);
            }
        });


        intent.setClass(context,SelectMembersActivity.class);
        context.startActivity(intent);
    }

    /**
     * 共享文件夹
     * @param context
     * @param defaultUserIdList
     */
    public static void goToSelectShareFolderMembers(Context context,ArrayList<String> defaultUserIdList,ArrayList<String> excludeUserIdList,final FileVO file){
        // Shares file with members chosen in the picker in forward mode. The exclusion list starts
        // with the current user, then takes excludeUserIdList.
        Intent intent=new Intent();
        if(defaultUserIdList!=null){
            intent.putStringArrayListExtra("mySelectUserIds",defaultUserIdList);
        }
        ArrayList<String> excludeUserIds=new ArrayList<>();
        excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserId());
        if(excludeUserIdList!=null){
            excludeUserIds.addAll(excludeUserIdList);
        }
        intent.putStringArrayListExtra("myExcludeUserIds",excludeUserIds);
        SelectMembersUtils.setForwardMode(intent);
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(final List<SelectBaseVO> listDatas, final List<Activity> activitys) {
                // The confirmation dialog is shown on the picker's top activity. If none is found,
                // the selection is dropped and nothing is shared.
                Activity activity= SelectMembersUtils.getTopActivity(activitys);
                if(activity!=null) {

                    StringBuilder sbForwardName = new StringBuilder();
                    for (int i = 0; i < listDatas.size(); i++) {
                        SelectBaseVO selectBaseVO = listDatas.get(i);
                        // Target names are joined with a full-width comma. Example: names A, B, C
                        // give A，B，C, and a single name gives just that name.
                        if(i>0&&i<listDatas.size()){
                            sbForwardName.append("，"+selectBaseVO.getTargetName());
                        }else{
                            sbForwardName.append(selectBaseVO.getTargetName());
                        }
                    }
                    final SnapConfirmDialog confirmDialog=new SnapConfirmDialog(activity);
                    confirmDialog.setTitle("共享给：");
                    confirmDialog.setContent(sbForwardName);
                    // On OK the picker activities are finished first, then the folder message is
                    // sent to all selected targets. A null file sends nothing.
                    confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishAllActivity(activitys);
                            if(file!=null){
                                SnapChatManager.getInstance().sendFolderMessage(listDatas, file);
                            }

                        }
                    });
                    // The cancel listener adds no action of its own.
                    confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    confirmDialog.show();
                }



            }
        });
        intent.setClass(context,SelectMembersActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到选择转发人员界面
     *
     * @param context
     * @param excludeUserIdList
     */
    public static void goToSelectForwardMembers(Context context, ArrayList<String> defaultUserIdList, ArrayList<String> excludeUserIdList, final ReceivedMessageBodyBean forWardMsg) {
        // Forwards forWardMsg to members chosen in the forward-mode picker. The exclusion list is
        // built the same way as in goToSelectShareFolderMembers.
        Intent intent = new Intent();
        if (defaultUserIdList != null) {
            intent.putStringArrayListExtra("mySelectUserIds", defaultUserIdList);
        }
        ArrayList<String> excludeUserIds = new ArrayList<>();
        excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserId());
        if (excludeUserIdList != null) {
            excludeUserIds.addAll(excludeUserIdList);
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        SelectMembersUtils.setForwardMode(intent);
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(final List<SelectBaseVO> listDatas, final List<Activity> activitys) {
                Activity activity= SelectMembersUtils.getTopActivity(activitys);
                if(activity!=null) {
                    StringBuilder sbForwardName = new StringBuilder();
                    for (int i = 0; i < listDatas.size(); i++) {
                        SelectBaseVO selectBaseVO = listDatas.get(i);
                        if(i>0&&i<listDatas.size()){
                            sbForwardName.append("，"+selectBaseVO.getTargetName());
                        }else{
                            sbForwardName.append(selectBaseVO.getTargetName());
                        }
                    }
                    // Same confirmation flow as folder sharing, titled for sending. OK finishes
                    // the picker activities and then forwards the message to every selected target
                    // if forWardMsg is non-null.
                    final SnapConfirmDialog confirmDialog=new SnapConfirmDialog(activity);
                    confirmDialog.setTitle("发送给：");
                    confirmDialog.setContent(sbForwardName);
                    confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishAllActivity(activitys);
                            if(forWardMsg!=null){
                                SnapChatManager.getInstance().forWardMessage(listDatas, forWardMsg);
                            }

                        }
                    });
                    confirmDialog.setCancelButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    if(activity!=null){
                        confirmDialog.show();
                    }

                }


            }
        });
        intent.setClass(context,SelectMembersActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转到邀请群成员列表
     *
     * @param context
     */
    public static void goToAddTalkGroupMembers(Context context, AddTalkGroupMembersInfo info) {
        // Opens the picker to add members to an existing group. Current members are excluded, and
        // so is the current user, who is added only if not already listed. The group id is stored
        // with setCurrentGroupID before the picker starts and set back to null once adding
        // succeeds or fails.
        final String talkGroupId=info.groupId;
        Intent intent = new Intent();
        intent.putExtra("myTitle", context.getString(R.string.title_add_group_member));
        ArrayList<String> excludeUserIds = new ArrayList<>();
        if (info.curMemberIds != null) {
            excludeUserIds.addAll(info.curMemberIds);
        }
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(final List<SelectBaseVO> listDatas, final List<Activity> activitys) {

                // The top activity is taken out of activitys before that list is handed to
                // finishAllActivity. It hosts the loading indicator and, on failure, the error
                // toast.
                final Activity activity= getTopActivity(activitys);
                if(activity!=null) {
                    if(activitys!=null&&activitys.size()>0){
                        activitys.remove(activity);
                    }

                    // Loading is shown only when the top activity is one of the two base activity
                    // types; any other type gets no indicator.
                    if (activity instanceof NmafFragmentActivity) {
                        ((NmafFragmentActivity)activity).showLoading();
                    }
                    if (activity instanceof SnapBaseActivity) {
                        ((SnapBaseActivity)activity).showLoading();
                    }
                    // Each selected entry is cast to ContactsInfoVO, so the picker must deliver
                    // ContactsInfoVO instances here or a ClassCastException is thrown.
                    List<ContactsInfoVO> list1 = new ArrayList<>();
                    for (SelectBaseVO v : listDatas) {
                        list1.add((ContactsInfoVO) v);
                    }
                    SnapTalkGroupManager.getInstance().addTalkGroupMembers(talkGroupId, list1, new SnapCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            // The shared sHasClickedOkBtn flag is cleared on both outcomes, and so
                            // is the loading indicator.
                            SelectMembersActivity.sHasClickedOkBtn = false;
                            if(activity instanceof NmafFragmentActivity){
                                ((NmafFragmentActivity) activity).hideLoading();
                            }
                            if(activity instanceof SnapBaseActivity){
                                ((SnapBaseActivity)activity).hideLoading();
                            }
                            finishAllActivity(activitys);
                            SelectMembersUtils.setCurrentGroupID(null);
                        }

                        @Override
                        public void onError(int code, String error) {
                            // The error path mirrors the success path, then toasts the error text
                            // on the top activity.
                            SelectMembersActivity.sHasClickedOkBtn = false;
                            if(activity instanceof NmafFragmentActivity){
                                ((NmafFragmentActivity) activity).hideLoading();
                            }
                            if(activity instanceof SnapBaseActivity){
                                ((SnapBaseActivity)activity).hideLoading();
                            }
                            finishAllActivity(activitys);
                            SelectMembersUtils.setCurrentGroupID(null);
                            // 添加失败的话，也toast提示失败原因
                            SnapToast.showToast(activity, error);
                        }
                    });
                }

            }
        });
        SelectMembersUtils.setCurrentGroupID(talkGroupId);
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到选择私密聊天的界面
     * @param context
     */
    public static  void  goToSelectOneMemberToSecurityChat(final Context context){
        // Starts a one-person picker whose choice opens a private security chat. The exclusion
        // list holds only the current user.
        Intent intent = new Intent();

        intent.setClass(context, SelectMembersActivity.class);
        intent.putExtra("myTitle", context.getString(R.string.title_select_security_chat_member));

        ArrayList<String> excludeUserIds = new ArrayList<>();
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
        }
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        intent.putExtra("myMaxSelectMembers",1);
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {
                Activity activity= getTopActivity(activitys);
                // Takes the first selection, cast to ContactsInfoVO. listDatas must hold at least
                // one entry; the picker is capped at one member.
                ContactsInfoVO  user=(ContactsInfoVO)listDatas.get(0);
                String userId=user.getUserId();
                String userName=user.getUserName();
                Intent priChatIntent=new Intent();
                // The top activity must be non-null, because the chat is started from it with no
                // check. The chat starts before the picker activities are finished. The extras
                // from 4 and tag private go to SecurityChatActivity.
                priChatIntent.setClass(activity, SecurityChatActivity.class);
                priChatIntent.putExtra("userId", userId);
                priChatIntent.putExtra("name",  userName );
                priChatIntent.putExtra("from", 4);
                priChatIntent.putExtra("tag","private" );
                activity.startActivity(priChatIntent);
               finishAllActivity(activitys);
            }
        });


        context.startActivity(intent);
    }


    /**
     * 跳转到添加朋友界面
     *
     * @param context
     */
    public static void goToAddFriendMembers(Context context) {
        // Opens the picker in add-friend mode with the current user excluded and SCAN_BUNDLE_KEY
        // set to true. No select listener is registered here.
        Intent intent = new Intent();
        ArrayList<String> excludeUserIds = new ArrayList<>();
        excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        intent.putExtra("myTitle", context.getString(R.string.title_add_friend));
        intent.putExtra("SCAN_BUNDLE_KEY", true);
        SelectMembersUtils.setAddFriendMode(intent);
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    /***
     * 创建讨论组并添加成员
     * @param defaultUserIds
     * @param excludeUserIds
     */
    public static void goToCreateTalkGroupAndAddMembers(Context context,ArrayList<String> defaultUserIds,ArrayList<String> excludeUserIds) {
        // Opens CreateGroupActivity, not the member picker. The current user id is appended to the
        // caller's own lists, so both ArrayLists passed in are modified. A null list is neither
        // changed nor sent.
        Intent intent=new Intent();
        if(excludeUserIds!=null){
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
            intent.putStringArrayListExtra("myExcludeUserIds",excludeUserIds);
        }
        if(defaultUserIds!=null){
            defaultUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
            intent.putStringArrayListExtra("mySelectUserIds",defaultUserIds);
        }
        intent.setClass(context,CreateGroupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Picks members for a new team group and creates it with the given avatar, name and introduce
     * text. context is final because the callbacks use it to hide loading, show errors and open
     * the new chat.
     */
    public static void createTeamGroup(final Context context, final ArrayList<String> defaultUserIds, ArrayList<String> excludeUserIds, final String avatar, final String name, final String introduce) {
        Intent intent=new Intent();
        if(defaultUserIds!=null){
            intent.putStringArrayListExtra("mySelectUserIds",defaultUserIds);
        }
        ArrayList<String> excludeUserIdList=new ArrayList<>();
        excludeUserIdList.add(UserProfileManager.getInstance().getCurrentUserId());
        if(excludeUserIds!=null){
            excludeUserIdList.addAll(excludeUserIds);
        }
        excludeUserIdList.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
        intent.putStringArrayListExtra("myExcludeUserIds",excludeUserIdList);
        intent.putExtra("myTitle",context.getString(R.string.txt_create_group)+"(团队群)");
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(final List<SelectBaseVO> listDatas, List<Activity> activitys) {
                // Preselected ids are wrapped in SelectBaseVO entries holding only a target id.
                // They are placed before the picked entries, so both sets are sent as members.
                List<SelectBaseVO> finalList = new ArrayList<SelectBaseVO>();
                if(defaultUserIds!=null) {
                    for (String id : defaultUserIds) {
                        SelectBaseVO contactsInfoVO=new SelectBaseVO();
                        contactsInfoVO.setTargetId(id);
                        finalList.add(contactsInfoVO);
                    }
                }
                for(SelectBaseVO vo :listDatas){
                    finalList.add(vo);
                }
                // getUserIdList joins all target ids into one comma-separated string for the
                // request.
                SnapTalkGroupManager.getInstance().createTeamGroup(avatar, name, getUserIdList(finalList), introduce, new SnapCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        SelectMembersActivity.sHasClickedOkBtn = false;
                        if(context instanceof NmafFragmentActivity){
                            ((NmafFragmentActivity) context).hideLoading();
                        }
                        if(context instanceof SnapBaseActivity){
                            ((SnapBaseActivity)context).hideLoading();
                        }
                        // On success, picker activities are closed through the no-argument
                        // SelectMembersUtils.finishAllActivity(), then the new team group chat
                        // opens from context.
                        SelectMembersUtils.finishAllActivity();
                        // The result is cast to a map and read for groupId, groupName and
                        // creatorId. Each value becomes text by concatenation, so a missing key
                        // becomes the text null.
                        Map<String,Object> rtnDatas=(Map<String, Object>)data;
                        String  groupId=""+rtnDatas.get("groupId");
                        Intent intent=new Intent();
                        intent.setClass(context, TalkGroupChatActivity.class);
                        intent.putExtra("team_group_flag",true);
                        intent.putExtra("team_group_avatar",avatar);
                        intent.putExtra("discussionGroupId", groupId);
                        intent.putExtra("name", ""+rtnDatas.get("groupName"));
                        intent.putExtra("creatorId", ""+rtnDatas.get("creatorId"));
                        ImHelper.CURRENT_CHAT_USERID=groupId;
                        ImHelper.CURRENT_CHAT_TYPE="teamGroup";
                        context.startActivity(intent);

                    }

                    @Override
                    public void onError(int code, String error) {
                        SelectMembersActivity.sHasClickedOkBtn = false;
                        if(context instanceof NmafFragmentActivity){
                            ((NmafFragmentActivity) context).hideLoading();
                        }
                        if(context instanceof SnapBaseActivity){
                            ((SnapBaseActivity)context).hideLoading();
                        }
                        SnapToast.showToast(context, error);
                    }
                });
            }
        });
        intent.setClass(context,SelectMembersActivity.class);
        context.startActivity(intent);
    }
    /**
     * Joins target ids with commas, then drops the final comma. Example: ids a and b first give
     * a,b, and then a,b. A null or empty list gives an empty string.
     */
    private static String getUserIdList(List<SelectBaseVO> dataList) {
        StringBuilder strB = new StringBuilder();
        if (dataList != null && !dataList.isEmpty()) {
            for (SelectBaseVO baseVO : dataList) {
                strB.append(baseVO.getTargetId()).append(",");
            }
        }
        String idList = strB.toString();
        if (!TextUtils.isEmpty(idList)) {
            idList = idList.substring(0, idList.length() - 1);
        }
        return idList;
    }

    /**
     * 创建群聊并添加人员
     *
     * @param context
     * @param defaultUserIds
     */
    public static void goToCreateTalkGroupAndAddMembers(Context context, final ArrayList<String> defaultUserIds, ArrayList<String> excludeUserIdList, final String talkGroupType) {
        // Picks members for a new ordinary group. talkGroupType "1" picks the normal-group title
        // suffix, and any other value picks the enterprise one; it must not be null.
        Intent intent = new Intent();
        if (defaultUserIds != null) {
            intent.putStringArrayListExtra("mySelectUserIds", defaultUserIds);
        }
        ArrayList<String> excludeUserIds=new ArrayList<>();
        excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
        if (excludeUserIdList != null) {
            excludeUserIds.addAll(excludeUserIdList);
        }

        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
        if (talkGroupType.equals("1")) {
            intent.putExtra("myTitle", context.getString(R.string.txt_create_group)+"(普通群)");
        } else {
            intent.putExtra("myTitle", context.getString(R.string.txt_create_group)+"(企业群)");
        }
        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(List<SelectBaseVO> listDatas, final List<Activity> activitys) {
                // Loading is shown on the top picker activity, and on success the new chat is
                // started from that same activity.
                final Activity activity = getTopActivity(activitys);
                if (activity instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) activity).showLoading();
                }
                if (activity instanceof SnapBaseActivity) {
                    ((SnapBaseActivity) activity).showLoading();
                }
                // Preselected ids become bare ContactsInfoVO entries with only userId set, placed
                // before the picked members. The picked members must themselves be ContactsInfoVO
                // instances.
                List<ContactsInfoVO> list1 = new ArrayList<>();
                if(defaultUserIds!=null) {
                    for (String id : defaultUserIds) {
                        ContactsInfoVO contactsInfoVO=new ContactsInfoVO();
                        contactsInfoVO.setUserId(id);
                        list1.add(contactsInfoVO);
                    }
                }
                for (SelectBaseVO v : listDatas) {
                    list1.add((ContactsInfoVO) v);
                }
                SnapTalkGroupManager.getInstance().createTalkGroup(list1,talkGroupType, new SnapCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        SelectMembersActivity.sHasClickedOkBtn = false;
                        if(activity instanceof NmafFragmentActivity){
                            ((NmafFragmentActivity) activity).hideLoading();
                        }
                        if(activity instanceof SnapBaseActivity){
                            ((SnapBaseActivity)activity).hideLoading();
                        }
                        Map<String,Object> rtnDatas=(Map<String, Object>)data;
                        String  groupId=""+rtnDatas.get("groupId");
                        Intent intent=new Intent();
                        intent.setClass(activity, TalkGroupChatActivity.class);
                        intent.putExtra("discussionGroupId", groupId);
                        intent.putExtra("name", ""+rtnDatas.get("groupName"));
                        intent.putExtra("creatorId", ""+rtnDatas.get("creatorId"));
                        ImHelper.CURRENT_CHAT_USERID=groupId;
                        ImHelper.CURRENT_CHAT_TYPE="group";
                        // The chat opens before finishAllActivity runs, and CURRENT_CHAT_TYPE is
                        // set to group.
                        activity.startActivity(intent);
                        finishAllActivity(activitys);
                    }

                    @Override
                    public void onError(int code, String error) {
                        SelectMembersActivity.sHasClickedOkBtn = false;
                        if(activity instanceof NmafFragmentActivity){
                            ((NmafFragmentActivity) activity).hideLoading();
                        }
                        if(activity instanceof SnapBaseActivity){
                            ((SnapBaseActivity)activity).hideLoading();
                        }
                        finishAllActivity(activitys);

                        SnapToast.showToast(activity, error);
                    }
                });
            }
        });
        intent.setClass(context, SelectMembersActivity.class);
        context.startActivity(intent);
    }

    /**
     * Input for goToAddTalkGroupMembers, which reads groupId and curMemberIds directly.
     * curMemberIds starts as an empty list, and a null set later is tolerated there.
     */
    public static class AddTalkGroupMembersInfo {
        String groupId;
        String groupName;
        ArrayList<String> curMemberIds=new ArrayList<>();
        String creatorId;

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public ArrayList<String> getCurMemberIds() {
            return curMemberIds;
        }

        public void setCurMemberIds(ArrayList<String> curMemberIds) {
            this.curMemberIds = curMemberIds;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    /***
     * 检查目标是否是自己
     * @param userId
     * @return
     */
    public static boolean isCurrentLoginedUser(final String userId){
        // Null returns false; otherwise userId is compared with the logged-in user's id.
        return userId!=null&&userId.equals(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
    }
    /**
     * 返回到主界面的方法
     * @param activity
     */
    public static void goToMainTabActivity(Activity activity){
        Intent it = new Intent();
        it.setClass(activity, MainTabActivity.class);

        activity.startActivity(it);
    }
    /**
     * 打开H5app的方法
     * @param context
     * @param extras
     */
    public static void openH5Activity(Context context,Intent extras) {
        // putExtras copies every extra of the given intent onto the new one. A null extras intent
        // opens the H5 screen with no extras.
        final Intent intent = new Intent(context, H5AppActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * 打开 fragment 的方法
     * @param context
     * @param fragmentClazz
     * @param extras
     */
    public static void openFragment(Context context,Class<? extends Fragment> fragmentClazz, Intent extras) {
        final Intent intent = new Intent(context, CommonFragmentActivity.class);
        // CommonFragmentActivity receives the fragment's fully qualified class name under
        // fragmentClassFullName, followed by any extras copied from the given intent.
        intent.putExtra("fragmentClassFullName", fragmentClazz.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);

    }
    /**
     *通过ID判断是否是好友
     */
    public static  boolean isFriendByUserId(String targetUserId){
        // Looks the user up in the local database. Relation "2" counts as friend here, and a user
        // missing from the database counts as not a friend.
        boolean isFriendFlag =false;
        ContactsInfoVO contactsInfoVO=SnapDBManager.getInstance(SnapApplication.getApplication()).getContactsInfoVO(targetUserId);
        if(contactsInfoVO!=null){
            String relation = contactsInfoVO.getRelation();
            isFriendFlag = NMafStringUtils.equals("2",relation);
        }
        return isFriendFlag;
    }
    /***
     * 判断 是否是好友
     * @param relation
     * @return
     */
    public static boolean isFriend(String relation) {
        // A null or empty relation gives false. Otherwise the result is true only for "2", the
        // same rule isFriendByUserId applies.
        boolean isFriend = false;
        if(relation != null && !relation.equals("")){
            isFriend = relation.equals("2");
        }
        return isFriend;
    }

    /**
     * 获取刷新消息（截屏通知、扫码登录请求、微博刷新）
     */
    public static void getRefreshMsg() {
        // Polls a combined refresh endpoint while a network is available and turns each part of
        // the response into its own action: a screenshot notice, a PC login request, or a
        // microblog refresh. Offline, no request is made.
        String REFRESH_ALL = UrlConstant.getRefreshAllUrl();
        if(CheckNetUtil.isNetworkAvailable()){
            SnapHttpClient.getDirect(REFRESH_ALL, null, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    String code = MyJsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        // data is a JSON string parsed into msgObj. Each notification key in it is
                        // optional.
                        String data = MyJsonUtils.getString(response, "data");
                        int blogCount = 0;
                        try {
                            JSONObject msgObj = new JSONObject(data);
                            blogCount = MyJsonUtils.getInt(msgObj, "refresh_microblog_publish", 0);
                            if (msgObj.has("notification_screenshot")) {
                                JSONObject object = MyJsonUtils.getJSONObject(msgObj, "notification_screenshot");
                                String screenShotMsg = "";
                                if (object != null) {
                                    screenShotMsg = MyJsonUtils.getString(object,  "msg");
                                }
                                // The screenshot event is broadcast only for a non-empty msg.
                                if(!TextUtils.isEmpty(screenShotMsg)){
                                    UIEvent event = new UIEvent();
                                    event.setType(UIEventType.SrceenShotMsg);
                                    event.putData("message", screenShotMsg);
                                    UIEventManager.getInstance().broadcast(event);
                                }
                            }
                            if (msgObj.has("notification_logon_request")) {
                                JSONObject logonObj = MyJsonUtils.getJSONObject(msgObj, "notification_logon_request");
                                if (logonObj != null) {
                                    // uids is required inside the logon request object; without it
                                    // getString throws and the rest of the try block is skipped.
                                    // The login result screen starts from the application context
                                    // with platform pc, and uid is saved through setWebLoginValue.
                                    String uid = logonObj.getString("uids");
                                    QrcodeLoginResultActivity.startActivity(SnapApplication
                                            .getApplication(), uid, "pc");
                                    SharePreUtil.getInstance().setWebLoginValue(uid);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This check sits outside the try block, so a count read before a later
                        // JSON error still triggers the refresh. Example:
                        // refresh_microblog_publish 3 plus a logon request without uids throws an
                        // exception, yet RefreshMicroBlog is still broadcast.
                        if (blogCount > 0) {
                            UIEvent event = new UIEvent();
                            event.setType(UIEventType.RefreshMicroBlog);
                            UIEventManager.getInstance().broadcast(event);
                        }
                    }
                }
            });
        }
    }
    /**
     * 群聊界面
     * @param context
     * @param creatorId
     * @param groupId
     * @param groupName
     */
    public static void  gotoTalkGroup(Context context,String creatorId,String groupId,String groupName,String type){
        // Opens a group chat with the caller's type as CURRENT_CHAT_TYPE. Unlike
        // goToGroupChatBySearch, it does no empty-value checks and sets no team flag or avatar.
        Intent intent = new Intent();
        intent.putExtra("discussionGroupId", groupId);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("name", groupName);
        intent.setClass(context, TalkGroupChatActivity.class);
        ImHelper.CURRENT_CHAT_USERID=groupId;
        ImHelper.CURRENT_CHAT_TYPE=type;
        context.startActivity(intent);
    }


}
