/*
 * Serializable dictionary entry for certification choices: a code, its display name and the parent
 * entry's code, the last of which is read-only.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import java.io.Serializable;

/**
 * 认证字典项
 */
public class CertifyInfoVo implements Serializable {
    private String dictCode;
    private String dictName;
    private String dictPcode;//上级字典编码

    public String getDictCode() {
        return dictCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictPcode() {
        return dictPcode;
    }
}
