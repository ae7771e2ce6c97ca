// Stand-in for the analysis server's temp files: a folder of the setting qing.tempFileDir
// (default java.io.tmpdir/qing-temp), one subfolder a QingTempFileType.
package com.kingdee.bos.qing.common.framework.web;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

public class ServerFileAccesser {

    private static Path typeFolder(QingTempFileType type) {
        String root = System.getProperty("qing.tempFileDir",
                Paths.get(System.getProperty("java.io.tmpdir"), "qing-temp").toString());
        return Paths.get(root, type.name());
    }

    /** Stores the stream as a temp file of the type under a new unique name, and returns that name. */
    public static String saveFile(QingContext qingContext, String appId, InputStream in, QingTempFileType type)
            throws IOException {
        Path folder = Files.createDirectories(typeFolder(type));
        String fileName = UUID.randomUUID().toString();
        Files.copy(in, folder.resolve(fileName));
        return fileName;
    }

    public static void loadFile(QingContext qingContext, String appId, String fileName, QingTempFileType type,
            OutputStream out) throws IOException {
        Files.copy(typeFolder(type).resolve(fileName), out);
    }
}
