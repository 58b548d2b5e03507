/*
 * Serializable committee entry, of which the adapter shows only the public name.
 */
package com.neusoft.snap.org;

import java.io.Serializable;

public class OrgCommitteDataInfo implements Serializable{
    // 委员会名称
    public String name;
    // 委员会id
    private String deptId;
    // 委员会图像url
    private String url;
}
