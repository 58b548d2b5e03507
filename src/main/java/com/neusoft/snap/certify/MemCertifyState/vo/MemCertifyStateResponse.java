/*
 * Serializable certification state for one organisation position, with equality and hashing based
 * on orgPosition alone.
 */
package com.neusoft.snap.certify.MemCertifyState.vo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 会员认证状态项
 */
public class MemCertifyStateResponse implements Serializable {
    private String orgId;
    private String orgPosition;
    private int status;//0认证中，1已认证，2未认证
    private int sectionIndex;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgPosition() {
        return orgPosition;
    }

    public void setOrgPosition(String orgPosition) {
        this.orgPosition = orgPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    /** 同一职务即同一行 */
    @Override
    public boolean equals(Object o) {
        // orgId, status and sectionIndex are ignored, so two entries for the same position in
        // different states count as one in a Set or in List.remove; two null positions are also
        // equal.
        return o instanceof MemCertifyStateResponse && TextUtils.equals(orgPosition, ((MemCertifyStateResponse) o).orgPosition);
    }

    /**
     * Agrees with equals: equal positions give equal hashes, and a null position hashes to 0.
     */
    @Override
    public int hashCode() {
        return orgPosition == null ? 0 : orgPosition.hashCode();
    }
}
