/*
 * Mutable holder for a member certification update, built on SnapBaseRequest. Each getter and
 * setter stores or returns the value as given, with no checks or conversion. The field names match
 * the keys listed in the comment above userId; position, education, the attachment fields and
 * resources sit alongside them.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import com.neusoft.snap.base.SnapBaseRequest;

import java.util.List;

/**
 * Unset strings stay null, except memberShipId, userAddress and userZip, which start as empty
 * strings; unset numbers stay 0.
 */
public class MemCertifyUpdateRequest extends SnapBaseRequest
{
    // 任职职务
    private String position;
    
    // 学历
    private String education;
    
    // "userId":"团员用户ID",
    // "userName":"团员真实名字",
    // "userSexDict":"性别",
    // "nationDict":"民族",
    // "userBirthday":"生日",
    // "politicalStatusDict":"政治面貌",
    // "hometownDict":"籍贯",
    // "currentAddressDict":"目前所在地",
    // "titleTypeDict":"职称类别",
    // "orgDict":"所在单位",
    // "userIdentityCode":"身份证号码",
    // "userMobilephone":"手机号码",
    // "systemTypeDict":"组织架构类别",
    // "memberShipId":"团籍id",
    // "enrollmentDateDay":"入团日期(日)",
    // "enrollmentDateMonth":"入团日期(月)",
    // "enrollmentDateYear":"入团日期(年)",
    // "userAddress":"联系地址",
    // "userZip":"邮政编码"
    private String userId;
    
    private String userName;
    
    private String userSexDict;
    
    private String nationDict;
    
    /**
     * The birthday is held as a single long, while the enrollment date is split into three ints.
     */
    private long userBirthday;
    
    private String politicalStatusDict;
    
    private String hometownDict;
    
    private String currentAddressDict;
    
    private String titleTypeDict;

    private String orgDict;
    
    private String userMobilephone;
    
    private String userIdentityCode;
    
    private String systemTypeDict;

    /**
     * Starts as "" rather than null, so getMemberShipId returns "" if the setter is never called.
     */
    private String memberShipId = "";
    
    /**
     * Year, month and day are set independently; each is 0 until set and is stored exactly as
     * passed.
     */
    private int enrollmentDateYear;
    
    private int enrollmentDateMonth;
    
    private int enrollmentDateDay;
    
    /**
     * Like userZip below, this defaults to "", so its getter returns null only if null is set
     * explicitly.
     */
    private String userAddress = "";
    
    private String userZip = "";

    /**
     * Attachment list, null until setResources is called; the list passed in is stored by
     * reference, so later changes to it show through getResources.
     */
    private List<AttachmentRequest> resources;

    /**
     * A single attachment path and name kept next to the resources list; the two are set
     * independently of that list.
     */
    private String attachmentPath;

    private String attachmentName;
    
    public String getPosition()
    {
        return position;
    }
    
    /**
     * position and education are outside the key list above but are read and written the same way.
     */
    public void setPosition(String position)
    {
        this.position = position;
    }
    
    public String getEducation()
    {
        return education;
    }
    
    public void setEducation(String education)
    {
        this.education = education;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public String getUserName()
    {
        return userName;
    }
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    public String getAttachmentPath()
    {
        return attachmentPath;
    }
    
    public void setAttachmentPath(String attachmentPath)
    {
        this.attachmentPath = attachmentPath;
    }
    
    public String getUserIdentityCode()
    {
        return userIdentityCode;
    }
    
    public void setUserIdentityCode(String userIdentityCode)
    {
        this.userIdentityCode = userIdentityCode;
    }
    
    public String getUserMobilephone()
    {
        return userMobilephone;
    }
    
    public void setUserMobilephone(String userMobilephone)
    {
        this.userMobilephone = userMobilephone;
    }
    
    public String getUserSexDict()
    {
        return userSexDict;
    }
    
    public void setUserSexDict(String userSexDict)
    {
        this.userSexDict = userSexDict;
    }
    
    public String getNationDict()
    {
        return nationDict;
    }
    
    public void setNationDict(String nationDict)
    {
        this.nationDict = nationDict;
    }
    
    public long getUserBirthday()
    {
        return userBirthday;
    }
    
    public void setUserBirthday(long userBirthday)
    {
        this.userBirthday = userBirthday;
    }
    
    public String getPoliticalStatusDict()
    {
        return politicalStatusDict;
    }
    
    public void setPoliticalStatusDict(String politicalStatusDict)
    {
        this.politicalStatusDict = politicalStatusDict;
    }
    
    public String getHometownDict()
    {
        return hometownDict;
    }
    
    public void setHometownDict(String hometownDict)
    {
        this.hometownDict = hometownDict;
    }
    
    public String getCurrentAddressDict()
    {
        return currentAddressDict;
    }
    
    public void setCurrentAddressDict(String currentAddressDict)
    {
        this.currentAddressDict = currentAddressDict;
    }
    
    public String getTitleTypeDict()
    {
        return titleTypeDict;
    }
    
    public void setTitleTypeDict(String titleTypeDict)
    {
        this.titleTypeDict = titleTypeDict;
    }

    public String getOrgDict() {
        return orgDict;
    }

    public void setOrgDict(String orgDict) {
        this.orgDict = orgDict;
    }

    public String getMemberShipId()
    {
        return memberShipId;
    }
    
    public void setMemberShipId(String memberShipId)
    {
        this.memberShipId = memberShipId;
    }
    
    public int getEnrollmentDateYear()
    {
        return enrollmentDateYear;
    }
    
    public void setEnrollmentDateYear(int enrollmentDateYear)
    {
        this.enrollmentDateYear = enrollmentDateYear;
    }
    
    public int getEnrollmentDateMonth()
    {
        return enrollmentDateMonth;
    }
    
    public void setEnrollmentDateMonth(int enrollmentDateMonth)
    {
        this.enrollmentDateMonth = enrollmentDateMonth;
    }
    
    public int getEnrollmentDateDay()
    {
        return enrollmentDateDay;
    }
    
    public void setEnrollmentDateDay(int enrollmentDateDay)
    {
        this.enrollmentDateDay = enrollmentDateDay;
    }
    
    public String getUserAddress()
    {
        return userAddress;
    }
    
    public void setUserAddress(String userAddress)
    {
        this.userAddress = userAddress;
    }
    
    public String getUserZip()
    {
        return userZip;
    }
    
    public void setUserZip(String userZip)
    {
        this.userZip = userZip;
    }
    
    public String getSystemTypeDict()
    {
        return systemTypeDict;
    }
    
    public void setSystemTypeDict(String systemTypeDict)
    {
        this.systemTypeDict = systemTypeDict;
    }

    /**
     * Returns the same list instance that was set, or null if none was.
     */
    public List<AttachmentRequest> getResources() {
        return resources;
    }

    public void setResources(List<AttachmentRequest> resources) {
        this.resources = resources;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
