// Stand-in for the analysis library's CloseUtil: closes streams quietly.
package com.kingdee.bos.qing.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {

    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // quiet by design
                }
            }
        }
    }
}
