/*
 * Carries the worker certify form as seven string fields on top of SnapBaseRequest.
 * WorkerCertifyInfoPresenter.makeParam reads each field and posts it under a key equal to the
 * field name.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import com.neusoft.snap.base.SnapBaseRequest;

/**
 * The accessors store and return values with no checks or trimming. A field never set stays null
 * and is still passed to the request parameters by makeParam.
 */
public class WorkerCertifyInfoRequest extends SnapBaseRequest {

    private String userId;
    private String userName;
    private String userSexDict;
    private String userMobilephone;
    private String userOrgDict;
    private String userIdentityCode;
    private String userIntroduction;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSexDict() {
        return userSexDict;
    }

    public void setUserSexDict(String userSexDict) {
        this.userSexDict = userSexDict;
    }

    public String getUserMobilephone() {
        return userMobilephone;
    }

    public void setUserMobilephone(String userMobilephone) {
        this.userMobilephone = userMobilephone;
    }

    public String getUserOrgDict() {
        return userOrgDict;
    }

    public void setUserOrgDict(String userOrgDict) {
        this.userOrgDict = userOrgDict;
    }

    public String getUserIdentityCode() {
        return userIdentityCode;
    }

    public void setUserIdentityCode(String userIdentityCode) {
        this.userIdentityCode = userIdentityCode;
    }

    public String getUserIntroduction() {
        return userIntroduction;
    }

    public void setUserIntroduction(String userIntroduction) {
        this.userIntroduction = userIntroduction;
    }
}
