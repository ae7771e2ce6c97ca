// Stand-in for the analysis library's Messages: no translations ship, so every text is its default.
package com.kingdee.bos.qing.common.i18n;

import com.kingdee.bos.qing.common.context.QingContext;

public class Messages {

    public enum ProjectName {
        EXTREPORT_WEBACTIONS, QING_SHARED_WEBACTIONS
    }

    public static String getMLS(QingContext qingContext, String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }
}
