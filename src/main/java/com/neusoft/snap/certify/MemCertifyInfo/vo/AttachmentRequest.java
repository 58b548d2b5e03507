/*
 * Serializable value for one attachment of a certification submission, holding its name and path,
 * which are set through two setters.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import java.io.Serializable;

/**
 * 认证提交中的附件
 */
public class AttachmentRequest implements Serializable {
    private String attachmentName;
    private String attachmentPath;

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }
}
