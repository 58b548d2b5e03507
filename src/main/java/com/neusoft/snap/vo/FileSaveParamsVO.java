/*
 * Serializable holder of a file's download parameters, all kept as strings; the fields have no
 * accessors, so only code in this package reads them.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * @Description: 文件下载参数实体
 */
public class FileSaveParamsVO implements Serializable {
     String id;
     String filename;
     String pathId;
     String sizeInBytes;
     String isImage;

     public FileSaveParamsVO(String id, String filename, String pathId, String sizeInBytes, String isImage) {
          this.id = id;
          this.filename = filename;
          this.pathId = pathId;
          this.sizeInBytes = sizeInBytes;
          this.isImage = isImage;
     }
}
