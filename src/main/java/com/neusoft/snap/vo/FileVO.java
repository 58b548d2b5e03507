/*
 * Carries one file or folder entry as string fields and defines how entries sort and match.
 * compareTo puts entries without an upload time ahead of timed ones, and orders the timed ones by
 * descending string value of uploadTime. equals and hashCode pick an identity key from fileType:
 * uid when fileType is "file", id otherwise, so entries of different fileType never match. Every
 * value, sizes and counts included, is kept as a String with no parsing.
 */
package com.neusoft.snap.vo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @Description: 文件信息实体类
 */
public class FileVO implements Comparable<FileVO>, Serializable {
    /**
     * Selects which key equals and hashCode use; only the exact value "file" switches to uid.
     */
    private String fileType;
    private String compressed;
    private String description;
    private String id;
    private String name;
    private String owner;
    private String path;
    private String creatorName;
    private String preview;
    private String publisherName;
    private String sizeInBytes;
    private String type;

    /**
     * Identity key in equals and hashCode when fileType is "file"; the long constructor does not
     * set it, so it has to come from setUid.
     */
    private String uid;

    private String orderNumber;

    private String parent;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Declared after its accessors; the long constructor sets it, while creatorName has only a
     * setter.
     */
    private String creator;

    private String uploadTime;
    private String fileAmount;
    private String isImage;

    public FileVO() {
    }

    /**
     * Fills seventeen fields in parameter order; uid and creatorName stay null.
     */
    public FileVO(String fileType, String compressed, String description, String id, String name, String owner, String path,
                  String preview, String publisherName, String sizeInBytes, String type, String uploadTime, String fileAmount,
                  String orderNumber, String parent, String creator, String isImage) {
        this.fileType = fileType;
        this.compressed = compressed;
        this.description = description;
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.path = path;
        this.preview = preview;
        this.publisherName = publisherName;
        this.sizeInBytes = sizeInBytes;
        this.type = type;
        this.uploadTime = uploadTime;
        this.fileAmount = fileAmount;
        this.orderNumber = orderNumber;
        this.parent = parent;
        this.creator = creator;
        this.isImage = isImage;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getCompressed() {
        return compressed;
    }

    public void setCompressed(String compressed) {
        this.compressed = compressed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(String sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileAmount() {
        return fileAmount;
    }

    public void setFileAmount(String fileAmount) {
        this.fileAmount = fileAmount;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    @Override
    public int compareTo(FileVO another) {
        // Used when only another's upload time is null: files without a time (folders) stay first.
        int relust = 1;
        // With both times set, the operands are swapped, so the larger string sorts first: for
        // this "2" and another "1", "1".compareTo("2") is negative and the "2" entry comes first.
        if (another.getUploadTime() != null && getUploadTime() != null) {
            relust = another.getUploadTime().compareTo(getUploadTime());
        } else if (getUploadTime() == null) {
            relust = another.getUploadTime() == null ? 0 : -1;
        }
        return relust;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileVO fileVO = (FileVO) o;

        // fileType must match first, with two nulls counting as equal under TextUtils.equals;
        // after that only one key is compared.
        if (TextUtils.equals(fileType, fileVO.fileType)) {
            if (TextUtils.equals(fileType, "file")) {
                // Files match on uid, so two files whose uid is still null count as equal.
                return TextUtils.equals(uid, fileVO.uid);
            }
            return TextUtils.equals(id, fileVO.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Depends on fileType, uid and id, so changing them while the object sits in a hash set or
        // map leaves it in the wrong bucket.
        int result = fileType != null ? fileType.hashCode() : 0;
        // Uses the same key as equals, so equal entries hash alike; a null key adds 0, e.g. a
        // folder with a null id hashes to 31 times the fileType hash.
        String key = TextUtils.equals(fileType, "file") ? uid : id;
        return 31 * result + (key != null ? key.hashCode() : 0);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
