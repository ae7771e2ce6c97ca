// Stand-in for the analysis library's StringUtils.
package com.kingdee.bos.qing.util;

public class StringUtils {

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
