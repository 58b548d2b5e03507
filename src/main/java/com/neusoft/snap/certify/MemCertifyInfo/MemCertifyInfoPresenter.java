/*
 * Sends the certification form's two server requests. itemClick maps a numeric field code to a
 * dictionary type, posts a lookup, and hands the parsed list back to the view tagged with that
 * type. submit flattens a MemCertifyUpdateRequest into form parameters, posts them to the update
 * URL, and reports the server's answer by dialog or toast. Both paths check the network first and
 * only show the network_error toast when offline. initTitle, lanuchData, destory and cancel have
 * empty bodies.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.app.Activity;
import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseResponse;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.MemCertifyUpdateRequest;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemCertifyInfoPresenter extends BasePresenter<MemCertifyInfoContract.View> implements MemCertifyInfoContract.Presenter {

    /**
     * View given to the constructor. The dictionary callback reports through this field, whereas
     * submit's callbacks go through getView() from the base class.
     */
    private MemCertifyInfoContract.View view;

    /**
     * Dictionary type of the most recent lookup. Every requestData call overwrites it, so each
     * callback reads its own captured copy instead.
     */
    private String type = "";

    public MemCertifyInfoPresenter(MemCertifyInfoContract.View view) {
        this.view = view;
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void lanuchData() {

    }

    @Override
    public void destory() {

    }

    @Override
    public void itemClick(int dictType, Activity activity) {
        // The activity is only used for the offline toast inside requestData.
        requestData(dictType, activity);
    }

    @Override
    public void submit(MemCertifyUpdateRequest request) {
        // When offline, no request is sent and only the network error toast appears.
        if (CheckNetUtil.isNetworkAvailable()) {

            SnapHttpClient.postDirect(UrlConstant.getUpdateMemCertifyInfoUrl(), makeParam(request), new JsonHttpResponseHandler() {


                @Override
                public void onStart() {
                    // Loading is shown before the post; the success and failure callbacks hide it
                    // again, but only if the view is still attached.
                    getView().showLoading(false);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // If the view was detached before the response arrived, all UI work is
                    // skipped.
                    if (isViewAttached()) {
                        getView().hideLoading(false);

                        // If parsing yields null, the loading indicator is hidden but no message
                        // is shown.
                        SnapBaseResponse snapResp = MyJsonUtils.fromJson(response.toString(), SnapBaseResponse.class);
                        if (null != snapResp) {
                            // Code "0" means success, and the server's message is shown in a
                            // dialog. With any other code, the same message field is shown as a
                            // toast instead.
                            if (TextUtils.equals(snapResp.getCode(), "0")) {
                                getView().showDialog(snapResp.getMsg());
                            } else {
                                getView().showToast(snapResp.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (isViewAttached()) {
                        getView().hideLoading(false);
                        // Transport failures show the generic network error string, not any server
                        // text.
                        getView().showToast(ResourcesUtil.getString(R.string.network_error));
                    }
                }
            });
        } else {
            getView().showToast(ResourcesUtil.getString(R.string.network_error));

        }
    }

    /**
     * Copies each request field by name into the form body, so request must not be null. Each
     * value is put exactly as its getter returns it.
     */
    private RequestParams makeParam(MemCertifyUpdateRequest request) {
        RequestParams param = new RequestParams();
        param.put("userId", request.getUserId());
        param.put("userName", request.getUserName());
        param.put("attachmentPath", request.getAttachmentPath());

        param.put("userIdentityCode", request.getUserIdentityCode());
        param.put("userMobilephone", request.getUserMobilephone());
        param.put("userSexDict", request.getUserSexDict());
        param.put("nationDict", request.getNationDict());
        param.put("userBirthday", request.getUserBirthday());
        param.put("politicalStatusDict", request.getPoliticalStatusDict());
        param.put("hometownDict", request.getHometownDict());
        param.put("currentAddressDict", request.getCurrentAddressDict());
        param.put("titleTypeDict", request.getTitleTypeDict());
        param.put("orgDict", request.getOrgDict());
        param.put("memberShipId", request.getMemberShipId());
        param.put("enrollmentDateYear", request.getEnrollmentDateYear());
        param.put("enrollmentDateMonth", request.getEnrollmentDateMonth());
        param.put("enrollmentDateDay", request.getEnrollmentDateDay());
        param.put("userAddress", request.getUserAddress());
        param.put("userZip", request.getUserZip());
        param.put("systemTypeDict", request.getSystemTypeDict());

        // resources is serialised to one JSON string and sent as a single form field.
        param.put("resources", MyJsonUtils.toJsonStr(request.getResources()));
        param.put("attachmentName", request.getAttachmentName());
        // Two properties go out under different server names: education as highestEduDict and
        // position as orgPosition.
        param.put("highestEduDict", request.getEducation());
        param.put("orgPosition", request.getPosition());
        return param;
    }

    @Override
    public void cancel() {

    }

    /**
     * Maps a dictType code to the dictionary to fetch: 3 sex, 4 nation, 6 political status, 10
     * system type, 11 education.
     */
    private void requestData(int dictType, Activity activity) {
        if (CheckNetUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            // Other codes add no dictType and clear the type, and the request is still
            // sent.
            switch (dictType) {

                case 3:
                    params.put("dictType", "D_SEX");
                    type = "D_SEX";
                    break;
                case 4:
                    params.put("dictType", "D_NATION");
                    type = "D_NATION";
                    break;

                case 6:
                    params.put("dictType", "D_POLITICAL");
                    type = "D_POLITICAL";
                    break;
                case 10:
                    params.put("dictType", "D_SYSTEM_TYPE");
                    type = "D_SYSTEM_TYPE";
                    break;
                case 11:
                    params.put("dictType", "D_EDUCATION");
                    type = "D_EDUCATION";
                    break;
                default:
                    type = "";
                    break;

            }
            // Needed because `type` is shared between calls. Example: if the user taps code 4 and
            // then code 3 before the first reply, the field already holds D_SEX, yet the first
            // callback must still report D_NATION.
            final String requestType = type;
            SnapHttpClient.postDirect(UrlConstant.getMemCertifyTypeUrl(), params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // The whole response is parsed, then passed to the view with requestType so it
                    // knows which field's list arrived.
                    CertifyDataResVo certifyDataResVo = MyJsonUtils.fromJson(response.toString(), CertifyDataResVo.class);
                    view.setResultList(requestType, certifyDataResVo);
                }

                // This override only defers to the base handler, so a failed lookup shows the user
                // no message and clears no loading state.
                @Override
                protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            // The offline toast uses the passed activity rather than the view.
            SnapToast.showToast(activity, activity.getString(R.string.network_error));
        }

    }
}
