// Stand-in for the analysis library's LogUtil, handing on to java.util.logging.
package com.kingdee.bos.qing.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {

    private static final Logger LOGGER = Logger.getLogger("qing");

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }
}
