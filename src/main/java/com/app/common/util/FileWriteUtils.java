/*
 * Writes a string to a file as UTF-8, replacing any earlier contents.
 */
package com.app.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 写文件
 */
public class FileWriteUtils {

    private FileWriteUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 以 UTF-8 覆盖写入, 父目录不存在时创建; 成功返回 true */
    public static boolean writeString(File file, String content) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the directory is still missing, opening the
            // stream throws an IOException and the method returns false.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A null content throws NullPointerException, which this catch does not handle.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
