/*
 * Reads a whole file into a string in the named charset.
 */
package com.draravan.mobile.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /** The whole file as text, or null when it cannot be read. */
    public static String readText(File file, String charset) {
        try {
            return new String(Files.readAllBytes(file.toPath()), charset);
        } catch (IOException e) {
            // An unknown charset name also ends here, because its exception is an IOException.
            return null;
        }
    }
}
