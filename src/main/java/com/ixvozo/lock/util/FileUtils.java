/*
 * True for anything at path, whether a file or a directory.
 */
package com.ixvozo.lock.util;

import java.io.File;

public class FileUtils {

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }
}
