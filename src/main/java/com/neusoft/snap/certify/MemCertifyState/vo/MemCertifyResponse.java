/*
 * Response body for the member certification status request. It adds the wenlianAuthc list of
 * MemCertifyStateResponse entries to the fields inherited from SnapBaseResponse.
 */
package com.neusoft.snap.certify.MemCertifyState.vo;

import com.neusoft.snap.base.SnapBaseResponse;

import java.util.List;

/**
 * 成员认证状态的Response
 */
public class MemCertifyResponse extends SnapBaseResponse{
    private List<MemCertifyStateResponse> wenlianAuthc;

    public List<MemCertifyStateResponse> getWenlianAuthc() {
        return wenlianAuthc;
    }

    public void setWenlianAuthc(List<MemCertifyStateResponse> wenlianAuthc) {
        this.wenlianAuthc = wenlianAuthc;
    }
}
