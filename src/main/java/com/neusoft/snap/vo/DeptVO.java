/*
 * Holds a department's id, name and member count, plus two flags, isPersonalMicroApp and isAdmin,
 * that stay false unless set. The two- and three-argument constructors differ only in memberCount,
 * which stays 0 in the shorter one.
 */
package com.neusoft.snap.vo;

/**
 * @Description: 部门信息
 */
public class DeptVO {
    private String deptId;
    private String deptName;
    private int memberCount;
    /**
     * The explicit false matches the default, so every constructor starts with both flags off.
     */
    private boolean isPersonalMicroApp = false;
    private boolean isAdmin = false;

    public DeptVO() {
    }

    public DeptVO(String deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
    }

    public DeptVO(String deptId, String deptName, int memberCount) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.memberCount = memberCount;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isPersonalMicroApp() {
        return this.isPersonalMicroApp;
    }

    /**
     * The flag setters carry an Is prefix, while their getters are plain isPersonalMicroApp and
     * isAdmin.
     */
    public void setIsPersonalMicroApp(boolean isPersonalMicroApp) {
        this.isPersonalMicroApp = isPersonalMicroApp;
    }

    public boolean isAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

}
