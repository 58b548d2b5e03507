/*
 * Loads the certification state of each department for the MVP view. The constructor builds a
 * fixed department list from the dept_info JSON string resource and gives each entry an icon.
 * initData then fetches the states from the server, merges them into that same list by matching
 * codes and passes it to the view. Each network callback checks isViewAttached before touching the
 * view.
 */
package com.neusoft.snap.certify.MemCertifyState;

import android.text.TextUtils;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.snap.R;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.List;

import org.json.JSONObject;

public class MemCertifyPresenter extends BasePresenter<MemCertifyContract.View>
        implements MemCertifyContract.Presenter
{
    private List<WenlianDeptInfoEntity> mStateEntityList;
    /**
     * Icons are assigned by position: entry i of dept_info gets element i of this array, so the
     * array order decides the pairing, not the drawable names.
     */
    private int[] mResIdArr = new int[]{R.drawable.wenlian_01_opera,
            R.drawable.wenlian_02_film,
            R.drawable.wenlian_03_music,
            R.drawable.wenlian_04_art,
            R.drawable.wenlian_05_drama,
            R.drawable.wenlian_06_dance,
            R.drawable.wenlian_07_people,
            R.drawable.wenlian_08_photo,
            R.drawable.wenlian_09_book,
            R.drawable.wenlian_10_acro,
            R.drawable.wenlian_11_vision,
            R.drawable.wenlian_13_discuss,
            R.drawable.wenlian_14_volunteer,
            R.drawable.wenlian_12_write};
    
    public MemCertifyPresenter()
    {
        mStateEntityList = MyJsonUtils.fromJsonArray(ResourcesUtil.getString(R.string.dept_info),
                WenlianDeptInfoEntity.class);
        // The loop runs over the icon array's length, so dept_info must parse to at least 14
        // entries, or get throws IndexOutOfBoundsException.
        int length = mResIdArr.length;
        for (int index = 0; index < length; index++)
        {
            mStateEntityList.get(index).setResId(mResIdArr[index]);
        }
    }
    
    @Override
    public void initData()
    {
        if (CheckNetUtil.isNetworkAvailable())
        {
            requestMemCertifyState();
        }
        else
        {
            getView().showToast(ResourcesUtil.getString(R.string.network_error));
        }
    }
    
    private void requestMemCertifyState()
    {
        SnapHttpClient.getDirect(UrlConstant.getMemCertifyStateUrl(), null, new JsonHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                if (isViewAttached())
                {
                    getView().showLoading(false);
                }
            }
            
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                if (isViewAttached())
                {
                    getView().hideLoading(false);
                    MemCertifyResponse responseVO = MyJsonUtils.fromJson(response.toString(), MemCertifyResponse.class);
                    // Only a reply with code "0" updates the view; any other code, or a body that
                    // parses to null, just hides the loading indicator.
                    if (responseVO != null && TextUtils.equals(responseVO.getCode(), "0"))
                    {
                        // 请求成功
                        getView().initViewByData(makeDeptInfoList(responseVO.getWenlianAuthc()));
                    }
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
                if (isViewAttached())
                {
                    getView().hideLoading(false);
                    getView().showToast(ResourcesUtil.getString(R.string.network_error));
                }
            }
        });
    }
    
    /**
     * Writes states straight into the cached mStateEntityList and returns that same instance, so
     * states persist across calls. An entry with no matching orgId keeps the state it already had,
     * and a null argument returns the list unchanged.
     */
    private List<WenlianDeptInfoEntity> makeDeptInfoList(List<MemCertifyStateResponse> wenlianAuthc)
    {
        if (wenlianAuthc != null)
        {
            for (MemCertifyStateResponse stateVO : wenlianAuthc)
            {
                for (WenlianDeptInfoEntity deptInfo : mStateEntityList)
                {
                    // Each response item is checked against every department; for example, orgId
                    // "X" with status 1 sets state 1 on every entity whose deptCode is "X".
                    if (TextUtils.equals(deptInfo.getDeptCode(), stateVO.getOrgId()))
                    {
                        deptInfo.setState(stateVO.getStatus());
                    }
                }
            }
        }
        return mStateEntityList;
    }
    
    @Override
    public void cancel()
    {
    
    }
}
