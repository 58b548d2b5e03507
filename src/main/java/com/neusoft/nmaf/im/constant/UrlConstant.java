package com.neusoft.nmaf.im.constant;

import android.net.Uri;

import com.neusoft.nmaf.common.ConfigInfo;
import com.neusoft.snap.utils.SharePreUtil;

/**
 * 服务接口地址，由ConfigInfo设置的各基地址拼成
 */
public class UrlConstant {

	/** 百度静态地图图片地址，可由系统属性设置 */
	private static final String BAIDU_STATIC_IMG_URL = System.getProperty("nmaf.baiduStaticImgUrl",
			"http://api.map.baidu.com/staticimage");

	private static MyUrlAssemble ass() {
		return ConfigInfo.getUrlAssemble();
	}

	private static String tenantId() {
		return SharePreUtil.getInstance().getTenantId();
	}

	/** url后附加tenantId参数 */
	public static String getTenantUrl(String url) {
		return url + (url.contains("?") ? "&" : "?") + "tenantId=" + tenantId();
	}

	/** 基地址的路径部分，不含末尾的"/" */
	private static String cookiePath(String baseUrl) {
		String path = Uri.parse(baseUrl).getPath();
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	// ---------------- 基地址 ----------------

	public static String getMainUrls() {
		return ass().getMainUrls();
	}

	public static String getMainMobileUrls() {
		return getMainUrls() + "mobile/";
	}

	public static String getImUrl() {
		return ass().getImUrl();
	}

	public static String getFileUrl() {
		return ass().getFileUrl();
	}

	public static String getPanBaseUrl() {
		return ass().getPanUrl();
	}

	public static String getPanUrl() {
		return ass().getPanMobileUrl();
	}

	public static String getPanGroupUrl() {
		return ass().getPanGroupUrl();
	}

	public static String getOhwYaaUrl() {
		return ass().getOhwyaaUrl();
	}

	public static String getCloudPushUrl() {
		return ass().getCloudPushUrl();
	}

	public static String getImHandShakeUrls() {
		return ass().getImHandShakeUrls();
	}

	public static String getImCookiePath() {
		return cookiePath(getImUrl());
	}

	public static String getMainCookiePath() {
		return cookiePath(getMainUrls());
	}

	// ---------------- 头像、图片、文件 ----------------

	public static String getUserAvatarUrlSmall(String userId) {
		return getFileUrl() + "avatar/user/" + userId + "/small?tenantId=" + tenantId();
	}

	public static String getUserAvatarUrlMiddle(String userId) {
		return getFileUrl() + "avatar/user/" + userId + "/middle?tenantId=" + tenantId();
	}

	public static String getUserAvatarUrlLarge(String userId) {
		return getFileUrl() + "avatar/user/" + userId + "/large?tenantId=" + tenantId();
	}

	public static String getUserAvatarUrlOriginal(String userId) {
		return getFileUrl() + "avatar/user/" + userId + "/original?tenantId=" + tenantId();
	}

	public static String getGroupAvatarUrl(String groupId) {
		return getFileUrl() + "avatar/group/" + groupId + "/middle?tenantId=" + tenantId();
	}

	public static String getOfficialAccountsAvatarUrlSmall(String avatar) {
		return getFileUrl() + "avatar/official/" + avatar + "/small?tenantId=" + tenantId();
	}

	public static String getOfficialAccountsAvatarUrlMiddle(String avatar) {
		return getFileUrl() + "avatar/official/" + avatar + "/middle?tenantId=" + tenantId();
	}

	public static String getOfficialAccountsAvatarUrlLarge(String avatar) {
		return getFileUrl() + "avatar/official/" + avatar + "/large?tenantId=" + tenantId();
	}

	public static String getOfficialArticleAvatarUrl(String avatar) {
		return getFileUrl() + "image/obtain/" + avatar + "_mobile?tenantId=" + tenantId();
	}

	public static String getOriginalImgUrl(String imgId) {
		return getFileUrl() + "image/obtain/" + imgId + "?tenantId=" + tenantId();
	}

	/** 团队图片经MyImageUtils.uploadImage存入头像服务，按id取中图 */
	public static String getTeamThumbImgUrl(String imgId) {
		return getUserAvatarUrlMiddle(imgId);
	}

	/** 团队图片原图 */
	public static String getTeamUploadImgUrl(String imgId) {
		return getUserAvatarUrlOriginal(imgId);
	}

	public static String getVoiceDownloadUrl(String fileId) {
		return getFileUrl() + "mobile/file/voice/download?fileId=" + fileId + "&tenantId=" + tenantId();
	}

	public static String getVideoDownloadUrl(String fileId) {
		return getFileUrl() + "mobile/file/video/download?fileId=" + fileId + "&tenantId=" + tenantId();
	}

	/** 以(centerLongitude, centerLatitude)为中心、在(markerLongitude, markerLatitude)处标注的静态地图 */
	public static String getBaiduStaticImgUrl(double centerLatitude, double centerLongitude,
			double markerLatitude, double markerLongitude, float height, float width) {
		return BAIDU_STATIC_IMG_URL + "?center=" + centerLongitude + "," + centerLatitude
				+ "&width=" + (int) width + "&height=" + (int) height + "&zoom=17"
				+ "&markers=" + markerLongitude + "," + markerLatitude;
	}

	// ---------------- 网盘 ----------------

	public static String getPanUploadUrl() {
		return getPanUrl() + "upload";
	}

	public static String getPanSaveBatchUrl() {
		return getPanUrl() + "uploadfile/batch";
	}

	public static String getPanImageUrl(String uid) {
		return getPanUrl() + "thumbnail?uid=" + uid;
	}

	public static String getPanActualImageUrl(String uid) {
		return getPanUrl() + "image?uid=" + uid;
	}

	public static String getPanGroupUploadUrl() {
		return getPanGroupUrl() + "upload";
	}

	public static String getPanGroupImageUrl(String uid) {
		return getPanGroupUrl() + "thumbnail?uid=" + uid;
	}

	public static String getPanGroupActualImageUrl(String uid) {
		return getPanGroupUrl() + "image?uid=" + uid;
	}

	public static String getGFileisExistUrl() {
		return getPanGroupUrl() + "isexist";
	}

	public static String getPanShareImageUrl(String uid, String shareId) {
		return getPanBaseUrl() + "fileDirShare/thumbnail?uid=" + uid + "&shareId=" + shareId;
	}

	public static String getPanShareActualImageUrl(String uid, String shareId) {
		return getPanBaseUrl() + "fileDirShare/image?uid=" + uid + "&shareId=" + shareId;
	}

	// ---------------- IM ----------------

	public static String getImLoginUrl() {
		return getImUrl() + "login";
	}

	public static String getEditInfoUrl() {
		return getImUrl() + "user/info/edit";
	}

	public static String getEditInfoUrl(String key, String value) {
		return getEditInfoUrl() + "?" + key + "=" + Uri.encode(value);
	}

	public static String getFriendListUrl() {
		return getImUrl() + "friend/list";
	}

	public static String addFriendUrl() {
		return getImUrl() + "friend/add";
	}

	public static String getStarFriendUrl() {
		return getImUrl() + "friend/star";
	}

	public static String getRefreshAllUrl() {
		return getImUrl() + "contact/refreshall";
	}

	public static String getGroupInfoUrl() {
		return getImUrl() + "api/group/info";
	}

	public static String getGroupApplyJoinUrl() {
		return getImUrl() + "api/group/apply/join";
	}

	public static String getGroupApplyUnReadUrl() {
		return getImUrl() + "api/group/apply/unread";
	}

	public static String getGroupApplyUpdateUrl() {
		return getImUrl() + "api/group/apply/update";
	}

	public static String getAllNotifyStateUrl() {
		return getImUrl() + "notify/state/all";
	}

	public static String getSetNotifyStateUrl(String state) {
		return getImUrl() + "notify/state/set?state=" + state;
	}

	public static String getSetSoundStateUrl(String state) {
		return getImUrl() + "notify/sound/set?state=" + state;
	}

	public static String getSetVibrateStateUrl(String state) {
		return getImUrl() + "notify/vibrate/set?state=" + state;
	}

	public static String getGroupNotifyStateUrl(String groupId) {
		return getImUrl() + "notify/group/state?groupId=" + groupId;
	}

	public static String getSetGroupNotifyStateUrl(String groupId, String state) {
		return getImUrl() + "notify/group/set?groupId=" + groupId + "&state=" + state;
	}

	public static String getUnPushedSingleMsgUrl() {
		return getImUrl() + "message/unpushed/single";
	}

	public static String getUnPushedGroupMsgUrl() {
		return getImUrl() + "message/unpushed/group";
	}

	public static String getConfirmUnPushedMsgUrl() {
		return getImUrl() + "message/unpushed/confirm";
	}

	public static String getRecallSingleUrl() {
		return getImUrl() + "message/recall/single";
	}

	public static String getRecallGroupUrl() {
		return getImUrl() + "message/recall/group";
	}

	public static String getRecentTopUrl() {
		return getImUrl() + "recent/top";
	}

	public static String getRecentCancelTopUrl() {
		return getImUrl() + "recent/canceltop";
	}

	public static String getScreenShotConfirmUrl() {
		return getImUrl() + "screenshot/confirm";
	}

	public static String getConfrenceMsgUrl() {
		return getImUrl() + "conference/msg";
	}

	public static String getStartConfrenceUrl() {
		return getImUrl() + "conference/start";
	}

	public static String getCancleConfrenceMsgUrl() {
		return getImUrl() + "conference/cancel";
	}

	public static String getCollectionUrl() {
		return getImUrl() + "collection/add";
	}

	public static String getCollectionListUrl() {
		return getImUrl() + "collection/list";
	}

	public static String getCollectionRemarkUrl() {
		return getImUrl() + "collection/remark";
	}

	public static String getDeleCollectionUrl() {
		return getImUrl() + "collection/delete";
	}

	// ---------------- 搜索 ----------------

	public static String getImSearchUrl(int page) {
		return getImUrl() + "search/user?page=" + page;
	}

	public static String getSearchFriendUrl(int page) {
		return getImUrl() + "search/friend?page=" + page;
	}

	public static String getSearchGroupUrl(int page) {
		return getImUrl() + "search/group?page=" + page;
	}

	public static String getOfficialAccountSearchUrl(int page) {
		return getImUrl() + "search/official?page=" + page;
	}

	// ---------------- 账号 ----------------

	public static String getTokenUrl() {
		return getMainMobileUrls() + "token";
	}

	public static String getVerifyCodeUrl() {
		return getMainMobileUrls() + "verifycode/send";
	}

	public static String getCheckVerifyCodeUrl() {
		return getMainMobileUrls() + "verifycode/check";
	}

	public static String getFindPwdUrl() {
		return getMainMobileUrls() + "password/find";
	}

	public static String getMobileRegisteUrl() {
		return getMainMobileUrls() + "register/mobile";
	}

	// ---------------- 认证 ----------------

	public static String getMemCertifyStateUrl() {
		return getMainMobileUrls() + "certify/member/state";
	}

	public static String getMemCertifyTypeUrl() {
		return getMainMobileUrls() + "certify/member/type";
	}

	public static String getUpdateMemCertifyInfoUrl() {
		return getMainMobileUrls() + "certify/member/update";
	}

	public static String getWorkerCertifyInfoUrl() {
		return getMainMobileUrls() + "certify/worker/info";
	}

	public static String getWenLianAuthenStateUrl() {
		return getMainMobileUrls() + "certify/wenlian/state";
	}

	public static String getWenLianAuthenSubmitUrl() {
		return getMainMobileUrls() + "certify/wenlian/submit";
	}

	// ---------------- 团队 ----------------

	public static String getTeamHomeUrl() {
		return getMainMobileUrls() + "team/home";
	}

	public static String getTeamInfoUrl() {
		return getMainMobileUrls() + "team/info";
	}

	public static String getTeamInfoUpdateUrl() {
		return getMainMobileUrls() + "team/info/update";
	}

	public static String getTeamDismissUrl() {
		return getMainMobileUrls() + "team/dismiss";
	}

	public static String getTeamMainFeedUrl() {
		return getMainMobileUrls() + "team/feed/list";
	}

	public static String getTeamCommentUrl() {
		return getMainMobileUrls() + "team/comment";
	}

	public static String getTeamPraiseUrl() {
		return getMainMobileUrls() + "team/praise";
	}

	public static String getTeamCanclePraiseUrl() {
		return getMainMobileUrls() + "team/praise/cancel";
	}

	public static String getCreateDiscussUrl() {
		return getMainMobileUrls() + "team/discuss/create";
	}

	public static String getTeamDiscussDetailUrl() {
		return getMainMobileUrls() + "team/discuss/detail";
	}

	public static String getTeamDiscussDeleUrl() {
		return getMainMobileUrls() + "team/discuss/delete";
	}

	public static String getTeamMeetReadInfoUrl() {
		return getMainMobileUrls() + "team/meeting/read";
	}

	// ---------------- H5页面 ----------------

	public static String getMicroInfoUrl() {
		return getMainMobileUrls() + "micro/info";
	}

	public static String getPrivacyUrl() {
		return getMainMobileUrls() + "privacy";
	}

	public static String getPushInstructionUrl() {
		return getMainMobileUrls() + "push/instruction";
	}

	public static String getReadHistoryUrl() {
		return getMainMobileUrls() + "read/history";
	}
}
