// Stand-in for the analysis library's temp file types.
package com.kingdee.bos.qing.filesystem.manager.model;

public enum QingTempFileType {
    EXPORT, UPLOAD
}
