/*
 * Fetches, creates and caches chat groups and team groups, and reports every outcome to a
 * SnapCallBack through UIEventManager. Group list and group member reads go over the IM connection
 * when ImHelper reports it connected: a one-shot IMessageHandler is registered with ImProvider,
 * and its reply is parsed on a new thread. Team operations and member invites use HTTP instead.
 * Results are cached in MyKeyValuesStore files under the key "list": "talkgroupdata" holds the
 * group list and "talkgroupMembers_" plus an id holds one member list, and offline or failed reads
 * fall back to them. Read results are maps with "list" and "source" (Server or Local).
 */
package com.neusoft.nmaf.im;

import android.text.TextUtils;
import android.util.Log;

import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyKeyValuesStore;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组与团队群组的获取、创建及本地缓存
 *
 */
public class SnapTalkGroupManager {

    // 静态自己实例
    private static SnapTalkGroupManager instance = null;

    /**
     * Lazily creates the single shared instance on the first call; every later call returns that
     * same object.
     */
    public static SnapTalkGroupManager getInstance() {
        if (instance == null)
            instance = new SnapTalkGroupManager();
        return instance;
    }

    // 构造函数
    private SnapTalkGroupManager() {

    }

    /**
     * 获取群组列表
     *
     * @param callBack
     */
    public void getListAll(final SnapCallBack callBack) {

        // Records whether a callback has been sent or is pending through a handler; if it is still
        // false at the end, the -2 error below is sent so the caller is not left without an
        // answer.
        boolean isAnyUsefull = false;
        try {
            // Connected path: the result arrives later through GetTalkGroupListHandler, so this
            // method returns before any callback is sent.
            if (ImHelper.isImConnected()) {
                isAnyUsefull = true;
                GetTalkGroupListHandler handler = new GetTalkGroupListHandler(
                        callBack);
                ImProvider.getInstance().addHandler(handler);
            } else {
                // Offline path: reads the list last written by saveTalkGroupToFile,
                // addNewTalkGroupToFile or changeGroupNotifyState.
                MyKeyValuesStore kvFile = new MyKeyValuesStore(
                        "talkgroupdata", true);
                String jsonStr = kvFile.getString("list",
                        "");
                List<TalkGroupVO> talkGroupList = null;
                if (NMafStringUtils.isNotEmpty(jsonStr)) {
                    talkGroupList = MyJsonUtils.fromJsonArray(jsonStr,
                            TalkGroupVO.class);
                }
                // A missing or empty cached string leaves talkGroupList null, so no success is
                // sent and the -2 error below fires instead.
                if (talkGroupList != null) {
                    Map<String, Object> rtnMap = new HashMap<String, Object>();
                    rtnMap.put("list", talkGroupList);
                    rtnMap.put("source", GetDataSource.Local);
                    isAnyUsefull = true;
                    UIEventManager.getInstance().sendSuccessCallBack(callBack,
                            rtnMap);
                }
            }
        } catch (Exception ex) {
            // Any exception in either branch becomes error -1 carrying the exception text; setting
            // the flag stops the -2 error from also being sent.
            isAnyUsefull = true;
            UIEventManager.getInstance()
                    .sendErrorCallBack(callBack, -1, ex.toString());
        }

        // Only reachable as false when offline with nothing cached.
        if (!isAnyUsefull) {
            UIEventManager.getInstance()
                    .sendErrorCallBack(
                            callBack,
                            -2,
                            "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
        }

    }

    /**
     * One-shot handler for the group list reply; it carries the caller's callback until the reply
     * arrives.
     */
    class GetTalkGroupListHandler implements IMessageHandler {

        SnapCallBack callBack;

        GetTalkGroupListHandler(SnapCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public String unSub() {
            // The topic string ties this handler to the group list reply.
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }

        @Override
        public void handlMessage(final ReceivedMessageBean message) {
            // Removed before processing so a later message on the same topic cannot trigger a
            // second callback for the same request.
            ImProvider.getInstance().removeHandler(this);
            // Parsing and the file write run on a new thread, and the callback is sent from that
            // thread through UIEventManager.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> rtnMap = new HashMap<String, Object>();
                        // saveTalkGroupToFile both rewrites the cache and returns the built list,
                        // so the caller receives exactly what was stored.
                        rtnMap.put("list",
                                saveTalkGroupToFile(message));
                        rtnMap.put("source",
                                GetDataSource.Server);
                        UIEventManager.getInstance().sendSuccessCallBack(
                                callBack, rtnMap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        UIEventManager.getInstance().sendErrorCallBack(
                                callBack, -1, ex.toString());
                    }
                }
            }).start();
        }

        /**
         * Plain string messages are ignored; only parsed message beans are handled.
         */
        @Override
        public void handlMessage(String message) {
        }

    }

    /**
     * Adds each member's user id to params unless it is already there, keeping first-seen order,
     * so ids placed earlier (such as the current user) are not repeated. Example: params [u1] and
     * members u2, u1, u2 give [u1, u2].
     */
    void appendUserIds(List<ContactsInfoVO> groupMembers, List<String> params) {
        for (int i = 0; i < groupMembers.size(); i++) {
            if (!params.contains(groupMembers.get(i).getUserId())) {
                params.add(groupMembers.get(i).getUserId());
            }
        }
    }

	/**
	 * 获得团队群组成员列表
	 * @param teamId
	 * @param callBack
     */
	public void getTeamGroupMemberListAll(final String teamId,final SnapCallBack callBack) {
		// Always uses HTTP, with no IM connection check; results and failures go to the callback
		// from the response handler.
		RequestParams params = new RequestParams();
		UserProfileManager.getInstance().getCurrentUserId();
		params.put("teamId",teamId);
		// The team member endpoint is built on the IM base URL.
		String friendListUrl = UrlConstant.getImUrl()+"team/members";
		SnapHttpClient.getDirect(friendListUrl,params,new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// Code "0" means success; any other code falls back to the cached members. A
					// missing "code" field throws JSONException, handled below as error -2.
					if(TextUtils.equals("0",response.getString("code"))) {
						List<ContactsInfoVO> contactsInfoVOList = new ArrayList<>();
						// A null array sends error -2 and leaves the cache untouched.
						JSONArray jsonArray = MyJsonUtils.getJSONArray(response, "data");
						if(jsonArray!=null){
							List<ContactsInfoVO> lst = new ArrayList<ContactsInfoVO>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// Each entry is serialized back to text, parsed as PersonalInfoVO
								// and converted to ContactsInfoVO, the type the cache stores.
								PersonalInfoVO personalInfoVO = MyJsonUtils.fromJson(jsonObject.toString(),PersonalInfoVO.class);
								ContactsInfoVO contactsInfoVO = ContactUtils.createContactByPersonal(personalInfoVO);
								lst.add(contactsInfoVO);
							}
							// Overwrites the cached member list for this team; the file name
							// follows the same "talkgroupMembers_" pattern that
							// getGroupMemberListAll uses for group ids.
							MyKeyValuesStore kvFile = new MyKeyValuesStore(
									"talkgroupMembers_" + teamId, true);
							String jsonStr = MyJsonUtils.toJsonStr(lst);
							kvFile.edit().putString("list", jsonStr)
									.commit();

							Map<String, Object> rtnMap = new HashMap<String, Object>();
							rtnMap.put("list", lst);
							rtnMap.put("source", GetDataSource.Server);
							UIEventManager.getInstance().sendSuccessCallBack(callBack, rtnMap);
						} else {
							UIEventManager
									.getInstance()
									.sendErrorCallBack(
											callBack,
											-2,
											"\u83b7\u53d6\u6570\u636e\u5931\u8d25");
						}

					}else{
						// Server rejected the request: answer from the cache with source Local
						// instead.
						MyKeyValuesStore kvFile = new MyKeyValuesStore(
								"talkgroupMembers_" + teamId, true);
						String jsonStr = kvFile.getString("list",
								"");
						List<ContactsInfoVO> groupList = null;
						if (NMafStringUtils.isNotEmpty(jsonStr)) {
							groupList = MyJsonUtils.fromJsonArray(jsonStr,
									ContactsInfoVO.class);
						}
						// Here an empty cached list counts as failure, unlike the offline branch
						// of getGroupMemberListAll, which reports an empty list as success.
						if (groupList != null && groupList.size() > 0) {
							Map<String, Object> rtnMap = new HashMap<String, Object>();
							rtnMap.put("list", groupList);
							rtnMap.put("source",
									GetDataSource.Local);
							UIEventManager.getInstance().sendSuccessCallBack(callBack,
									rtnMap);
						} else {
							UIEventManager
									.getInstance()
									.sendErrorCallBack(
											callBack,
											-2,
											"\u83b7\u53d6\u6570\u636e\u5931\u8d25");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIEventManager
							.getInstance()
							.sendErrorCallBack(
									callBack,
									-2,
									"\u83b7\u53d6\u6570\u636e\u5931\u8d25");
				}

			}

			// A failed request takes the same cache fallback as a non-zero code.
			@Override
			public void onFailure(Throwable error, String content) {
				MyKeyValuesStore kvFile = new MyKeyValuesStore(
						"talkgroupMembers_" + teamId, true);
				String jsonStr = kvFile.getString("list",
						"");
				List<ContactsInfoVO> groupList = null;
				if (NMafStringUtils.isNotEmpty(jsonStr)) {
					groupList = MyJsonUtils.fromJsonArray(jsonStr,
							ContactsInfoVO.class);
				}
				if (groupList != null && groupList.size() > 0) {
					Map<String, Object> rtnMap = new HashMap<String, Object>();
					rtnMap.put("list", groupList);
					rtnMap.put("source",
							GetDataSource.Local);
					UIEventManager.getInstance().sendSuccessCallBack(callBack,
							rtnMap);
				} else {
					UIEventManager
							.getInstance()
							.sendErrorCallBack(
									callBack,
									-2,
									"\u83b7\u53d6\u6570\u636e\u5931\u8d25");
				}
			}
		});

	}

    /**
     * 获得群组成员列表
     *
     * @param talkGroupId
     * @param callBack
     */
    public void getGroupMemberListAll(final String talkGroupId,
                                      final SnapCallBack callBack) {

        // Same flag pattern as getListAll: set once a callback is sent or pending, otherwise error
        // -2 at the end.
        boolean isAnyUsefull = false;
        try {
            // Connected path: the reply comes later through GetTalkGroupMembersListHandler.
            if (ImHelper.isImConnected()) {
                isAnyUsefull = true;
                GetTalkGroupMembersListHandler handler = new GetTalkGroupMembersListHandler(
                        talkGroupId, callBack);
                ImProvider.getInstance().addHandler(handler);
            } else {
                // Offline path: reads the member list cached for this group id.
                MyKeyValuesStore kvFile = new MyKeyValuesStore(
                        "talkgroupMembers_" + talkGroupId, true);
                String jsonStr = kvFile.getString("list",
                        "");
                List<ContactsInfoVO> groupList = null;
                if (NMafStringUtils.isNotEmpty(jsonStr)) {
                    groupList = MyJsonUtils.fromJsonArray(jsonStr,
                            ContactsInfoVO.class);
                }
                // A non-null list is sent even when empty; only a missing or empty cached string
                // leads to error -2.
                if (groupList != null) {
                    Map<String, Object> rtnMap = new HashMap<String, Object>();
                    rtnMap.put("list", groupList);
                    rtnMap.put("source",
                            GetDataSource.Local);
                    isAnyUsefull = true;
                    UIEventManager.getInstance().sendSuccessCallBack(callBack,
                            rtnMap);
                }
            }
        } catch (Exception ex) {
            // Exceptions become error -1 with the exception text, and the flag stops a second
            // error.
            isAnyUsefull = true;
            UIEventManager.getInstance()
                    .sendErrorCallBack(callBack, -1, ex.toString());
        }
        if (!isAnyUsefull) {
            UIEventManager
                    .getInstance()
                    .sendErrorCallBack(
                            callBack,
                            -2,
                            "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
        }

    }

    /**
     * One-shot handler for the member list reply of one group; it keeps the group id to build its
     * topic and its cache file name.
     */
    class GetTalkGroupMembersListHandler implements IMessageHandler {
        SnapCallBack callBack;
        String talkGroupId;

        GetTalkGroupMembersListHandler(String talkGroupId, SnapCallBack callBack) {
            this.callBack = callBack;
            this.talkGroupId = talkGroupId;
        }

        @Override
        public String unSub() {
            // The group id is appended to the topic so that requests for different groups have
            // different topic strings.
            return Constant.Topic.GET_GROUP_USERS.getTopicStr() + talkGroupId;
        }

        @Override
        public void handlMessage(final ReceivedMessageBean message) {
            // Removed first so the request gets only one callback.
            ImProvider.getInstance().removeHandler(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ReceivedMessageBodyBean> datas = message.getData()
                                .getDatas();
                        List<ContactsInfoVO> lst = new ArrayList<ContactsInfoVO>();
                        // Only id and name are copied from each entry; other ContactsInfoVO fields
                        // keep their defaults. A null data list throws inside the try and becomes
                        // error -1.
                        for (ReceivedMessageBodyBean m : datas) {
                            ContactsInfoVO vo = new ContactsInfoVO();
                            vo.setUserId(m.getId());
                            vo.setUserName(m.getName());
                            lst.add(vo);
                        }
                        // The cache is written before the callback, so an offline read right after
                        // sees this list.
                        MyKeyValuesStore kvFile = new MyKeyValuesStore(
                                "talkgroupMembers_" + talkGroupId, true);
                        String jsonStr = MyJsonUtils.toJsonStr(lst);
                        kvFile.edit().putString("list", jsonStr)
                                .commit();

                        Map<String, Object> rtnMap = new HashMap<String, Object>();
                        rtnMap.put("list", lst);
                        rtnMap.put("source",
                                GetDataSource.Server);
                        UIEventManager.getInstance().sendSuccessCallBack(
                                callBack, rtnMap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        UIEventManager.getInstance().sendErrorCallBack(
                                callBack, -1, ex.toString());
                    }
                }
            }).start();
        }

        @Override
        public void handlMessage(String message) {
        }
    }

    /**
     * 创建群组
     *
     * @param groupMembers
     * @param type
     * @param callBack
     */
    public void createTalkGroup(final List<ContactsInfoVO> groupMembers,
                                final String type, final SnapCallBack callBack) {
        // With no network, nothing is subscribed and error -1 carries the localized network error
        // text.
        if (!CheckNetUtil.isNetworkAvailable()) {
            UIEventManager
                    .getInstance()
                    .sendErrorCallBack(
                            callBack,
                            -1,
                            SnapApplication.getApplication().getString(R.string.network_error));
        } else {
            List<String> params = new ArrayList<String>();
            // 加上自己
            params.add(UserProfileManager.getInstance().getCurrentUserInfo()
                    .getUserId());
            appendUserIds(groupMembers, params);
            final HashMap<String, String> paramsMap = new HashMap<String, String>();

            // The joined ids and the type form paramsMap, which is used both for the subscription
            // and for building the concrete reply topic.
            String ids = CommonUtils.List2String(params);
            paramsMap.put("ids", ids);
            paramsMap.put("type", type);
            try {
                ImProvider.getInstance().subscribeWithParams(
                        Constant.Topic.CREATE_GROUP.getTopicStr(), paramsMap,
                        new IMessageHandler() {

                            @Override
                            public String unSub() {
                                // replaceStr fills the CREATE_GROUP topic template from paramsMap,
                                // giving the topic string that belongs to this request.
                                return CommonUtils.replaceStr(
                                        Constant.Topic.CREATE_GROUP.getTopicStr(),
                                        paramsMap);
                            }

                            @Override
                            public void handlMessage(String message) {

                            }

                            @Override
                            public void handlMessage(ReceivedMessageBean message) {
                                ImProvider.getInstance().removeHandler(this);
                                // Only a reply whose destination equals this request's concrete
                                // topic produces a callback; any other destination produces none.
                                if (message
                                        .getDestination()
                                        .equals(CommonUtils
                                                .replaceStr(
                                                        Constant.Topic.CREATE_GROUP
                                                                .getTopicStr(),
                                                        paramsMap))) {
                                    // Code -1 is failure, and the server's message is passed to
                                    // the caller; any other code is treated as success.
                                    if (Integer
                                            .parseInt(message.getData().getCode()) == -1) {
                                        String msg = message.getData().getMsg();
                                        UIEventManager.getInstance()
                                                .sendErrorCallBack(callBack, -1, msg);
                                    } else {
                                        // The success map holds creatorId, groupId and groupName,
                                        // all trimmed; createTeamGroup sends the same keys.
                                        Map<String, Object> datas = new HashMap<String, Object>();
                                        // 创建者ID
                                        datas.put("creatorId",
                                                UserProfileManager.getInstance()
                                                        .getCurrentUserInfo().getUserId()
                                                        .trim());
                                        // 群组ID
                                        datas.put("groupId",
                                                message.getData().getDiscussionGroupId()
                                                        .trim());
                                        // 群组名称
                                        datas.put("groupName",
                                                message.getData()
                                                        .getDiscussionGroupName()
                                                        .trim());

                                        UIEventManager.getInstance()
                                                .sendSuccessCallBack(callBack, datas);
                                        // The new group is appended to the cached list after the
                                        // caller has been told of success.
                                        addNewTalkGroupToFile(message.getData());
                                    }
                                }
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
                UIEventManager
                        .getInstance()
                        .sendErrorCallBack(
                                callBack,
                                -1,
                                "\u521b\u5efa\u7fa4\u7ec4\u5931\u8d25");
            }
        }
    }

	/**
	 * 创建团队群组
	 * @param avatar
	 * @param name
	 * @param idList
	 * @param introduce
	 * @param callBack
     */
	public void createTeamGroup(final String avatar,final String name,final String idList,final String introduce,final SnapCallBack callBack){
		// Without network, error -1 is sent and no request is made.
		if (!CheckNetUtil.isNetworkAvailable()) {
			UIEventManager
					.getInstance()
					.sendErrorCallBack(
							callBack,
							-1,
							SnapApplication.getApplication().getString(R.string.network_error));
		}else{

			// The four fields are posted unchanged; idList is expected to be ready-made text,
			// unlike createTalkGroup, which builds its id list itself.
			RequestParams params = new RequestParams();
			params.put("avatar",avatar);
			params.put("name",name);
			params.put("ids",idList);
			params.put("introduce",introduce);
			String url = UrlConstant.getImUrl()+"team/create";
			if(CheckNetUtil.isNetworkAvailable()){
				SnapHttpClient.postDirect(url,params,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// code and msg are read from the top level; msg is only used when code is
						// not "0".
						String code= MyJsonUtils.getString(response, "code");
						String msg = MyJsonUtils.getString(response, "msg");
						if (code.equals("0")) {
							// The new group's id and name come from the "data" object; the new
							// group is not added to the "talkgroupdata" cache here.
							JSONObject data = MyJsonUtils.getJSONObject(response, "data");
							Map<String, Object> datas = new HashMap<String, Object>();
							// 创建者ID
							datas.put("creatorId",
									UserProfileManager.getInstance()
											.getCurrentUserInfo().getUserId()
											.trim());
							// 群组ID
							datas.put("groupId",
									MyJsonUtils.getString(data, "discussionGroupId").trim());
							// 群组名称
							datas.put("groupName",
									MyJsonUtils
											.getString(data, "discussionGroupName")
											.trim());

							UIEventManager.getInstance()
									.sendSuccessCallBack(callBack, datas);
						} else {
							UIEventManager.getInstance().sendErrorCallBack(callBack, -1, msg);
						}
					}

					/**
					 * 加载失败监听
					 * @param error
					 * @param content
					 */
					@Override
					public void onFailure(Throwable error, String content) {
						// Any HTTP failure sends a fixed error text; the server's content is not
						// passed on.
						super.onFailure(error, content);
						UIEventManager.getInstance()
								.sendErrorCallBack(callBack, -1, "创建团队群失败");
					}
				});

			} else {
				UIEventManager
						.getInstance()
						.sendErrorCallBack(
								callBack,
								-1,
								SnapApplication.getApplication().getString(R.string.network_error));
			}

		}

	}

    /**
     * Invites the selected members to an existing group over HTTP. Only members' ids are sent,
     * with duplicates removed by appendUserIds and joined with commas by mergeStr; the current
     * user is not added, and no cache is changed.
     */
    public void addTalkGroupMembers(String talkGroupId, List<ContactsInfoVO> groupMembers,
                                    final SnapCallBack callBack) {
        List<String> params = new ArrayList<String>();
        appendUserIds(groupMembers, params);
        RequestParams param = new RequestParams();
        param.put("discussionGroupId", talkGroupId);
        param.put("ids", NMafStringUtils.mergeStr(params, ",", ""));
        String url = UrlConstant.getImUrl() + "group/invite";

        try {
            // The try covers exceptions thrown while starting the request; failures of the request
            // itself arrive in onFailure.
            ImHelper.getImHttpClient().post(SnapApplication.getApplication(),
                    url, param, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            Log.i("snap_im", "group/invite:" + response);
                            UIEventManager.getInstance().sendSuccessCallBack(callBack,
                                    response);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Any failure sends error -1 with a fixed message; content is not
                            // forwarded.
                            super.onFailure(error, content);
                            UIEventManager
                                    .getInstance()
                                    .sendErrorCallBack(
                                            callBack,
                                            -1,
                                            "\u6dfb\u52a0\u7fa4\u7ec4\u6210\u5458\u5931\u8d25");
                        }

                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            UIEventManager
                    .getInstance()
                    .sendErrorCallBack(
                            callBack,
                            -1,
                            "\u6dfb\u52a0\u7fa4\u7ec4\u6210\u5458\u5931\u8d25");
        }
    }

    /**
     * 新增一个群组信息写入到缓存
     *
     * @param data
     */
    public void addNewTalkGroupToFile(ReceivedMessageBodyBean data) {

        // Read-modify-write of the cached group list: load it, or start empty if the string is
        // empty, append one entry, and write the whole list back.
        MyKeyValuesStore kvFile = new MyKeyValuesStore(
                "talkgroupdata", true);
        String jsonStr = kvFile.getString("list", "");
        List<TalkGroupVO> lst;
        if (!TextUtils.isEmpty(jsonStr)) {
            lst = MyJsonUtils.fromJsonArray(jsonStr, TalkGroupVO.class);
        } else {
            lst = new ArrayList<TalkGroupVO>();
        }

        // Only id, count, creator and name are set; type, avatar and notify status stay unset
        // until the next full server list.
        TalkGroupVO vo = new TalkGroupVO();
        vo.setId(data.getDiscussionGroupId());
        vo.setCount(data.getCount());
        vo.setCreatorId(data.getCreatorId());
        // 建群应答带discussionGroupName，新群推送只带name
        vo.setName(TextUtils.isEmpty(data.getDiscussionGroupName()) ? data.getName() : data.getDiscussionGroupName());
        // Appended without looking for an entry with the same id.
        lst.add(vo);

        kvFile.edit().putString("list", MyJsonUtils.toJsonStr(lst))
                .commit();

    }

    /**
     * 把群组信息写入到缓存
     *
     * @param message
     * @return
     */

    public List<TalkGroupVO> saveTalkGroupToFile(ReceivedMessageBean message) {
        // Replaces the whole cached group list with the server's list, so groups missing from the
        // reply are dropped from the cache. A null data list throws and reaches the caller's
        // catch.
        ReceivedMessageBodyBean data = message.getData();
        List<ReceivedMessageBodyBean> datas = data.getDatas();
        List<TalkGroupVO> lst = new ArrayList<TalkGroupVO>();
        MyKeyValuesStore kvFile = new MyKeyValuesStore(
                "talkgroupdata", true);
        // The server's list carries no notify status, so each group keeps the one that
        // changeGroupNotifyState stored in the cache under the same id.
        Map<String, String> notifyStatusMap = new HashMap<String, String>();
        String oldJsonStr = kvFile.getString("list", "");
        if (!TextUtils.isEmpty(oldJsonStr)) {
            // Example: cache holds g1 with notify status "1"; the server sends g1 and g2; g1 keeps
            // "1" and g2 gets null, since it has no entry in the map.
            for (TalkGroupVO oldVo : MyJsonUtils.fromJsonArray(oldJsonStr, TalkGroupVO.class)) {
                notifyStatusMap.put(oldVo.getId(), oldVo.getNotifyStatus());
            }
        }
        for (ReceivedMessageBodyBean m : datas) {
            TalkGroupVO vo = new TalkGroupVO();
            vo.setId(m.getId());
            vo.setCount(m.getCount());
            vo.setCreatorId(m.getCreatorId());
            vo.setName(m.getName());
            vo.setType(m.getType());
            vo.setAvatar(m.getAvatar());
            // Groups new to the cache get a null notify status.
            vo.setNotifyStatus(notifyStatusMap.get(m.getId()));
            lst.add(vo);
        }
        String jsonStr = MyJsonUtils.toJsonStr(lst);
        // Committed before returning, so the returned list matches the stored one.
        kvFile.edit().putString("list", jsonStr).commit();
        return lst;

    }

    /**
     * 改变某群组接受消息是否提醒的状态
     * @param groupId
     * @param isChecked
     */
    public void changeGroupNotifyState(String groupId,boolean isChecked){

        // Updates the notify status of the cached group with this id and writes the list back; the
        // server is not contacted.
        MyKeyValuesStore kvFile = new MyKeyValuesStore(
            "talkgroupdata", true);
        String jsonStr = kvFile.getString("list",
            "");
        List<TalkGroupVO> talkGroupList;
        // An empty cache gives an empty list, so an empty list is written back and no group is
        // changed.
        if(TextUtils.isEmpty(jsonStr)){
            talkGroupList = new ArrayList<TalkGroupVO>();
        }else{
            talkGroupList= MyJsonUtils.fromJsonArray(jsonStr, TalkGroupVO.class);;
        }

        // Every entry with a matching id is updated; an unknown id leaves all entries as they
        // were, though the list is still rewritten.
        for (TalkGroupVO groupVO : talkGroupList){
            if(TextUtils.equals(groupId,groupVO.getId())){
                // Checked maps to "0" and unchecked to "1"; saveTalkGroupToFile keeps this value
                // across server refreshes.
                groupVO.setNotifyStatus(isChecked ? "0" : "1");
            }
        }

        kvFile.edit().putString("list", MyJsonUtils.toJsonStr(talkGroupList)).commit();
    }
}
