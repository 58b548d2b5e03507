/*
 * Reply for the certify dictionary request: the base response plus the entry list, held in a field
 * named model and reached through getData and setData.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import com.neusoft.snap.base.SnapBaseResponse;

import java.util.List;

public class CertifyDataResVo extends SnapBaseResponse
{
    private List<CertifyInfoVo> model;
    
    public void setData(List<CertifyInfoVo> data)
    {
        this.model = data;
    }
    
    public List<CertifyInfoVo> getData()
    {
        return model;
    }
}
