/*
 * Loads the dictionary entries for the worker certify form's popup and submits the form to the
 * server. initData posts dictType D_SEX to the member certify type URL and passes the returned
 * data to the view's initPopupWin. submit turns a WorkerCertifyInfoRequest into post parameters
 * with makeParam and sends them to the worker certify URL. The view shows loading while the submit
 * runs, then a dialog on code "0" or a toast otherwise. Both requests are skipped, with a network
 * error toast, when no network is available.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.base.SnapBaseResponse;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import org.json.JSONObject;

public class WorkerCertifyInfoPresenter extends BasePresenter<WorkerCertifyInfoContract.View> implements WorkerCertifyInfoContract.Presenter {



    @Override
    public void initData() {
        // With no network, the user gets a toast and no request is sent, so the popup is never
        // filled on this call.
        if(!CheckNetUtil.isNetworkAvailable()){
            getView().showToast(ResourcesUtil.getString(R.string.network_error));
            return;
        }
        RequestParams requestParams = new RequestParams();
        // D_SEX is the only parameter, and whatever list comes back is handed to the popup as it
        // is.
        requestParams.put("dictType", "D_SEX");
        SnapHttpClient.postDirect(UrlConstant.getMemCertifyTypeUrl(), requestParams, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The view can detach while the request is in flight, so the response is dropped
                // when no view is attached.
                if(isViewAttached()){
                    CertifyDataResVo responseVo = MyJsonUtils.fromJson(response.toString(), CertifyDataResVo.class);
                    // The popup is filled only when parsing succeeds and the code is "0". Any
                    // other code or a null parse is ignored with no message.
                    if(responseVo != null && TextUtils.equals(responseVo.getCode(), "0")){
                        getView().initPopupWin(responseVo.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(isViewAttached()){
                    // The failure text from the handler is shown as it is, unlike submit, which
                    // shows the generic network error string.
                    getView().showToast(content);
                }
            }
        });
    }

    @Override
    public void submit(WorkerCertifyInfoRequest requestVo) {
        if(!CheckNetUtil.isNetworkAvailable()){
            getView().showToast(ResourcesUtil.getString(R.string.network_error));
            return;
        }
        RequestParams requestParams = makeParam(requestVo);
        SnapHttpClient.postDirect(UrlConstant.getWorkerCertifyInfoUrl(), requestParams, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                // Loading starts here and is hidden in both the success and the failure callback.
                getView().showLoading(false);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if(isViewAttached()){
                    // Loading is hidden before parsing, so it goes away even when the body cannot
                    // be parsed and nothing else is shown.
                    getView().hideLoading(false);
                    SnapBaseResponse responseVo = MyJsonUtils.fromJson(response.toString(), SnapBaseResponse.class);
                    if(responseVo != null){
                        // Code "0" shows the server message in a dialog, and any other code shows
                        // the same message as a toast.
                        if(TextUtils.equals(responseVo.getCode(), "0")){
                            getView().showDialog(responseVo.getMsg());
                        }else {
                            getView().showToast(responseVo.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(isViewAttached()){
                    getView().hideLoading(false);
                    getView().showToast(ResourcesUtil.getString(R.string.network_error));
                }
            }
        });
    }

    @Override
    public void cancel() {

    }


    /**
     * Copies the seven form fields into parameters keyed by the field names. For example,
     * userMobilephone is sent as "userMobilephone". requestVO must be non-null.
     */
    private RequestParams makeParam(WorkerCertifyInfoRequest requestVO){
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", requestVO.getUserId());
        requestParams.put("userName", requestVO.getUserName());
        requestParams.put("userSexDict", requestVO.getUserSexDict());
        requestParams.put("userMobilephone", requestVO.getUserMobilephone());
        requestParams.put("userOrgDict", requestVO.getUserOrgDict());
        requestParams.put("userIdentityCode", requestVO.getUserIdentityCode());
        requestParams.put("userIntroduction", requestVO.getUserIntroduction());
        return requestParams;
    }

}
