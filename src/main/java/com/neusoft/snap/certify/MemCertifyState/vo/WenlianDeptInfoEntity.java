/*
 * A department entry in the certification list, holding its code, name, tree ids, unit and a
 * certification state. It is Serializable, so whole entries can be placed in an Intent or Bundle.
 * Identity rests on deptCode alone: two entries with the same code are equal and hash alike, even
 * if their names or states differ.
 */
package com.neusoft.snap.certify.MemCertifyState.vo;

import android.text.TextUtils;

import com.neusoft.snap.certify.MemCertifyState.MemCertifyAdapter;

import java.io.Serializable;

public class WenlianDeptInfoEntity implements Serializable {
    private String deptCode;
    private String deptName;
    private String deptTreeId;
    private String deptUuid;
    private String invalid;
    /**
     * The setter is named setParent and the getter isParent, following the usual boolean bean
     * style for this field.
     */
    private boolean isParent;
    private String ou;
    private String pDeptTreeId;
    private int resId;
    //审核状态 0:认证中、 2:可认证
    private int state = MemCertifyAdapter.CERTIFY_FAIL;

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptTreeId() {
        return deptTreeId;
    }

    public void setDeptTreeId(String deptTreeId) {
        this.deptTreeId = deptTreeId;
    }

    public String getDeptUuid() {
        return deptUuid;
    }

    public void setDeptUuid(String deptUuid) {
        this.deptUuid = deptUuid;
    }

    public String getInvalid() {
        return invalid;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public String getpDeptTreeId() {
        return pDeptTreeId;
    }

    public void setpDeptTreeId(String pDeptTreeId) {
        this.pDeptTreeId = pDeptTreeId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Defaults to CERTIFY_FAIL (can certify), so an entity whose state was never set is treated as
     * certifiable.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof WenlianDeptInfoEntity)) {
            return false;
        }
        WenlianDeptInfoEntity wenlianDeptInfoEntity = (WenlianDeptInfoEntity) obj;
        // TextUtils.equals treats two null codes as equal, so two entries that both lack a
        // deptCode count as the same entry.
        return TextUtils.equals(this.getDeptCode(), wenlianDeptInfoEntity.getDeptCode());
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which matches equals treating null codes as equal; hash-based
        // sets and maps therefore keep one entry per code.
        return deptCode == null ? 0 : deptCode.hashCode();
    }
}
